/*
 * Base activity that shows and hides the progress_background overlay and records in _interactive
 * whether it is up. findActiveFragment walks the collection from d().c() and returns the first
 * non-null element whose p() is false, or null when the collection is null or no element matches.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

import jp.co.fenrovex.ic.connectstation.R;

public class CigBaseActivity extends android.support.v7.a.s {

	/**
	 * Starts true. Only showProgress clears it and only hideProgress sets it back, and each does
	 * so only when the overlay view is found.
	 */
	protected boolean _interactive = true;

	public final boolean isInteractive() {
		return this._interactive;
	}

	public final android.support.v4.a.u findActiveFragment() {
		android.support.v4.a.u f;
		if (this.d().c() != null) {
			Iterator it = this.d().c().iterator();
			while(it.hasNext()) {
				f = (android.support.v4.a.u) it.next();
				if (f != null) {
					if (!f.p()) {
						return f;
					}
				}
			}
		}
		return null;
	}

	public final void showProgress() {
		ViewGroup _progrss_background;

		_progrss_background = (ViewGroup)findViewById(R.id.progress_background);
		if (_progrss_background != null) {
			_progrss_background.setVisibility(View.VISIBLE);
			_interactive = false;
		}

	}

	public final void hideProgress() {
		ViewGroup _progrss_background;

		_progrss_background = (ViewGroup)findViewById(R.id.progress_background);
		if (_progrss_background != null) {
			// Hiding runs only while the overlay is visible, so a call when it is already gone
			// leaves _interactive unchanged.
			if(_progrss_background.getVisibility() == View.VISIBLE) {

				_progrss_background = (ViewGroup)findViewById(R.id.progress_background);
				if (_progrss_background != null) {
					_progrss_background.setVisibility(View.GONE);
					_interactive = true;
				}

			}
		}

	}
}
