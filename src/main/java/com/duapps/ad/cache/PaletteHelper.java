/*
 * Holds the background and title colors taken from a Palette swatch, plus the callback that
 * delivers four such color pairs.
 */
package com.duapps.ad.cache;

import android.support.v7.graphics.Palette;

public final class PaletteHelper {

    public static final class SwatchColors {
        public final int rgb;
        public final int titleColor;

        public SwatchColors(Palette.Swatch swatch) {
            // A null swatch gets fixed default colors instead, so consumers always receive two
            // usable values.
            if (swatch != null) {
                //此处不要修改，一切以传入的颜色值为准
                this.rgb = swatch.getRgb();
                this.titleColor = swatch.getTitleTextColor();
            } else {
                this.rgb = 0xFF44DB5E;
                this.titleColor = 0xFFFFFFFF;
            }
        }
    }

    public interface PaletteCallback {
        void onPalette(SwatchColors first, SwatchColors second, SwatchColors third, SwatchColors fourth);
    }
}
