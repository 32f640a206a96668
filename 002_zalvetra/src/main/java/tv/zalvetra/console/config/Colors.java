/*
 * Int constants, one per named colour entry, for code elsewhere to refer to by name; the class
 * holds values and has no behaviour.
 */
package tv.zalvetra.console.config;

public final class Colors {

    /**
     * As static final ints these are compile-time constants, so Java copies each value into the
     * code that uses it, and changing a value here needs those users recompiled too.
     */
    public static final int active_orange = 2131099648;

    public static final int active_orange_85_opaque = 2131099649;

    public static final int active_orange_transparent = 2131099652;

    public static final int black = 2131099653;

    public static final int black_40 = 2131099654;

    public static final int button_inactive = 2131099655;

    /**
     * Values do not follow declaration order, since these two sit numerically between earlier
     * fields, so never work out a constant's value from its neighbours.
     */
    public static final int active_orange_85_percent = 2131099650;

    public static final int active_orange_95_percent = 2131099651;

    public static final int disabled_grey = 2131099658;

    public static final int disabled_orange = 2131099659;

    public static final int genre_grey = 2131099662;

    public static final int inactive_grey = 2131099663;

    public static final int light_grey = 2131099664;

    public static final int selected_white = 2131099669;

    public static final int near_white_20_percent = 2131099667;

    public static final int tile_gray = 2131099671;

    public static final int title_text_color = 2131099672;

    public static final int transparent = 2131099673;

    public static final int transparent_medium_grey = 2131099674;

    public static final int transparent_white = 2131099675;

    public static final int white = 2131099676;

    public static final int button_link_text_color = 2131099677;

    public static final int button_text_color = 2131099678;

    public static final int list_text_color = 2131099679;

    public static final int menu_text_color = 2131099680;

    public static final int notification_read_color = 2131099681;

    public static final int overlay_menu_text_color = 2131099682;
}
