package com.galledex.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs the editor's background picture.
 */
public class BlurPIPUtils {
    Context mContext;

    public BlurPIPUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns a box-blurred copy of the bitmap (each pixel the mean of the square of side
     * 2 * radius + 1 around it); the given bitmap stays as it is.
     */
    public Bitmap fastblur(Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = blurRows(blurRows(pixels, w, h, radius), h, w, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each row of a w x h picture and returns the result turned on its diagonal (h x w),
     * so a second call blurs the columns and turns it back.
     */
    private static int[] blurRows(int[] in, int w, int h, int radius) {
        int[] out = new int[w * h];
        int size = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            for (int shift = 0; shift < 32; shift += 8) {
                int sum = 0;
                for (int i = -radius; i <= radius; i++) {
                    sum += in[y * w + clamp(i, w)] >>> shift & 0xff;
                }
                for (int x = 0; x < w; x++) {
                    out[x * h + y] |= sum / size << shift;
                    sum += (in[y * w + clamp(x + radius + 1, w)] >>> shift & 0xff)
                            - (in[y * w + clamp(x - radius, w)] >>> shift & 0xff);
                }
            }
        }
        return out;
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }
}
