/*
 * Shows the details of one received share: the sender's nickname and mail address, the photo, RAW
 * and movie counts, and the total and received sizes, all read from the fragment's argument
 * bundle. The views are filled once, when the view is set up. Missing keys fall back to empty
 * text, zero counts and zero bytes. In x() the navigation bar loses its right items, gains a back
 * button that asks the activity to show the receive progress, and gets the receive-info title. The
 * toolbar that CigReceiveFragment shows is hidden.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class CigReceiveInfoFragment extends android.support.v4.a.u {

    private final String dateFormat = "yyyy/MM/dd HH:mm"; // Date/time display format

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_cig_receive_info, container, false);
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        if(null != view) {
            // get data from layout
            TextView textNickName = (TextView)view.findViewById(R.id.cig_receive_info_nickname);
            TextView textMailAddress = (TextView)view.findViewById(R.id.cig_receive_info_mailaddress);
            TextView textPhotoCount = (TextView)view.findViewById(R.id.cig_receive_info_photo);
            TextView textRawCount = (TextView)view.findViewById(R.id.cig_receive_info_raw);
            TextView textMoveCount = (TextView)view.findViewById(R.id.cig_receive_info_move);
            TextView textAllDataSize = (TextView)view.findViewById(R.id.cig_receive_info_all_data_size);
            TextView textReceiveDataSize = (TextView)view.findViewById(R.id.cig_receive_info_receive_data_size);

            if ((null != textNickName) &&
                (null != textMailAddress) &&
                (null != textPhotoCount) &&
                (null != textRawCount) &&
                (null != textMoveCount) &&
                (null != textAllDataSize) &&
                (null != textReceiveDataSize)) {
                Bundle bundle = this.h();
                if (bundle != null) {
                    // get object keys
                    String nickNameKey = bundle.getString("nickName", "");
                    String mailAddresKey = bundle.getString("mailAddress", "");
                    int photoCountKey = bundle.getInt("photo", 0);
                    int rawCountKey = bundle.getInt("raw", 0);
                    int moveCountKey = bundle.getInt("move", 0);
                    long allDataSizeKey = bundle.getLong("allReceiveSize", 0);
                    long receiveDataSizeKey = bundle.getLong("receiveSize", 0);

                    // set object data into layout
                    textNickName.setText(nickNameKey);
                    textMailAddress.setText(mailAddresKey);
                    // Photo and RAW counts use the same gl_PictureCount resource; movies use
                    // gl_MovieCount.
                    textPhotoCount.setText(this.a(R.string.gl_PictureCount, photoCountKey));
                    textRawCount.setText(this.a(R.string.gl_PictureCount, rawCountKey));
                    textMoveCount.setText(this.a(R.string.gl_MovieCount, moveCountKey));
                    // Byte counts go through Formatter.formatShortFileSize, so 1,500,000 bytes
                    // shows as roughly 1.5 MB. Whether the units are based on 1000 or 1024 depends
                    // on the platform.
                    textAllDataSize.setText(Formatter.formatShortFileSize(this.i(), allDataSizeKey));
                    textReceiveDataSize.setText(Formatter.formatShortFileSize(this.i(), receiveDataSizeKey));
                }
            }
        }
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public final void onConfigurationChanged(Configuration configration) {
        super.onConfigurationChanged(configration);
    }

    @Override
    public final void x() {
        super.x();

        if (j() instanceof CigReceiveActivity) {
            CigReceiveActivity activity = (CigReceiveActivity) j();

            NavigationBar navigationBar = (NavigationBar) activity.findViewById(R.id.navigation_bar);
            if (null != navigationBar) {
                // Removes right-side items such as the Reload button added by CigReceiveFragment.
                navigationBar.clearRightItems();

                // Show the back button
                navigationBar.showBackButton();
                View backButton = navigationBar.getBackButton();
                // This back button does not pop the fragment. InfoBackClickListener asks the
                // activity to show the receive progress with true.
                backButton.setOnClickListener(new InfoBackClickListener(this, activity));

                // Set the title for the navigation bar
                navigationBar.setTitle(k().getString(R.string.gl_Title_ReceiveInfo));
            }
        }

        if (j() instanceof CigReceiveActivity) {
            CigReceiveActivity parentActivity = (CigReceiveActivity) j();
            Toolbar toolbar = (Toolbar) parentActivity.findViewById(R.id.toolbar);
            if (null != toolbar) {
                // The toolbar stays hidden until CigReceiveFragment.updateToolbar makes it visible
                // again.
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void y() {
        super.y();
    }

    @Override
    public final void z() {
        super.z();
    }

}
