/*
 * Main screen that styles its labels, asks for storage and camera permissions, and offers two ways
 * into the editor from one dialog. The camera button captures a photo into the shared file
 * mFileTemp. The gallery button picks an image, which onActivityResult re-encodes into that same
 * file. Both paths end in onActivityResult starting the editor, and the camera path also finishes
 * this screen. mFileTemp is set in onCreate before either button can be pressed, and onBackPressed
 * deletes it; a popup menu from the "more" layout leads to store, share and privacy actions in
 * onMenuItemClick.
 */
package com.galledex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galledex.utils.ImageUtill;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Class for main screen
 */
@SuppressWarnings("ALL")
public class Malayalam_MainActivity extends Activity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; only the two
     * PIP codes are used and handled in this class.
     */
    public static final int RESULT_FROM_PIP_CAMERA = 1;
    public static final int RESULT_FROM_PIP_GALLERY = 2;
    public static final int RESULT_FROM_INSTA_CAMERA = 3;
    public static final int RESULT_FROM_INSTA_GALLERY = 4;
    /**
     * Static, so one temp path is shared by every instance and readable from other classes; the
     * camera writes into it, the gallery path copies into it, and onBackPressed deletes it.
     */
    public static File mFileTemp;
    /**
     * Request code 0x14 (20), matched in onRequestPermissionsResult to recognise the answer to the
     * prompt made in checkWritePermission.
     */
    static final int STORAGE_PERMISSION = 0x14;
    /**
     * Metrics of the whole system display, taken when the activity object is built; openDialog
     * sizes the dialog from them.
     */
    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    ImageLoader mlmimgLoader;
    Dialog dialog;
    ImageView mlmstartImageView, mlmmyCreationImageView, mlmcameraImageView, mlmgalleryImageView;
    TextView mlmchooseText, mlmcameraText, mlmgalleryText, mlmworkTextView, mlmpipTextView;
    TextView mlmmainPipTextView, mlmmainCameraTextView;
    Typeface typeface;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        // One Dialog is kept for the activity's life; openDialog refills its content on each call
        // and onBackPressed dismisses it.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Any prompt is answered later through onRequestPermissionsResult; the boolean this
        // returns is not read here.
        checkWritePermission();
        // custom font  typeface
        typeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/AdobeArabic-Bold.otf");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        String state = Environment.getExternalStorageState();
        // The temp photo lives on shared external storage when it is mounted, and in app-private
        // storage otherwise.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
        }

        // reference to all views
        mlmstartImageView = findViewById(R.id.start_image_view);
        mlmmyCreationImageView = findViewById(R.id.my_creation_image_view);

        mlmmainPipTextView = findViewById(R.id.main_pip_text_view);
        mlmmainCameraTextView = findViewById(R.id.main_camera_text_view);

        mlmpipTextView = findViewById(R.id.pip_text_view);
        mlmworkTextView = findViewById(R.id.work_text_view);

        mlmmainPipTextView.setTypeface(typeface);
        mlmmainCameraTextView.setTypeface(typeface);

        // setTextSize with one argument takes scaled pixels, so these sizes follow the user's font
        // scale.
        mlmmainPipTextView.setTextSize(43);
        mlmmainCameraTextView.setTextSize(43);

        mlmmainPipTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        mlmmainCameraTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        mlmmainPipTextView.setText(mContext.getString(R.string.splash_pip_string));
        mlmmainCameraTextView.setText(mContext.getString(R.string.camera_effect_string));

        mlmpipTextView.setTypeface(typeface);
        mlmworkTextView.setTypeface(typeface);

        mlmpipTextView.setTextSize(24);
        mlmworkTextView.setTextSize(20);

        mlmpipTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        mlmworkTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        mlmpipTextView.setText(mContext.getString(R.string.pip_string));
        mlmworkTextView.setText(mContext.getString(R.string.my_work_string));

        mlmstartImageView.setEnabled(true);
        mlmmyCreationImageView.setEnabled(true);

        mlmstartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });

        mlmmyCreationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Malayalam_MainActivity.this, Malayalam_MyCreationActivity.class);
                startActivity(intent);
            }
        });

        final LinearLayout llmore = findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
    }

    // more option
    public void showPopup(View v) {
        // The popup is anchored at the clicked view, and this activity is its listener, so choices
        // arrive in onMenuItemClick.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(this);
        inflater.inflate(R.menu.main, popup.getMenu());
        popup.show();
    }

    public void openDialog() {

        // Setting the content on every call rebuilds the dialog's views, which is why the view
        // fields and click listeners below are looked up and attached again each time.
        dialog.setContentView(R.layout.pick_image_dialog);

        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        // Parameters are copied from the window and then overridden; applying them after setLayout
        // means these fractional sizes replace WRAP_CONTENT.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Example: on a 1080 x 1920 display the width is 1080 / 1.4 = 771 px and the height is
        // 1920 / 2.4 = 800 px, with the casts dropping fractions.
        lp.width = (int) (metrics.widthPixels / 1.4);
        lp.height = (int) (metrics.heightPixels / 2.4);
        lp.dimAmount = 0.7f;
        // Assigning instead of OR-ing replaces every copied flag with FLAG_DIM_BEHIND alone, which
        // makes the 0.7 dimAmount darken the screen behind.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        dialog.getWindow().setAttributes(lp);
        dialog.show();

        // reference of all dialogs views
        mlmchooseText = dialog.findViewById(R.id.choose_text);
        // These controls belong to the pick_image_dialog layout, so they are found through the
        // dialog rather than the activity.
        mlmcameraImageView = dialog.findViewById(R.id.camera_image_view);
        mlmgalleryImageView = dialog.findViewById(R.id.gallery_image_view);
        mlmcameraText = dialog.findViewById(R.id.camera_text);
        mlmgalleryText = dialog.findViewById(R.id.gallery_text);

        mlmchooseText.setTypeface(typeface);
        mlmcameraText.setTypeface(typeface);
        mlmgalleryText.setTypeface(typeface);

        mlmchooseText.setTextSize(20);
        mlmcameraText.setTextSize(16);
        mlmgalleryText.setTextSize(16);

        mlmchooseText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        mlmcameraText.setTextColor(ContextCompat.getColor(mContext, R.color.light_blue));
        mlmgalleryText.setTextColor(ContextCompat.getColor(mContext, R.color.pink));

        mlmchooseText.setText(mContext.getString(R.string.choose_string));
        mlmcameraText.setText(mContext.getString(R.string.camera_string));
        mlmgalleryText.setText(mContext.getString(R.string.gallery_string));

        mlmcameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Pauses the UI thread for 500 ms before the camera intent is built; an
                    // interrupt only prints the trace and carries on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent pipintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera app write the full-size photo into mFileTemp, so
                // onActivityResult reads nothing from the result Intent in this case.
                pipintent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(mFileTemp));
                startActivityForResult(pipintent, RESULT_FROM_PIP_CAMERA);
                dialog.dismiss();
            }
        });

        mlmgalleryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pipintent = new Intent(Intent.ACTION_PICK);
                pipintent.setType("image/*");
                startActivityForResult(pipintent, RESULT_FROM_PIP_GALLERY);
                mlmstartImageView.setEnabled(true);
                mlmmyCreationImageView.setEnabled(true);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results match neither case, leaving this screen as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case RESULT_FROM_PIP_CAMERA: {

                    // The photo is already in mFileTemp; the shared selectedImageUri is cleared
                    // before the editor starts, and finishing first takes this screen off the back
                    // stack.
                    ImageUtill.selectedImageUri = null;
                    finish();
                    Intent editorIntent = new Intent(this, Malayalam_EditorActivity.class);
                    startActivity(editorIntent);
                    break;
                }
                case RESULT_FROM_PIP_GALLERY: {
                    // Content Uri of the chosen image, also handed to the editor below as the
                    // "imgUri" extra.
                    Uri pickedImageUri = data.getData();
                    try {
                        InputStream imageStream = getContentResolver().openInputStream(
                                pickedImageUri);
                        // Decodes the picked image at full size, then re-encodes it as JPEG at
                        // quality 100 into mFileTemp, overwriting any earlier temp photo; the
                        // finally closes the file stream even if compress throws.
                        Bitmap selectedImage = BitmapFactory
                                .decodeStream(imageStream);
                        imageStream.close();
                        FileOutputStream fos = new FileOutputStream(mFileTemp);
                        try {
                            selectedImage.compress(Bitmap.CompressFormat.JPEG, 100,
                                    fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } catch (Exception e) {
                        // A failure in reading, decoding or writing is only printed, and the
                        // editor is still started below with the picked Uri.
                        e.printStackTrace();
                    }
                    // Unlike the camera path, this screen is not finished, so pressing back in the
                    // editor returns here.
                    Intent editorIntent = new Intent(this, Malayalam_EditorActivity.class);
                    editorIntent.putExtra("imgUri", pickedImageUri.toString());
                    startActivity(editorIntent);
                    break;
                }
            }
        }
    }

    // check storage and camera permissions
    public boolean checkWritePermission() {
        boolean check = false;
        // Runtime permissions exist from API 23 (M); on older versions they are granted at install
        // time, and true is returned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The prompt runs when write storage is ungranted, or when read and camera both are.
            // Once write is granted, true is returned without asking, so a denied camera alone is
            // not asked for again after each prompt.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // All three permissions are requested together even when only some are missing;
                // the reply arrives in onRequestPermissionsResult under STORAGE_PERMISSION.
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        STORAGE_PERMISSION);
            } else {
                check = true;
            }
        } else {
            check = true;
        }
        return check;
    }

    // all permission result
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION:
                // grantResults follows the order of the request array, so index 0 is
                // WRITE_EXTERNAL_STORAGE; a denied write, or an empty array from a cancelled
                // request, ends the flow here with no new prompt.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkWritePermission();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Only suggests a garbage collection; the runtime may ignore it.
        System.gc();
        if (mFileTemp != null) {
            // Deleting the file and then scanning its path lets the media store drop any entry it
            // held for the temp photo; the scan has no callback and may finish after this method
            // returns.
            if (mFileTemp.exists())
                mFileTemp.delete();
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
                    mFileTemp.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
        // super finishes the activity, and the dialog is dismissed afterwards so its window does
        // not outlive the finished activity.
        super.onBackPressed();
        dialog.dismiss();
    }

    @Override
    protected void onStop() {
        // Keep-screen-on is removed once the screen is no longer visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        // The caches are cleared only when a loader has been assigned.
        if (mlmimgLoader != null) {
            mlmimgLoader.clearDiscCache();
            mlmimgLoader.clearMemoryCache();
        }
    }

    // on click on more option
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_rate:
                Uri uri = Uri.parse("market://details?id="
                        + getApplicationContext().getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myAppLinkToMarket);
                break;
            case R.id.action_moreby:
                String developerid = getString(R.string.developer_id);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/developer?id="
                                + developerid));

                startActivity(browserIntent);
                break;
            case R.id.action_invite:
                // Any exception from building or starting the share chooser is dropped, and
                // nothing is shown.
                try {
                    String appname = getString(R.string.app_name);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                            appname);
                    String link = "Download" + appname + "from   - https://play.google.com/store/apps/details?id="
                            + getPackageName();
                    shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                    startActivity(Intent.createChooser(shareIntent,
                            "Share Application"));
                } catch (Exception e) {
                }
                break;
            case R.id.privacy_policy:
                intent = new Intent(Malayalam_MainActivity.this,
                        PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Returning false tells PopupMenu the click was not consumed; the chosen action has
        // already run by then.
        return false;
    }
}
