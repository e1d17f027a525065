package jp.co.fenrovex.ic.connectstation;

final class PreviewRunnable implements Runnable {
    final PreviewActivity activity;

    PreviewRunnable(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Delegates to the static resetBusy with the captured activity.
        PreviewActivity.resetBusy(this.activity);
    }
}
