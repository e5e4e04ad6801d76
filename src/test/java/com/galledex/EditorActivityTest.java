/*
 * Robolectric tests of the frame editor. Each starts from a 200 x 100 red camera photo tagged to
 * be turned a quarter, then opens the editor through TestSupport.openEditor with a plain intent or
 * one naming a downloaded frame folder. The tests check where the masked photo sits, what the
 * background and overlay images hold, frame choice from the thumbnail list, pan and pinch,
 * replacing the photo by camera or gallery, saving and going back. Positions are checked in
 * 640-unit coordinates scaled to the frame layout's size. Static ImageUtill fields carry photos
 * and frame between screens, so they are reset before each test.
 */
package com.galledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galledex.dimens.Malayalam_ClassicDimensions;
import com.galledex.model.Malayalam_PIPModel;
import com.galledex.utils.ImageUtill;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private File temp;

    @Before
    public void takePhoto() throws Exception {
        // These statics outlive a single test; clearing them makes the editor start from the
        // camera file written below and from frame 0.
        ImageUtill.pos = 0;
        ImageUtill.img1 = ImageUtill.img2 = null;
        temp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp_photo.jpg");
        // The file is 200 wide and 100 high with ROTATE_90, so a correctly turned photo reads 100
        // x 200.
        TestSupport.photo(temp, 200, 100, Color.RED, ExifInterface.ORIENTATION_ROTATE_90);
    }

    private static Malayalam_EditorActivity openEditor() {
        return TestSupport.openEditor(new Intent());
    }

    /** Checks that the masked photo sits where the model puts a mask of these 640-grid units. */
    private static void assertMask(Malayalam_EditorActivity editor, Malayalam_PIPModel model, int w, int h) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) editor.mlmivMaskImage.getLayoutParams();
        // Each value scales a 640-unit size by the layout's pixel size: with fl_width 1080, a
        // 320-unit mask is 1080 * 320 / 640 = 540 pixels wide.
        assertEquals(editor.fl_width * w / 640, lp.width);
        assertEquals(editor.fl_height * h / 640, lp.height);
        assertEquals(editor.fl_width * model.mask_x / 640, lp.leftMargin);
        assertEquals(editor.fl_height * model.mask_y / 640, lp.topMargin);
    }

    private static void assertAssetMask(Malayalam_EditorActivity editor, int frame) throws Exception {
        // A classic frame's mask asset gives the mask size in 640 units; the model with the same
        // index gives its offset.
        try (InputStream in = editor.getAssets().open("classic/frame" + frame + "/mask.png")) {
            Bitmap mask = BitmapFactory.decodeStream(in);
            assertMask(editor, Malayalam_ClassicDimensions.models.get(frame), mask.getWidth(), mask.getHeight());
        }
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void framesTheUprightPhotoInFrameZeroOverABlurredCopy() throws Exception {
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "pipandroid/downloaded").mkdirs();
        Malayalam_EditorActivity editor = openEditor();

        Bitmap photo = TestSupport.maskedPhoto(editor);
        // The photo comes out 100 x 200: the 200 x 100 file turned by its EXIF tag.
        assertEquals(100, photo.getWidth());
        assertEquals(200, photo.getHeight());
        assertAssetMask(editor, 0);
        // The background is the photo's blurred copy, cut to exactly the frame layout's size.
        Bitmap background = bitmapOf(editor.mlmivBackImage);
        assertEquals(editor.fl_width, background.getWidth());
        assertEquals(editor.fl_height, background.getHeight());
        // The overlay image is scaled to the layout width, and the frame area is as tall as the
        // layout.
        assertEquals(editor.fl_width, bitmapOf(editor.mlmmobyImage).getWidth());
        assertEquals(editor.fl_height, editor.mlmframeEditor.getHeight());

        RecyclerView list = editor.mlmclassicRecyclerView;
        // The frame list holds one item more than there are thumbnail assets.
        assertEquals(editor.getAssets().list("classic_thumb").length + 1, list.getAdapter().getItemCount());
        ImageView thumb = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imagePipTiny);
        // Thumbnails load asynchronously; waiting for the first one shows that loading completes.
        TestSupport.idleUntil(() -> thumb.getDrawable() != null);
    }

    @Test
    public void onePhotoFromThePreviousScreenIsFramedOverItsBlurredCopy() {
        // A photo handed over through img1 is used and turned upright; its height of 200 matches
        // the rotated file.
        ImageUtill.img1 = Uri.parse(temp.getAbsolutePath());
        Malayalam_EditorActivity editor = openEditor();
        assertEquals(200, TestSupport.maskedPhoto(editor).getHeight());
        assertEquals(editor.fl_width, bitmapOf(editor.mlmivBackImage).getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode decodes a missing file as a blank picture
    public void withNoPhotoFromTheCameraTheFrameShowsEmpty() throws Exception {
        // With the camera file gone there is no photo, yet frame 0's mask is still placed.
        temp.delete();
        assertAssetMask(openEditor(), 0);
    }

    @Test
    public void tappingAThumbnailAppliesThatFrameAndHighlightsIt() throws Exception {
        Malayalam_EditorActivity editor = openEditor();
        RecyclerView list = editor.mlmclassicRecyclerView;
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imagePipTiny).performClick();
        // Advances the clock 100 ms so that work the click posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(2, ImageUtill.pos);
        assertAssetMask(editor, 2);
        // The chosen cell gets a GradientDrawable background, and the others keep plain white.
        assertTrue(cell(list, 2).getBackground() instanceof GradientDrawable);
        assertEquals(Color.WHITE, ((ColorDrawable) cell(list, 0).getBackground()).getColor());
    }

    private static View cell(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linear_view);
    }

    @Test
    public void dragMovesAndPinchZoomsThePhotoInItsMask() {
        Malayalam_EditorActivity editor = openEditor();
        View photo = editor.mlmivMaskImage;
        // Records the photo's matrix while it is still the centre crop.
        float[] before = values(editor.mlmivMaskImage.getImageMatrix());

        // A drag on the frame area reaches the photo under the overlay.
        editor.mlmframeEditor.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 80));
        // The drag goes from (100, 80) to (130, 120), so the translation must grow by exactly 30
        // and 40.
        editor.mlmframeEditor.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120));
        editor.mlmframeEditor.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 120));
        float[] moved = values(editor.mlmivMaskImage.getImageMatrix());
        assertEquals(before[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 40, moved[Matrix.MTRANS_Y], 0.01);

        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down as pointer index 1, encoded into the action's index bits;
        // the fingers start 200 apart.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                100, 100, 300, 100));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100, 400, 100));
        // The spans run 200, 400 and 600. The asserted factor of 1.5 is 600 / 400 from the second
        // move, since the first move only starts the scale gesture.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -100, 100, 500, 100));
        float[] zoomed = values(editor.mlmivMaskImage.getImageMatrix());
        assertEquals(moved[Matrix.MSCALE_X] * 1.5f, zoomed[Matrix.MSCALE_X], 0.01);
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Pairs in xy become pointers whose ids equal their indices, so (100, 100, 300, 100) is two
     * fingers.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Passes zero down and event times, zero meta and button states, precision 1, device 0, no
        // edge flags, the touchscreen source and no flags.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Taps the photo image, then camera or gallery in the choose dialog; returns the request. */
    private static ShadowActivity.IntentForResult pick(Activity editor, int choice) {
        // The photo tap opens a dialog; the chosen camera or gallery view in it starts an activity
        // for a result, which the shadow records.
        editor.findViewById(R.id.photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    @Test
    public void replacingThePhotoByCameraOrGalleryMasksTheNewOne() throws Exception {
        Malayalam_EditorActivity editor = openEditor();
        ShadowActivity.IntentForResult camera = pick(editor, R.id.camera_image_view);
        // The camera request names the file to write; the test writes 300 x 280 there and reports
        // success, as a camera app would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestSupport.photo(new File(output.getPath()), 300, 280, Color.BLUE, 0);
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(280, TestSupport.maskedPhoto(editor).getHeight());

        ShadowActivity.IntentForResult gallery = pick(editor, R.id.gallery_image_view);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = TestSupport.photo(new File(editor.getCacheDir(), "picked.jpg"), 90, 160, Color.BLUE, 0);
        // Makes the picked file reachable through a Uri the editor can open, as a gallery result
        // would be.
        Uri uri = TestSupport.pickFromGallery(picked);
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(160, TestSupport.maskedPhoto(editor).getHeight());
        // Replacing the photo keeps the frame at 0.
        assertAssetMask(editor, 0);
    }

    @Test
    public void cancelledPhotoPickKeepsThePhoto() {
        Malayalam_EditorActivity editor = openEditor();
        Bitmap photo = TestSupport.maskedPhoto(editor);
        ShadowActivity.IntentForResult gallery = pick(editor, R.id.gallery_image_view);
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The same instance shows that a cancelled pick decodes nothing and leaves the photo
        // untouched.
        assertTrue(photo == TestSupport.maskedPhoto(editor));
    }

    @Test
    public void savingWritesTheFramedPictureAndOpensTheViewer() {
        Malayalam_EditorActivity editor = openEditor();
        editor.findViewById(R.id.btnSave).performClick();

        File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.folder_name));
        File[] saved = folder.listFiles();
        // Exactly one file is saved, named cameff_ followed by digits, at the frame area's pixel
        // size.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("cameff_\\d+\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(editor.mlmframeEditor.getWidth(), picture.getWidth());
        assertEquals(editor.mlmframeEditor.getHeight(), picture.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));

        Intent viewer = shadowOf(editor).getNextStartedActivity();
        assertEquals(Malayalam_ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        // isfrommain 0 marks the viewer as opened from the editor, with the absolute path as
        // imageID.
        assertEquals("0", viewer.getStringExtra("isfrommain"));
        assertEquals(saved[0].getAbsolutePath(), viewer.getStringExtra("imageID"));
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.in_image_safe_string) + editor.getString(R.string.folder_name),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingWithoutItsFolderToastsAnError() {
        Malayalam_EditorActivity editor = openEditor();
        // Without the folder the save cannot write its file; the editor shows an error toast and
        // stays open.
        new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.folder_name)).delete();
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals(editor.getString(R.string.error_saving_string), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /** A downloaded frame folder with a 320 x 320 mask and the given an_layout.json, if any. */
    private static Intent downloadedFrame(String json) throws Exception {
        // Downloaded frames live in pipandroid/frame under the files directory. The folder holds a
        // 64 x 64 transparent overlay, a 320 x 320 black mask and, when json is given, its layout.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pipandroid/frame");
        TestSupport.photo(new File(dir, "moby.png"), 64, 64, Color.TRANSPARENT, 0);
        TestSupport.photo(new File(dir, "mask.png"), 320, 320, Color.BLACK, 0);
        if (json != null) {
            try (FileWriter out = new FileWriter(new File(dir, "an_layout.json"))) {
                out.write(json);
            }
        }
        // The editor finds the downloaded frame through the dirPath extra.
        return new Intent().putExtra("dirPath", dir.getAbsolutePath());
    }

    @Test
    public void downloadedFrameTakesItsMaskPositionFromItsLayoutJson() throws Exception {
        // mask_x 64 and mask_y 128 are in 640 units, so the mask's left margin is a tenth of the
        // layout width and its top margin a fifth of the height.
        Malayalam_EditorActivity editor = TestSupport.openEditor(downloadedFrame(
                "{\"frame_0\":{\"mask_x\":64,\"mask_y\":128,\"mask_x1\":0,\"mask_y1\":0}}"));
        assertMask(editor, new Malayalam_PIPModel(64, 128, 0, 0), 320, 320);
        // The 64-pixel overlay is scaled up to the layout width.
        assertEquals(editor.fl_width, bitmapOf(editor.mlmmobyImage).getWidth());
    }

    @Test
    public void badOrMissingLayoutJsonFallsBackToClassicModelZero() throws Exception {
        new Malayalam_ClassicDimensions();
        Malayalam_PIPModel first = Malayalam_ClassicDimensions.models.get(0);
        // Malformed JSON falls back to classic model 0's offsets, used with the downloaded 320 x
        // 320 mask.
        assertMask(TestSupport.openEditor(downloadedFrame("{frame_0: [")), first, 320, 320);
        // downloadedFrame(null) writes no JSON but leaves an earlier file in place, so the file is
        // removed first.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "pipandroid/frame/an_layout.json").delete();
        assertMask(TestSupport.openEditor(downloadedFrame(null)), first, 320, 320);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode decodes a missing file as a blank picture
    public void downloadedFrameWithoutItsMaskKeepsTheFrameShown() throws Exception {
        Intent intent = downloadedFrame(null);
        // Without mask.png the editor shows classic frame 0's mask instead.
        new File(intent.getStringExtra("dirPath"), "mask.png").delete();
        assertAssetMask(TestSupport.openEditor(intent), 0);
    }

    @Test
    public void backReturnsToTheMainScreenAndResetsTheFrame() {
        Malayalam_EditorActivity editor = openEditor();
        // Setting a non-zero frame before back shows that the back button resets it.
        ImageUtill.pos = 4;
        editor.findViewById(R.id.btnBack).performClick();
        Intent main = shadowOf(editor).getNextStartedActivity();
        assertEquals(Malayalam_MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started with CLEAR_TOP and CLEAR_TASK together and no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals(0, ImageUtill.pos);
        assertTrue(editor.isFinishing());
    }
}
