/*
 * Animates forty flakes falling down the view in the shared static colour. onSizeChanged scatters
 * them at random over the new size. Each onDraw moves every flake, wraps any that passed the
 * bottom back to the top, and schedules the next frame 40 ms later.
 */
package com.lordavia.nightlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Flakes that drift down in {@link #snowColor}; the view redraws itself.
 */
public class SnowView extends View {
    /**
     * This field is static, so a new colour reaches every SnowView at its next frame.
     */
    public static int snowColor = Color.WHITE;
    private final float[] flakeX = new float[40];
    private final float[] flakeY = new float[40];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Random random = new Random();
        for (int i = 0; i < flakeX.length; i++) {
            flakeX[i] = random.nextFloat() * w;
            flakeY[i] = random.nextFloat() * h;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(snowColor);
        for (int i = 0; i < flakeX.length; i++) {
            // Speed cycles through 1, 2 and 3 dp per frame by index; for example, flake 4 falls (1
            // + 4 % 3) = 2 dp.
            flakeY[i] += (1 + i % 3) * density;
            if (flakeY[i] > getHeight()) {
                flakeY[i] = 0;
            }
            canvas.drawCircle(flakeX[i], flakeY[i], 3 * density, paint);
        }
        postInvalidateDelayed(40);
    }
}
