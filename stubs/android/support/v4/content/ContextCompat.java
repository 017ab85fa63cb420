package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Replacement for the one support-library call that the app makes here (no served version
 * holds it): it asks the platform directly.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
