/*
 * Callbacks for a final result, item additions and removals, and refresh; additions take items
 * then indices, while removals take indices then items.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

public interface ProgressHostListener {
    public void onResult(ErrorCode error, List items, boolean cancelled);

    public void onItemsAdded(List items, List indices);

    public void onItemsRemoved(List indices, List items);

    public void onRefresh();
}
