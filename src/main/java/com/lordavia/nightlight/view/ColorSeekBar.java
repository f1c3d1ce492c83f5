/*
 * Draws a gradient bar across the colour seeds and, when enabled, a second bar that fades the
 * current colour from transparent to opaque; each bar has a two-circle thumb. Touches and setters
 * store a position, and onPositionChanged then recomputes the interpolated colour, notifies the
 * listener and redraws. Size setters request layout because onMeasure derives the height from the
 * thumb height, the margin and whether the alpha bar shows.
 */
package com.lordavia.nightlight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.nightlight.util.ColorLog;

/**
 * A colour bar made from colour seeds and, below it, an optional alpha bar, each with a thumb.
 * The colour position runs 0..maxPosition and the alpha position 0..255; the listener hears of
 * every position change, by touch or by a setter, and once when it is set.
 */
public class ColorSeekBar extends View {
    /**
     * currentColor reads a pair of neighbouring seeds, so at least two seeds are needed.
     */
    private int[] colorSeeds = {Color.BLACK, Color.WHITE};
    /**
     * The colour position is divided by this in currentColor and onDraw, so it must stay above
     * zero.
     */
    private int maxPosition = 100;
    private int colorBarPosition;
    /**
     * Starts fully opaque and is used directly as the alpha byte of the colour.
     */
    private int alphaBarPosition = 255;
    private boolean showAlphaBar;
    private float barHeight;
    private float thumbHeight;
    private float barMargin;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture, so a drag that leaves its row
     * still moves the same thumb.
     */
    private boolean movingColorBar;
    private OnColorChangeListener onColorChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = dpToPx(2);
        thumbHeight = dpToPx(20);
        barMargin = dpToPx(5);
    }

    private float dpToPx(float dp) {
        // Multiplies by the screen density; for example, 20 dp at density 2 gives 40 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    public void setMaxPosition(int maxPosition) {
        this.maxPosition = maxPosition;
        invalidate();
    }

    public void setColorSeeds(int arrayResId) {
        TypedArray array = getResources().obtainTypedArray(arrayResId);
        colorSeeds = new int[array.length()];
        for (int i = 0; i < colorSeeds.length; i++) {
            // Entries with no value fall back to black.
            colorSeeds[i] = array.getColor(i, Color.BLACK);
        }
        // The TypedArray is recycled only after every colour has been copied out of it.
        array.recycle();
        ColorLog.logInfo("colour seeds: " + colorSeeds.length);
        invalidate();
    }

    public void setShowAlphaBar(boolean showAlphaBar) {
        this.showAlphaBar = showAlphaBar;
        requestLayout();
    }

    public void setBarHeight(int dp) {
        barHeight = dpToPx(dp);
        requestLayout();
    }

    public void setThumbHeight(int dp) {
        thumbHeight = dpToPx(dp);
        requestLayout();
    }

    public void setBarMargin(float dp) {
        barMargin = dpToPx(dp);
        requestLayout();
    }

    /**
     * The value is not clamped. Touch input keeps it within 0..maxPosition, but other callers must
     * do that themselves.
     */
    public void setColorBarPosition(int position) {
        colorBarPosition = position;
        onPositionChanged();
    }

    public void setAlphaBarPosition(int position) {
        alphaBarPosition = position;
        onPositionChanged();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        onColorChangeListener = listener;
        onPositionChanged();
    }

    /**
     * The colour between the two seeds around the colour position, with the alpha position as alpha.
     */
    private int currentColor() {
        // The position is mapped onto the seed index range. With 5 seeds and maxPosition 100,
        // position 60 gives 0.6 × 4 = 2.4, which is index 2 with fraction 0.4, or 40% of the way
        // from seed 2 to seed 3.
        float seed = (float) colorBarPosition / maxPosition * (colorSeeds.length - 1);
        // Clamped to the last pair so that the top position gives index length-2 with fraction 1,
        // and seed reads never go past the end.
        int index = Math.min((int) seed, colorSeeds.length - 2);
        float fraction = seed - index;
        int from = colorSeeds[index];
        int to = colorSeeds[index + 1];
        // Each channel is interpolated linearly and rounded. Alpha comes from the alpha position,
        // not from the seeds.
        return Color.argb(alphaBarPosition,
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    private void onPositionChanged() {
        int color = currentColor();
        ColorLog.logInfo("colour position " + colorBarPosition + ", alpha position " + alphaBarPosition
                + ", colour " + Integer.toHexString(color));
        if (onColorChangeListener != null) {
            onColorChangeListener.onColorChange(colorBarPosition, alphaBarPosition, color);
        }
        invalidate();
    }

    /**
     * Inset by half a thumb so a thumb at either end stays inside the padding.
     */
    private float barLeft() {
        return getPaddingLeft() + thumbHeight / 2;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbHeight / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one thumb row, plus a margin and a second row when the alpha bar shows; for
        // example, a 20 dp thumb and a 5 dp margin give 45 dp before padding.
        float height = thumbHeight + (showAlphaBar ? barMargin + thumbHeight : 0);
        // Width is the parent's offered size, or 0 when the spec is unspecified. resolveSize
        // applies an exact or at-most height spec to the computed height.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                resolveSize(Math.round(height) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = barLeft();
        float width = barRight() - left;
        float y = getPaddingTop() + thumbHeight / 2;
        int color = currentColor();
        drawBar(canvas, colorSeeds, y);
        // The thumb x is proportional to the position. The inner circle shows the colour forced
        // fully opaque.
        drawThumb(canvas, left + width * colorBarPosition / maxPosition, y, color | 0xFF000000);
        if (showAlphaBar) {
            y += thumbHeight + barMargin;
            // The alpha bar fades from the colour with zero alpha to the colour fully opaque,
            // while its thumb shows the colour with its real alpha.
            drawBar(canvas, new int[]{color & 0x00FFFFFF, color | 0xFF000000}, y);
            drawThumb(canvas, left + width * alphaBarPosition / 255f, y, color);
        }
    }

    private void drawBar(Canvas canvas, int[] colors, float y) {
        // A new shader spans the bar's two ends and clamps beyond them. It is cleared afterwards
        // so drawThumb paints solid colours.
        paint.setShader(new LinearGradient(barLeft(), 0, barRight(), 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(barLeft(), y - barHeight / 2, barRight(), y + barHeight / 2, paint);
        paint.setShader(null);
    }

    private void drawThumb(Canvas canvas, float x, float y, int color) {
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, thumbHeight / 2, paint);
        paint.setColor(color);
        canvas.drawCircle(x, y, thumbHeight / 3, paint);
    }

    /**
     * A touch that starts on the colour bar's row moves the colour thumb, one below it the alpha thumb.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Without the alpha bar, every touch moves the colour thumb. Otherwise the rows split
            // halfway through the margin between them.
            movingColorBar = !showAlphaBar || event.getY() < getPaddingTop() + thumbHeight + barMargin / 2;
        }
        // The fraction along the bar is clamped to 0..1. A touch at the middle gives 0.5, which is
        // colour position 50 of 100 or alpha round(127.5) = 128.
        float fraction = Math.max(0, Math.min(1, (event.getX() - barLeft()) / (barRight() - barLeft())));
        if (movingColorBar) {
            setColorBarPosition(Math.round(fraction * maxPosition));
        } else {
            setAlphaBarPosition(Math.round(fraction * 255));
        }
        // Returns true for every action so the view keeps receiving the gesture. Each move event
        // calls a setter and so notifies the listener again.
        return true;
    }

    public interface OnColorChangeListener {
        void onColorChange(int colorPosition, int alphaPosition, int color);
    }
}
