/*
 * Headless fragment that launches CustomCameraActivity with its folder, file-name and
 * camera-facing settings, then turns the activity's result into a call on the registered
 * ICustomCameraCallback. The public fields must be set before OpenCamera, because the intent
 * copies them at launch, and the listener can be set at any time before the result arrives.
 * Because the fragment starts the activity, the activity's result is delivered to this fragment's
 * onActivityResult.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class CustomCameraController   extends Fragment {

    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public String folderName;
    public String imageFileName;
    public boolean useBackCamera = true;
    /**
     * Cached host activity; getActivityInstance fills it lazily and keeps it once it is non-null.
     */
    private Activity activity;
    private ICustomCameraCallback iCustomCameraCallback;

    public CustomCameraController() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityInstance();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivityInstance();
    }

    private void getActivityInstance() {
        if (activity == null) {
            activity = getActivity();
        }
    }

    public void setCameraCallbackListener(ICustomCameraCallback iCustomCameraCallback) {
        this.iCustomCameraCallback = iCustomCameraCallback;
    }

    public void OpenCamera() {
        getActivityInstance();
        // Without an attached activity, for example before the fragment is added, nothing is
        // launched and no callback fires.
        if (activity != null) {
            // Open your own custom camera
            Intent intent = new Intent(activity,
                    CustomCameraActivity.class);
            // Null names are passed as they are; the activity then keeps its own defaults for
            // them.
            intent.putExtra("folderName", folderName);
            intent.putExtra("imageFileName", imageFileName);
            intent.putExtra("useBackCamera", useBackCamera);
            this.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CustomCameraController", "onActivityResult");
        getActivityInstance();

        try {
            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

                if (resultCode == Activity.RESULT_OK) {
                    // From the second entry on, each entry already starts with a comma, so plain
                    // concatenation gives a comma-separated list; for [/a.jpg, ,/b.jpg] the
                    // callback receives /a.jpg,/b.jpg.
                    ArrayList<String> paths = data.getStringArrayListExtra("paths");
                    String pathCollection = "";
                    Log.d("CustomCameraController", "RESULT_OK");
                    for (String path : paths) {
                        pathCollection += path;
                        Log.d("CustomCameraController", "check path " + path);
                    }

                    // Success
                    if (iCustomCameraCallback != null) {
                        iCustomCameraCallback.CaptureImageComplete(pathCollection);
                    }
                    return;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // This branch is also reached when the activity is closed before any capture,
                    // since it then never sets a result.
                    Log.d("CustomCameraController", "RESULT_CANCELED");
                    // User cancel
                    if (iCustomCameraCallback != null) {
                        iCustomCameraCallback.CaptureImageCancel();
                    }
                } else {
                    Log.d("CustomCameraController", "failed");
                    // failed
                    if (iCustomCameraCallback != null) {
                        iCustomCameraCallback.CaptureImageFail();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading the result, such as null data or a missing paths list,
            // is reported as a failure and goes no further.
            if (iCustomCameraCallback != null) {
                iCustomCameraCallback.CaptureImageFail();
            }
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
