/*
 * Stand-in for HighLight's zhy.com.highlight.shape.CircleLightShape (library not served): clears
 * a circle around the view's bounds out of the mask.
 */
package zhy.com.highlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class CircleLightShape implements HighLight.LightShape {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleLightShape() {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void shape(Canvas canvas, RectF rectF) {
        canvas.drawCircle(rectF.centerX(), rectF.centerY(),
                Math.max(rectF.width(), rectF.height()) / 2, paint);
    }
}
