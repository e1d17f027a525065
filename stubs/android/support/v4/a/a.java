// Stand-in for the support library's ActivityCompat (android.support.v4.a.a): requestPermissions with the request code 101 that the callers handle.
package android.support.v4.a;

import android.app.Activity;

public final class a {
    public static void a(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 101);
    }
}
