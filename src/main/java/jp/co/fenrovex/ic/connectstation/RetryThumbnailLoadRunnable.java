/*
 * Retries ThumbnailCache.processQueue 100 ms after the thread pool rejected a load.
 */
package jp.co.fenrovex.ic.connectstation;

final class RetryThumbnailLoadRunnable implements Runnable {
    final ThumbnailCache owner;

    RetryThumbnailLoadRunnable(ThumbnailCache owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.processQueue();
    }
}
