/*
 * Stand-in for the code scanner library: the members the app calls. It decodes each camera preview
 * frame with ZXing; on a QR code it stops and calls the DecodeCallback.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public final class CodeScanner implements Camera.PreviewCallback {

    private final CodeScannerView view;
    private DecodeCallback callback;
    private Camera camera;
    /**
     * Starts at 0 in this stub, while the library's default is CAMERA_BACK, the first back-facing
     * camera.
     */
    private int cameraId;
    private boolean previewing;

    public CodeScanner(Context context, CodeScannerView view) {
        this.view = view;
    }

    public void startPreview() {
        try {
            if (camera == null) {
                camera = Camera.open(cameraId);
                camera.setPreviewDisplay(view.getHolder());
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseResources();
        }
    }

    public void setCamera(int cameraId) {
        if (cameraId != this.cameraId) {
            this.cameraId = cameraId;
            if (previewing) {
                releaseResources();
                startPreview();
            }
        }
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public void releaseResources() {
        previewing = false;
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewing && callback != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            try {
                // This stub reads only QR codes and calls back on the camera's callback thread.
                // The library by default decodes all its formats, on a decoder thread of its own.
                Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                        data, size.width, size.height, 0, 0, size.width, size.height, false))));
                previewing = false;
                camera.stopPreview();
                callback.onDecoded(result);
            } catch (ReaderException e) {
                // no QR code in this frame
            }
        }
    }
}
