/*
 * Int constants, one per named drawable entry, for code elsewhere to refer to by name; the class
 * holds values and no behaviour.
 */
package tv.zalvetra.console.config;

public final class Drawables {

    /**
     * Static final ints are compiled into each caller as values, so a changed number takes effect
     * in users only after they are recompiled.
     */
    public static final int btn_check_off_disable_focused_ouya = 2130837504;

    /**
     * btn_check_off_disable_ouya and btn_check_off_disabled_ouya, like their two focused variants,
     * are distinct constants with distinct values, so a one-letter slip in a name picks a
     * different entry.
     */
    public static final int btn_check_off_disable_ouya = 2130837505;

    public static final int btn_check_off_disabled_focused_ouya = 2130837506;

    public static final int btn_check_off_disabled_ouya = 2130837507;

    public static final int btn_check_off_focused_ouya = 2130837508;

    public static final int btn_check_off_normal_ouya = 2130837509;

    public static final int btn_check_off_ouya = 2130837510;

    public static final int btn_check_off_pressed_ouya = 2130837511;

    public static final int btn_check_on_disabled_focused_ouya = 2130837512;

    public static final int btn_check_on_disabled_ouya = 2130837513;

    public static final int btn_check_on_focused_ouya = 2130837514;

    public static final int btn_check_on_ouya = 2130837515;

    public static final int btn_check_on_pressed_ouya = 2130837516;

    public static final int btn_check_ouya = 2130837517;

    public static final int btn_radio_off_disabled_focused_ouya = 2130837518;

    public static final int btn_radio_off_disabled_ouya = 2130837519;

    public static final int btn_radio_off_focused_ouya = 2130837520;

    public static final int btn_radio_off_ouya = 2130837521;

    public static final int btn_radio_off_pressed_ouya = 2130837522;

    public static final int btn_radio_on_disabled_focused_ouya = 2130837523;

    public static final int btn_radio_on_disabled_ouya = 2130837524;

    public static final int btn_radio_on_focused_ouya = 2130837525;

    public static final int btn_radio_on_ouya = 2130837526;

    public static final int btn_radio_on_pressed_ouya = 2130837527;

    public static final int btn_radio_ouya = 2130837528;

    /**
     * These button_ names repeat fields in Ids, but the values differ; a Drawables constant and an
     * Ids constant of the same name are not interchangeable.
     */
    public static final int button_a = 2130837529;

    public static final int button_disabled = 2130837530;

    public static final int button_disabled_light = 2130837531;

    public static final int button_l3 = 2130837532;

    public static final int button_legend = 2130837533;

    public static final int button_o = 2130837534;

    public static final int button_orange = 2130837535;

    public static final int button_r3 = 2130837536;

    /**
     * The rating constants are declared between button_r3 and button_u but hold higher values than
     * both, so values cannot be inferred from position.
     */
    public static final int rating_arrow_left = 2130837589;

    public static final int rating_arrow_right = 2130837590;

    public static final int rating_star_empty = 2130837591;

    public static final int rating_star_full = 2130837592;

    public static final int button_u = 2130837539;

    public static final int button_y = 2130837540;

    public static final int focus_bg = 2130837579;

    public static final int focus_wipe = 2130837580;

    public static final int glyphicons_078_warning_sign_red = 2130837582;

    public static final int glyphicons_203_lock_white = 2130837583;

    public static final int ic_dialog_ouya = 2130837584;

    public static final int inset_list_divider = 2130837586;

    public static final int trigger_left = 2130837593;

    public static final int trigger_right = 2130837594;

    /**
     * The four wifi_ levels are separate fields; choosing among them is left to the calling code.
     */
    public static final int wifi_excellent = 2130837597;

    public static final int wifi_good = 2130837598;

    public static final int wifi_none = 2130837599;

    public static final int wifi_poor = 2130837600;
}
