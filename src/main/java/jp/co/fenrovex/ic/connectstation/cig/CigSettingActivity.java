/*
 * Hosts the settings screens in R.id.container and gives the back button a fixed route between
 * them. The settings menu finishes the activity. The account, send-request list, receive-request
 * and contacts screens return to the menu, a single send request returns to the request list, and
 * contact settings return to contacts. Most routes act only while isInteractive() is true, and the
 * two nickname screens must first save successfully. Any other fragment type makes back do
 * nothing.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

public class CigSettingActivity extends CigBaseActivity {
    
    /**
     * 設定メニューフラグメントを表示する
     */
    public final void showSettingsMenu() {
        
        CigSettingFragment settingsFragment = null;
        
        // An existing CigSettingFragment is left as it is. A new one is created only when the list
        // from d().c() has none, which also keeps onCreate from adding a duplicate.
        List<android.support.v4.a.u> list = d().c();
        if(list != null) {
            for (android.support.v4.a.u fragment : list) {
                if (fragment instanceof CigSettingFragment) {
                    settingsFragment = (CigSettingFragment)fragment;
                    break;
                }
            }
        }
        
        if(null == settingsFragment) {
            settingsFragment = new CigSettingFragment();
            d().a().b(R.id.container, settingsFragment).a();
        }
    }
    
    /**
     * 送信リクエスト画面を表示する
     */
    public final void showSendRequests() {
        // Each call creates a new list fragment, so its state starts over.
        CigSendRequestListFragment sendRequestFragment = new CigSendRequestListFragment();
        d().a().b(R.id.container, sendRequestFragment).a();
    }
    
    /**
     * 連絡先画面を表示する
     */
    public final void showPrivacyPage() {
        ContactsFragment privacyFragment = new ContactsFragment();
        d().a().b(R.id.container, privacyFragment).a();
    }

    @Override
    public void onBackPressed() {
        
        // The branch is chosen by the type of findActiveFragment()'s result; a null result matches
        // no branch and does nothing.
        android.support.v4.a.u currentFragment = findActiveFragment();
        
        if(currentFragment instanceof CigSettingFragment) {
            finish();
            super.onBackPressed();
        } else if(currentFragment instanceof AccountSettingFragment) {
            // No interactive check here: saveNickname runs first, and on false its error dialog
            // keeps the user on the account screen.
            if(((AccountSettingFragment)currentFragment).saveNickname()) {
                showSettingsMenu();
            }
        } else if(currentFragment instanceof CigSendRequestListFragment) {
            if(isInteractive()) {
                showSettingsMenu();
            }
        } else if(currentFragment instanceof CigSendRequestFragment) {
            if(isInteractive()) {
                showSendRequests();
            }
        } else if(currentFragment instanceof CigReceiveRequestFragment) {
            if(isInteractive()) {
                // Received requests are marked read before leaving, and only when interactive.
                ShareManager.getInstance().shareInfoList.markReceivedAsRead();
                showSettingsMenu();
            }
        } else if(currentFragment instanceof ContactsFragment) {
            if(isInteractive()) {
                // ソフトキーボードを隠す
                InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus supplies the window token; with no focused view the keyboard is
                // left alone.
                View view = this.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                showSettingsMenu();
            }
        } else if(currentFragment instanceof ContactSettingFragment) {
            // saveNickname is evaluated before isInteractive(), so the nickname is saved even when
            // the move back to contacts is skipped.
            if(((ContactSettingFragment)currentFragment).saveNickname() && isInteractive()) {
                showPrivacyPage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cig_setting);
        showSettingsMenu();
       
    }

}
