package com.galledex.utils;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * State the screens share: the chosen photos and the selected frame.
 */
public class ImageUtill {
    public static Uri selectedImageUri;
    public static Uri img1;
    public static Uri img2;
    public static Bitmap b1;
    public static Bitmap b2;
    public static int pos = 0;
    public static int frmano = 0;
    public static boolean pipflag = false;
}
