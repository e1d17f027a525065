/*
 * Receives each matrix of a transition, called from the Timer thread.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

import android.graphics.Matrix;

public interface MatrixListener {
  void onMatrixUpdate(Matrix matrix);
}
