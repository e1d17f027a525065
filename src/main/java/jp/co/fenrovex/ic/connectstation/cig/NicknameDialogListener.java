/*
 * OK-button handler for the nickname dialog. It hides the keyboard, then rejects text that AppInfo
 * does not accept as printable ASCII with an error dialog, leaving the nickname dialog open.
 * Otherwise it stores the text, or the default derived from the mail address when the text is
 * empty, as the account nickname. It then calls the activity's handleBack and showProgress and
 * dismisses the dialog last.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.util.AppInfo;

final class NicknameDialogListener implements View.OnClickListener {
    final String defaultNickname;
    final AlertDialog dialog;
    final LoginFragment fragment;
    final CigLoginActivity activity;
    final TextView nicknameView;

    NicknameDialogListener(LoginFragment loginFragment, CigLoginActivity cigLoginActivity, TextView textView, String str, AlertDialog alertDialog) {
        this.fragment = loginFragment;
        this.activity = cigLoginActivity;
        this.nicknameView = textView;
        this.defaultNickname = str;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.nicknameView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String newNickname = this.nicknameView.getText().toString();
        AppInfo.getInstance();
        // This check runs before the empty test, so an empty entry reaches the default only if
        // isPrintableAscii accepts it.
        if (!AppInfo.isPrintableAscii(newNickname)) {
            this.fragment.showErrorDialog(this.fragment.a(R.string.ms_Error_IlligalString));
            return;
        }
        if (newNickname.isEmpty()) {
            newNickname = this.defaultNickname;
        }
        ShareManager.getInstance().account.setNickName(newNickname);
        this.activity.handleBack();
        this.activity.showProgress();
        this.dialog.dismiss();
    }
}
