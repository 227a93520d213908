/*
 * Static helpers for device traits: density caches the display scale once initDisplayMetrics has
 * run and stays 1.0 until then, isTablet checks the screen size class, and getVersionCode reads
 * this package's version code.
 */
package org.belriren.custom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class CompatibilityUtil {

    public static boolean bTEFpad = false;

    public static float density = 1.0f;

    public static void initDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, so both large and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The installed version code, or 0 when the package manager does not know this package. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
