/*
 * Login button handler on the form page. It hides the keyboard, requires a non-empty password and
 * a mail address that AppInfo.isValidEmail accepts, and shows an error dialog for the first check
 * that fails. On success it shows progress and starts RegisterDeviceTask with the mail address and
 * password.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;
import android.widget.EditText;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.util.AppInfo;

final class PasswordLoginListener implements View.OnClickListener {
    final LoginPagerAdapter adapter;
    final EditText mailEdit;
    final EditText passwordEdit;

    /**
     * Parameter order is password field, then mail field, as LoginPagerAdapter passes them.
     */
    PasswordLoginListener(LoginPagerAdapter loginPagerAdapter, EditText editText, EditText editText2) {
        this.adapter = loginPagerAdapter;
        this.passwordEdit = editText;
        this.mailEdit = editText2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.adapter.loginFragment.hideKeyboard();
        // An empty password reports the not-found-account message, and the mail check is then
        // skipped.
        if (this.passwordEdit.getText().toString().isEmpty()) {
            this.adapter.loginFragment.showErrorDialog(this.adapter.loginFragment.a(R.string.ms_Error_NotFoundAccount));
            return;
        }
        AppInfo.getInstance();
        if (!AppInfo.isValidEmail(this.mailEdit.getText().toString())) {
            this.adapter.loginFragment.showErrorDialog(this.adapter.loginFragment.a(R.string.ms_Error_IlligalEmailAddress));
            return;
        }
        LoginFragment tempFragment = this.adapter.loginFragment;
        String mailAddress = this.mailEdit.getText().toString();
        String loginPassword = this.passwordEdit.getText().toString();
        if (tempFragment.j() instanceof CigLoginActivity) {
            ((CigLoginActivity) tempFragment.j()).showProgress();
            // The array order, mail then password, is what RegisterDeviceTask reads as elements 0
            // and 1.
            new RegisterDeviceTask(tempFragment).execute(new String[]{mailAddress, loginPassword});
        }
    }
}
