/*
 * Declares four callbacks: onLoaded receives an Album and a success flag, and the other three take
 * no arguments.
 */
package jp.co.fenrovex.ic.connectstation;

public interface LoadListener {
    public void onLoaded(Album album, Boolean success);

    public void onItemsUpdated();

    public void onDetailsUpdated();
    
    public void onCancel();
}
