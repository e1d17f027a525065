/*
 * Contacts list screen that draws the confirmed share requests held in ShareManager. When the view
 * is created, and again after LoadContactsResultRunnable reports NO_ERROR, refreshContactList
 * runs. It switches between the list layout and the empty layout, then rebuilds one row per
 * contact. Each row opens ContactSettingFragment through OpenContactSettingClickListener, passing
 * that row's ShareInfo. x() sets up the navigation bar with a reload button and a back button.
 * getErrorMessage and showErrorDialog turn failed results into a dialog.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * 送信先画面用Fragment。
 */
public final class ContactsFragment extends android.support.v4.a.u {
    /** 通信エラーメッセージを取得します。 */
    public final String getErrorMessage(ErrorCode errorCode) {
        String errorMessage;
        // SERVER_DB_ERROR and CONNECTION_ERROR share the not-connected message. Any code not
        // listed, NO_ERROR included, falls through to the general error text.
        if (errorCode == ErrorCode.SERVER_MAINTENANCE_ERROR) {
            errorMessage = k().getString(R.string.ms_Error_UpdatingCiG);
        } else if (errorCode == ErrorCode.CONNECTION_ERROR
                || errorCode == ErrorCode.SERVER_DB_ERROR) {
            errorMessage = k().getString(R.string.ms_Error_NotConnectedCiG);
        } else if (errorCode == ErrorCode.UPDATE_LICENSE_ERROR) {
            errorMessage = k().getString(R.string.ms_Error_UpdateLicense);
        } else if (errorCode == ErrorCode.ACCOUNT_NOT_REGISTERED_ERROR) {
            errorMessage = k().getString(R.string.ms_Error_NotFoundAccount);
        } else {
            errorMessage = k().getString(R.string.ms_GeneralError);
        }
        return errorMessage;
    }

    /**
     * 送信先一覧を再読み込みする。
     */
    final void refreshContactList() {
        // If w() gives null, nothing is updated; this guards calls that arrive after the view is
        // gone.
        View view = w();
        if(view != null) {
            FrameLayout contactsLayout = (FrameLayout)view.findViewById(R.id.cig_contacts_layout);
            RelativeLayout noContactsLayout = (RelativeLayout)view.findViewById(R.id.cig_contacts_no_contacts_layout);
            // Both layouts must be found before visibility is changed or rows are rebuilt.
            if(contactsLayout != null && noContactsLayout != null) {
                // リレーシップを取得
                // A copy is taken so the size check does not follow later changes to the shared
                // list.
                List<ShareInfo> contactList = new ArrayList<>(ShareManager.getInstance().shareInfoList.getConfirmedRequests());
                // With zero confirmed contacts the empty-state layout is shown, yet
                // populateContactList still runs and clears any old rows.
                if(contactList.size() > 0) {
                    // 送信先登録あり。送信先一覧を表示。
                    contactsLayout.setVisibility(View.VISIBLE);
                    noContactsLayout.setVisibility(View.GONE);
                } else {
                    // 送信先未登録。送信先未登録時のレイアウトを表示する。
                    contactsLayout.setVisibility(View.GONE);
                    noContactsLayout.setVisibility(View.VISIBLE);
                }
                // 送信先一覧生成
                this.populateContactList();
            }
        }
    }

