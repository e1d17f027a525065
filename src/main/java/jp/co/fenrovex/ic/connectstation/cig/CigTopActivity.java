/*
 * Entry screen that shows a CigTopFragment unless a LoginFragment is already in the list from
 * d().c(). On every onStart it opens CigLoginActivity while the stored login flag is false or
 * missing. Back starts DeviceActivity with CLEAR_TOP and then runs the default back handling.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import jp.co.fenrovex.ic.connectstation.DeviceActivity;
import jp.co.fenrovex.ic.connectstation.R;

public class CigTopActivity extends CigBaseActivity {
    
    private boolean navigated = false;
    
    // デバイス画面を表示
    public final boolean goToDevice() {
        Intent intent = new Intent(this, DeviceActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        
        // The result is always false, and onBackPressed ignores it.
        return false;
    }
    
    // ログイン画面を開始
    public final void goToLogin() {
        Intent intent = new Intent(this, CigLoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        goToDevice();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cig_top);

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

        // An existing LoginFragment suppresses the top fragment entirely; nothing is added then.
        if(null == loginFragment) {
            CigTopFragment topFragment = new CigTopFragment();
            d().a().b(R.id.container, topFragment).a();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked in onStart rather than onCreate, so returning to this activity while logged out
        // opens the login screen again.
        boolean isLogin = CigPreferences.getBooleanOrDefault(
                PreferenceKey.KEY_LOGIN.key, false);
        if (!isLogin) {
            goToLogin();
        }
    }

}
