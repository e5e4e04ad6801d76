package com.galledex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Photos the tests write, and waiting for work that runs off the main thread.
 */
final class TestSupport {

    /** Writes a w x h JPEG of one colour, with the EXIF orientation given (0 for none). */
    static File photo(File file, int w, int h, int color, int orientation) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** Opens the editor as the intent asks, with its tasks run inline; returns it laid out. */
    static Malayalam_EditorActivity openEditor(Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Malayalam_EditorActivity editor = Robolectric.buildActivity(Malayalam_EditorActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The photo the editor shows inside the frame's mask. */
    static Bitmap maskedPhoto(Malayalam_EditorActivity editor) {
        return ((BitmapDrawable) editor.mlmivMaskImage.getDrawable()).getBitmap();
    }

    /** Runs the main looper until the condition holds, for a few seconds at the most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The gallery app's side of a pick: the media store serves the file under a content URI. */
    static Uri pickFromGallery(File file) {
        Media.picked = file;
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        return Uri.parse("content://media/external/images/media/7");
    }

    /** The device's media store, as far as the app uses it: one picked file, and deletions. */
    public static class Media extends ContentProvider {
        static File picked;
        static String[] deleted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted = args;
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
