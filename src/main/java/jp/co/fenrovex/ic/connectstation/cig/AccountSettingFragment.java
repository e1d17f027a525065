/*
 * Shows the signed-in account's mail address and an editable nickname, both read from
 * ShareManager's shared account, and writes the nickname back only when it passes the
 * printable-ASCII check. The inflating a(...) override supplies the layout and the view-taking
 * a(...) fills it. x() sets up the CigSettingActivity navigation bar and hides the toolbar.
 * CigSettingActivity calls saveNickname on back and leaves this screen only on a true result, so
 * an invalid nickname keeps the user here behind an error dialog. The static helpers take the
 * fragment as an argument, so they work with any instance passed to them.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.util.AppInfo;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationStyle;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class AccountSettingFragment extends android.support.v4.a.u {
	
	// EditTextに表示されるヒントの文字列の最大文字数
	private static int hintMaxLength = 16;

    // ニックネーム入力欄のソフトキーボードを隠す
    static void hideKeyboard(AccountSettingFragment fragment) {
        View view = fragment.w();
        // Does nothing if w() yields no View or the layout lacks the nickname field; the
        // InputMethodManager needs that field's window token to close the keyboard.
        if(null != view) {
            InputMethodManager imm = (InputMethodManager) fragment.j().getSystemService(Context.INPUT_METHOD_SERVICE);
            EditText nicknameField = (EditText) view.findViewById(R.id.cig_contact_nickname);
            if(null != nicknameField) {
                imm.hideSoftInputFromWindow(nicknameField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // ログアウト確認ダイアログを表示する
    static void showLogoutConfirmation(AccountSettingFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.j());
        builder.setMessage(fragment.a(R.string.ms_ConfirmationLogout));
        // OK goes to a SettingConfirmClickListener and Cancel to a ConfirmDialogListener, both
        // bound to this fragment; this method only builds and shows the question.
        builder.setPositiveButton(
                fragment.a(R.string.gl_OK),
                new SettingConfirmClickListener(fragment));
        builder.setNegativeButton(
                fragment.a(R.string.gl_Cancel),
                new ConfirmDialogListener(fragment));
        builder.show();
    }
	
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        
        // With attachToRoot false the view is returned unattached, and container only supplies
        // layout parameters.
        View rootView = inflater.inflate(
                R.layout.fragment_cig_account_setting, container, false);
        return rootView;
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        
        // A null view ends setup before any listener or text is set.
        if(null == view) return;
        // One ButtonClickListener bound to this fragment serves the logout button.
        final ButtonClickListener listener = new ButtonClickListener(this);
        
        // ログアウトボタン
        TextView logoutButton = (TextView)view.findViewById(R.id.cig_account_setting_logout);
        logoutButton.setOnClickListener(listener);
        
    	TextView mailAddressText = (TextView)view.findViewById(R.id.cig_contact_mail_address_text);
        // ニックネーム表示フィールド
        final EditText nicknameField = (EditText) view.findViewById(R.id.cig_contact_nickname);
        
        // アカウント情報からメールアドレスとニックネームを取得
        AccountInfo accInfo = ShareManager.getInstance().account;
        // isEmpty and indexOf below dereference these values, so the shared account must hold a
        // non-null mail address and nickname.
        final String mailAddress = accInfo.mailAddress;
        String nickName = accInfo.nickName;
        
        // メールアドレスを表示
        mailAddressText.setText(mailAddress);
        
        // 取得したニックネームをフィールドに表示
        nicknameField.setText(nickName);
        
        // ニックネームをヒントにも表示
        nicknameField.setHint(nickName);
        // ニックネームが空の場合、メールアドレスからヒントを作成
        if (nickName.isEmpty()) {
            // With no nickname, the hint comes from the text before the first "@", or the whole
            // address if there is none, and only the first 16 (hintMaxLength) characters are kept.
            // For example, a 20-character local part yields its first 16 characters, while a
            // 6-character one is used as is.
            String hint = mailAddress;
            int i = mailAddress.indexOf("@");
            if(-1 != i) {
                hint = mailAddress.substring(0, i);
            }
            
            // メールアドレスが長い場合は切り詰めてヒントに表示
            nicknameField.setHint((hint.length() > hintMaxLength)
                    ? hint.substring(0, hintMaxLength) : hint);
        }
    }

    /**
     * 入力されたニックネームを保存する。
     * 不正な文字列の場合はエラーダイアログを表示してfalseを返す。
     */
	public final boolean saveNickname() {
		// Returns true when there is nothing to check: no View from w(), no nickname field, or an
		// empty entry. In the empty case the stored nickname stays as it was.
		View view = w();
		if(null != view) {
			// ニックネーム表示フィールド
			EditText nicknameField = (EditText) view.findViewById(R.id.cig_contact_nickname);
			if(null != nicknameField) {
				String nickname = nicknameField.getText().toString();
				if(nickname.isEmpty()) {
				    return true;
				}
				// ニックネームの不正チェック
				else if(AppInfo.getInstance().isPrintableAscii(nickname)) {
					//ユーザーの入力を保存
					ShareManager.getInstance().account.setNickName(nickname);
				    return true;
                
				} else {
					// Invalid input always returns false, but the error dialog appears only when
					// j() is a CigSettingActivity; its OK button goes to a NicknameErrorOkListener
					// bound to this fragment.
					String errMsg = a(R.string.ms_Error_IlligalString);
					if (j() instanceof CigSettingActivity) {
						CigSettingActivity settingActivity = (CigSettingActivity) j();
                        AlertDialog.Builder builder = new AlertDialog.Builder(settingActivity);
                        builder.setMessage(errMsg);
                        builder.setPositiveButton(
                                a(R.string.gl_OK),
                                new NicknameErrorOkListener(this));
                        builder.show();
					}
					return false;
				}
			}
		}
		return true;
	}
    
    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public final void y() {
        super.y();
    }
    
	@Override
    public final void x() {
        super.x();
        
        // NavigationBar表示設定
        if(j() instanceof CigSettingActivity) {
        	// Navigation bar setup runs only when j() is a CigSettingActivity that has a
        	// navigation_bar view. The back button's ActionClickListener gets both this fragment
        	// and that activity.
        	CigSettingActivity settingActivity = (CigSettingActivity)j();
            NavigationBar navigationBar = (NavigationBar)settingActivity.findViewById(R.id.navigation_bar);
            
            if ( navigationBar != null ) {
                
                navigationBar.setVisibility(View.VISIBLE);
                navigationBar.setStyle(NavigationStyle.NORMAL);
                
                // NaviBarの「Back」ボタンを押すと、設定のメニューに戻る
                navigationBar.setTitle(k().getString(R.string.gl_HeaderAccountInfo));
                navigationBar.showBackButton();
                navigationBar.getBackButton().setOnClickListener(new ActionClickListener(this, settingActivity));
            }
        }

        // アプリ全体のタイトルバーを隠す
		CigSettingActivity settingActivity = (CigSettingActivity)j();
		// GONE removes the toolbar from layout entirely, and the lookup is skipped when j() gives
		// null.
		if ( settingActivity != null ) {
			Toolbar toolbar = (Toolbar)settingActivity.findViewById(R.id.toolbar);
			if ( toolbar != null ) {
				toolbar.setVisibility(View.GONE);
			}
		}
    }
}
