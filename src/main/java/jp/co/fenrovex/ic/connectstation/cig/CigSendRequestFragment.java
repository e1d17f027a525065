/*
 * Screen for sending an approval request: the user enters a partner's mail address and an optional
 * nickname. RequestSendClickListener validates them with the static helpers here and starts
 * SendRequestTask. SendRequestResultRunnable and ReloadResultRunnable use getErrorMessage and
 * showAlert on this fragment to report failures. x() sets up the Cancel and Send navigation
 * buttons and hides the toolbar, but only when j() returns a CigSettingActivity. The static
 * helpers take the fragment as a parameter rather than using an instance.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.u;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationItem;
import jp.co.fenrovex.ic.connectstation.view.NavigationStyle;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

/**
 * 承認リクエスト送信画面用ウィンドウクラス
 */

public final class CigSendRequestFragment extends u {

    /**
     * キーボードを隠す
     * @param fragment 承認リクエスト送信画面
     */
    static void hideKeyboard(final CigSendRequestFragment fragment) {
        // Both i() and j() must return non-null here. The keyboard is hidden only when some view
        // currently has focus.
        final InputMethodManager inputMethodManager =
                (InputMethodManager) fragment.i().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        final View focusView = fragment.j().getCurrentFocus();
        if (null != focusView) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * アラート表示
     * @param fragment 承認リクエスト送信画面
     * @param message 表示メッセージ
     */
    static void showAlert(final CigSendRequestFragment fragment, final String message) {
        // Shows nothing when j() does not return a CigSettingActivity.
        if (fragment.j() instanceof CigSettingActivity) {
            final CigSettingActivity activity = (CigSettingActivity) fragment.j();
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(message);
            alert.setPositiveButton(fragment.a(R.string.gl_OK), new AlertOkClickListener(fragment));
            alert.show();
        }
    }

    /**
     * 登録済みのメールアドレスか否かをチェック
     * @param mailAddress メールアドレス
     * @return 登録済みの場合true
     */
    static boolean isRegisteredMailAddress(final String mailAddress) {
        // Compares against a copy of ShareManager's confirmed requests using exact String.equals,
        // so "abc@host" and "ABC@host" count as different. mailAddress must not be null.
        List<ShareInfo> shareInfoList =
                new ArrayList<>(ShareManager.getInstance().shareInfoList.getConfirmedRequests());
        for (ShareInfo shareInfo : shareInfoList) {
            if (mailAddress.equals(shareInfo.mailAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ビューのインフレート処理
     * @param inflater レイアウトインフレータ
     * @param container コンテナビュー
     * @return ビュー
     */
    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container) {
        // Inflated without attaching to the container. The layout must hold the nickname and
        // partner fields that a(View, Bundle) and RequestSendClickListener look up.
        return inflater.inflate(R.layout.fragment_cig_send_request, container, false);
    }

    /**
     * 表示文字列取得
     * @param drsError エラーコード
     * @return エラーメッセージ
     */
    public String getErrorMessage(final ErrorCode drsError) {
        // Maps a result code to a message. SERVER_DB_ERROR shares CONNECTION_ERROR's not-connected
        // text. Any code not listed, including NO_ERROR or null, gets the general error text.
        String errorMessage;
        if (drsError == ErrorCode.SERVER_MAINTENANCE_ERROR) {
            errorMessage = k().getString(R.string.ms_Error_UpdatingCiG);
        } else if ((drsError == ErrorCode.CONNECTION_ERROR)
                || (drsError == ErrorCode.SERVER_DB_ERROR)) {
            errorMessage = k().getString(R.string.ms_Error_NotConnectedCiG);
        } else if (drsError == ErrorCode.UPDATE_LICENSE_ERROR) {
            errorMessage = k().getString(R.string.ms_Error_UpdateLicense);
        } else if (drsError == ErrorCode.ACCOUNT_NOT_REGISTERED_ERROR) {
            errorMessage = k().getString(R.string.ms_Error_IlligalEmailAddress);
        } else {
            errorMessage = k().getString(R.string.ms_GeneralError);
        }
        return errorMessage;
    }

    /**
     * 自分のニックネーム表示処理
     * @param view ビュー
     * @param savedInstanceState 状態保存
     */
    @Override
    public void a(final View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        if (null != view) {
            final TextView myNickName = (TextView) view.findViewById(R.id.cig_send_request_my_nickname);
            if (null != myNickName) {
                // The nickname is taken from ShareManager's account once, when the view is set up.
                final String nickName = ShareManager.getInstance().account.nickName;
                myNickName.setText(nickName);
            }
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public void x() {
        super.x();

        // The navigation bar is reconfigured on every x() call. Each get(0) below relies on one
        // button being created for the single item.
        if (j() instanceof CigSettingActivity) {
            final CigSettingActivity activity = (CigSettingActivity) j();
            // ナビゲーションバー設定
            final NavigationBar navigationBar = (NavigationBar) activity.findViewById(R.id.navigation_bar);
            if (null != navigationBar) {
                navigationBar.setVisibility(View.VISIBLE);
                navigationBar.setStyle(NavigationStyle.STANDARD);
                final String drsTitle =k().getString(R.string.gl_NewApprovalRequest);
                navigationBar.setTitle(drsTitle);
                // 左ボタン：キャンセル
                ArrayList<NavigationItem> leftItems = new ArrayList<>();
                leftItems.add(NavigationItem.create(k().getString(R.string.gl_Cancel)));
                navigationBar.setLeftNavigationItems(leftItems);
                final Button leftButton = (Button) navigationBar.getLeftNavigationButtons().get(0);
                leftButton.setOnClickListener(new RequestCancelClickListener(this, activity));
                // 右ボタン：送信
                ArrayList<NavigationItem> rightItems = new ArrayList<>();
                rightItems.add(NavigationItem.create(k().getString(R.string.gl_Send)));
                navigationBar.setRightNavigationItems(rightItems);
                final Button rightButton = (Button) navigationBar.getRightNavigationButtons().get(0);
                // Send validates the input and starts the request; see RequestSendClickListener.
                rightButton.setOnClickListener(new RequestSendClickListener(this, activity));
            }
        }

        // ツールバーを非表示
        if (j() instanceof CigSettingActivity) {
            final CigSettingActivity activity = (CigSettingActivity) j();
            final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            if (null != toolbar) {
                // GONE removes the toolbar from the layout, unlike the INVISIBLE used on the
                // destination screen.
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void y() {
        super.y();
    }
}
