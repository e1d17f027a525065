/*
 * Fragment that shows the license text and lets the user accept or reject it. It inflates
 * fragment_eula, loads the raw eula resource as UTF-16 text into the text view, and attaches
 * AcceptClickListener and RejectClickListener to the two buttons. It also shows the navigation bar
 * in EULA style with the localized title and hides the toolbar.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import jp.co.fenrovex.ic.connectstation.messages.MessageIds;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationStyle;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class EulaFragment extends android.support.v4.a.u {

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_eula, container, false);
        return view;
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        String line = "";
        // Each line read is appended with a trailing newline, so a two-line file "A", "B" becomes
        // "A\nB\n".
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {
        	// Open the EULA file, create a reader, read it into the view
            InputStream is = k().openRawResource(R.raw.eula);
            // Java's UTF-16 decoder follows the byte order mark and assumes big-endian when there
            // is none.
            reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-16")));
            while ((line = reader.readLine()) != null) {
                text.append(line + "\n");
            }
            reader.close();
        } catch (Exception e) {
            // A read failure is only logged; whatever text was read before it is still shown.
            e.printStackTrace();
        }
        TextView tv = (TextView)view.findViewById(R.id.uiid_eula_textView);
        // Each view lookup is null-checked, so a layout missing one of these ids just skips that
        // step.
        if (tv != null) {
            tv.setText(text.toString());
        }
        Button accept = (Button)view.findViewById(R.id.uiid_eula_accept);
        if (accept != null) {
            accept.setOnClickListener(new AcceptClickListener(this));
        }
        Button reject = (Button)view.findViewById(R.id.uiid_eula_reject);
        if (reject != null) {
            reject.setOnClickListener(new RejectClickListener(this));
        }
        NavigationBar navBar = (NavigationBar)j().findViewById(R.id.navigation_bar);
        if (navBar != null) {
            navBar.setVisibility(View.VISIBLE);
            navBar.clearLeftItems();
            navBar.setStyle(NavigationStyle.EULA);
            navBar.setTitle(k().getString(R.string.gl_Title_EULA));
        }
        Toolbar toolbar = (Toolbar)j().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        
        MessageIds.verify();
        
    }
}
