/*
 * Scales a bitmap to an exact width and height through a Matrix, returning a new bitmap.
 */
package com.alritra.gamesdk.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class SDKBitmapScale {

    /**
     * 缩放到 newWidth x newHeight
     */
    public static Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
        Matrix matrix = new Matrix();
        // Separate factors for x and y, so the aspect ratio is not kept. Example: 200x100 scaled
        // to 100x100 uses 0.5 and 1.0.
        matrix.postScale((float) newWidth / bm.getWidth(), (float) newHeight / bm.getHeight());
        // filter true smooths the scaled pixels; the source bitmap is left as it is.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
}
