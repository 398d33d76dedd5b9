/*
 * Lazily loads two Roboto typefaces from assets, caches them in static fields for reuse, and tests
 * whether the current locale is English.
 */
package com.daldato.outerads;

import android.content.Context;
import android.graphics.Typeface;

public class FontsManager {
    private static Typeface lightTypeface;
    private static Typeface thinTypeface;

    public static Typeface getFontType(Context ctx, int type) {
        Typeface tf;
        // Type 2 selects Thin; 1 and every other value fall back to Light.
        switch (type) {
            case 2: {
                if (thinTypeface == null) {
                    thinTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Thin.ttf");
                }
                tf = thinTypeface;
            }
            break;
            case 1:
            default: {
                if (lightTypeface == null) {
                    lightTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Light.ttf");
                }
                tf = lightTypeface;
            }
            break;
        }
        return tf;
    }

    public static boolean isEnglish(Context ctx) {
        try {
            // A locale string such as "en_US" or "en" counts as English; any exception while
            // reading it yields false.
            String curLocal = ctx.getResources().getConfiguration().locale.toString();
            if (curLocal.startsWith("en")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
