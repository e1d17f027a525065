/*
 * Supplies the login pager's pages from a list of layout ids appended with addLayout; the page
 * count is that list's size. Each page is inflated on demand, added to the container and returned
 * as its own key, which a(View, Object) matches by identity and the removal method takes back out.
 * When the login form layout is inflated, its login button, account-ID icon and about area get
 * their listeners. On every inflation the activity's caution text is rewritten with a clickable
 * top-page link.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.util.LinkTarget;

public final class LoginPagerAdapter extends android.support.v4.view.bf {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Raw list of Integer layout ids indexed directly by page position; LoginPageChangeListener
     * reads it as well.
     */
    List layoutIds = new ArrayList();
    /**
     * Gives the listeners created here access to j(), the error dialogs and hideKeyboard.
     */
    LoginFragment loginFragment;

    public LoginPagerAdapter(Context context, LoginFragment loginFragment) {
        this.context = context;
        this.loginFragment = loginFragment;
        // A null context leaves the inflater null, and a(ViewGroup, int) then returns null for
        // every page.
        if (context != null) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } else {
            this.inflater = null;
        }
    }

    @Override
    public final boolean a(View view, Object object) {
        return view == object;
    }

    @Override
    public final int c() {
        return this.layoutIds.size();
    }

    @Override
    public final Object a(ViewGroup container, int position) {
        View view = null;
        if (this.inflater != null) {
            view = this.inflater.inflate(((Integer) this.layoutIds.get(position)).intValue(), (ViewGroup) null);
        }
        if (view != null) {
            container.addView(view, 0);
            if (this.layoutIds.size() > position && this.loginFragment != null) {
                if (((Integer) this.layoutIds.get(position)).intValue() == R.layout.page_login_description05) {
                    ViewGroup aboutLayout = (ViewGroup) view.findViewById(R.id.cig_login_about);
                    TextView cigLabel = (TextView) view.findViewById(R.id.cig_login_cig_view);
                    View accountIdLabel = view.findViewById(R.id.cig_login_canon_icon);
                    EditText mailAddressEdit = (EditText) view.findViewById(R.id.cig_login_mail_address_edit);
                    EditText passwordEdit = (EditText) view.findViewById(R.id.cig_login_password_edit);
                    Button loginButton = (Button) view.findViewById(R.id.cig_login_button);
                    // The form gets no handlers unless the button, label, icon and both fields
                    // exist and j() is a CigLoginActivity.
                    if (!(loginButton == null || cigLabel == null || accountIdLabel == null || mailAddressEdit == null || passwordEdit == null || !(this.loginFragment.j() instanceof CigLoginActivity))) {
                        CigLoginActivity activity = (CigLoginActivity) this.loginFragment.j();
                        // The constructor takes the password field before the mail field, matching
                        // PasswordLoginListener's parameter order.
                        loginButton.setOnClickListener(new PasswordLoginListener(this, passwordEdit, mailAddressEdit));
                        accountIdLabel.setOnClickListener(new AccountIdLinkListener(this, activity));
                        aboutLayout.setOnClickListener(new HelpLinkListener(this, activity));
                    }
                }
                // This runs for every inflated page, not only the form, and looks the caution view
                // up on the activity rather than on the page.
                if (this.loginFragment.j() instanceof CigLoginActivity) {
                    CigLoginActivity activity2 = (CigLoginActivity) this.loginFragment.j();
                    TextView CaurionText = (TextView) activity2.findViewById(R.id.login_caution_china);
                    if (CaurionText != null) {
                        String urlText = LinkTarget.CiGTop.getUrl(activity2).replaceAll("http://", "").replaceAll("https://", "");
                        String text = activity2.getResources().getString(R.string.gl_DescPage4_Note, new Object[]{urlText});
                        int position2 = text.indexOf(urlText);
                        // If the formatted note does not contain the URL text, the view keeps its
                        // previous text.
                        if (position2 != -1) {
                            SpannableStringBuilder spanStr = new SpannableStringBuilder();
                            spanStr.append(text);
                            // The span covers exactly the URL text. Example: found at index 10
                            // with 8 characters, it runs from 10 to 18.
                            spanStr.setSpan(new TopLinkSpan(activity2), position2, urlText.length() + position2, 33);
                            CaurionText.setText(spanStr);
                            // LinkMovementMethod is needed for taps on the text to reach click
                            // handling in its spans.
                            CaurionText.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }
            }
        }
        return view;
    }

    @Override
    public final void a(ViewGroup container, int position, Object object) {
        // Removes the view that a(ViewGroup, int) added for this page.
        container.removeView((View) object);
    }

    /**
     * Call order sets page order. Nothing here notifies the pager, so LoginFragment adds every
     * layout before setting the adapter.
     */
    public final void addLayout(int layoutId) {
        this.layoutIds.add(Integer.valueOf(layoutId));
    }
}
