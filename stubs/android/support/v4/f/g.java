// Stand-in for the support library's LruCache (android.support.v4.f.g) over android.util.LruCache: a(key) is get, a(key, value) put, b(value) sizeOf.
package android.support.v4.f;

public class g extends android.util.LruCache<Object, Object> {
    public g(int maxSize) {
        super(maxSize);
    }

    public final Object a(Object key) {
        return get(key);
    }

    public final Object a(Object key, Object value) {
        return put(key, value);
    }

    protected int b(Object value) {
        return 1;
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return b(value);
    }
}
