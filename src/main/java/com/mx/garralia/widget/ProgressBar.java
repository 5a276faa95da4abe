/*
 * A View that paints one rectangle in the given colour. Its width is a fraction of the view's
 * width set by the progress value. Each updateProgress call stores the value and schedules a
 * redraw.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mx.garralia.R;

/**
 * A thin horizontal bar filled from the left up to the progress, 0 to 100. Inflated from
 * R.layout.mx_progress_bar.
 */
public class ProgressBar extends View {
    private final Paint paint = new Paint();
    private int progress;

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.mx_progress_bar_fill));
    }

    public void updateProgress(int progress) {
        // invalidate() makes onDraw run again with the new value.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is scaled by progress/100. For example, a 480 px view at progress 25 fills 120
        // px. Values are not clamped, so callers keep them within 0 to 100.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
