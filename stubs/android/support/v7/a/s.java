// Stand-in for the support library's AppCompatActivity (android.support.v7.a.s); no AppCompat feature is used, so it is the FragmentActivity stand-in.
package android.support.v7.a;

import android.support.v4.a.z;

public class s extends z {
}
