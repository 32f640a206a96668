/*
 * Int constants, one per named view entry, for code elsewhere to look up by name; the class has no
 * behaviour.
 */
package tv.zalvetra.console.config;

public final class Ids {

    /**
     * Compile-time constants: each value is copied into the code that reads it, so changing one
     * requires recompiling those users.
     */
    public static final int negative_button = 2131427332;

    public static final int neutral_button = 2131427333;

    public static final int positive_button = 2131427334;

    /**
     * title_divider and titleDivider are two separate constants with different values; they are
     * not aliases.
     */
    public static final int title = 2131427328;

    public static final int title_divider = 2131427329;

    public static final int titleDivider = 2131427352;

    public static final int message = 2131427330;

    public static final int view = 2131427331;

    public static final int buttons_layout = 2131427335;

    /**
     * The button_ and trigger_ names here match fields in Drawables, yet the numbers differ; these
     * are view constants and must not be swapped with those.
     */
    public static final int button_o = 2131427337;

    public static final int button_u = 2131427338;

    public static final int button_y = 2131427339;

    public static final int button_a = 2131427340;

    public static final int button_l3 = 2131427341;

    public static final int button_r3 = 2131427342;

    /**
     * trigger_left holds a lower value than every button_ field above it, and trigger_right a
     * higher one, so numeric order does not follow declared order.
     */
    public static final int trigger_left = 2131427336;

    public static final int trigger_right = 2131427343;

    public static final int ok_button = 2131427363;

    public static final int cancel_button = 2131427364;

    public static final int content_layout = 2131427370;

    public static final int error = 2131427353;

    public static final int progress = 2131427362;

    public static final int web_view = 2131427413;

    public static final int continue_button = 2131427414;

    public static final int password_edit = 2131427415;

    public static final int status_text = 2131427416;

    public static final int connection_type = 2131427419;

    public static final int attributes = 2131427420;

    /**
     * checking_progress and wrapper are declared after fields they fall between numerically, so do
     * not infer values from position.
     */
    public static final int checking_progress = 2131427417;

    public static final int wrapper = 2131427418;

    public static final int display_network_name = 2131427421;

    public static final int network_name = 2131427422;

    public static final int ip_address = 2131427423;

    public static final int subnet_mask = 2131427424;

    public static final int router = 2131427425;

    public static final int dns = 2131427426;

    public static final int display_mac_address = 2131427427;

    public static final int mac_address = 2131427428;

    public static final int display_signal_strength = 2131427429;

    public static final int signal_strength = 2131427430;

    public static final int best_performance = 2131427431;

    public static final int network_list = 2131427432;

    public static final int wifi_progress = 2131427433;

    public static final int wifi_list = 2131427434;

    public static final int wifi_none_found = 2131427435;

    public static final int need_help_goto_web = 2131427436;

    public static final int mac_address_header = 2131427437;

    public static final int signal_image = 2131427438;

    public static final int security = 2131427439;

    public static final int checkmark = 2131427440;

    public static final int ssid = 2131427441;
}
