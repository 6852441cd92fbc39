/*
 * Shows a live camera preview on a SurfaceView, tied to the surface's lifetime. The camera is
 * opened and started when the surface is created and released when it is destroyed. If opening
 * fails, it is released at once and the user sees a toast.
 */
package com.ralvero.carbracket.roadcamera.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.util.LoggerUtil;

/**
 * 路拍: the road camera's preview, shown while the surface exists.
 */
public class CameraMainAct extends BaseActivity {

    TextView tv_back;
    SurfaceView sv_preview;

    /**
     * Non-null only between a successful open and the next releaseCamera.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_main);

        sv_preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The no-argument open() returns null on a device without a back-facing
                    // camera. The next call then throws, and the catch below handles it like any
                    // other failure.
                    camera = Camera.open();
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                } catch (Exception e) {
                    LoggerUtil.ex(e);
                    // Frees the camera if open succeeded but a later step threw, so it is not left
                    // held.
                    releaseCamera();
                    showToast(getString(R.string.camera_open_failed));
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The surface goes away when the activity leaves the screen, so the camera is
                // freed then, and surfaceCreated opens it again on return.
                releaseCamera();
            }
        });
    }

    /**
     * The null check makes repeated calls harmless. Preview is stopped before release.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
        }
    }
}
