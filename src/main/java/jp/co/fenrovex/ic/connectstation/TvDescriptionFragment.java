/*
 * Inflates fragment_tvdisplay_description and wires its two buttons. The same checkbox Button is
 * handed to both listeners, so the selected state that TvCheckBoxClickListener toggles is exactly
 * what TvOkClickListener saves when OK is pressed. Both buttons are looked up by id in the view
 * passed to a(View, Bundle).
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public final class TvDescriptionFragment extends android.support.v4.a.u {
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tvdisplay_description, container, false);
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        Button checkBox = (Button) view.findViewById(R.id.uiid_tv_checkBoxButton);
        Button okButton = (Button) view.findViewById(R.id.uiid_tv_okButton);
        TvOkClickListener okListener = new TvOkClickListener(this, checkBox);
        okButton.setOnClickListener(okListener);
        TvCheckBoxClickListener checkListener = new TvCheckBoxClickListener(this, checkBox);
        checkBox.setOnClickListener(checkListener);
    }
}
