package jp.co.fenrovex.ic.connectstation.cig.download;

/**
 * Steps a received album and its contents go through; label is the value stored in the cache.
 */
public enum DownloadStatus {
    DONE("Done"),
    DOWNLOADED("Downloaded"),
    SAVED("Saved"),
    STATUS_CHANGED("StatusChanged"),
    COMPLETED("Completed");

    public final String label;

    DownloadStatus(String label) {
        this.label = label;
    }
}
