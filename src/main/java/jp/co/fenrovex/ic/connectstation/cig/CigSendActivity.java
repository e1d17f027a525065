package jp.co.fenrovex.ic.connectstation.cig;

import android.os.Bundle;

import jp.co.fenrovex.ic.connectstation.R;

/**
 * Send screen: shows the destination selection, from which the image picker is opened.
 */
public class CigSendActivity extends CigBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cig_send);
        d().a().b(R.id.container, new CigSelectSendDestinationFragment()).a();
    }
}
