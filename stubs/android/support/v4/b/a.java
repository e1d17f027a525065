// Stand-in for the support library's ContextCompat (android.support.v4.b.a): b(context, id) is getColorStateList.
package android.support.v4.b;

import android.content.Context;
import android.content.res.ColorStateList;

public final class a {
    public static ColorStateList b(Context context, int id) {
        return context.getColorStateList(id);
    }
}
