// Stand-in for the support library's android.support.v4.util.Pair, the same pair as android.support.v4.f.n.
package android.support.v4.util;

import android.support.v4.f.n;

public class Pair<F, S> extends n<F, S> {
    public Pair(F first, S second) {
        super(first, second);
    }

    public static <A, B> Pair<A, B> create(A a, B b) {
        return new Pair<A, B>(a, b);
    }
}
