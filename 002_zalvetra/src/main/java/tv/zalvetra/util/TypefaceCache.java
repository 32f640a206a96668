/*
 * Process-wide cache of Typeface objects loaded from app assets by font name, filled lazily on
 * first request.
 */
package tv.zalvetra.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

    private static TypefaceCache instance = new TypefaceCache();

    private Map<String, Typeface> cache;

    @Deprecated
    public TypefaceCache() {
        cache = new HashMap<String, Typeface>();
    }

    public static TypefaceCache getInstance() {
        return instance;
    }

    public Typeface getTypeface(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            // Try loading as otf, if error fall back to ttf
            try {
                // For name "Title" this tries fonts/Title.otf, then fonts/Title.ttf if that
                // throws. A failure of the second load propagates, and nothing is cached.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".otf");
            } catch (RuntimeException e) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            }
            cache.put(name, typeface);
        }
        return typeface;
    }
}
