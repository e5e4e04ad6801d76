/*
 * Checks the bitmap helpers on Robolectric's graphics: sampled JPEG decoding, turning a photo
 * upright from its EXIF tag by file or URI, center cropping and a box blur. Photos are JPEGs
 * written into the app cache, and several checks compare references to prove a helper returns its
 * input unchanged.
 */
package com.galledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import com.galledex.utils.BitmapCompression;
import com.galledex.utils.BlurPIPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The rules of the image helpers the editor rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Its cache directory holds the photos these tests write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private File file(String name) {
        return new File(context.getCacheDir(), name);
    }

    @Test
    public void decodeFileSamplesByPowersOfTwoNotBelowTheAskedSize() throws Exception {
        // From 800×600, the expected widths 200, 400 and 800 mean sample factors of 4, 2 and 1,
        // each a power of two.
        File photo = TestSupport.photo(file("big.jpg"), 800, 600, Color.RED, 0);
        assertEquals(200, BitmapCompression.decodeFile(photo, 100, 100).getWidth());
        assertEquals(400, BitmapCompression.decodeFile(photo, 200, 100).getWidth());
        assertEquals(800, BitmapCompression.decodeFile(photo, 600, 800).getWidth());
    }

    @Test
    public void exifOrientationOfAFileOrUriTurnsThePhotoUpright() throws Exception {
        // This decodes 40 wide and 20 high, so a height of 40 afterwards shows that both helpers
        // applied a quarter turn.
        File turned = TestSupport.photo(file("turned.jpg"), 40, 20, Color.RED, ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap bitmap = BitmapFactory.decodeFile(turned.getPath());
        assertEquals(40, BitmapCompression.adjustImageOrientation(turned, bitmap).getHeight());
        assertEquals(40, BitmapCompression.adjustImageOrientationUri(context, Uri.fromFile(turned), bitmap)
                .getHeight());

        File upright = TestSupport.photo(file("upright.jpg"), 40, 20, Color.RED, 0);
        // These are identity checks: with no orientation tag, or no file at all, the input bitmap
        // itself comes back.
        assertTrue(bitmap == BitmapCompression.adjustImageOrientation(upright, bitmap));
        File missing = file("missing.jpg");
        assertTrue(bitmap == BitmapCompression.adjustImageOrientation(missing, bitmap));
        assertTrue(bitmap == BitmapCompression.adjustImageOrientationUri(context, Uri.fromFile(missing), bitmap));
    }

    @Test
    public void rotateBitmapnewTurnsByTheExifValue() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Values 5 to 8 include a quarter turn, so the height becomes 40, while 2 to 4 only flip
        // or half turn and keep 20.
        for (int orientation = 2; orientation <= 8; orientation++) {
            Bitmap turned = BitmapCompression.rotateBitmapnew(bitmap, orientation);
            assertTrue(turned != bitmap);
            assertEquals(orientation >= 5 ? 40 : 20, turned.getHeight());
        }
        assertTrue(bitmap == BitmapCompression.rotateBitmapnew(bitmap, ExifInterface.ORIENTATION_NORMAL));
        assertTrue(bitmap == BitmapCompression.rotateBitmapnew(bitmap, ExifInterface.ORIENTATION_UNDEFINED));
    }

    @Test
    public void scaleCenterCropCoversTheSizeAndKeepsTheCentre() {
        // This is a red 400×100 strip with green at columns 150 to 249, its exact middle.
        Bitmap stripes = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        stripes.eraseColor(Color.RED);
        int[] green = new int[100 * 100];
        java.util.Arrays.fill(green, Color.GREEN);
        stripes.setPixels(green, 0, 100, 150, 0, 100, 100);

        // The height already fits, so the scale is 1 and the middle 100 columns kept are all
        // green.
        Bitmap crop = BitmapCompression.scaleCenterCrop(stripes, 100, 100);
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        assertEquals(Color.GREEN, crop.getPixel(0, 0));
        assertEquals(Color.GREEN, crop.getPixel(99, 99));

        // The result is 200×300, so the first size argument is the height; scale 3 gives 1200×300,
        // and the kept columns 500 to 699 lie inside the scaled green span 450 to 749.
        Bitmap wide = BitmapCompression.scaleCenterCrop(stripes, 300, 200);
        assertEquals(200, wide.getWidth());
        assertEquals(300, wide.getHeight());
        assertEquals(Color.GREEN, wide.getPixel(100, 150));
    }

    @Test
    public void fastblurSpreadsAPixelOverItsRadiusAndLeavesTheSourceAlone() {
        Bitmap dot = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLACK);
        dot.setPixel(4, 4, Color.WHITE);

        // With radius 1, integer 255/3/3 is 28, the share expected at (4,4) and at its diagonal
        // (3,5); (2,4), two away, stays black, and the source bitmap is unchanged.
        Bitmap blurred = new BlurPIPUtils(context).fastblur(dot, 1);
        int ninth = 255 / 3 / 3;
        assertEquals(Color.rgb(ninth, ninth, ninth), blurred.getPixel(4, 4));
        assertEquals(Color.rgb(ninth, ninth, ninth), blurred.getPixel(3, 5));
        assertEquals(Color.BLACK, blurred.getPixel(2, 4));
        assertEquals(Color.WHITE, dot.getPixel(4, 4));
    }
}