    /**
     * 送信先一覧を生成する。
     */
    private void populateContactList() {
        View view = w();
        if(view != null) {
            // アクティビティ
            if (j() instanceof CigSettingActivity) {
                CigSettingActivity activity =
                        (CigSettingActivity)j();
                // レイアウト
                ViewGroup contactLayout = (ViewGroup)view.findViewById(R.id.cig_contacts_list);
                // 古いアイテムをクリアする。
                contactLayout.removeAllViews();
                // レイアウトインフレータ
                LayoutInflater inflater = activity.getLayoutInflater();
                // 送信先リストを取得
                // This takes a fresh copy, so the rows can differ from the size checked in
                // refreshContactList if the list changed in between.
                List<ShareInfo> contactList = new ArrayList<>(ShareManager.getInstance().shareInfoList.getConfirmedRequests());
                // Each iteration inflates one row layout and binds it to its own ShareInfo, so a
                // click opens exactly that contact's settings.
                for(int i = 0; i < contactList.size(); i++ ) {
                    ShareInfo contact = contactList.get(i);

                    // 送信先アイテムのレイアウトを生成する。
                    LinearLayout contactItem = (LinearLayout)inflater.inflate(
                            R.layout.collection_item_contact_for_mock,
                            null);
                    // ニックネームとメールアドレスを置く
                    TextView nicknameLabel = (TextView)contactItem.findViewById(R.id.cig_contact_item_nickname);
                    TextView mailAddressLabel = (TextView)contactItem.findViewById(R.id.cig_contact_item_mail_address);
                    nicknameLabel.setText(contact.nickName);
                    mailAddressLabel.setText(contact.mailAddress);

                    // Index 0 gets selector_borders, and each later index gets
                    // selector_bottom_border. With three contacts, row 0 has the full border and
                    // rows 1 and 2 have only a bottom line.
                    if( i == 0 ) {
                        // 1行目は枠を表示
                        contactItem.setBackgroundResource(R.drawable.selector_borders);
                    } else {
                        // それ以外は下線のみ
                        contactItem.setBackgroundResource(R.drawable.selector_bottom_border);
                    }
                    // イベントリスナーを設定する
                    contactItem.setOnClickListener(new OpenContactSettingClickListener(this, activity, contact));
                    // レイアウトに追加する
                    contactLayout.addView(contactItem);
                }
            }
        }
    }

    //---------------------------------------------------------------------
    // 以下はライフサイクル管理メソッドのオーバーライドです。
    //---------------------------------------------------------------------

    @Override
    public final View a(LayoutInflater inflater,
            ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_cig_contacts, container, false);
        return v;
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // 送信先一覧を読み込む
        if(view != null) {
            // The first list is drawn as soon as the view exists, from whatever ShareManager holds
            // at that moment, without waiting for a reload.
            this.refreshContactList();
        }
    }

    /**
     * エラーダイアログを表示します。
     * @param message メッセージ
     */
    public final void showErrorDialog(String message) {
        // The dialog is shown only when j() is a CigSettingActivity. ErrorDialogListener does
        // nothing on OK, so the press only closes the dialog.
        if (j() instanceof CigSettingActivity) {
            CigSettingActivity activity = (CigSettingActivity)j();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setPositiveButton(a(R.string.gl_OK),
                    new ErrorDialogListener(this));
            builder.show();
        }
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public final void x() {
        super.x();
        // ナビゲーションバーを変更する。
        CigSettingActivity activity =
                (CigSettingActivity)j();
        // Here j() is cast straight to CigSettingActivity, and only a null result skips the
        // navigation bar setup.
        if(activity != null) {
            NavigationBar navBar = (NavigationBar)activity.findViewById(R.id.navigation_bar);
            if(navBar != null) {
                // ナビゲーションバーを表示する
                navBar.setVisibility(View.VISIBLE);
                // スタイルを設定
                navBar.setStyle(NavigationStyle.DEFAULT);
                // タイトルを設定する。
                String title = k().getString(R.string.gl_ImageSharingDestination);
                navBar.setTitle(title);
                // 右のナビゲーションボタンを消去。
                navBar.clearRightItems();
                // 戻るボタンを表示。
                navBar.showBackButton();
                // ナビゲーションボタン配列
                ArrayList<NavigationItem> rightNavigationItems = new  ArrayList<NavigationItem>();
                // 右のナビゲーションボタンを追加。
                String reloadTitle = k().getString(R.string.gl_Reload);
                // Exactly one right item is added, so index 0 of the button list below is the
                // reload button.
                rightNavigationItems.add(NavigationItem.create(reloadTitle));
                navBar.setRightNavigationItems(rightNavigationItems);
                List navButtonList = navBar.getRightNavigationButtons();
                // The reload button comes from getRightNavigationButtons after
                // setRightNavigationItems, so these two calls must stay in this order.
                Button reloadButton = (Button)navButtonList.get(0);
                if(reloadButton != null) {
                    reloadButton.setOnClickListener(new ContactsReloadClickListener(this, activity));
                }
                // 戻るボタンのリスナー。
                View backButton = navBar.getBackButton();
                // Back leaves the contacts screen through the activity's settings menu.
                backButton.setOnClickListener(new ContactsBackClickListener(this, activity));
            }
        }
        // ツールバーを非表示にする。
        if (j() instanceof CigSettingActivity) {
            // The toolbar is hidden only if it is found, matching ContactSettingFragment.
            CigSettingActivity settingActivity =
                    (CigSettingActivity)j();
            Toolbar toolbar = (Toolbar)settingActivity.findViewById(R.id.toolbar);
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
