/*
 * Callback contract through which the collection view reports item taps and layout passes to its
 * owner.
 */
package jp.co.fenrovex.ic.connectstation.view;

public interface CollectionListener 
{
	public void onItemClicked(IndexPath indexPath);
	public void onLayoutChanged(boolean changed, int l, int t, int r, int b);
}
