/*
 * Checks once whether the cig button's label fits between its paddings, and if it does not, makes
 * the button taller by one text size. The listener is removed only after a nonzero width appears,
 * so the check runs on the first laid-out frame.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Paint;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

final class ButtonTextFitListener implements ViewTreeObserver.OnPreDrawListener {
    final DiscoveryFragment fragment;
    final Button button;

    ButtonTextFitListener(DiscoveryFragment outer, Button button2) {
        super();
        this.fragment = outer;
        this.button = button2;
    }

    // once laid out, grows the button by one text line if its label does not fit
    @Override
    public final boolean onPreDraw() {
        float density = this.fragment.k().getDisplayMetrics().scaledDensity;
        int contentWidth = (int) ((((float) this.button.getWidth()) / density) + 0.5f);
        // With no width yet, returning false cancels this drawing pass and keeps the listener
        // registered for the next one.
        if (contentWidth == 0) {
            return false;
        }
        this.button.getViewTreeObserver().removeOnPreDrawListener(this);
        // All widths are converted to scaled units and rounded. For example, 300px at density 2
        // gives 150, and paddings of 16px each (8 apiece) leave 134 for the text.
        int contentWidth2 = (contentWidth - ((int) ((((float) this.button.getPaddingLeft()) / density) + 0.5f))) - ((int) ((((float) this.button.getPaddingRight()) / density) + 0.5f));
        Paint tp = new Paint();
        float textSize = this.button.getTextSize();
        tp.setTextSize(textSize);
        if (contentWidth2 < ((int) ((tp.measureText(this.button.getText().toString()) / density) + 0.5f))) {
            int newButtonHeight = ((int) textSize) + this.button.getHeight();
            ViewGroup.LayoutParams oldParams = this.button.getLayoutParams();
            oldParams.height = newButtonHeight;
            this.button.setLayoutParams(oldParams);
        }
        return true;
    }
}
