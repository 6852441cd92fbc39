/*
 * A TextView that reveals its text one character every 100 ms on the main looper. Each setText
 * stores the full text, clears the display and schedules the typer. The typer reposts itself until
 * every character shows, then calls whichever listener is set at that moment.
 */
package com.ralvero.carbracket.yuyin.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Types its text out one character at a time, then tells the completion listener that is set at
 * that moment (on the UI thread).
 */
public class OneByOneTextView extends TextView {

    private static final int CHAR_DELAY = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence fullText = "";
    private int shown;
    private OnCompleteListener onCompleteListener;

    /**
     * Shows one more character on each run by calling the superclass setText directly, so the
     * override does not restart the animation.
     */
    private final Runnable typer = new Runnable() {
        @Override
        public void run() {
            if (shown < fullText.length()) {
                shown++;
                OneByOneTextView.super.setText(fullText.subSequence(0, shown), BufferType.NORMAL);
                handler.postDelayed(this, CHAR_DELAY);
            } else if (onCompleteListener != null) {
                onCompleteListener.OnCompleted();
            }
        }
    };

    public interface OnCompleteListener {
        void OnCompleted();
    }

    public OneByOneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's constructor sets the text before the fields exist.
        if (handler == null) {
            super.setText(text, type);
            return;
        }
        // Cancels any pending run, so a new text starts from zero and never has two typers
        // interleaving.
        handler.removeCallbacks(typer);
        fullText = text == null ? "" : text;
        shown = 0;
        // For null or empty text the display stays empty, and the listener still fires after one
        // 100 ms delay.
        super.setText("", type);
        handler.postDelayed(typer, CHAR_DELAY);
    }
}
