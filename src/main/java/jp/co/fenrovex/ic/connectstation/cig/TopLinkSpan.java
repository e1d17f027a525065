/*
 * Clickable text span drawn blue and underlined that calls CigLoginActivity.openTopWebPage when
 * tapped.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class TopLinkSpan extends ClickableSpan {

    final CigLoginActivity activity;
    
    TopLinkSpan(CigLoginActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        activity.openTopWebPage();
    }

    // リンクのスタイル設定
    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // Sets color and underline directly without calling super, replacing ClickableSpan's
        // default link styling.
        textPaint.setColor(Color.BLUE);
        textPaint.setUnderlineText(true);
    }
}
