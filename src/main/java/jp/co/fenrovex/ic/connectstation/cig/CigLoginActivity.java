/*
 * Hosts the login screen. onCreate reuses a LoginFragment already in the list from d().c(), or
 * else creates one for R.id.container, so recreating the activity does not stack a second one.
 * Back goes through handleBack, which ignores the press while _interactive is false. Otherwise it
 * finishes when the stored login flag is set, or returns to DeviceActivity when it is not.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import jp.co.fenrovex.ic.connectstation.DeviceActivity;
import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.util.LinkTarget;

public class CigLoginActivity extends CigBaseActivity {
	
    // デバイス画面に戻る
    public final void navigateToDevice() {
        Intent intent = new Intent(this, DeviceActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing DeviceActivity instead of creating a
        // new one and closes the activities above it; this activity then finishes.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivity(intent);
        finish();
    }

    // 戻る操作の処理
    public final boolean handleBack() {
        if(!_interactive) return true;

        // The login flag defaults to false, so a missing preference counts as not logged in.
        boolean isLogin = CigPreferences.getBooleanOrDefault(PreferenceKey.KEY_LOGIN.key, false);
        if(isLogin) {
            // ログイン済みの場合終了
            finish();
        } else {
            // 未ログインの場合デバイスリストに戻る
            navigateToDevice();
        }
        return true;
    }
    
    // CiGトップページをブラウザで開く
    public final void openTopWebPage() {
        Uri uri = Uri.parse(LinkTarget.CiGTop.getUrl(this));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK opens the viewed page in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // BACKボタン
    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cig_login);

        // ログインフラグメントの有無
        LoginFragment loginFragment = null;
        if(null != d().c()) {
            for(android.support.v4.a.u sub : (List<android.support.v4.a.u>) d().c()) {
                if(sub instanceof LoginFragment) {
                    loginFragment = (LoginFragment)sub;
                    break;
                }
            }
        }

        if(null == loginFragment) {
            loginFragment = new LoginFragment();
            d().a().b(R.id.container, loginFragment).a();
        }
    }
}
