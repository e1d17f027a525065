/*
 * Timer task that gives the controller's next precomputed matrix to its listener on each tick,
 * ending with the exact target matrix and a stop.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

import android.graphics.Matrix;

import java.util.TimerTask;

final class FrameTickTask extends TimerTask {
  final MatrixTransition owner;

  FrameTickTask(MatrixTransition owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Without a listener, timer, running index or frames there is nothing to play, so stop()
    // cancels the timer and resets the state.
    if (this.owner.controller.listener == null ||
        this.owner.controller.timer == null ||
        this.owner.controller.frameIndex < 0 ||
        this.owner.controller.frames.size() <= 0) {
      this.owner.controller.stop();
      return;
    }
    int n = this.owner.controller.frames.size();
    // Once every frame has been sent, one more tick sends the target matrix and stops, so playback
    // always ends exactly on it.
    if (this.owner.controller.frameIndex < 0 ||
        n <= this.owner.controller.frameIndex) {
      this.owner.controller.listener.onMatrixUpdate(this.owner.to);
      this.owner.controller.stop();
      return;
    }
    this.owner.controller.listener.onMatrixUpdate(
        (Matrix) this.owner.controller.frames.get(
            this.owner.controller.frameIndex));
    // onMatrixUpdate runs on the Timer's background thread, not on the caller's thread.
    this.owner.controller.frameIndex++;
  }
}
