/*
 * Screen for a single share contact, filled from the "requestId", "mailAddress" and "nickname"
 * arguments that OpenContactSettingClickListener puts in the Bundle. The nickname field gets
 * either the stored nickname or a hint taken from the address. The remove button goes to
 * DeleteContactClickListener, and the navigation bar's back button goes to SaveClickListener. That
 * listener calls saveNickname, which writes the edited nickname into the matching ShareInfo
 * entries in ShareManager. Errors are shown through showErrorDialog, which both the save path and
 * DeleteResultRunnable use.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.util.AppInfo;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationStyle;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

/**
 * 送信先設定画面用Fragment。
 */
public final class ContactSettingFragment extends android.support.v4.a.u {
    /**
     * The dialog is built only when j() is a CigSettingActivity; otherwise the message is dropped
     * and nothing is shown.
     */
    void showErrorDialog(String errorMessage) {
        if (j() instanceof CigSettingActivity) {
            CigSettingActivity activity =
                    (CigSettingActivity)j();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(errorMessage);
            builder.setPositiveButton(a(R.string.gl_OK),
                    new ContactErrorOkListener(this));
            builder.show();
        }
    }

    @Override
    public final View a(LayoutInflater inflater,
            ViewGroup container) {
        // attachToRoot is false because the container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_cig_contact_setting, container, false);
        return view;
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // The remove listener is attached even when the Bundle is missing, so deletion still works
        // with blank fields.
        if (view != null) {
            // イベントリスナーを生成する。
            DeleteContactClickListener listener = new DeleteContactClickListener(this);

            // Without arguments, the address label and nickname field keep their layout defaults.
            Bundle args = h();
            if(args != null) {
                // 宛先アドレス
                TextView textView = (TextView)view.findViewById(R.id.cig_contact_mail_address_text);
                // ニックネーム
                EditText editText = (EditText)view.findViewById(R.id.cig_contact_nickname_value);

                String mailAddress = args.getString("mailAddress");
                if(mailAddress != null) {
                    textView.setText(mailAddress);
                    // @前の文字列をヒントとして設定
                    int enPosition = mailAddress.indexOf("@");
                    // Only the part before the first '@' becomes the hint. For example, "abc@def"
                    // gives the hint "abc", "@def" gives an empty hint, and an address with no '@'
                    // leaves the hint unset.
                    if(enPosition != -1) {
                        editText.setHint(mailAddress.substring(0, enPosition));
                    }
                }

                String nickname = args.getString("nickname");
                if(nickname != null) {
                    // A stored nickname is set as text, so it replaces the hint on screen.
                    editText.setText(nickname);
                }
            }

            ((TextView)view.findViewById(R.id.cig_contact_cancel_register)).setOnClickListener(listener);
        }
    }

    /**
     * ニックネームを保存する。<br>
     * 入力値が不適切な場合はエラーメッセージを出す
     */
    public final boolean saveNickname() {
        // Stays true unless the text fails the ASCII check, so a missing view, a missing field or
        // empty input all count as success.
        boolean result = true;
        View view = w();
        if(view != null) {
            // Empty input skips the update and keeps the current nickname rather than clearing it.
            String newNickname = "";

            EditText editText = (EditText)view.findViewById(R.id.cig_contact_nickname_value);
            if(editText != null) {
                newNickname = editText.getText().toString();
                if(!newNickname.isEmpty()) {
                    AppInfo.getInstance();
                    // A non-empty nickname is saved only if isPrintableAscii accepts it; otherwise
                    // the error dialog is shown and false is returned, which stops
                    // SaveClickListener from leaving the screen.
                    if(AppInfo.isPrintableAscii(newNickname)) {
                        Bundle args = h();
                        // A missing "requestId" becomes "", and that only matches a ShareInfo
                        // whose requestId is also "".
                        String requestId = args.getString("requestId", "");
                        List<ShareInfo> contactList = (List<ShareInfo>) ShareManager.getInstance().shareInfoList.items;
                        // The loop does not stop at the first match, so every entry with the same
                        // requestId gets the new nickname.
                        for(ShareInfo contact : contactList) {
                            if(requestId.equals(contact.requestId)){
                                contact.setNickName(newNickname);
                            }
                        }
                    } else {
                        result = false;
                        showErrorDialog(a(R.string.ms_Error_IlligalString));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public final void x() {
        // Each time this runs, the shared navigation bar is reconfigured for this screen: right
        // items are cleared and the back button is rebound to save-and-leave.
        super.x();
        // ナビゲーションバーを変更する。
        if (j() instanceof CigSettingActivity) {
            CigSettingActivity activity =
                    (CigSettingActivity)j();
            NavigationBar navBar = (NavigationBar)activity.findViewById(R.id.navigation_bar);
            if(navBar != null) {
                // ナビゲーションバーを表示する
                navBar.setVisibility(View.VISIBLE);
                // スタイルを設定
                navBar.setStyle(NavigationStyle.DEFAULT);
                // タイトルを設定する。
                String title = k().getString(R.string.gl_Title_DestinationInfo);
                navBar.setTitle(title);
                // 右のナビゲーションボタンを消去。
                navBar.clearRightItems();
                // 戻るボタンを表示。
                navBar.showBackButton();
                // 戻るボタンのリスナー。
                View backButton = navBar.getBackButton();
                // Leaving via back goes through saveNickname first; navigation to the privacy page
                // happens only when the save returns true.
                backButton.setOnClickListener(new SaveClickListener(this, activity));
            }
        }
        // ツールバーを非表示にする。
        if (j() instanceof CigSettingActivity) {
            CigSettingActivity activity =
                    (CigSettingActivity)j();
            // The toolbar is hidden only if it is found in the activity layout.
            Toolbar toolbar = (Toolbar)activity.findViewById(R.id.toolbar);
            if(toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void y() {
        super.y();
    }
}
