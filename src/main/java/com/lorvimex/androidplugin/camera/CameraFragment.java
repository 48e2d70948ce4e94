/*
 * Ties the back camera's lifetime to the fragment. onResume opens the camera when none is held,
 * attaches it to the preview and starts the preview; onPause stops the preview and releases the
 * camera; onDestroy releases it if it is still held. Since onPause clears the camera, every resume
 * opens it again.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A live preview of the back camera inside the app's own view. The camera is held only while the
 * fragment is resumed.
 */
public class CameraFragment extends Fragment {

    private Camera camera;
    private CameraPreview cameraPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cameraPreview = new CameraPreview(getActivity());
        return cameraPreview;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera == null) {
            try {
                // Opens the first back-facing camera.
                camera = Camera.open();
            } catch (Exception e) {
                Log.d("CameraFragment", "getCamera failed " + e);
            }
            // When open fails, camera stays null and the preview is neither attached nor started.
            if (camera != null) {
                cameraPreview.init(camera, getActivity());
            }
        }
        if (camera != null) {
            cameraPreview.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraPreview.pause();
        releaseCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            // Cleared so the release in onDestroy after onPause does nothing.
            camera = null;
        }
    }
}
