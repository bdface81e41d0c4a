/*
 * Sets an image view's opacity by passing the value straight through.
 */
package pl.weldevo.bestflashlight.utils;

import android.widget.ImageView;

public class ImageViewUtils {

    public static void setViewAlpha(ImageView view, float alpha) {
        view.setAlpha(alpha);
    }
}
