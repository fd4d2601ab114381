/*
 * Spinner view drawing a fixed 270° arc whose start angle moves with sweepAngle. start posts
 * spinRunnable once on the main looper; stop removes it and runs a CircleProgressResetter, and
 * detaching from the window calls stop.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import app.widget.circle.CircleProgressResetter;
import app.widget.circle.CircleProgressRotator;

/**
 * 转圈加载条：每15ms把圆弧推进一步
 */
public class CircleProgressBar extends View {

    public float sweepAngle = 0f;
    public float sweepStep = 6f;
    public Handler spinHandler;
    public Runnable spinRunnable = new CircleProgressRotator(this);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcRect = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#0093FB"));
    }

    public static float getSweepAngle(CircleProgressBar bar) {
        return bar.sweepAngle;
    }

    /**
     * Returns the stored angle, so a caller can assign and use it in one expression.
     */
    public static float setSweepAngle(CircleProgressBar bar, float angle) {
        bar.sweepAngle = angle;
        return angle;
    }

    public static float getSweepStep(CircleProgressBar bar) {
        return bar.sweepStep;
    }

    public static Handler getSpinHandler(CircleProgressBar bar) {
        return bar.spinHandler;
    }

    public static Runnable getSpinRunnable(CircleProgressBar bar) {
        return bar.spinRunnable;
    }

    public void start() {
        // A null handler means not spinning, so a second start does nothing; the handler uses the
        // main looper whatever thread calls start.
        if (spinHandler == null) {
            spinHandler = new Handler(Looper.getMainLooper());
            spinHandler.post(spinRunnable);
        }
    }

    public void stop() {
        if (spinHandler != null) {
            spinHandler.removeCallbacks(spinRunnable);
            spinHandler = null;
        }
        // Runs at once on the calling thread, even when the bar was not spinning.
        new CircleProgressResetter(this).run();
    }

    @Override
    public void onDetachedFromWindow() {
        // Leaves no spin callback queued on the main looper once the view leaves the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 100x100 view gets stroke 10 and arc rect (10,10)-(90,90), and views under 20
        // px keep the 2 px minimum. -90° is the top, since canvas angles start at three o'clock
        // and run clockwise.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        arcRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(arcRect, -90f + sweepAngle, 270f, false, paint);
    }
}
