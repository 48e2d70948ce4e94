/*
 * A SurfaceView that shows a camera preview once a camera is attached and the surface exists. init
 * attaches the camera and subscribes to surface events. resume starts the preview when a camera is
 * attached, and pause stops it only while it is running; the previewing flag keeps the two in
 * step. The owner's lifecycle and the surface callbacks both drive resume and pause.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows an attached camera's preview on its surface. It can be inflated from a layout.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public Camera camera;
    /**
     * True only between a successful startPreview and the following stopPreview.
     */
    private boolean previewing = false;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attaches the camera; resume, or the surface once it exists, starts showing it.
     */
    public void init(Camera camera, Activity activity) {
        this.camera = camera;
        getHolder().addCallback(this);
    }

    public void startPreview() {
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException e) {
            // On IOException previewing stays false, so a later pause skips stopPreview.
            Log.d("CameraPreview", "startPreview failed " + e);
        }
    }

    public void stopPreview() {
        camera.stopPreview();
        previewing = false;
    }

    /**
     * Stops showing, at most once, so a camera released after it is not touched again.
     */
    public void pause() {
        if (previewing) {
            stopPreview();
        }
    }

    public void resume() {
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        resume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stopping first lets the preview restart against the changed surface.
        pause();
        resume();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        pause();
    }
}
