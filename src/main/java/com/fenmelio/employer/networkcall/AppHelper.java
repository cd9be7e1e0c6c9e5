package com.fenmelio.employer.networkcall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class AppHelper {

    /**
     * The image a drawable shows, as JPEG bytes. A BitmapDrawable gives its bitmap; any other
     * drawable (a placeholder shape, a vector) is drawn at its own size, at least 1x1 pixel.
     */
    public static byte[] getFileDataFromDrawable(Context context, Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (bitmap == null) {
            // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no size of
            // their own. createBitmap rejects sizes below 1, so each is clamped to 1. A null
            // drawable gives a blank 1x1 image.
            int width = drawable == null ? 1 : Math.max(drawable.getIntrinsicWidth(), 1);
            int height = drawable == null ? 1 : Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (drawable != null) {
                Canvas canvas = new Canvas(bitmap);
                // The drawable may be on screen, so its bounds are put back after drawing.
                Rect oldBounds = drawable.copyBounds();
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
                drawable.setBounds(oldBounds);
            }
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 80 on the 0 to 100 scale. JPEG keeps no alpha, so transparent areas do not stay
        // transparent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
