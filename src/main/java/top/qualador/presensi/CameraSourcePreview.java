/*
 * Opens a camera, preferring a front one, and converts each NV21 preview frame to an ARGB bitmap
 * by hand. The latest bitmap stays in frame for the activity to read. It is also handed to the
 * GraphicOverlay, which must be this layout's first child, together with the image size and
 * whether to mirror it. start opens the camera and stop releases it, so callers pair them with
 * resume and pause.
 */
package top.qualador.presensi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Runs the front camera and shows each preview frame on the GraphicOverlay that it holds.
 */
public class CameraSourcePreview extends FrameLayout implements Camera.PreviewCallback {

    /** The frame on screen, null until one arrives. */
    public Bitmap frame;
    private Camera camera;
    private boolean front;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Every camera is checked, so the last front-facing one wins. With no front camera, id 0
        // is used and front stays false.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                front = true;
            }
        }
        try {
            camera = Camera.open(cameraId);
            // The overlay draws the frames, so the preview goes to a texture that nothing shows.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening or setting up releases what was opened and leaves camera
            // null, so a later stop does nothing.
            stop();
        }
    }

    public void stop() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width, height = size.height;
        // NV21: a full-size Y plane, then V and U interleaved for each 2x2 block.
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            // Index of the V byte shared by the pixel's 2x2 block. For a 4x4 frame, pixel 5 (row
            // 1, column 1) gives 16 + 0 + 0 = 16, pixel 6 gives 18, and pixel 8 (row 2) gives 16 +
            // 4 + 0 = 20.
            int uv = width * height + i / width / 2 * width + (i % width & ~1);
            // Bytes are masked to 0..255 and chroma is centred on zero. A chroma byte of 128 means
            // no colour, so -128 bytes (128 unsigned) give pure greys.
            int y = nv21[i] & 0xff, v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
            // These are the JPEG full-range BT.601 formulas. clamp keeps each channel in 0..255
            // before it is shifted into place, so Y 255 with U and V at 0 gives 0xffffffff.
            argb[i] = 0xff000000 | clamp(y + 1.402f * v) << 16 | clamp(y - 0.344f * u - 0.714f * v) << 8 | clamp(y + 1.772f * u);
        }
        // Each frame gets a new bitmap, so a reader still holding the previous one keeps a
        // complete image.
        frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // Any other view as the first child makes this cast throw ClassCastException.
        GraphicOverlay overlay = (GraphicOverlay) getChildAt(0);
        // Clearing first keeps exactly one graphic per frame. add then posts an invalidate, so the
        // overlay redraws with the new size and mirroring.
        overlay.clear();
        overlay.imageWidth = width;
        overlay.imageHeight = height;
        overlay.flipped = front;
        overlay.add(new BitmapGraphic(overlay, frame));
    }

    private static int clamp(float value) {
        // Rounds to the nearest int, then limits to 0..255: -3.2 gives 0 and 300.4 gives 255.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
