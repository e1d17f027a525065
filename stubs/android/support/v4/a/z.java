// Stand-in for the support library's FragmentActivity (android.support.v4.a.z); d() is its fragment manager over the activity's android.app.FragmentManager.
package android.support.v4.a;

import android.support.v4.app.FragmentActivity;

public class z extends FragmentActivity {
    public final ag d() {
        return new ag(getFragmentManager());
    }
}
