/*
 * Fills the shared AnimationController with ten matrices interpolated from one matrix to another,
 * then starts its Timer with a FrameTickTask. The task reads the frames, the index and the target
 * through this object and the controller.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

import android.graphics.Matrix;

import java.util.Timer;

public final class MatrixTransition implements Runnable {
  /**
   * Milliseconds both before the first tick and between ticks.
   */
  private static final int ANIMATION_TIME = 15;

  final AnimationController controller;
  final Matrix from;
  final Matrix to;

  public MatrixTransition(
      AnimationController controller, Matrix from, Matrix to) {
    this.controller = controller;
    this.from = from;
    this.to = to;
  }

  // Precomputes linearly interpolated frames and plays them back on a timer.
  @Override
  public final void run() {
    float[] value1 = new float[9];
    this.from.getValues(value1);
    float[] value2 = new float[9];
    this.to.getValues(value2);

    for (int i = 0; i < 10; ++i) {
      // t runs from 0.1 to 1.0, so the last frame equals the target and the start matrix itself is
      // never sent.
      float t = (float) (i + 1) / 10.0f;
      Matrix matrix = new Matrix();
      float[] values = new float[9];
      for (int j = 0; j < 9; ++j) {
        values[j] = value1[j] * (1.0f - t) + value2[j] * t;
      }
      matrix.setValues(values);
      // The frames are appended to whatever the list already holds; only stop() empties it.
      this.controller.frames.add(matrix);
    }
    this.controller.frameIndex = 0;
    this.controller.timer = new Timer();
    // This takes eleven ticks, ten frames and then the final target, so playback ends about 165 ms
    // after run().
    this.controller.timer.scheduleAtFixedRate(
        new FrameTickTask(this), ANIMATION_TIME, ANIMATION_TIME);
  }
}
