/*
 * Robolectric tests of the saved-pictures screen and the single-picture viewer, run against real
 * files in the external folder named by R.string.folder_name. Each test writes pictures with
 * saved, opens the screen through openCreations or the viewer through openViewer, then drives
 * buttons and dialogs. It checks files, the grid adapter, started intents and toasts. AsyncTasks
 * run inline and the main looper is idled after actions, so background loading and posted work
 * have finished before anything is asserted.
 */
package com.galledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * My creations (the saved pictures) and the viewer of one picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    private File folder;

    @Before
    public void savedPicturesFolder() {
        // Runs each AsyncTask on the calling thread, so the screens' background work completes
        // inside the test rather than waiting on an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        folder = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.folder_name));
    }

    private File saved(String name) throws Exception {
        // Writes a 40 x 30 blue JPEG into the saved-pictures folder; the viewer test relies on the
        // width of 40.
        return TestSupport.photo(new File(folder, name), 40, 30, Color.BLUE, 0);
    }

    /** Opens my creations from the main screen's my-creation image. */
    private Malayalam_MyCreationActivity openCreations() {
        Malayalam_MainActivity main = Robolectric.buildActivity(Malayalam_MainActivity.class).setup().get();
        // Drops intents the main screen started during setup, so the next call returns only the
        // one the click starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.my_creation_image_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Malayalam_MyCreationActivity creations = Robolectric.buildActivity(
                Malayalam_MyCreationActivity.class, intent).setup().get();
        // Runs whatever the screen posted to the main looper during setup before the caller
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return creations;
    }

    @Test
    public void listsSavedJpegsTwoARowAndOpensOneInTheViewer() throws Exception {
        saved("cameff_1.jpg");
        saved("cameff_2.jpg");
        // A non-JPEG file in the same folder must not appear in the grid.
        new FileWriter(new File(folder, "notes.txt")).close();
        Malayalam_MyCreationActivity creations = openCreations();

        GridView grid = creations.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.empty_text).getVisibility());
        assertEquals(2, grid.getNumColumns());
        List<String> listed = new ArrayList<>();
        // The expected list is the folder's own listing, filtered to names ending in jpg and
        // reversed; the adapter must hold that order.
        for (String name : folder.list()) {
            if (name.endsWith("jpg")) {
                listed.add(new File(folder, name).getPath());
            }
        }
        Collections.reverse(listed);
        assertEquals(listed, Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));

        ImageView thumb = grid.getChildAt(0).findViewById(R.id.ivImageThumb);
        // Thumbnails load in the background; the tap waits until the first one holds a decoded
        // bitmap.
        TestSupport.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
        thumb.performClick();
        Intent viewer = shadowOf(creations).getNextStartedActivity();
        assertEquals(Malayalam_ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(listed.get(0), viewer.getStringExtra("imageID"));
        // The value 1 tells the viewer it came from this screen;
        // viewerShowsSharesAndGoesBackWhereItCameFrom checks that back then returns here.
        assertEquals("1", viewer.getStringExtra("isfrommain"));

        // Back from this screen starts the main screen explicitly and finishes this one.
        creations.onBackPressed();
        Intent main = shadowOf(creations).getNextStartedActivity();
        assertEquals(Malayalam_MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(creations.isFinishing());
    }

    @Test
    public void withNoPicturesTheEmptyTextShows() {
        Malayalam_MyCreationActivity creations = openCreations();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.empty_text).getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.gridView).getVisibility());
    }

    @Test
    public void deletingACellAsksFirstThenRemovesFileMediaRowAndCell() throws Exception {
        File picture = saved("cameff_1.jpg");
        saved("cameff_2.jpg");
        // Registers TestSupport.Media as the provider for MediaStore.AUTHORITY, so the delete the
        // screen sends to the media store lands there and is recorded in deleted.
        Robolectric.setupContentProvider(TestSupport.Media.class, MediaStore.AUTHORITY);
        Malayalam_MyCreationActivity creations = openCreations();
        GridView grid = creations.findViewById(R.id.gridView);
        // The grid order comes from the folder listing, so the test looks up which row holds this
        // picture instead of assuming one.
        int row = grid.getAdapter().getItem(0).equals(picture.getPath()) ? 0 : 1;

        grid.getChildAt(row).findViewById(R.id.btnDelete).performClick();
        // The negative button must cancel: the file and both cells remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picture.exists());
        assertEquals(2, grid.getAdapter().getCount());

        grid.getChildAt(row).findViewById(R.id.btnDelete).performClick();
        // Confirming removes the file, the cell and the media row; the provider receives the
        // picture's canonical path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picture.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(picture.getCanonicalPath(), TestSupport.Media.deleted[0]);
        assertEquals("Delete Successfully..", ShadowToast.getTextOfLatestToast());
    }

    private Malayalam_ViewImageActivity openViewer(File picture, String fromMain) {
        // The viewer takes the picture's path in imageID and its origin in isfrommain: 0 after the
        // editor's save, 1 from my creations.
        Intent intent = new Intent().putExtra("imageID", picture.getPath()).putExtra("isfrommain", fromMain);
        return Robolectric.buildActivity(Malayalam_ViewImageActivity.class, intent).setup().get();
    }

    @Test
    public void viewerShowsSharesAndGoesBackWhereItCameFrom() throws Exception {
        File picture = saved("cameff_1.jpg");
        Malayalam_ViewImageActivity viewer = openViewer(picture, "0");
        ImageView image = viewer.findViewById(R.id.displayimage);
        // A width of 40 shows the viewer displays the file at full size.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        viewer.findViewById(R.id.sharebtn).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // Sharing goes through a chooser wrapping an ACTION_SEND with the file Uri and the type
        // image/jpg.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With isfrommain 0 the back button goes to the main screen and finishes; with 1, the back
        // key goes to my creations instead.
        viewer.findViewById(R.id.backbtn).performClick();
        assertEquals(Malayalam_MainActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());

        Malayalam_ViewImageActivity fromCreations = openViewer(picture, "1");
        fromCreations.onBackPressed();
        assertEquals(Malayalam_MyCreationActivity.class.getName(),
                shadowOf(fromCreations).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewerDeleteAsksThenDeletesAndOpensMyCreations() throws Exception {
        File picture = saved("cameff_1.jpg");
        Malayalam_ViewImageActivity viewer = openViewer(picture, "1");
        viewer.findViewById(R.id.deltebtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second idle runs whatever the first pass posted, so the toast and the next screen are
        // in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(picture.exists());
        // The media scanner is given the deleted file's path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getAbsolutePath()));
        Intent creations = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Malayalam_MyCreationActivity.class.getName(), creations.getComponent().getClassName());
        assertEquals(viewer.getString(R.string.image_deleted_string), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }
}
