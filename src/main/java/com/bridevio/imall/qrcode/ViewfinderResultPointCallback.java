/*
 * Passes each possible result point that ZXing reports while decoding on to the scan view, which
 * receives it through addPossibleResultPoint.
 */
package com.bridevio.imall.qrcode;

import com.bridevio.imall.view.QRcodeScanView;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

  private final QRcodeScanView viewfinderView;

  public ViewfinderResultPointCallback(QRcodeScanView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinderView.addPossibleResultPoint(point);
  }

}
