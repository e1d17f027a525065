/*
 * Login screen built as a pager of description pages, followed by a fifth page holding the login
 * form when the user is not yet logged in. Setup fills a LoginPagerAdapter according to the stored
 * login flag, picks the start page, and registers LoginPageChangeListener, which calls back into
 * updateIndicators and hideKeyboard whenever the position changes. The adapter and the listeners
 * it creates reach the activity through this fragment, and they show their error and nickname
 * dialogs through it. x() sets the navigation bar buttons and title from the same login flag and
 * from the pager's current page.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class LoginFragment extends android.support.v4.a.u {
    /**
     * Longest default nickname taken from the mail address; a longer local part is cut to this
     * many characters.
     */
    private static int maxNicknameLength = 16;
    /**
     * Created in a(View, Bundle). LoginPageChangeListener reads its layout list to map a position
     * to a page, and updateIndicators reads its page count.
     */
    LoginPagerAdapter adapter;
    /**
     * Null until a(View, Bundle) finds the pager, and null again after z() clears it, so x()
     * checks it before reading the current page.
     */
    private ViewPager pager;
    private final int pageCount = 4;

    public LoginFragment() {
    }

    /**
     * Turns on the dot whose index equals position and turns the rest off; the fifth dot is also
     * hidden when the adapter has fewer than five pages. A null w() result, a missing adapter, or
     * a position at or past the page count leaves every dot unchanged. Example: with five pages
     * and position 4, dots one to four go off and the fifth is visible and on.
     */
    final void updateIndicators(int position) {
        View view = w();
        if (view != null && this.adapter != null && this.adapter.c() > position) {
            ImageView indicator1 = (ImageView) view.findViewById(R.id.indicator1);
            ImageView indicator2 = (ImageView) view.findViewById(R.id.indicator2);
            ImageView indicator3 = (ImageView) view.findViewById(R.id.indicator3);
            ImageView indicator4 = (ImageView) view.findViewById(R.id.indicator4);
            ImageView indicator5 = (ImageView) view.findViewById(R.id.indicator5);
            if (indicator1 != null) {
                indicator1.setBackgroundResource(position == 0 ? R.drawable.img_indicator_on : R.drawable.img_indicator_off);
            }
            if (indicator2 != null) {
                indicator2.setBackgroundResource(position == 1 ? R.drawable.img_indicator_on : R.drawable.img_indicator_off);
            }
            if (indicator3 != null) {
                indicator3.setBackgroundResource(position == 2 ? R.drawable.img_indicator_on : R.drawable.img_indicator_off);
            }
            if (indicator4 != null) {
                indicator4.setBackgroundResource(position == 3 ? R.drawable.img_indicator_on : R.drawable.img_indicator_off);
            }
            if (indicator5 != null) {
                // The logged-in list has only four pages, so the fifth dot has no page and is
                // removed from the layout with GONE.
                if (this.adapter.c() < 5) {
                    indicator5.setVisibility(View.GONE);
                } else {
                    indicator5.setVisibility(View.VISIBLE);
                }
                indicator5.setBackgroundResource(position == 4 ? R.drawable.img_indicator_on : R.drawable.img_indicator_off);
            }
        }
    }

    @Override // android.support.v4.a.u
    public final View a(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_cig_login, viewGroup, false);
    }

    /**
     * Hides the soft keyboard for whichever view j() reports as focused. With no focused view
     * there is no window token, and nothing is done. LoginPageChangeListener calls it on non-form
     * pages, and PasswordLoginListener calls it before validating.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) i().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = j().getCurrentFocus();
        if (currentFocusedView != null) {
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs only when the layout contains the pager. The page list is four description layouts when
     * logged in, and those four plus the login form layout otherwise.
     */
    @Override // android.support.v4.a.u
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        this.pager = (ViewPager) view.findViewById(R.id.viewPager);
        if (this.pager != null) {
            this.adapter = new LoginPagerAdapter(j().getApplicationContext(), this);
            boolean isLoggedIn = CigPreferences.getBooleanOrDefault(PreferenceKey.KEY_LOGIN.key, false);
            if (isLoggedIn) {
                this.adapter.addLayout(R.layout.page_login_description01);
                this.adapter.addLayout(R.layout.page_login_description02);
                this.adapter.addLayout(R.layout.page_login_description03);
                this.adapter.addLayout(R.layout.page_login_description04);
            } else {
                this.adapter.addLayout(R.layout.page_login_description01);
                this.adapter.addLayout(R.layout.page_login_description02);
                this.adapter.addLayout(R.layout.page_login_description03);
                this.adapter.addLayout(R.layout.page_login_description04);
                this.adapter.addLayout(R.layout.page_login_description05);
                // Only the five-page list raises the off-screen limit to 4, so every other page
                // stays alive beside the current one. The login form built by LoginPagerAdapter is
                // then not removed and re-inflated while swiping, which would drop typed text and
                // repeat its wiring.
                this.pager.setOffscreenPageLimit(4);
            }
            this.pager.setAdapter(this.adapter);
            // currentPage mirrors the index passed to the pager. It is 0 when the first-login flag
            // (default true) or the login flag is set, and otherwise 4, which in the five-page
            // list is the login form. Example: logged out with first-login false gives 4, and the
            // fifth dot is lit.
            int currentPage = 0;
            if (CigPreferences.getBooleanOrDefault(PreferenceKey.KEY_FIRST_LOGIN.key, true) || isLoggedIn) {
                this.pager.a(0, false);
            } else {
                currentPage = 4;
                this.pager.a(4, false);
            }
            // The listener is added only after the start page is chosen.
            this.pager.a(new LoginPageChangeListener(this));
            Activity activity = j();
            View BackView = view.findViewById(R.id.indicator_layout);
            if (activity != null) {
                // Gives the indicator strip the resource behind the theme's colorBackground
                // attribute, so the strip matches the window background.
                if (!(BackView == null || activity.getTheme() == null)) {
                    TypedValue typedValue = new TypedValue();
                    activity.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);
                    BackView.setBackgroundResource(typedValue.resourceId);
                }
                activity.getWindow().setSoftInputMode(3);
            }
            // The listener was registered after the start page was chosen, so the dots for that
            // page are set here directly.
            updateIndicators(currentPage);
        }
    }

    /**
     * Shows the message in a one-button alert whose OK does nothing extra. If j() is not a
     * CigLoginActivity, the message is dropped.
     */
    public final void showErrorDialog(String message) {
        if (j() instanceof CigLoginActivity) {
            CigLoginActivity activity = (CigLoginActivity) j();
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity);
            errorDialog.setMessage(message);
            errorDialog.setPositiveButton(a(R.string.gl_OK), new EmptyDialogListener(this));
            errorDialog.show();
        }
    }

    /**
     * Shows a non-cancellable nickname dialog whose hint is a default derived from the account's
     * mail address. The OK handling goes to NicknameDialogListener, which validates the entry,
     * stores it and dismisses the dialog.
     */
    public final void showNicknameDialog() {
        if (j() instanceof CigLoginActivity) {
            CigLoginActivity activity = (CigLoginActivity) j();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_input_nickname, (ViewGroup) null);
            AlertDialog.Builder alertBiilder = new AlertDialog.Builder(activity);
            alertBiilder.setView(dialogView);
            alertBiilder.setCancelable(false);
            alertBiilder.setTitle(a(R.string.gl_NicknameSetting));
            alertBiilder.setMessage(a(R.string.gl_DescriptionAccountInfo));
            // The builder gets no listener because the handler is set on the button itself after
            // show(). That replaces the builder's automatic dismiss, so the dialog stays open when
            // NicknameDialogListener rejects the input.
            alertBiilder.setPositiveButton(a(R.string.gl_OK), null);
            AlertDialog dialog = alertBiilder.show();
            // getButton returns the button only once the dialog exists, hence this comes after
            // show().
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            TextView editText = (TextView) dialogView.findViewById(R.id.dialog_nick_name);
            String defaultNickname = ShareManager.getInstance().account.mailAddress;
            // If any of these is null, no handler is attached, no default nickname is stored, and
            // OK keeps the builder's behaviour.
            if (!(okButton == null || editText == null || defaultNickname == null)) {
                // The default nickname is the part of the mail address before "@", shortened if too long
                String temp = defaultNickname;
                int atMarkIndex = defaultNickname.indexOf("@");
                // Without "@" the whole address is kept, then cut to the length limit.
                if (atMarkIndex != -1) {
                    temp = defaultNickname.substring(0, atMarkIndex);
                }
                if (temp.length() > maxNicknameLength) {
                    // A 20-character local part becomes its first 16 characters.
                    temp = temp.substring(0, maxNicknameLength);
                }
                editText.setHint(temp);
                // The default is stored now, so the account has a nickname before OK is pressed.
                // NicknameDialogListener also falls back to this value for an empty entry.
                ShareManager.getInstance().account.setNickName(temp);
                okButton.setOnClickListener(new NicknameDialogListener(this, activity, editText, temp, dialog));
            }
        }
    }

    /**
     * Configures the activity's navigation bar. Logged in, it shows a back button; otherwise it
     * shows a close button. Either one gets a BackButtonListener. The title is the login title
     * when the pager is at index 4 and the first description title otherwise, and the toolbar is
     * hidden.
     */
    @Override // android.support.v4.a.u
    public final void x() {
        super.x();
        if (j() instanceof CigLoginActivity) {
            CigLoginActivity activity = (CigLoginActivity) j();
            NavigationBar niv = (NavigationBar) activity.findViewById(R.id.navigation_bar);
            if (niv != null) {
                ImageButton backButton = null;
                if (CigPreferences.getBooleanOrDefault(PreferenceKey.KEY_LOGIN.key, false)) {
                    niv.showBackButton();
                    backButton = niv.getBackButton();
                } else {
                    niv.showCloseButton();
                    backButton = niv.getCloseButton();
                }
                if (backButton != null) {
                    backButton.setOnClickListener(new BackButtonListener(this, activity));
                }
                if (this.pager != null) {
                    // Index 4 exists only in the five-page list, where it is the login form.
                    if (this.pager.getCurrentItem() == 4) {
                        niv.setTitle(k().getString(R.string.gl_Title_Login));
                    } else {
                        niv.setTitle(k().getString(R.string.gl_Title_DescPage1));
                    }
                }
            }
        }
        if (j() instanceof CigLoginActivity) {
            Toolbar toolbar = (Toolbar) ((CigLoginActivity) j()).findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the pager reference, so a later x() skips the title update until a(View, Bundle) sets
     * it again.
     */
    @Override // android.support.v4.a.u
    public final void z() {
        super.z();
        if (this.pager != null) {
            this.pager.removeOnAttachStateChangeListener(null);
            this.pager = null;
        }
    }
}
