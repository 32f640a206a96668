/*
 * Resources subclass whose text getters pass strings through localize, with static helpers that
 * apply the same localize to inflated layouts. Two settings, read once from Config, decide the
 * effect. The forced flag replaces every character with 'X', and a scale other than 1.0 lengthens
 * strings by repeating their start. Both live in static fields, so all instances and static
 * callers share one setting.
 */
package tv.zalvetra.console.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import tv.zalvetra.console.config.Config;

/**
 * A replacement for Resources that can substitute in simulated localized values
 * for non-translatable testing.
 */
public class PseudoLocalizedResources extends Resources {
    
    /**
     * Null means the Config values have not been read yet; initialize uses this as its once-only
     * marker.
     */
    static Boolean forced;
    static Float scale;
    static boolean enabled;
    
    Context context;
    Resources baseResources;
    
    public PseudoLocalizedResources(Context context, Resources resources) {
        super(context.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.context = context;
        this.baseResources = resources;
    }
    
    @Override
    public String getString(int id) {
        return localize(super.getString(id));
    }
    
    @Override
    public CharSequence getText(int id, CharSequence def) {
        // Converting to String drops any styling spans the resource text carried.
        return localize(super.getText(id, def).toString());
    }
    
    @Override
    public CharSequence getText(int id) {
        return localize(super.getText(id).toString());
    }
    
    private static void initialize() {
        if(forced == null) {
            forced = Config.isLocXxx();
            scale = Config.getLocMultiplier();
            enabled = forced || (scale != 1.0f);
        }
    }
    
    public static boolean isEnabled() {
        initialize();
        return enabled;
    }
    
    public static String localize(String value) {
        initialize();
        
        // The placeholder comes first, so with both settings on, "abcd" at scale 1.5 ends as
        // "XXXXXX".
        if(forced) {
            value = toPlaceholder(value);
        }
        
        if(scale != 1.0f) {
            value = expand(value);
        }
        
        return value;
    }
    
    private static String expand(String value) {

        // Extra characters needed: for "abcd" at scale 1.5, (int)6.0 - 4 = 2, so "ab" is appended,
        // giving "abcdab". A scale below 1 gives a negative width and returns the string
        // unchanged.
        int width = (int)((float)value.length() * scale) - value.length();
        StringBuilder sb = new StringBuilder((int)((float)value.length() * scale));
        sb.append(value);

        // Repeats the prefix until the target length is reached: "ab" at scale 2.5 needs 3 more,
        // so "ab" and then "a" are appended, giving "ababa".
        while(width > 0) {
            int len = Math.min(width, value.length());
            sb.append(value.subSequence(0, len));
            width -= len;
        }
        
        return sb.toString();
    }
    
    private static String toPlaceholder(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++) {
            sb.append('X');
        }
        return sb.toString();
    }

    public static void localizeViews(ViewGroup parent) {
        for(int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if(child instanceof ViewGroup) {
                localizeViews((ViewGroup)child);
            }
            else if(child instanceof EditText) {
                ((EditText)child).setText(localize(((EditText)child).getText().toString()));
                // This branch sits ahead of the TextView branch because an EditText is a TextView;
                // only here is the hint localized, and only when one is set.
                if(((EditText)child).getHint() != null) {
                    ((EditText)child).setHint(localize(((EditText)child).getHint().toString()));
                }
            }
            else if(child instanceof TextView) {
                ((TextView)child).setText(localize(((TextView)child).getText().toString()));
            }
        }
    }
    
    public static View inflate(LayoutInflater inflater, int resource) {
        return inflate(inflater, resource, null, false);
    }
    
    public static View inflate(LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(resource, root, attachToRoot);
        // Only a ViewGroup root is walked, so a layout whose root is a single TextView comes back
        // unlocalized.
        if(isEnabled() && view instanceof ViewGroup) {
            localizeViews((ViewGroup)view);
        }
        return view;
    }
}
