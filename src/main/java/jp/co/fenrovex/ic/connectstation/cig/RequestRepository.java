/*
 * Holds ShareInfo entries in items and answers queries by RelationStatus. Each query runs
 * filterByStatus, which builds a new list each call, so callers get their own list but share the
 * same ShareInfo objects. getConfirmedRequests and markReceivedAsRead therefore change entries
 * that stay in items.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RequestRepository {
    public List<ShareInfo> items;

    public RequestRepository() {
        this.items = new ArrayList();
    }

    /**
     * Calls status.equals, so a null status argument throws, while an entry whose relationStatus
     * is null is simply skipped.
     */
    private List filterByStatus(RelationStatus status) {
        ArrayList result = new ArrayList();
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            ShareInfo shareInfo = (ShareInfo) iterator.next();
            if (status.equals(shareInfo.relationStatus)) {
                result.add(shareInfo);
            }
        }
        return result;
    }

    public final List<ShareInfo> getSentRequests() {
        return filterByStatus(RelationStatus.SENT);
    }

    public final List getReceivedRequests() {
        return filterByStatus(RelationStatus.RECEIVED);
    }

    /**
     * Example: confirmed entries X with an empty nickname, X with nickname n, and Y give two
     * results: the first X, now carrying n, and Y. Because setNickName changes the first X itself,
     * the filled-in nickname stays in items.
     */
    public final List getConfirmedRequests() {
        ArrayList result = new ArrayList();
        List confirmed = filterByStatus(RelationStatus.CONFIRMED);
        Iterator confirmedIterator = confirmed.iterator();
        while (confirmedIterator.hasNext()) {
            ShareInfo candidate = (ShareInfo) confirmedIterator.next();

            // One entry per alias id; fill in a missing nickname from a duplicate
            Iterator resultIterator = result.iterator();
            boolean found = false;
            while (resultIterator.hasNext()) {
                ShareInfo existing = (ShareInfo) resultIterator.next();
                if (candidate.aliasId.equals(existing.aliasId)) {
                    if (existing.nickName.isEmpty() && !candidate.nickName.isEmpty()) {
                        existing.setNickName(candidate.nickName);
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * Calls setRead(false) on each RECEIVED entry.
     */
    public final void markReceivedAsRead() {
        List received = filterByStatus(RelationStatus.RECEIVED);
        Iterator iterator = received.iterator();
        while (iterator.hasNext()) {
            ShareInfo shareInfo = (ShareInfo) iterator.next();
            shareInfo.setRead(false);
        }
    }

    /**
     * Returns true at the first RECEIVED entry whose read field is true, and false when there are
     * none. After markReceivedAsRead it returns false until some entry's read becomes true again.
     */
    public final boolean hasUnreadReceived() {
        boolean result = false;
        Iterator iterator = filterByStatus(RelationStatus.RECEIVED).iterator();
        while (iterator.hasNext()) {
            ShareInfo shareInfo = (ShareInfo) iterator.next();
            if (shareInfo.read) {
                result = true;
                break;
            }
        }
        return result;
    }
}
