/*
 * Second, delayed scroll pass posted by ImagePickerFragment.onLayoutChanged; it calls
 * restoreScroll with isLock true, which consumes the saved lock or dirty flag, passing the bottom
 * captured at layout time.
 */
package jp.co.fenrovex.ic.connectstation;

final class PostScrollRunnable implements Runnable {
    final ImagePickerFragment owner;
    final boolean animate;
    final int left;
    final int top;
    final int right;
    final int bottom;

    PostScrollRunnable(ImagePickerFragment owner, boolean animate, int left, int top, int right, int bottom) {
        this.owner = owner;
        this.animate = animate;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final void run() {
        owner.restoreScroll(bottom, true);
    }
}
