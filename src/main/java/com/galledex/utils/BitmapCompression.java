/*
 * Loads bitmaps for the editor. decodeFile reads the file's size alone, then decodes it subsampled
 * by a power of two. The two adjust methods read the EXIF orientation tag from a file path or a
 * content URI and hand it to rotateBitmapnew, which builds the matching mirror or rotation matrix.
 * scaleCenterCrop cuts a bitmap to an exact size. The orientation methods return the bitmap they
 * were given whenever the tag can't be read.
 */
package com.galledex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * Decodes photos at the size the editor needs and turns them upright by their EXIF orientation.
 */
public class BitmapCompression {

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least
     * width x height. Returns null when the file can't be decoded.
     */
    public static Bitmap decodeFile(File f, int height, int width) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated.
        BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
        int scale = 1;
        // Doubles while half the current size still meets both targets; height comes before width
        // in the parameters. For 4000 x 3000 and a 1000 x 700 target, 2000 x 1500 and 1000 x 750
        // pass but 500 x 375 fails, so scale is 4 and the result is 1000 x 750.
        while (bounds.outWidth / (scale * 2) >= width && bounds.outHeight / (scale * 2) >= height) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
    }

    public static Bitmap adjustImageOrientation(File f, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            return rotateBitmapnew(bitmap, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (Exception e) {
            // Any failure opening or reading the EXIF data leaves the picture as it came.
            return bitmap;
        }
    }

    public static Bitmap adjustImageOrientationUri(Context context, Uri uri, Bitmap bitmap) {
        // The try block closes the stream whether reading succeeds or not.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ExifInterface exif = new ExifInterface(in);
            return rotateBitmapnew(bitmap, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Turns the bitmap by an EXIF orientation value; other values leave it as it is.
     */
    public static Bitmap rotateBitmapnew(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose is a quarter turn followed by a horizontal mirror; transverse below is
                // the same with the turn reversed.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // createBitmap places the transformed bounds at the top left, so quarter turns come out
        // with width and height swapped; filtering smooths the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the bitmap to cover newWidth x newHeight and cuts that size out of its centre.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        // The larger ratio makes both sides at least the target. For 200 x 100 to 100 x 100 it
        // gives max(0.5, 1) = 1, so the bitmap stays 200 x 100.
        float scale = Math.max((float) newWidth / source.getWidth(),
                (float) newHeight / source.getHeight());
        // Rounding can land one pixel short, which would push the crop below outside the bitmap;
        // the max keeps each side at least the target.
        int scaledWidth = Math.max(newWidth, Math.round(scale * source.getWidth()));
        int scaledHeight = Math.max(newHeight, Math.round(scale * source.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
        // Takes half the excess from each side: in the 200 x 100 case the crop starts at x = 50, y
        // = 0.
        return Bitmap.createBitmap(scaled, (scaledWidth - newWidth) / 2,
                (scaledHeight - newHeight) / 2, newWidth, newHeight);
    }
}
