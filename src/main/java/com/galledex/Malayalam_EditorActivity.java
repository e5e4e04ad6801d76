/*
 * Builds a picture-in-picture image: a blurred copy of the user's photo fills the background, the
 * photo is drawn through one or two frame masks, and an overlay bitmap (moby) sits on top.
 * onCreate decodes the starting photos from the shared ImageUtill fields or the camera temp file.
 * It then loads a frame either from assets (pipMaskingImage) or from a directory passed in the
 * intent (pipMaskingImageFromDir). Both background tasks fill the moby, mask and model fields, and
 * their onPostExecute places the mask views using offsets scaled from a 640-unit grid. List taps,
 * camera, gallery and other screens come back through itemClickOnGrid and onActivityResult and
 * rerun one of those loaders. Saving snapshots the editor FrameLayout to a PNG file and opens the
 * viewer.
 */
package com.galledex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.galledex.adapter.Malayalam_PipRecyclerAdapter;
import com.galledex.customImageView.PanZoomView;
import com.galledex.customImageView.PanZoomViewDraw;
import com.galledex.dimens.Malayalam_ClassicDimensions;
import com.galledex.model.Malayalam_FrameModel;
import com.galledex.model.Malayalam_PIPModel;
import com.galledex.model.Malayalam_PIPModelWrap;
import com.galledex.utils.BitmapCompression;
import com.galledex.utils.BlurPIPUtils;
import com.galledex.utils.ImageUtill;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Malayalam_EditorActivity extends Activity {
    public static final String TEMP_SHARE_FILE_NAME = "temp_share_photo.jpg";
    /**
     * Request codes compared in onActivityResult; selectPipPhoto starts the camera with 3 and the
     * gallery picker with 4.
     */
    public static final int RESULT_FROM_PIP_CAMERA = 3;
    public static final int RESULT_FROM_PIP_GALLERY = 4;
    public static final int RESULT_FROM_BACK_GRID = 5;
    /**
     * Handled in onActivityResult by reading the photo URIs from image_uris rather than from the
     * returned intent.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 13;
    /**
     * Set to the folder_name string resource in onCreate.
     */
    private static String FOLDER_NAME = "";
    /**
     * Index of the asset frame in use; pipMaskingImage reads "classic/frame<subSelected>/" and the
     * model at the same index. It is static, so every instance of this activity in the process
     * shares it.
     */
    static int subSelected = 0;
    /**
     * Chooses, after a new photo arrives, whether the frame is reloaded from assets or from
     * destPath. Only RESULT_FROM_BACK_GRID changes it.
     */
    static boolean isFromAsset = true;
    /**
     * Directory of a frame kept outside assets, with any "/file:" text removed; an empty value
     * makes the photo handlers fall back to the asset frame.
     */
    static String destPath = "";
    String sub;
    String tag = "PIP_photo_Activity";
    /**
     * System-wide display metrics, used only to size the photo source dialog.
     */
    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    ImageView mlmphotoImage, mlmframesImage, mlmcameraImageView, mlmgalleryImageView, mlmsaveImage, mlmbtnBack;
    TextView mlmchooseText, mlmcameraText, mlmgalleryText, mlmeditorText;
    ProgressDialog mlmpd;
    ImageView mlmmobyImage;
    PanZoomView mlmivBackImage = null;
    PanZoomViewDraw mlmivMaskImage = null, mlmivMaskImage1 = null;
    Uri mImageUri, selectedImageUri, selectedImageUri1;
    /**
     * Read by the INTENT_REQUEST_GET_IMAGES case: index 0 is the main photo, or the second photo
     * when addImageClicked is set, and index 1 is the second photo.
     */
    ArrayList<Uri> image_uris = new ArrayList<>();
    /**
     * When true, the next INTENT_REQUEST_GET_IMAGES result replaces only the second photo; that
     * case resets it to false.
     */
    boolean addImageClicked = false;
    /**
     * cropImage and cropImage1 are the first and second photos, moby the top overlay, mask and
     * mask1 the frame masks, croppBlur the center-cropped source of the blur, and blured_bg the
     * last blur result.
     */
    Bitmap cropImage, cropImage1, moby, mask, mask1, croppBlur, blured_bg;
    FrameLayout mlmframeEditor;
    /**
     * Thumbnail entries for the horizontal list: asset thumbnails are added first, then one per
     * folder under files/pipandroid.
     */
    ArrayList<Malayalam_FrameModel> mlmframeList = new ArrayList<>();
    RecyclerView mlmclassicRecyclerView;
    /**
     * Layout for the first and second mask views, rebuilt on every frame load.
     */
    FrameLayout.LayoutParams params, params1;
    String[] assetData;
    String mlmimagepath2;
    ImageLoader mlmimgLoader;
    Context mContext;
    String applicationName;
    Boolean isImageEffectable;
    /**
     * Mask offsets for the current frame, in units of a 640 grid that onPostExecute scales to the
     * editor size.
     */
    Malayalam_PIPModel mlmmodel;
    /**
     * fl_width and fl_height are the editor's pixel size; every bitmap and offset is scaled to
     * them.
     */
    int screenHeight, fl_height, screenWidth, fl_width;
    /**
     * pipMaskingImage reloads mlmmodel from the asset models only while this is 0.
     */
    int flag = 0;
    String store;
    DisplayMetrics displayMetrics;
    Dialog dialog;
    private File mGalleryFolder;
    /**
     * Camera output file and also the starting photo when ImageUtill.img1 is null.
     */
    private File mFileTemp;
    private File mFileShareTemp;
    Typeface typeface;
    BlurPIPUtils blurPIPUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity);

        mContext = this;
        // One dialog is created here and reused by selectPipPhoto; onBackPressed dismisses it.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on while editing; onStop and onDestroy clear the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ExifInterface exif = null;

        displayMetrics = new DisplayMetrics();
        // Starts on the frame chosen before this screen opened.
        subSelected = ImageUtill.pos;

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // Height is 640/1200 of the screen and width is the full screen width. Example: a
        // 1080x1920 display gives fl_height = 640*1920/1200 = 1024 and fl_width = 640*1080/640 =
        // 1080; multiplying first keeps the integer division exact for the width.
        fl_height = 640 * screenHeight / 1200;
        fl_width = 640 * screenWidth / 640;

        applicationName = getResources().getString(R.string.folder_name);
        FOLDER_NAME = applicationName;
        // The save folder is resolved once here; saveImage only writes into it if it exists.
        mGalleryFolder = createFolders();

        String state = Environment.getExternalStorageState();

        // The camera writes to external storage when it is mounted, otherwise to app-private
        // files.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
        }
        findViews();
        store = "classic_thumb";
        sub = "classic";
        // Photos chosen on an earlier screen arrive through the static ImageUtill fields; img2 is
        // optional.
        if (ImageUtill.img1 != null) {
            selectedImageUri = ImageUtill.img1;
            if (ImageUtill.img2 != null) {
                selectedImageUri1 = ImageUtill.img2;
                mlmimagepath2 = selectedImageUri1.getPath();
            }
            String mlmimagepath1 = selectedImageUri.getPath();
            try {

                cropImage = BitmapCompression.decodeFile(new File(mlmimagepath1), fl_height, fl_width);
                cropImage = BitmapCompression.adjustImageOrientationUri(
                        getApplicationContext(), ImageUtill.img1, cropImage);
                if (mlmimagepath2 != null) {
                    cropImage1 = BitmapCompression.decodeFile(new File(mlmimagepath2), fl_height, fl_width);
                    cropImage1 = BitmapCompression.adjustImageOrientationUri(
                            getApplicationContext(), ImageUtill.img2, cropImage1);
                }
                cropImage = ImageUtill.b1;

                // The URI string is used directly as a file path for EXIF and decoding. If
                // ExifInterface throws, exif stays null, getAttributeInt then throws, and the
                // catch at the end of this block skips masking.
                String path = ImageUtill.img1.toString();
                try {
                    exif = new ExifInterface(path);
                } catch (Exception e) {
                }
                try {

                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    // Decoded with the frame height and width as size arguments, then rotated by
                    // the EXIF orientation so it is upright.
                    cropImage = BitmapCompression.decodeFile(new File(path), fl_height, fl_width);
                    cropImage = BitmapCompression.rotateBitmapnew(cropImage, orientation);

                    if (ImageUtill.img2 != null) {
                        path = ImageUtill.img2.toString();
                        try {
                            exif = new ExifInterface(path);
                        } catch (Exception e) {
                        }

                        int orientation1 = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        cropImage1 = BitmapCompression.decodeFile(new File(path), fl_height, fl_width);
                        cropImage1 = BitmapCompression.rotateBitmapnew(cropImage1, orientation1);
                    }
                    if (cropImage != null) {
                        // copy with true gives mutable ARGB_8888 bitmaps for the mask views to
                        // draw.
                        cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);

                        if (cropImage1 != null) {
                            cropImage1 = cropImage1.copy(Bitmap.Config.ARGB_8888, true);
                        }
                        // Center-cropped to the editor size so blurBG's result fills the
                        // background.
                        croppBlur = BitmapCompression.scaleCenterCrop(cropImage, fl_height, fl_width); // for blurred bg image


                        pipMaskingImage();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // No photo was passed in, so the camera temp file is decoded and turned upright
                // with its own EXIF data.
                cropImage = BitmapCompression.decodeFile(mFileTemp, fl_height, fl_width);
                cropImage = BitmapCompression.adjustImageOrientation(mFileTemp,cropImage);
                if (cropImage != null) {
                    cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
                    croppBlur = BitmapCompression.scaleCenterCrop(cropImage, fl_height, fl_width); // for blurred bg image
                    pipMaskingImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // A "dirPath" extra selects a frame stored in a directory. Example: "/file:/data/x/frame"
        // becomes "/data/x/frame". Without it the asset frame is loaded again.
        destPath = getIntent().getStringExtra("dirPath");
        if (destPath != null && !destPath.equals("")) {
            destPath = destPath.replace("/file:", "");
            pipMaskingImageFromDir(destPath);
        } else {
            pipMaskingImage();
        }
        // Asset thumbnails are added here before the directory frames below, which fixes their
        // order in the list.
        mlmclassicRecyclerView = findViewById(R.id.classic_gridView);
        loadClassicFrames();
        // Each subfolder of files/pipandroid adds its thumb.png. The folder is created when
        // missing, and the null check covers listFiles failing.
        String path = getFilesDir() + "/pipandroid";
        File root = new File(path);
        if (!root.exists()) {
            root.mkdirs();
        }
        File[] localList = root.listFiles();
        if (localList != null) {
            for (File file : localList) {
                mlmframeList.add(new Malayalam_FrameModel("file://" + file.getAbsolutePath() + "/thumb.png", true));
            }
        }
        // The loader must be set up before the adapter, which receives it.
        initImageLoader();
        Log.e("mlmframeList.size()", "# mlmframeList.size() #" + mlmframeList.size());
        Malayalam_PipRecyclerAdapter classicRecyclerAdapter = new Malayalam_PipRecyclerAdapter(mContext, mlmframeList, mlmimgLoader);
        mlmclassicRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mlmclassicRecyclerView.setAdapter(classicRecyclerAdapter);


        mlmphotoImage = findViewById(R.id.photo);
        mlmframesImage = findViewById(R.id.frames);
        // The photo button opens the camera or gallery choice; the frames button only changes its
        // own icon.
        mlmphotoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mlmframesImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.frame_unpress));
                selectPipPhoto();
            }
        });
        mlmframesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mlmframesImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.frame_press));
            }
        });

    }


    /**
     * Asset names are used only for their count: each entry is rewritten to "<store>/<i>.png".
     * Example: three files in classic_thumb give classic_thumb/0.png, 1.png and 2.png, so
     * thumbnails must be numbered from 0.
     */
    void loadClassicFrames() {
        try {
            assetData = getAssets().list(store);
        } catch (IOException e) {

            e.printStackTrace();
        }
        for (int i = 0; i < assetData.length; i++) {
            assetData[i] = store + "/" + i + ".png";
            mlmframeList.add(new Malayalam_FrameModel("assets://" + assetData[i], true));
        }

    }



    /**
     * Configures the shared ImageLoader singleton: memory and disk caching, RGB_565 decoding at 2
     * bytes per pixel instead of 4, a 400 ms fade-in, and a weak-reference memory cache the
     * garbage collector can empty. onDestroy clears both caches.
     */
    private void initImageLoader() {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        mlmimgLoader = ImageLoader.getInstance();
        mlmimgLoader.init(config);

    }

    /**
     * Handles a tap on list item position: it records the frame index in ImageUtill.pos and
     * subSelected and reloads the asset frame. While ImageUtill.pipflag is set, it also counts the
     * files in that frame's asset folder into ImageUtill.frmano, which pipMaskingImage compares
     * with 2 to decide on mask1. Example: a folder with only moby.png and mask.png counts 2, so
     * the second photo is cleared. The flag is then reset, so the count runs once per setting.
     */
    public void itemClickOnGrid(final int position) {

        ImageUtill.pos = position;
        Log.e("pos", "" + position);
        subSelected = position;
        pipMaskingImage();
        if (ImageUtill.pipflag) {
            ImageUtill.pos = position;
            try {
                List<String> assets = getFrameFiles(getApplicationContext());
                ImageUtill.frmano = assets.size();
                if (ImageUtill.frmano == 2) {
                    ImageUtill.b2 = null;
                    ImageUtill.img2 = null;

                }
            } catch (IOException e) {

                e.printStackTrace();
            }
            ImageUtill.pipflag = false;
        }
    }

    private List<String> getFrameFiles(Context context) throws IOException {
        AssetManager assetManager = context.getAssets();

        // Example: sub "classic" and pos 4 list the folder "classic/frame4".
        String[] files = assetManager.list(sub + "/" + "frame" + ImageUtill.pos);
        List<String> names = Arrays.asList(files);
        return names;
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String filePath = cursor.getString(column_index);
        cursor.close();
        return filePath;
    }

    /**
     * Blurs croppBlur with radius 20. It returns null when no photo has been decoded, which clears
     * the background view; the result is also kept in blured_bg.
     */
    public Bitmap blurBG() {
        // Create blurred image
        blured_bg = null;
        if (croppBlur != null) {
            blurPIPUtils = new BlurPIPUtils(this);
            blured_bg = blurPIPUtils.fastblur(croppBlur, 20);
        }
        return blured_bg;
    }

    /**
     * Loads the asset frame subSelected off the UI thread, then applies it on the UI thread behind
     * a non-cancelable progress dialog. doInBackground only fills fields (moby, mask, mask1,
     * mlmmodel); views are touched only in onPostExecute. An IOException leaves fields from the
     * previous frame in place.
     */
    private void pipMaskingImage() {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(Malayalam_EditorActivity.this);
                pd.setMessage(mContext.getString(R.string.loading_string));
                pd.setCancelable(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                AssetManager assetManager = getAssets();

                try {
                    InputStream m;
                    InputStream ma;
                    InputStream ma1;
                    m = assetManager.open(sub + "/" + "frame" + subSelected + "/moby.png");
                    Bitmap b1;
                    b1 = BitmapFactory.decodeStream(m);
                    m.close();
                    // The overlay is stretched to exactly the editor size, ignoring its aspect
                    // ratio.
                    moby = Bitmap.createScaledBitmap(b1, fl_width, fl_height, false);

                    if (flag == 0) {
                        new Malayalam_ClassicDimensions();
                        mlmmodel = Malayalam_ClassicDimensions.models.get(subSelected);
                    }

                    ma = assetManager.open(sub + "/" + "frame" + subSelected + "/mask.png");
                    Bitmap bm;
                    bm = BitmapFactory.decodeStream(ma);
                    ma.close();
                    // Masks are scaled by fl_width/640 across and fl_height/640 down. Example: a
                    // 320x400 mask in a 1080x1024 editor becomes 1080*320/640 = 540 by
                    // 1024*400/640 = 640 pixels.
                    mask = Bitmap.createScaledBitmap(bm, fl_width * bm.getWidth() / 640, fl_height * bm.getHeight() / 640, false);
                    // Cleared first so a frame without mask1 hides the second mask view even after
                    // a two-mask frame.
                    mask1 = null;
                    if (ImageUtill.frmano > 2) {
                        ma1 = assetManager.open(sub + "/" + "frame" + subSelected + "/mask1.png");
                        Bitmap bm1;
                        bm1 = BitmapFactory.decodeStream(ma1);
                        ma1.close();
                        mask1 = Bitmap.createScaledBitmap(bm1, fl_width * bm1.getWidth() / 640, fl_height * bm1.getHeight() / 640, false);
                    }


                } catch (IOException e) {

                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // The background blur is recomputed on every frame load from the current
                // croppBlur.
                mlmivBackImage.setImageBitmap(blurBG());

                mlmivMaskImage.setMask(mask);
                params = new FrameLayout.LayoutParams(mask.getWidth(), mask.getHeight());
                // Offsets use the same 640 grid. Example: mask_x 100 with fl_width 1080 gives
                // 108000/640 = 168 pixels after integer division.
                params.leftMargin = fl_width * mlmmodel.mask_x / 640;
                params.topMargin = fl_height * mlmmodel.mask_y / 640;
                if (mask1 != null) {
                    mlmivMaskImage1.setVisibility(View.VISIBLE);
                    mlmivMaskImage1.setMask(mask1);
                    params1 = new FrameLayout.LayoutParams(mask1.getWidth(), mask1.getHeight());
                    params1.leftMargin = fl_width * mlmmodel.mask_x1 / 640;
                    params1.topMargin = fl_height * mlmmodel.mask_y1 / 640;
                    mlmivMaskImage1.setLayoutParams(params1);
                    // The second photo is drawn only when the frame has mask1; a loaded cropImage1
                    // otherwise stays off screen.
                    if (cropImage1 != null) {

                        mlmivMaskImage1.setImageBitmap(cropImage1);
                        mlmivMaskImage1.invalidate();
                    }
                } else {
                    mlmivMaskImage1.setVisibility(View.GONE);
                }
                mlmivMaskImage.setLayoutParams(params);

                mlmivMaskImage.setImageBitmap(cropImage);
                mlmivMaskImage.invalidate();
                mlmmobyImage.setImageBitmap(moby);
                pd.dismiss();

            }

        };
        task.execute();

    }
    /**
     * Loads a frame from a directory with the same threading and progress dialog as
     * pipMaskingImage. The mask offsets come from the frame_0 entry of its JSON file instead of
     * the asset models.
     */
    private void pipMaskingImageFromDir(final String dirPath) {


        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(Malayalam_EditorActivity.this);
                pd.setMessage(mContext.getString(R.string.loading_string));
                pd.setCancelable(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {




                try {
                    Log.d("main", "pos: " + subSelected);
                    String  moby_mobypath = dirPath + "/moby.png";
                    String  moby_jsonpath = dirPath + "/an_layout.json";
                    String  moby_maskpath = dirPath + "/mask.png";

                    // A downloaded frame directory holds moby.png, an_layout.json and mask.png.
                    // Only one mask is loaded here, so the second photo is hidden on this path. A
                    // missing file keeps the overlay or mask of the frame shown before.
                    Bitmap b1 = BitmapFactory.decodeFile(moby_mobypath);
                    moby = Bitmap.createScaledBitmap(b1, fl_width, fl_height, false);
                    // A null JSON string, a parse failure or a missing frame_0 falls back to asset
                    // model 0. In the catch branch, a model already set by an earlier frame is
                    // kept instead.
                    try {
                        String jSonStr = loadJSONFromDir(moby_jsonpath);
                        Gson gson = new Gson();
                        Malayalam_PIPModelWrap pipModel = gson.fromJson(jSonStr, Malayalam_PIPModelWrap.class);
                        mlmmodel = pipModel.frame_0;
                        if (mlmmodel == null) {
                            new Malayalam_ClassicDimensions();
                            mlmmodel = Malayalam_ClassicDimensions.models.get(0);
                        }
                    } catch (Exception e) {
                        if (mlmmodel == null) {
                            new Malayalam_ClassicDimensions();
                            mlmmodel = Malayalam_ClassicDimensions.models.get(0);
                        }
                    }
                    Bitmap bm = BitmapFactory.decodeFile(moby_maskpath);
                    // Same 640-grid scaling as the asset mask.
                    mask = Bitmap.createScaledBitmap(bm, fl_width * bm.getWidth() / 640, fl_height * bm.getHeight() / 640, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mlmivBackImage.setImageBitmap(blurBG());
                mlmivMaskImage.setMask(mask);
                params = new FrameLayout.LayoutParams(mask.getWidth(), mask.getHeight());
                params.leftMargin = fl_width * mlmmodel.mask_x / 640;
                params.topMargin = fl_height * mlmmodel.mask_y / 640;
                // This path never loads mask1, so the second mask view is always hidden here.
                mlmivMaskImage1.setVisibility(View.GONE);

                mlmivMaskImage.setLayoutParams(params);
                mlmivMaskImage.setImageBitmap(cropImage);
                mlmivMaskImage.invalidate();
                mlmmobyImage.setImageBitmap(moby);
                pd.dismiss();

            }

        };
        task.execute();

    }

    /**
     * Reads the whole file into one buffer sized by available() and decodes it as UTF-8. It
     * returns null on IOException, which leads pipMaskingImageFromDir to its fallback model.
     */
    String loadJSONFromDir(String url) {
        String json = null;
        try {
            FileInputStream fis = new FileInputStream(new File(url));
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Binds the editor views and the save and back buttons. It must run before any frame load
     * applies its results, and before selectPipPhoto, which reuses the typeface loaded here.
     */
    private void findViews() {
        mlmframeEditor = findViewById(R.id.flEditor);
        mlmmobyImage = findViewById(R.id.iv_mobyImage);
        mlmivMaskImage = findViewById(R.id.ivMaskImage);
        mlmivMaskImage1 = findViewById(R.id.ivMaskImage1);
        mlmivBackImage = findViewById(R.id.ivBackImage);
        mlmsaveImage = findViewById(R.id.btnSave);
        mlmbtnBack = findViewById(R.id.btnBack);
        mlmeditorText = findViewById(R.id.editor_text);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/AdobeArabic-Bold.otf");
        mlmeditorText.setTypeface(typeface);
        mlmeditorText.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        mlmeditorText.setTextSize(28);
        mlmeditorText.setText(mContext.getString(R.string.frame_string));

        mlmbtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        mlmsaveImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // On success saveImage has already opened the viewer and finished this activity;
                // ImageUtill.pos is reset so the next editor starts on frame 0.
                boolean isSave = saveImage();
                if (isSave) {

                    ImageUtill.pos = 0;
                    Toast.makeText(getApplicationContext(), mContext.getString(R.string.in_image_safe_string) + applicationName, Toast.LENGTH_SHORT).show();


                } else

                    Toast.makeText(getApplicationContext(), mContext.getString(R.string.error_saving_string), Toast.LENGTH_SHORT).show();


            }
        });
    }

    /**
     * Shows the reused dialog sized to 1/1.4 of the screen width and 1/2.4 of its height. Example:
     * 1080x1920 gives 771 by 800 pixels, with the content behind dimmed to 0.7. Views are looked
     * up after show because the content view is set again on each call.
     */
    private void selectPipPhoto() {
        dialog.setContentView(R.layout.pick_image_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (metrics.widthPixels / 1.4);
        lp.height = (int) (metrics.heightPixels / 2.4);
        lp.dimAmount = 0.7f;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
        mlmchooseText = dialog.findViewById(R.id.choose_text);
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
            public void onClick(View arg0) {
                try {
                    // Waits 500 ms on the UI thread before the camera starts.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to mFileTemp, which the RESULT_FROM_PIP_CAMERA case decodes;
                // no data comes back in the intent.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
                startActivityForResult(cameraIntent, RESULT_FROM_PIP_CAMERA);
                dialog.dismiss();

            }

        });

        mlmgalleryImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, RESULT_FROM_PIP_GALLERY);
                dialog.dismiss();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Cancelled or failed results are ignored, and every photo and frame field keeps its
        // value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_FROM_PIP_GALLERY:

                    Uri tempUri = selectedImageUri;
                    selectedImageUri = imageReturnedIntent.getData();
                    // Gallery picks arrive as content URIs and are resolved to file paths before
                    // decoding.
                    String mlmimagepath1 = getPath(selectedImageUri);

                    try {

                        cropImage = BitmapCompression.decodeFile(new File(mlmimagepath1), fl_height, fl_width);
                        cropImage = BitmapCompression.adjustImageOrientationUri(
                                getApplicationContext(),selectedImageUri,cropImage);
                        if (cropImage != null) {
                            cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
                            croppBlur = BitmapCompression.scaleCenterCrop(cropImage, fl_height, fl_width);

                            // The new photo is applied to the frame type in use: asset frames when
                            // isFromAsset is set, otherwise the directory frame, or the asset
                            // frame if destPath is empty.
                            if (isFromAsset) {
                                pipMaskingImage();
                            } else {
                                if(!destPath.equals("")) {
                                    pipMaskingImageFromDir(destPath);
                                }else{
                                    pipMaskingImage();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RESULT_FROM_PIP_CAMERA:
                    cropImage = BitmapCompression.decodeFile(mFileTemp, fl_height, fl_width);
                    cropImage = BitmapCompression.adjustImageOrientation(mFileTemp,cropImage);
                    if (cropImage != null) {
                        cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
                        croppBlur = BitmapCompression.scaleCenterCrop(cropImage, fl_height, fl_width);
                        if (isFromAsset) {
                            pipMaskingImage();
                        } else {
                            if(!destPath.equals("")) {
                                pipMaskingImageFromDir(destPath);
                            }else{
                                pipMaskingImage();
                            }
                        }
                    }
                    break;
                case RESULT_FROM_BACK_GRID:

                    if (imageReturnedIntent != null) {
                        // A null intent leaves the frame unchanged. Missing extras default to a
                        // directory frame ("fromAsset" false) and frame 0 for "position".
                        isFromAsset = imageReturnedIntent.getBooleanExtra("fromAsset", false);
                        if (isFromAsset) {
                            subSelected = imageReturnedIntent.getIntExtra("position", 0);
                            pipMaskingImage();
                        } else {
                            destPath = imageReturnedIntent.getStringExtra("dirPath").replace("/file:", "");
                            pipMaskingImageFromDir(destPath);
                        }
                    }

                    break;

                case INTENT_REQUEST_GET_IMAGES:
                    // addImageClicked means only the second photo is being replaced. Otherwise the
                    // first URI replaces the main photo, and a second URI is used only when
                    // exactly two were returned.
                    if (addImageClicked) {

                        if (image_uris != null) {
                            Uri fd = image_uris.get(0);
                            ImageUtill.img2 = fd;
                            String p2 = fd.toString();
                            ExifInterface exif = null;
                            try {
                                exif = new ExifInterface(p2);
                            } catch (Exception e) {
                            }
                            int orientation2 = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                            cropImage1 = BitmapCompression.decodeFile(new File(p2), fl_height, fl_width);
                            cropImage1 = BitmapCompression.rotateBitmapnew(cropImage1, orientation2);
                            cropImage1 = cropImage1.copy(Bitmap.Config.ARGB_8888, true);
                            addImageClicked = false;
                            // The replaced second photo only shows if the current frame has mask1.
                            pipMaskingImage();
                        }

                    } else {

                        if(image_uris != null) {
                            Log.d("image", "" + image_uris);
                            ImageUtill.img1 = image_uris.get(0);
                            String p = image_uris.get(0).toString();
                            ExifInterface exif = null;
                            try {
                                exif = new ExifInterface(p);
                            } catch (Exception e) {
                            }

                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                            cropImage = BitmapCompression.decodeFile(new File(p), fl_height, fl_width);

                            cropImage = BitmapCompression.rotateBitmapnew(cropImage, orientation);
                            cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
                            croppBlur = BitmapCompression.scaleCenterCrop(cropImage, fl_height, fl_width);
                            if (image_uris.size() == 2) {

                                Uri fg = image_uris.get(1);

                                ImageUtill.img2 = fg;

                                p = image_uris.get(1).toString();
                                try {
                                    exif = new ExifInterface(p);
                                } catch (Exception e) {
                                }
                                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                                cropImage1 = BitmapCompression.decodeFile(new File(p), fl_height, fl_width);
                                cropImage1 = BitmapCompression.rotateBitmapnew(cropImage1, orientation);
                                cropImage1 = cropImage1.copy(Bitmap.Config.ARGB_8888, true);

                            }
                        }


                        // The frame is reloaded even when image_uris is null, which just reapplies
                        // the current photos.
                        pipMaskingImage();
                    }
                    break;
                default:
                    break;


            }

        }


    }

    /**
     * Writes the editor snapshot as a PNG into the gallery folder, named "cameff_<current
     * millis>.jpg", and registers it with the media scanner so gallery apps list it. It then opens
     * the viewer with the file path and finishes. Any exception, including a missing folder
     * leaving photo null, returns false.
     */
    private Boolean saveImage() {

        File photo = null;
        if (mGalleryFolder != null && mGalleryFolder.exists()) {
            photo = new File(mGalleryFolder, "cameff_" + System.currentTimeMillis() + ".jpg");

        }
        try {
            Bitmap selectedImage = getFrameBitmap();

            mImageUri = Uri.parse("file://" + photo.getPath());
            isImageEffectable = true;
            FileOutputStream fos = new FileOutputStream(photo);
            // PNG is lossless, so the quality value 100 does not change the output.
            selectedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            MediaScannerConnection.scanFile(this, new String[]{photo.getAbsolutePath()}, new String[]{"image/png"}, null);
            Intent  viewIntent = new Intent(this, Malayalam_ViewImageActivity.class);
            viewIntent.putExtra("isfrommain","0");
            viewIntent.putExtra("imageID", photo.getAbsolutePath());
            startActivity(viewIntent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Renders the editor FrameLayout, with background, masked photos and overlay, through its
     * drawing cache and returns a bitmap made from that cache before the cache is destroyed.
     */
    public Bitmap getFrameBitmap() {
        mlmframeEditor.postInvalidate();
        mlmframeEditor.setDrawingCacheEnabled(true);
        mlmframeEditor.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(mlmframeEditor.getDrawingCache());
        mlmframeEditor.destroyDrawingCache();
        return bm;
    }

    /**
     * Saves under <external storage>/<folder_name>. It falls back to the storage root when the
     * folder cannot be created.
     */
    private File createFolders() {
        File baseDir = Environment.getExternalStorageDirectory();

        File saveFolder;
        if (baseDir == null) {
            saveFolder = Environment.getExternalStorageDirectory();
        } else {
            saveFolder = new File(baseDir, applicationName);
            if (!saveFolder.exists() && !saveFolder.mkdirs()) {
                saveFolder = Environment.getExternalStorageDirectory();
            }
        }

        return saveFolder;
    }


    /**
     * Resets the frame index so the next editor opens on frame 0, then returns to the main screen
     * with clear-top and clear-task flags instead of the default back step.
     */
    public void onBackPressed() {

        ImageUtill.pos = 0;
        dialog.dismiss();
        Intent newIntent = new Intent(this, Malayalam_MainActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newIntent);
        finish();


    }


    /**
     * Clears the keep-screen-on flag set in onCreate when the activity is no longer visible.
     */
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();

    }

    protected void onDestroy() {

        if (!isFinishing()) {
            if (mlmpd != null && mlmpd.isShowing()) {
                mlmpd.dismiss();
            }

        }
        // Empties the image loader's disk and memory caches filled by the thumbnail list.
        if (mlmimgLoader != null) {
            mlmimgLoader.clearDiscCache();
            mlmimgLoader.clearMemoryCache();

        }
        System.gc();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }


}
