/*
 * A view that keeps a list of Graphic objects and draws them in order on each draw, after
 * rebuilding transformMatrix from its own size and the camera image's size. A producer clears and
 * adds graphics and sets imageWidth, imageHeight and flipped. Each Graphic reaches the matrix
 * through its overlay reference.
 */
package top.qualador.presensi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the graphics added to it over the camera preview.
 */
public class GraphicOverlay extends View {

    /** Maps the camera image onto this view: scaled to fill it, mirrored for the front camera. */
    public final Matrix transformMatrix = new Matrix();
    /**
     * Drawn in insertion order, so later graphics cover earlier ones.
     */
    private final List<Graphic> graphics = new ArrayList<>();
    // The camera image's size, and whether it comes from the front camera.
    int imageWidth = 1, imageHeight = 1;
    boolean flipped;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class Graphic {
        protected final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);
    }

    public void clear() {
        graphics.clear();
    }

    public void add(Graphic graphic) {
        graphics.add(graphic);
        // postInvalidate rather than invalidate, so add may be called from a thread other than the
        // UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Taking the larger ratio makes the image cover the whole view and crops the overflow. A
        // 2x2 image in a 40x20 view scales by max(20, 10) = 20, to 40x40.
        float scale = Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        transformMatrix.setScale(scale, scale);
        // Centres the scaled image. In that example x shifts by 0 and y by (20 - 40) / 2 = -10.
        transformMatrix.postTranslate((getWidth() - imageWidth * scale) / 2, (getHeight() - imageHeight * scale) / 2);
        // Mirroring comes last, about the view's vertical centre line, so the image's left column
        // ends up on the right edge.
        transformMatrix.postScale(flipped ? -1 : 1, 1, getWidth() / 2f, 0);
        for (Graphic graphic : graphics) {
            graphic.draw(canvas);
        }
    }
}
