// Stand-in for the support library's Pair (android.support.v4.f.n) over android.util.Pair: fields a and b are first and second.
package android.support.v4.f;

public class n<F, S> extends android.util.Pair<F, S> {
    public final F a;
    public final S b;

    public n(F first, S second) {
        super(first, second);
        this.a = first;
        this.b = second;
    }
}
