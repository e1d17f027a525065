// Stand-in for the support library's FragmentTransaction (android.support.v4.a.au): hands each step to an android.app.FragmentTransaction on the facades' hosts.
package android.support.v4.a;

public final class au {
    private final android.app.FragmentTransaction transaction;

    au(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public final au a(int containerViewId, u fragment) {
        this.transaction.add(containerViewId, fragment.host);
        return this;
    }

    public final au a(int containerViewId, u fragment, String tag) {
        this.transaction.replace(containerViewId, fragment.host, tag);
        return this;
    }

    public final au b(int containerViewId, u fragment) {
        this.transaction.replace(containerViewId, fragment.host);
        return this;
    }

    public final au a(u fragment) {
        this.transaction.remove(fragment.host);
        return this;
    }

    public final int a() {
        return this.transaction.commit();
    }

    public final int b() {
        return this.transaction.commitAllowingStateLoss();
    }

    final void commitNowAllowingStateLoss() {
        this.transaction.commitNowAllowingStateLoss();
    }
}
