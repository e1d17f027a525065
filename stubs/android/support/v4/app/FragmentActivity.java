// Stand-in for the support library's android.support.v4.app.FragmentActivity: an android.app.Activity whose fragments are framework fragments.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
