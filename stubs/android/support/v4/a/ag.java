// Stand-in for the support library's FragmentManager (android.support.v4.a.ag): wraps an android.app.FragmentManager and maps its hosts back to facades.
package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The support library keeps its own fragment state; here every call goes to the platform manager.
 */
public class ag extends FragmentManager {
    final android.app.FragmentManager manager;

    ag(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public final au a() {
        return new au(this.manager.beginTransaction());
    }

    public final u a(int id) {
        return u.of(this.manager.findFragmentById(id));
    }

    public final List<u> c() {
        List<u> result = new ArrayList<u>();
        for (android.app.Fragment fragment : this.manager.getFragments()) {
            u facade = u.of(fragment);
            if (facade != null) {
                result.add(facade);
            }
        }
        return result;
    }

    @Override
    public final List<Fragment> getFragments() {
        return new ArrayList<Fragment>(c());
    }
}
