/*
 * Starts an UpdateContentTask from the UI thread once the relation status check has reported,
 * chaining the two background steps.
 */
package jp.co.fenrovex.ic.connectstation;

final class StartUpdateContentTaskRunnable implements Runnable {
    final UpdateRelationStatusListener listener;

    StartUpdateContentTaskRunnable(UpdateRelationStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        new UpdateContentTask(listener.task.app).execute(new Void[0]);
    }
}
