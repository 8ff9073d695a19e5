/*
 * Stand-in for the ring progress library, which no registry serves: a ring whose arc shows a
 * percentage. Only the members the app calls.
 */
package antonkozyriatskyi.circularprogressindicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private double progress;
    private float shown;
    private int progressColor = Color.BLUE;
    private boolean animationEnabled = true;

    /**
     * This stub passes attrs only to View and reads none of the library's own XML attributes, such
     * as progress colour or stroke width; the library reads them.
     */
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** The percentage shown, 0 to 100. */
    public double getProgress() {
        return progress;
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setCurrentProgress(double value) {
        progress = value;
        if (animationEnabled) {
            ValueAnimator animator = ValueAnimator.ofFloat(shown, (float) value);
            animator.addUpdateListener(a -> {
                shown = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            shown = (float) value;
            invalidate();
        }
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(bounds, paint);
        paint.setColor(progressColor);
        // Unlike the library, this stub always treats 100 as full, with no settable maximum, and
        // it draws no progress text in the centre.
        canvas.drawArc(bounds, -90, shown * 3.6f, false, paint);
    }
}
