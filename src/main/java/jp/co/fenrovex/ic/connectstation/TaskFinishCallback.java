/*
 * Logout completion handler for TaskEventListener; the result is ignored.
 */
package jp.co.fenrovex.ic.connectstation;

final class TaskFinishCallback implements BooleanCallback {
    final TaskEventListener parent;

    TaskFinishCallback(TaskEventListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(Boolean param) {
    }
}
