/*
 * Holds one menu row's icon and title resource IDs, which CigTopMenuAdapter.getView reads by
 * position.
 */
package jp.co.fenrovex.ic.connectstation.cig;

public final class CigTopMenuItem {
    int iconRes;
    int titleRes;
    final CigTopMenuAdapter adapter;

    public CigTopMenuItem(CigTopMenuAdapter adapter2, int iconRes, int titleRes) {
        this.adapter = adapter2;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }
}
