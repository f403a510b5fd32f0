/*
 * Draws a fixed bitmap onto the overlay's canvas through the overlay's transformMatrix with no
 * paint, so its placement follows the overlay's transform each time draw runs.
 */
package top.qualador.presensi;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Класс для отображения растрового графического изображения
 */
public final class BitmapGraphic extends GraphicOverlay.Graphic {
    public final Bitmap bitmap;
    public BitmapGraphic(GraphicOverlay overlay, Bitmap bitmap) {
        super(overlay);
        this.bitmap = bitmap;
    }

    @Override
    public final void draw(Canvas canvas) {
        // рисуем растровое изображение
        canvas.drawBitmap(bitmap, overlay.transformMatrix, null);
    }
}
