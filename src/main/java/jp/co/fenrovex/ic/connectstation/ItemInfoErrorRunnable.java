/*
 * Shows the UNEXPECTED_ERROR session dialog for the task's fragment; ItemInfoTask posts it to the
 * UI thread when it has no parameters.
 */
package jp.co.fenrovex.ic.connectstation;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class ItemInfoErrorRunnable implements Runnable {
    final ItemInfoTask parent;

    ItemInfoErrorRunnable(final ItemInfoTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ProgressFragment.showCigErrorDialog(this.parent.owner, ErrorCode.UNEXPECTED_ERROR);
    }
}
