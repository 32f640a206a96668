/*
 * Int constants, one per named layout entry, compiled into the code that uses them.
 */
package tv.zalvetra.console.config;

public final class Layouts {

    public static final int alert_dialog = 2130903042;

    public static final int controller_buttons = 2130903043;

    /**
     * Values jump between some neighbours, so take each value as written rather than counting from
     * the one before.
     */
    public static final int dialog_storage_notification = 2130903058;

    public static final int dialog_web_view = 2130903061;

    public static final int dialog_wifi_password = 2130903062;

    public static final int fragment_connection_test = 2130903063;

    public static final int fragment_network_settings = 2130903064;

    public static final int fragment_wifi_setup = 2130903065;

    public static final int list_item_wifi = 2130903066;

    public static final int view_controller_button_legend_button = 2130903067;
}
