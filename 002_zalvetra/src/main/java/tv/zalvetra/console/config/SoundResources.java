/*
 * Gives named int ids to interface sound effects, grouped by comment into button, game, keyboard,
 * menu, pairing and tile sounds. Every value is a compile-time constant, which Java copies into
 * each class that reads it.
 */
package tv.zalvetra.console.config;

// Resource ids of the OUYA sound effects
public final class SoundResources {
    //Button
    public static final int button_click_stereo = 2131034112;
    public static final int button_focus_stereo = 2131034113;
    
    //Game
    public static final int game_click_stereo = 2131034114;
    
    //Keyboard
    public static final int keyboard_click_stereo = 2131034115;
    public static final int keyboard_focus_stereo = 2131034116;
    public static final int keyboard_in_stereo = 2131034117;
    public static final int keyboard_out_stereo = 2131034118;
    
    //OUYA
    public static final int ou = 2131034119;
    /**
     * Though declared together, ou and ya hold non-consecutive values, so neither can be derived
     * from the other by adding one.
     */
    public static final int ya = 2131034127;
    
    //OUYA Menu
    public static final int ouyamenu_click_stereo = 2131034120; 
    public static final int ouyamenu_focus_stereo = 2131034121;
    public static final int ouyamenu_in_stereo = 2131034122;
    
    //Pairing
    public static final int pairing_success_stereo = 2131034123;
    
    //Tile
    public static final int tile_focus_stereo = 2131034124;
    
    //Tile scroll
    public static final int tile_scroll_medium_lefttoright_stereo = 2131034125;
    public static final int tile_scroll_medium_righttoleft_stereo = 2131034126;
}
