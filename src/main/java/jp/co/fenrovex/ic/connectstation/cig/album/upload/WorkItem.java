/*
 * Record of a name, retry count and index, bound to the SyncWorker that owns it.
 */
package jp.co.fenrovex.ic.connectstation.cig.album.upload;

final class WorkItem {
    String name;
    final SyncWorker owner;
    int retries;
    int index;

    private WorkItem(SyncWorker owner) {
        this.owner = owner;
    }

    WorkItem(SyncWorker owner, byte marker) {
        this(owner);
    }
}
