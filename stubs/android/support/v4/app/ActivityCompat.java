package android.support.v4.app;

import android.app.Activity;

/**
 * Replacement for the support-library calls that the app makes here (no served version holds
 * them): the app calls them on API 23 and later only, so they hand on to the Activity's own.
 */
public class ActivityCompat {

    /**
     * Unlike the support library, there is no API-level check; below API 23 these Activity methods
     * are absent.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
