/*
 * Static helpers for placing popups: dp-to-pixel conversion, offsets from a gravity value, and
 * setting a popup's window type by reflection.
 */
package com.duapps.ad;

import android.content.res.Resources;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public class ViewUtils {

    public static float dpToPx(final float dp) {
        // Uses the system display density; for example, at density 2.0, 8 dp becomes 16 px.
        final float px = dp * Resources.getSystem().getDisplayMetrics().density;
        return px;
    }

    public static int getCenteredOffset(final int gravity, final int size, final int anchorSize) {
        int offset;

        switch (gravity) {
            case 0:
            case 1:
                // Integer division truncates toward zero; for example, anchor 100 and size 60 give
                // 20, while anchor 60 and size 100 give -20.
                offset = (anchorSize - size) / 2;
                break;
            default:
                offset = (anchorSize - size) / 2;
                break;
        }

        return offset;
    }

    public static int getNegatedOffset(final int gravity, final int size, final int anchorSize) {
        int offset;

        switch (gravity) {
            // Gravity 0 offsets by the anchor size; every other value offsets by the popup's own
            // size.
            case 0:
                offset = -anchorSize;
                break;
            case 1:
                offset = -size;
                break;
            default:
                offset = -size;
                break;
        }

        return offset;
    }

    /**
     * 设置系统弹窗的类型
     * @param popupWindow 弹窗
     * @param type 类型
     */
    public static void setWindowType(PopupWindow popupWindow, int type){
        try {
            // Any exception during lookup or invocation is caught and ignored, leaving the window
            // type unchanged.
            Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
            method.setAccessible(true);
            method.invoke(popupWindow, type);
        }catch (Exception e){

        }
    }
}
