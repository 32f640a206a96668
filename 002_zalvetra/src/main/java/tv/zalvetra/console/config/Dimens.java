/*
 * Int constants, one per named dimension entry, read by code elsewhere; the class holds values
 * only.
 */
package tv.zalvetra.console.config;

public final class Dimens {

    /**
     * Compile-time constants, so users get a copied value and must be recompiled when one changes.
     */
    public static final int app_details_button_height = 2131165184;

    public static final int app_details_space_between_buttons = 2131165185;

    public static final int button_legend_button_height = 2131165186;

    public static final int button_legend_button_spacing = 2131165187;

    public static final int button_med_text_size = 2131165188;

    public static final int button_small_text_size = 2131165189;

    public static final int content_marginTop = 2131165190;

    /**
     * The four rate_button fields hold higher values than the entries declared after them, so the
     * numbers do not follow the order of the fields.
     */
    public static final int rate_button_arrow_padding = 2131165199;

    public static final int rate_button_height = 2131165200;

    public static final int rate_button_star_padding = 2131165201;

    public static final int rate_button_text_size = 2131165202;

    public static final int rate_button_width = 2131165203;

    public static final int dialog_wifi_password_padding = 2131165192;

    public static final int list_outline_stroke = 2131165193;

    public static final int menu_counter_size = 2131165194;

    public static final int menu_item_margin_top = 2131165195;

    public static final int menu_text_size = 2131165196;

    public static final int oobe_screen_marginleft = 2131165197;

    public static final int oobe_screen_margintop = 2131165198;

    /**
     * Each field is independent; removing or renaming one breaks only the code that names it.
     */
    public static final int safe_zone_margin_horizontal = 2131165205;

    public static final int safe_zone_margin_vertical = 2131165206;

    public static final int selected_border_width = 2131165207;

    public static final int store_category_small = 2131165208;

    public static final int video_seekbar_height = 2131165209;
}
