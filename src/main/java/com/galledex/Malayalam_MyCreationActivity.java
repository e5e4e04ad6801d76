/*
 * Gallery of saved works. onCreate styles the header, configures the shared ImageLoader, then runs
 * LoadImagesTask, which collects the .jpg paths in the app's folder on external storage off the UI
 * thread. Back on the UI thread, the task either fills the grid through Malayalam_GalleryAdapter
 * with those paths and the loader, or shows the empty-state text. Back navigation relaunches the
 * main screen instead of popping this one.
 */
package com.galledex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.galledex.adapter.Malayalam_GalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("deprecation")
public class Malayalam_MyCreationActivity extends Activity {

    /**
     * Static adapter and path list, reachable from other classes; mlmStrings is refilled by
     * getFromSdcard, and the adapter is replaced each time the task finds images.
     */
    public static Malayalam_GalleryAdapter imageadapter;
    public static ArrayList<String> mlmStrings = new ArrayList<String>();
    GridView mlmgridView;
    ImageView mlmbackImage;
    TextView mlmmyCreationText, mlmemptyText;
    File[] mlmlistFile;
    ArrayList<String> mlmimgList;
    ImageLoader mlmimgLoader;
    Context mContext;
    /**
     * Kept as a field so onDestroy can reach the task's progress dialog.
     */
    LoadImagesTask mlmloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreation);
        mContext = this;
        mlmimgList = new ArrayList<String>();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mlmgridView = findViewById(R.id.gridView);
        Typeface typeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/AdobeArabic-Bold.otf");
        mlmbackImage = findViewById(R.id.btnBack);
        mlmmyCreationText = findViewById(R.id.my_creation_text);
        mlmemptyText = findViewById(R.id.empty_text);
        mlmmyCreationText.setTypeface(typeface);
        mlmemptyText.setTypeface(typeface);

        mlmmyCreationText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        mlmemptyText.setTextColor(ContextCompat.getColor(mContext, R.color.light_blue));

        mlmmyCreationText.setTextSize(20);
        mlmemptyText.setTextSize(28);

        mlmmyCreationText.setText(mContext.getString(R.string.my_creation_string));
        mlmemptyText.setText(mContext.getString(R.string.click_pics_string));

        initImageLoader();

        mlmbackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // An AsyncTask instance can run only once, so each onCreate makes a new one.
        mlmloadTask = new LoadImagesTask();
        mlmloadTask.execute();
    }

    public ArrayList<String> getFromSdcard() {
        // The folder is the external storage root plus the folder_name string, the same path the
        // task scans.
        File file = new File(Environment.getExternalStorageDirectory()
                .getPath()
                + "/"
                + getResources().getString(R.string.folder_name));

        // Cleared first so repeated calls don't pile up duplicates; unlike the task, this adds
        // every entry whatever its extension.
        mlmStrings.clear();

        if (file.isDirectory()) {
            mlmlistFile = file.listFiles();
            // listFiles returns null on an I/O error, which leaves the list empty.
            if (mlmlistFile != null) {
                for (int i = 0; i < mlmlistFile.length; i++) {
                    mlmStrings.add(mlmlistFile[i].getAbsolutePath());
                }
            }
        }
        return mlmStrings;
    }

    // Initialize ImageLoader.
    private void initImageLoader() {
        Log.d("test", "init image loader");
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving memory per thumbnail;
        // each image fades in over 400 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400)).build();

        ImageLoaderConfiguration imgconfig = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options).build();

        // ImageLoader is a process-wide singleton, so this configuration applies to every caller
        // of getInstance.
        mlmimgLoader = ImageLoader.getInstance();
        mlmimgLoader.init(imgconfig);
    }

    @Override
    public void onBackPressed() {
        // Starts the main screen afresh and finishes this one, instead of returning through the
        // back stack.
        Intent i = new Intent(getApplicationContext(), Malayalam_MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // If the task has not finished, its dialog is dismissed before the activity's window goes
        // away.
        if (mlmloadTask.pd != null && mlmloadTask.pd.isShowing()) {
            mlmloadTask.pd.dismiss();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        if (mlmimgLoader != null) {
            mlmimgLoader.clearDiscCache();
            mlmimgLoader.clearMemoryCache();
        }
    }

    class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            // No dialog is made when the activity is already finishing, so pd stays null, which
            // the null checks in onPostExecute and onDestroy allow for.
            if (!isFinishing()) {
                pd = new ProgressDialog(mContext);
                pd.setMessage(mContext.getString(R.string.loading_string));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(true);
                pd.show();
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            String path = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + getResources().getString(R.string.folder_name);

            File directory = new File(path);
            if (directory.exists()) {
                // list returns null when the path is not a readable directory, and the loop is
                // then skipped.
                String[] FileList = directory.list();
                if (FileList != null) {
                    File imgFile;
                    for (String file : FileList) {
                        imgFile = new File(directory.getPath() + "/" + file);
                        // The suffix test is case-sensitive and has no dot, so "photo.jpg" matches
                        // but "photo.JPG" and "photo.jpeg" do not.
                        if (imgFile.getName().endsWith("jpg")) {

                            mlmimgList.add(imgFile.getPath());
                        }
                    }
                }
            }

            // The result is always true; onPostExecute picks the grid or the empty text from the
            // list size instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (mlmimgList.size() == 0) {
                mlmgridView.setVisibility(View.GONE);
                mlmemptyText.setVisibility(View.VISIBLE);
            } else {
                mlmgridView.setVisibility(View.VISIBLE);
                mlmemptyText.setVisibility(View.GONE);
                // Reverses the order File.list gave, e.g. [a, b, c] becomes [c, b, a]; the
                // platform does not guarantee that listing order is sorted.
                Collections.reverse(mlmimgList);
                imageadapter = new Malayalam_GalleryAdapter(Malayalam_MyCreationActivity.this, mlmimgList, mlmimgLoader);
                mlmgridView.setAdapter(imageadapter);
            }

        }
    }
}
