/*
 * Loads typefaces from the fonts asset folder and caches them by name in one shared instance, so
 * repeated styling reuses a loaded font.
 */
package tv.zalvetra.console.widgets.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache {
    private static FontCache INSTANCE = new FontCache();
    private Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    @Deprecated
    public FontCache() {
    }

    public static FontCache getInstance() {
        return INSTANCE;
    }

    /**
     * Tries name.otf first and falls back to name.ttf when that throws. If both fail, the
     * exception propagates and nothing is cached.
     */
    public Typeface getTypeface(Context context, String name) {
        Typeface tf = this.typefaces.get(name);
        if (tf != null) {
            return tf;
        }
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".otf");
        } catch (RuntimeException e) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
        }
        this.typefaces.put(name, tf);
        return tf;
    }
}
