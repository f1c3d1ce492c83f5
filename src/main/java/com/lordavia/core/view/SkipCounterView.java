/*
 * Draws a circular countdown badge: a filled disc, a ring arc that grows clockwise from the top as
 * time passes, and the remaining whole seconds, switching to a skip label in the last second.
 * Attaching to a window starts a background thread that lowers remaining by 100 ms per pass and
 * posts redraws; when its loop ends it may call onTimeOut, while skip() stops the thread and calls
 * onSkip. onMeasure must run before drawing, because it sizes both labels and the arc bounds that
 * onDraw reads. setDuration resets remaining, so it belongs before attachment.
 */
package com.lordavia.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lordavia.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link View} subclass draws countdown.
 */
public class SkipCounterView extends View implements Runnable {
    /**
     * Index 0 holds the skip label shown under one second; index 1 holds "9", which only sizes the
     * digit text, since the digits drawn come from remaining.
     */
    private List<LabelText> labels = null;
    private long duration = 6000;//total duration in ms
    private Thread timerThread;
    /**
     * Written by the timer thread and read by onDraw on the UI thread.
     */
    private long remaining = duration;
    private OnTimeOutListener timeOutListener;
    private boolean running = false;
    private RectF arcRect = new RectF();
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint backgroundPaint;
    private TextPaint textPaint;

    public SkipCounterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4.0F);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        // SRC_IN keeps ring pixels only where something is already drawn, so the ring shows over
        // the disc.
        ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.SANS_SERIF);

        ringPaint.setColor(Color.WHITE);
        backgroundPaint.setColor(Color.BLACK);

        labels = new ArrayList<>();
        labels.add(new LabelText(getContext().getString(R.string._skip)));
        labels.add(new LabelText("9"));

        if (isInEditMode()) {//设计时预览处理
            // In the layout editor no thread runs, so remaining 0 previews a full ring with the
            // skip label.
            remaining = 0;
        }
    }

    /**
     * The 2-pixel inset keeps the 4-pixel stroke inside the view instead of half-clipped at the
     * edges.
     */
    private void setArcBounds(int w, int h) {
        arcRect.left = 2;
        arcRect.right = w - 2;
        arcRect.top = 2;
        arcRect.bottom = h - 2;
    }

    /**
     * Starts with a text size equal to h and scales it down in proportion if the text is wider
     * than w; e.g. h 60, w 60, text 90 px wide at size 60 becomes size 40. Bounds are measured
     * again so onDraw centers using the final size.
     */
    private void setLabelSize(int w, int h, LabelText lT) {
        float textSize = h;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(lT.text, 0, lT.text.length(), lT.bounds);
        if (lT.bounds.width() > w) {
            textSize = (textSize * w) / lT.bounds.width();
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(lT.text, 0, lT.text.length(), lT.bounds);
        }
        lT.textSize = textSize;
    }

    public void skip() {
        // Cleared before the interrupt so the thread's loop condition also fails if it wakes
        // between checks.
        running = false;
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }
        remaining = 0;
        postInvalidate();

        if (timeOutListener != null && !running) {
            timeOutListener.onSkip();
        }
    }

    /**
     * The count starts when the view is shown.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        timerThread = new Thread(this);
        timerThread.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // Elapsed fraction times 360; e.g. duration 6000, remaining 4500 gives 1500 / 6000 * 360 =
        // 90 degrees.
        float sweep = ((float) (duration - remaining)) / duration * 360;

        canvas.drawCircle(cx, cy, cx, backgroundPaint);
        // 270 degrees is twelve o'clock, so the arc sweeps clockwise from the top.
        canvas.drawArc(arcRect, 270, sweep, false, ringPaint);

        // Chooses the digit label while at least a full second remains; its bounds, measured from
        // "9", center any single digit.
        LabelText lt = labels.get(remaining >= 1000 ? 1 : 0);
        textPaint.setTextSize(lt.textSize);
        // Subtracting bounds.left and bounds.top turns the text rectangle's offset from the
        // baseline origin into a centered draw position.
        float x = cx - lt.bounds.width() / 2 - lt.bounds.left;
        float y = cy - lt.bounds.height() / 2 - lt.bounds.top;
        // Integer division shows 5 for remaining 5999, so the number changes only when remaining
        // drops below each whole second.
        canvas.drawText(remaining < 1000L ? lt.text : Long.toString(remaining / 1000), x, y, textPaint);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultSize = 90;
        int widthSize = defaultSize;
        int heightSize = defaultSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSizeSpec = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSizeSpec = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = widthSizeSpec;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(defaultSize, widthSizeSpec);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = heightSizeSpec;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(defaultSize, heightSizeSpec);
        }

        setMeasuredDimension(widthSize, heightSize);
        // Text is fitted into two thirds of each side; e.g. a 90x90 view gives a 60x60 box.
        int w = (widthSize / 3) * 2;
        int h = (heightSize / 3) * 2;
        for (LabelText lT : labels) {
            setLabelSize(w, h, lT);
        }
        setArcBounds(widthSize, heightSize);
    }

    @Override
    public void run() {
        try {
            // Each pass posts a redraw and subtracts 100 ms before sleeping, so 6000 ms takes 60
            // passes, roughly six seconds.
            while (running && remaining > 0) {
                postInvalidate();
                remaining -= 100;
                Thread.sleep(100);
            }
        } catch (InterruptedException ignored) {
        }

        // Passes when the loop ended with running still true, or when remaining has reached 100 or
        // less.
        if (timeOutListener != null && (running || remaining <= 100)) {
            timeOutListener.onTimeOut();
        }
    }

    /**
     * Also resets remaining, so calling this while counting restarts the countdown from the new
     * value.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        this.remaining = this.duration;
    }

    public void setOnTimeOutListener(OnTimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }

    public interface OnTimeOutListener {
        void onTimeOut();

        void onSkip();
    }

    private final class LabelText {
        float textSize;
        String text;
        Rect bounds;

        LabelText(String text) {
            this.text = text;
            bounds = new Rect();
        }
    }
}
