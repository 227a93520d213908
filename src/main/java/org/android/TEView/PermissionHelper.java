package org.android.TEView;

import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * These calls exist only from API 23 (M). Callers must check SDK_INT first, as onCreate does by
 * limiting use to 23–28.
 */
public final class PermissionHelper {

    /**
     * A class for Android runtime permission request
     * Put here API>=23 compatible methods to prevent API<23 to break
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static int checkPermission(TEFviewActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void requestPermission(TEFviewActivity activity, String[] permissions, int code) {
        activity.requestPermissions(permissions, code);
    }

}
