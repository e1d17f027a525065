// Stand-in for the support library's DialogFragment (android.support.v4.a.t): its host (u.Host, an android.app.DialogFragment) is shown as a dialog.
package android.support.v4.a;

import android.app.Dialog;
import android.content.DialogInterface;

public class t extends u implements DialogInterface.OnDismissListener {
    public t() {
    }

    public final void a() {
        this.host.setStyle(android.app.DialogFragment.STYLE_NO_TITLE, 0);
    }

    public final void a(ag manager, String tag) {
        this.host.show(manager.manager, tag);
    }

    public final void b() {
        this.host.dismiss();
    }

    public final Dialog c() {
        return this.host.getDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
