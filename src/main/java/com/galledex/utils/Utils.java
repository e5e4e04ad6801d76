/*
 * Static fields shared across the program; packArr starts null and both flags start false.
 */
package com.galledex.utils;

import java.util.ArrayList;

public class Utils {
    public static ArrayList<String> packArr = null;
    public static boolean packageisLoad = false;
    public static String lastPackName = "";

    public static boolean isUpHoneycomb =false;
}
