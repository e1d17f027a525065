// Stand-in for the support library's PermissionChecker (android.support.v4.b.j): a(context, permission) is checkSelfPermission.
package android.support.v4.b;

import android.content.Context;
import android.os.Process;

public final class j {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
