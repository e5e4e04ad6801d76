/*
 * Drives the main screen from creation onward: the permission request it makes at start, the
 * choose dialog that sends the user to the camera or the gallery, what it does with each result,
 * and the items of its more menu. Camera and gallery results both end in the static temp file,
 * which the editor then opens. The helpers in TestSupport run the editor inline and serve the
 * gallery's side through a media provider.
 */
package com.galledex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are the exact permissions, in order, that the main screen is expected to ask for.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * setup takes the activity through create, start and resume, so any start-up permission
     * request has already happened.
     */
    private Malayalam_MainActivity openMain() {
        return Robolectric.buildActivity(Malayalam_MainActivity.class).setup().get();
    }

    /** Taps start image, then camera or gallery in the choose dialog; returns the request. */
    private ShadowActivity.IntentForResult pick(Malayalam_MainActivity main, int choice) {
        // This opens the choose dialog, and the latest dialog is the one this click showed.
        main.findViewById(R.id.start_image_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        // Choosing an option must also dismiss the dialog.
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // This is cleared so that a later getNextStartedActivity only sees what handling the
        // result starts.
        shadowOf(main).clearNextStartedActivities();
        return request;
    }

    @Test
    public void asksForStoragePermissionsUntilGranted() {
        Malayalam_MainActivity main = openMain();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Malayalam_MainActivity.STORAGE_PERMISSION, request.requestCode);
        assertArrayEquals(ASKED, request.requestedPermissions);

        // The grants must be in place before the callback, because checkWritePermission reads the
        // current state; the callback is then called by hand, as the system would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        main.onRequestPermissionsResult(request.requestCode, ASKED, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        assertTrue(main.checkWritePermission());
        // The request object is the same one, so granting does not lead to a second request.
        assertTrue(request == shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void cameraAloneGrantedStillAsksForStorageButStorageGrantedAsksForNone() {
        // Camera alone does not stop the request for all three; once both storage permissions are
        // granted, even with camera denied, nothing is asked, so storage decides whether to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertArrayEquals(ASKED, shadowOf(openMain()).getLastRequestedPermission().requestedPermissions);
        // Grants made above persist for the application, so camera is denied explicitly.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED[0], ASKED[1]);
        assertNull(shadowOf(openMain()).getLastRequestedPermission());
    }

    @Test
    public void cameraPhotoOpensTheEditor() throws Exception {
        Malayalam_MainActivity main = openMain();
        ShadowActivity.IntentForResult request = pick(main, R.id.camera_image_view);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to the static temp file.
        assertEquals(Uri.fromFile(Malayalam_MainActivity.mFileTemp), output);

        // The test writes the 120×90 photo where the camera would, and the result carries no data,
        // so the file is the only result.
        TestSupport.photo(new File(output.getPath()), 120, 90, Color.GREEN, 0);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        // On success the main screen finishes and hands over to the editor, whose masked photo
        // keeps the 120 width.
        assertTrue(main.isFinishing());
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(Malayalam_EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(120, TestSupport.maskedPhoto(TestSupport.openEditor(editor)).getWidth());
    }

    @Test
    public void cancelledPickStaysOnMainScreen() {
        Malayalam_MainActivity main = openMain();
        ShadowActivity.IntentForResult request = pick(main, R.id.gallery_image_view);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void galleryPickIsWrittenToTheTempFileAsJpeg() throws Exception {
        Malayalam_MainActivity main = openMain();
        ShadowActivity.IntentForResult request = pick(main, R.id.gallery_image_view);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());

        // The picked image is a PNG, so the JPEG check below proves that the main screen
        // re-encoded it.
        File picked = new File(main.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(150, 60, Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is served through a content provider under the media store's authority, so the
        // main screen must read a content URI, not a path.
        Uri uri = TestSupport.pickFromGallery(picked);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));

        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(Malayalam_MainActivity.mFileTemp)) {
            in.read(head);
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        assertEquals(150, BitmapFactory.decodeFile(Malayalam_MainActivity.mFileTemp.getPath()).getWidth());
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(Malayalam_EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(150, TestSupport.maskedPhoto(TestSupport.openEditor(editor)).getWidth());
    }

    @Test
    public void moreMenuRatesShowsDeveloperInvitesAndOpensPrivacyPolicy() {
        Malayalam_MainActivity main = openMain();
        main.findViewById(R.id.llmore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is taken from the shadow so that each item can be fired without showing the
        // popup.
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.action_rate));
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating link uses the store's market scheme with the app's package name.
        assertEquals("market://details?id=com.galledex", rate.getDataString());

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.action_moreby));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString()
                .endsWith("developer?id=" + main.getString(R.string.developer_id)));

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.action_invite));
        // The invite is started wrapped, with the send intent under EXTRA_INTENT as in a chooser.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(main.getString(R.string.app_name)));
        assertTrue(text.endsWith("details?id=com.galledex"));

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.privacy_policy));
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
    }

    @Test
    public void privacyPolicyLoadsTheBundledPage() throws Exception {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = policy.findViewById(R.id.privacypolicyweb);
        assertEquals("file:///android_asset/html/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        // open throws if the asset is absent, which proves that the loaded URL points at a bundled
        // file.
        policy.getAssets().open("html/privacypolicy.html").close();

        policy.findViewById(R.id.imageViewBack).performClick();
        assertTrue(policy.isFinishing());
    }
}
