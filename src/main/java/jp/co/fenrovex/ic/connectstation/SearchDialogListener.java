/*
 * Callback interface with two events: a no-argument dismissal notice and a selection that passes
 * its value as a String.
 */
package jp.co.fenrovex.ic.connectstation;

public interface SearchDialogListener {
	public void onDismissed();
	
    public void onSearchSelected(String selectedDate);
}
