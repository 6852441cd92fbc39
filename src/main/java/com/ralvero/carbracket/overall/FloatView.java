package com.ralvero.carbracket.overall;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * A floating icon window that the user can drag: moving it updates its window's layout params.
 */
public class FloatView extends ImageView {

    private final WindowManager.LayoutParams mParams;
    private final WindowManager mWindowManager;
    private float lastX, lastY;

    public FloatView(Context context, WindowManager.LayoutParams params) {
        super(context);
        mParams = params;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, because the window moves under the finger and
                // view-relative ones would move with it.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The window sits at the top right, so x counts leftwards from the right edge.
                mParams.x -= (int) (event.getRawX() - lastX);
                // y grows downwards, as the finger does.
                mParams.y += (int) (event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                mWindowManager.updateViewLayout(this, mParams);
                return true;
        }
        // Other actions, such as UP, get ImageView's handling.
        return super.onTouchEvent(event);
    }
}
