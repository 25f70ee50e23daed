package com.afollestad.materialdialogs.b;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

/**
 * This class offers a simple wrapper around the Typeface class. It is solely used to keep
 * open and retrieve the typefaces in a useful way.
 */
public class c {

    private static final SimpleArrayMap<String, Typeface> a = new SimpleArrayMap<String, Typeface>();

    /**
     * Each font under assets/fonts is created once and cached by name. The lock stops concurrent
     * callers from creating it twice. A font that fails to load returns null and is not cached, so
     * later calls try again.
     */
    public static Typeface a(Context context, String typefaceName) {
        synchronized (a) {
            if (!a.containsKey(typefaceName)) {
                Typeface t;
                try {
                    t = Typeface.createFromAsset(context.getAssets(),
                            String.format("fonts/%s",
                                    typefaceName));
                    a.put(typefaceName, t);
                } catch (RuntimeException e) {
                    return null;
                }

            }

            return a.get(typefaceName);
        }
    }
}
