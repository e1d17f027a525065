/*
 * Reacts to a position reported by the pager it is registered on in LoginFragment. It looks up
 * that page's layout id in the fragment's adapter and sets the matching navigation bar title. On
 * every page except the login form it hides the keyboard, and it always refreshes the indicator
 * dots.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;

final class LoginPageChangeListener implements android.support.v4.view.cr {
    final LoginFragment fragment;

    LoginPageChangeListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override // android.support.v4.view.cr
    public final void a(int position) {
        if (this.fragment.j() instanceof CigLoginActivity) {
            NavigationBar niv = (NavigationBar) ((CigLoginActivity) this.fragment.j()).findViewById(R.id.navigation_bar);
            if (niv != null) {
                String title = "";
                // Titles are chosen by layout id rather than position, so the same mapping serves
                // the four- and five-page lists. A layout not listed keeps the empty title, and a
                // position past the list's end throws from get.
                int currentLayoutId = ((Integer) this.fragment.adapter.layoutIds.get(position)).intValue();
                switch (currentLayoutId) {
                    case R.layout.page_login_description01:
                        title = this.fragment.k().getString(R.string.gl_Title_DescPage1);
                        break;
                    case R.layout.page_login_description02:
                        title = this.fragment.k().getString(R.string.gl_Title_DescPage2);
                        break;
                    case R.layout.page_login_description03:
                        title = this.fragment.k().getString(R.string.gl_Title_DescPage3);
                        break;
                    case R.layout.page_login_description04:
                        title = this.fragment.k().getString(R.string.gl_Title_DescPage4);
                        break;
                    case R.layout.page_login_description05:
                        title = this.fragment.k().getString(R.string.gl_Title_Login);
                        break;
                }
                // Only the login form has input fields, so every other page dismisses the
                // keyboard.
                if (currentLayoutId != R.layout.page_login_description05) {
                    this.fragment.hideKeyboard();
                }
                niv.setTitle(title);
            }
        }
        // Runs even when the activity check fails, so the dots stay in step with the position.
        this.fragment.updateIndicators(position);
    }
}
