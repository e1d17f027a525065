/*
 * Shared playback state for a matrix animation: the precomputed frames, the index of the next one,
 * and the Timer that drives them.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class AnimationController {
  /**
   * A value of -1 means idle, which isRunning reports; stop() restores it.
   */
  int frameIndex = -1;
  Timer timer;

  List frames = new ArrayList();

  public MatrixListener listener;

  public final boolean isRunning() {
    return this.frameIndex >= 0;
  }

  public final void stop() {
    if (this.timer != null) {
      this.timer.cancel();
      this.timer = null;
    }
    this.frames.clear();
    this.frameIndex = -1;
  }
}
