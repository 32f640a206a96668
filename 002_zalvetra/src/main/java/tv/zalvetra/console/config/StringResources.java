/*
 * Holds named int ids for the console's user-facing text. Comments group them into network setup,
 * Wi-Fi and Ethernet, IP details, account and login, registration, update and subscription
 * screens. All but one are literal constants, which Java copies into each class that reads them,
 * so a changed value reaches those classes only once they are recompiled. rate_allcaps is assigned
 * in a static initializer instead, so it is read at run time, and first use runs that initializer.
 */
package tv.zalvetra.console.config;

// Resource ids of the OUYA strings
public final class StringResources {

    /**
     * Sits outside the registration group below; lookups go by value alone, so where a constant is
     * declared here has no effect.
     */
    public final static int console_register_cancelled = 2131296330;

    // Network setup

    public final static int cancel = 2131296300;

    public final static int cancel_allcaps = 2131296301;

    public final static int back_allcaps = 2131296261;

    public final static int continue_allcaps = 2131296332;

    public final static int menu_allcaps = 2131296376;

    public final static int turn_off_console_allcaps = 2131296452;

    public final static int turn_off_controller_allcaps = 2131296453;

    public static final int wifi_rescan_allcaps = 2131296478;

    public static final int retry_connection_allcaps = 2131296438;
    
    public static final int network_allcaps = 2131296381;
    public static final int network_settings_allcaps = 2131296384;
    
    public final static int network_status = 2131296385;
    public final static int choose_a_network_allcaps = 2131296318;

    public final static int connect = 2131296325;

    public final static int connecting = 2131296328;

    public static final int checkmark = 2131296317;

    public final static int ouya_servers_unreachable_body = 2131296395;
    /**
     * Four labels run from strongest to none; this class holds no rule mapping a measured signal
     * level to one of them.
     */
    public final static int excellent_signal = 2131296354;
    public final static int good_signal = 2131296359;
    public final static int poor_signal = 2131296421;
    public final static int no_signal = 2131296390;

    public static final int wifi_connect_in_progress = 2131296474;

    // Connect wifi network
    public final static int connect_to_network_allcaps = 2131296327;
    public static final int password = 2131296398;
    public final static int connect_allcaps = 2131296326;

    // signal strength:
    public final static int signal_strength = 2131296444;
    public final static int unplug_ethernet_cable = 2131296456;

    // access point status:
    public final static int network_name = 2131296383;

    public static final int unable_to_resolve_host_user_facing = 2131296455;

    public static final int checking_for_active_connection = 2131296316;

    public static final int ok = 2131296391;

    // Ethernet
    public final static int ethernet = 2131296350;
    
    public final static int ethernet_device_detected = 2131296352;
    public final static int ethernet_is_best_performance = 2131296353;
    
    // Ip config
    public final static int ip_address = 2131296366;
    public final static int subnet_mask = 2131296446;
    public final static int router = 2131296440;
    public final static int dns = 2131296347;
    /**
     * Two separate ids: one for the address label itself and one for its header.
     */
    public final static int mac_address = 2131296372;
    public final static int mac_address_header = 2131296373;

    //Select button string
    public final static int select_allcaps = 2131296442;

    public static final int wifi_going_to_advanced_settings = 2131296476;

    public final static int need_help_goto_web_message = 2131296379;

    //Forgot password
    public static final int forgot_password_title = 2131296357;
    public static final int forgot_password_message = 2131296356;
    public static final int forgot_password_allcaps_underline = 2131296355;

    public final static int create_account_no_network_message = 2131296334;

    //accept or decline
    public static final int accept_allcaps = 2131296256;
    public static final int decline_allcaps = 2131296346;

    // Ethernet settings
    public static final int ethernet_allcaps = 2131296351;
    
    // WiFi: 

    public static final int wifi_allcaps = 2131296472;

    public static final int wifi_none_found = 2131296477;

    // prev and next game
    public static final int prev_game_allcaps = 2131296422;
    public static final int next_game_allcaps = 2131296387;

    public static final int account_creation_failed = 2131296257;

    public final static int wifi_connect_success = 2131296475;
    public final static int wifi_connect_failure = 2131296473;

    public static final int privacy_title = 2131296423;
    public static final int marketplace_title = 2131296374;

    // Console registration
    public final static int console_register_failure_with_error = 2131296331;

    public final static int invalid_login_with_error = 2131296365;

    // ota updates:
    public final static int update_download_title = 2131296461;
    public final static int update_download_description = 2131296460;

    /**
     * This pair mirrors the download pair above: a title id and a message id for each case.
     */
    public final static int update_no_network_title = 2131296463;
    public final static int update_no_network_message = 2131296462;

    /**
     * Blank final: Java requires exactly one assignment, made in the static block, before class
     * initialization completes. Because it is not a constant expression, it cannot serve as a
     * switch case label, unlike the other fields.
     */
    public final static int rate_allcaps;
    static {
        rate_allcaps = 2131296434;
    }

    // subscriptions
    public static final int subscription_dialog_details = 2131296447;
}
