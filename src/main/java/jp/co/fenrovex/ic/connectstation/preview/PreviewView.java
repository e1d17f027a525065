/*
 * Preview surface with no behaviour of its own: it inherits everything from TileSurfaceView and
 * forwards all four standard view constructor forms so it can be built in code or inflated from
 * XML.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.fenrovex.ic.connectstation.tiles.TileSurfaceView;

public class PreviewView extends TileSurfaceView {
    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
