// Stand-in for the support library's android.support.v4.app.FragmentManager (implemented by android.support.v4.a.ag over android.app.FragmentManager).
package android.support.v4.app;

import java.util.List;

public abstract class FragmentManager {
    public abstract List<Fragment> getFragments();
}
