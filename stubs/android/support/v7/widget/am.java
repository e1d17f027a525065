// Stand-in for the support library's AppCompatDrawableManager (android.support.v7.widget.am): a() is get(), a(context, id, failIfNotKnown) getDrawable.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class am {
    private static final am INSTANCE = new am();

    public static am a() {
        return INSTANCE;
    }

    public final Drawable a(Context context, int id, boolean failIfNotKnown) {
        return context.getDrawable(id);
    }
}
