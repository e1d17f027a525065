/*
 * Declares one callback, onPositionChanged, taking a boxed Integer position.
 */
package jp.co.fenrovex.ic.connectstation;

public interface PositionListener {

	public void onPositionChanged(Integer position);
}
