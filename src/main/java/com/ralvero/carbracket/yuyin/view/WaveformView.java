/*
 * Draws a scrolling bar graph of recent amplitudes. updateAmplitude writes each normalized value
 * into a 48-slot ring buffer at next and invalidates. onDraw reads the ring starting at next, so
 * the oldest sample is leftmost. Updates are ignored unless start has run without a later stop,
 * and both of those clear the buffer.
 */
package com.ralvero.carbracket.yuyin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvero.carbracket.R;

import java.util.Arrays;

/**
 * Listening waveform: one bar per recent amplitude, newest on the right, mirrored about the centre
 * line. Amplitudes run from 0 to MAX_AMPLITUDE (the recognizer's volume 0..30 scaled by 0.1).
 */
public class WaveformView extends View {

    private static final int SAMPLES = 48;
    private static final float MAX_AMPLITUDE = 3.0f;

    private final float[] amplitudes = new float[SAMPLES];
    private int next;
    private boolean running;
    private Paint paint;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(6.0f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.color_wave_purer));
    }

    public void start() {
        Arrays.fill(amplitudes, 0);
        running = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        running = false;
        Arrays.fill(amplitudes, 0);
        invalidate();
    }

    public void updateAmplitude(float amplitude) {
        if (!running) {
            return;
        }
        // Normalizes to 0..1 and clamps: 1.5 gives 0.5, 4.0 gives 1, and -1 gives 0.
        amplitudes[next] = Math.max(0, Math.min(amplitude / MAX_AMPLITUDE, 1));
        next = (next + 1) % SAMPLES;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float step = getWidth() / (float) SAMPLES;
        float minHalf = paint.getStrokeWidth() / 2;
        for (int i = 0; i < SAMPLES; i++) {
            // Each bar's half-height is 90% of half the view height, but never below half the
            // stroke width, so silence still draws a dot. On a 100 px tall view, 0.5 gives 22.5 px
            // each way.
            float half = Math.max(amplitudes[(next + i) % SAMPLES] * centerY * 0.9f, minHalf);
            // Bars sit at slot centres: a 480 px wide view gives a step of 10 and x = 5, 15, ...
            // 475.
            float x = step * (i + 0.5f);
            canvas.drawLine(x, centerY - half, x, centerY + half, paint);
        }
    }
}
