/*
 * On OK, stores the checkbox's selected state under KEY_SHOW_TV in CigPreferences, provided
 * fragment.j() returns a PreviewActivity. The preference is saved before tryEnter, so it is stored
 * even when tryEnter returns false. When tryEnter succeeds, each TvDescriptionFragment in the list
 * returned by activity.d().c() is passed through the chain activity.d().a().a(tvFragment).a().
 * scheduleUnlock runs in finally, so it follows every successful tryEnter even if that loop
 * throws.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;
import android.widget.Button;

import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.CigPreferences;
import jp.co.fenrovex.ic.connectstation.cig.PreferenceKey;

final class TvOkClickListener implements View.OnClickListener {
    final TvDescriptionFragment fragment;
    final Button checkBox;

    TvOkClickListener(TvDescriptionFragment fragment, Button checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        PreviewActivity activity = (PreviewActivity) fragment.j();
        
        if (activity != null) {
            CigPreferences.putBoolean(PreferenceKey.KEY_SHOW_TV.key, checkBox.isSelected());
            
            if (activity.tryEnter()) {
                try {
                    List fragments = (List) activity.d().c();
                    
                    // The loop variable hides the field of the same name, so inside the loop
                    // fragment means the list element, not this listener's fragment.
                    for (Object fragment : fragments) {
                        if (fragment instanceof TvDescriptionFragment) {
                            android.support.v4.a.u tvFragment = (android.support.v4.a.u) fragment;
                            activity.d().a().a(tvFragment).a();
                        }
                    }
                } finally {
                	activity.scheduleUnlock();
                }
            }
        }
    }
}
