// Stand-in for com.greenfrvr.rubberloader.RubberLoaderView (the RubberLoader library, not served
// here): a loading indicator whose dots spin once startLoading() is called.
package com.greenfrvr.rubberloader;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RubberLoaderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator spin;

    public RubberLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dots are always white here: this stub ignores the colour attributes that the
        // RubberLoader library reads from the layout.
        paint.setColor(Color.WHITE);
    }

    public void startLoading() {
        spin = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
        spin.setDuration(1000);
        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spin != null) spin.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        canvas.drawCircle(radius, getHeight() / 2f, radius, paint);
        canvas.drawCircle(getWidth() - radius, getHeight() / 2f, radius, paint);
    }
}
