// Stand-in for the support library's android.support.v4.app.Fragment (real-name face of the fragment facade android.support.v4.a.u).
package android.support.v4.app;

import android.content.res.Configuration;
import android.os.Bundle;

public abstract class Fragment {
    public abstract FragmentActivity getActivity();

    public abstract String getString(int resId);

    public abstract Bundle getArguments();

    public abstract void setArguments(Bundle args);

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
