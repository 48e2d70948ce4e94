/*
 * Takes one photo with the camera app and reports back through ICameraCallback. OpenCamera
 * reserves the output file with CameraHelper.getOutputMediaFile and passes its Uri in the capture
 * intent. onActivityResult maps the result code to complete, cancel or fail, and sends the
 * reserved file's path on success. A listener must be set before the result arrives, or the result
 * is dropped.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Headless fragment that starts the device's camera app for a result, with the picture going to a
 * new file in folderName, and forwards the outcome to the callback.
 */
public class CameraController extends Fragment {

    /**
     * Lets onActivityResult tell this fragment's capture result from any other.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public String folderName;
    private ICameraCallback iCameraCallback;
    /**
     * Set by each OpenCamera call, so the path reported is that of the latest request.
     */
    private File imageFile;

    public void setCameraCallbackListener(ICameraCallback iCameraCallback) {
        this.iCameraCallback = iCameraCallback;
    }

    public void OpenCamera() {
        // Does nothing until the fragment is attached, because getActivity is null before that.
        if (getActivity() != null) {
            imageFile = CameraHelper.getOutputMediaFile(folderName, "IMG");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            this.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CameraController", "onActivityResult");
        if (requestCode != CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || iCameraCallback == null) {
            return;
        }
        try {
            if (resultCode == Activity.RESULT_OK) {
                // If getOutputMediaFile returned null, getAbsolutePath throws and the catch below
                // reports failure instead.
                iCameraCallback.CaptureImageComplete(imageFile.getAbsolutePath());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                iCameraCallback.CaptureImageCancel();
            } else {
                iCameraCallback.CaptureImageFail();
            }
        } catch (Exception e) {
            iCameraCallback.CaptureImageFail();
        }
    }
}
