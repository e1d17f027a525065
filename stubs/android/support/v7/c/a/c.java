// Stand-in for the support library's AppCompatResources.ColorStateListCacheEntry (android.support.v7.c.a.c): a list and the configuration it was inflated under.
package android.support.v7.c.a;

import android.content.res.ColorStateList;
import android.content.res.Configuration;

final class c {
    final ColorStateList a;
    final Configuration b;

    c(ColorStateList a, Configuration b) {
        this.a = a;
        this.b = b;
    }
}
