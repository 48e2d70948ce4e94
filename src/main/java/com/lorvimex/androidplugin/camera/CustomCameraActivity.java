/*
 * Full-screen camera screen that opens a front or back camera, shows its preview and saves each
 * captured picture as a JPEG file. Its settings come from the launching intent's extras, and the
 * layout and view ids are resolved by name in the host package at runtime. Each capture passes
 * through jpegCallback, which rotates or scales the image, writes it through
 * savePictureToFileSystem and appends the path to paths. It then puts the list into the activity's
 * result as RESULT_OK. The camera is released on pause, stop, destroy and configuration change and
 * reopened through resumeCamera, and paths survive recreation through the saved instance state.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorvimex.androidplugin.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class CustomCameraActivity   extends Activity {

    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Bundle key for the saved path list; the result intent uses the separate key paths.
     */
    static final String IMAGE_PATHS = "imagePaths";
    private static Activity activity;
    private Camera camera;
    private CameraPreview cameraPreview;
    private Button buttonClick;
    private Button buttonClose;
    /**
     * Paths of the pictures saved in this session, in capture order; each entry after the first
     * starts with a comma, so joining them gives a comma-separated list.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Defaults kept when the launching intent lacks the matching extra or, for the two strings,
     * carries null.
     */
    private String folderName = "AUP_Images";
    private String imageFileName = "AUP";
    private boolean useBackCamera = true;
    public int currentApiVersion;

    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        utils = new Utils(this);

        currentApiVersion = Build.VERSION.SDK_INT;

        Intent intent = getIntent();
        if (intent != null) {

            if (intent.hasExtra("folderName")) {
                String setFolderName = intent.getStringExtra("folderName");
                if (setFolderName != null) {
                    this.folderName = setFolderName;
                }
            }

            if (intent.hasExtra("imageFileName")) {
                String setImageFileName = intent.getStringExtra("imageFileName");
                if (setImageFileName != null) {
                    this.imageFileName = setImageFileName;
                }
            }

            if (intent.hasExtra("useBackCamera")) {
                this.useBackCamera = intent.getBooleanExtra("useBackCamera", true);
            }
        }

        final Resources res = getResources();
        // Resolved by name in the host package; getIdentifier returns 0 when no such layout
        // exists.
        final int cameralayout = res.getIdentifier("cameralayout", "layout", getPackageName());

        // Below KitKat full-screen mode is set before the content view; from KitKat on,
        // immerseMode is called after setContentView.
        if (currentApiVersion < Build.VERSION_CODES.KITKAT) {
            utils.fullScreenMode();
        }
        setContentView(cameralayout);
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            utils.immerseMode(200);
        }

        // The camera is opened before the buttons are wired, and only an available camera gets a
        // preview, so cameraPreview stays null when no camera could be opened.
        getCamera();

        final int buttonClickRes = res.getIdentifier("captureButton", "id", getPackageName());
        buttonClick = (Button) findViewById(buttonClickRes);
        if (buttonClick != null) {
            buttonClick
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // takePicture delivers the shutter, raw and JPEG callbacks in turn,
                            // and only the JPEG callback saves anything; with a null preview a tap
                            // only logs.
                            if (cameraPreview != null) {
                                cameraPreview.camera.takePicture(shutterCallback, rawCallback,
                                        jpegCallback);
                            } else {
                                Log.d("CameraFragmentActivity", "cameraPreview is null");
                            }
                        }
                    });
        } else {
            Log.d("CameraFragmentActivity", "buttonClick is null");
        }

        final int buttonCloseRes = res.getIdentifier("closeButton", "id", getPackageName());
        buttonClose = (Button) findViewById(buttonCloseRes);
        if (buttonClose != null) {
            buttonClose
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finishing returns the result the last capture set; with no capture
                            // the activity's default result, RESULT_CANCELED, is returned.
                            CustomCameraActivity.this.finish();
                        }
                    });
        } else {
            Log.d("CameraFragmentActivity", "buttonClose is null");
        }

    }

    public boolean cameraAvailable(Camera camera) {
        if (camera != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns an opened camera, or null when every attempt throws. Below Gingerbread the facing
     * scan is skipped and only the default camera is tried. Example: with useBackCamera false,
     * camera 0 facing back and camera 1 facing front, index 0 is passed over and index 1 is
     * opened.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Opens the first camera that faces the requested direction and opens. The default
            // camera is opened below only if none of them opened.
            for (int i = 0; c == null && i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (!useBackCamera) {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            c = Camera.open(i);
                            Log.d("CameraFragmentActivity", "getCamera CAMERA_FACING_FRONT and open");
                        } catch (Exception e) {
                            Log.d("CameraFragmentActivity, getCamera CAMERA_FACING_FRONT failed", e.toString());
                        }
                    }
                } else {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        try {
                            c = Camera.open(i);
                            Log.d("CameraFragmentActivity", "getCamera CAMERA_FACING_BACK and open");
                        } catch (Exception e) {
                            Log.d("CameraFragmentActivity, getCamera CAMERA_FACING_BACK failed", e.toString());
                        }
                    }
                }
            }
        }

        // Fall back to the default camera only if none was opened above
        if (c == null) {
            try {
                // Camera.open() with no index opens the first back-facing camera, so when no front
                // camera opened this can still yield a back camera.
                c = Camera.open();
                Log.d("CameraFragmentActivity", "getCamera and open");
            } catch (Exception e) {
                // Camera is not available (in use or does not exist)
                Log.d("CameraFragmentActivity, getCamera failed", e.toString());
            }
        }
        return c;
    }

    //Initialize the camera preview
    private void initCameraPreview() {
        Log.d("CameraFragmentActivity", "init camera");
        Resources res = getResources();
        int cameraPreviewFrame = res.getIdentifier("camera_preview", "id", getPackageName());

        // The view found by the camera_preview id is cast to CameraPreview, so the layout must
        // declare that view with this type; init receives the newly opened camera and this
        // activity.
        cameraPreview = (CameraPreview) findViewById(cameraPreviewFrame);
        cameraPreview.init(camera, this);
    }

    /**
     * The shutter and raw callbacks only log; all saving happens in jpegCallback.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            Log.d("CameraFragmentActivity", "shutterCallback");
        }
    };

    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d("CameraFragmentActivity", "rawCallback");
        }
    };

    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

        // Turns the captured JPEG bytes into a bitmap, orients it by camera facing and screen
        // orientation, re-encodes it at JPEG quality 100, then saves it and records its path. With
        // a null buffer bm stays null and nothing is saved or recorded.
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bm = null;
            if (data != null) {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                Log.d("CameraFragmentActivity", "screenWidth " + screenWidth);

                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                Log.d("CameraFragmentActivity", "screenHeight " + screenHeight);

                bm = BitmapFactory.decodeByteArray(data, 0, (null != data) ? data.length
                        : 0);
                if (!useBackCamera) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // It's portrait
                        Matrix mtx = new Matrix();
                        // Front camera in portrait: the bitmap is rotated 270 degrees over a
                        // region the size of the camera's configured picture size.
                        mtx.postRotate(270);
                        bm = Bitmap.createBitmap(bm, 0, 0,
                                camera.getParameters().getPictureSize().width,
                                camera.getParameters().getPictureSize().height, mtx,
                                true);
                    } else {
                        // It's landscape
                        int angleToRotate = CameraHelper.getRotationAngle(activity, Camera.CameraInfo.CAMERA_FACING_FRONT);
                        // The angle CameraHelper returns for the front camera is offset by 180
                        // degrees before rotating; for example, a returned 90 becomes 270.
                        angleToRotate += 180;
                        bm = CameraHelper.rotate(bm, angleToRotate);
                    }
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // 90 Rotate
                        // It's portrait
                        Matrix mtx = new Matrix();
                        // The back camera in portrait turns the bitmap by 90 degrees; in landscape
                        // the bitmap is instead stretched to the screen's width and height, which
                        // can change its aspect ratio.
                        mtx.postRotate(90);
                        // Rotating Bitmap
                        bm = Bitmap.createBitmap(bm, 0, 0,
                                camera.getParameters().getPictureSize().width,
                                camera.getParameters().getPictureSize().height, mtx,
                                true);
                    } else {
                        // Scale it to fit screen size
                        bm = Bitmap.createScaledBitmap(bm, screenWidth, screenHeight, true); // scale to screen size
                    }
                }
            }

            if (bm != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                Log.d("CameraFragmentActivity", "Picture taken");
                String path = savePictureToFileSystem(byteArray);

                // Example: captures saved as /a.jpg and then /b.jpg give the entries /a.jpg and
                // ,/b.jpg, which CustomCameraController joins into /a.jpg,/b.jpg.
                if (paths.size() == 0) {
                    paths.add(path);
                } else {
                    paths.add("," + path);
                }

                // The result is updated after every capture, so the activity returns RESULT_OK
                // with all paths so far however it is later closed.
                getIntent().putStringArrayListExtra("paths", paths);
                setResult(Activity.RESULT_OK, getIntent());

                // Android's camera stops its preview after takePicture, so the preview is
                // restarted here to allow another capture.
                cameraPreview.stopPreview();
                cameraPreview.startPreview();
            }
        }
    };

    //Save the picture on the file system
    private String savePictureToFileSystem(byte[] data) {
        // CameraHelper chooses the output file from the folder name and image file name; the
        // absolute path returned here is what ends up in paths.
        File file = CameraHelper.getOutputMediaFile(folderName, imageFileName);
        CameraHelper.saveToFile(data, file);
        return file.getAbsolutePath();
    }

    private void getCamera() {
        camera = getCameraInstance();
        if (cameraAvailable(camera)) {
            initCameraPreview();
        } else {
            Log.d("CameraFragmentActivity", "camera is in used");
        }
    }

    private void releaseCamera() {
        // release the camera for other applications
        if (camera != null) {
            // Setting the field to null after release lets resumeCamera reopen the camera later,
            // since it opens one only when the field is null.
            camera.release();
            camera = null;
        }
    }

    private void pauseCamera() {
        if (cameraPreview != null) {
            cameraPreview.pause();
        }
    }

    private void resumeCamera() {
        // Reopening runs initCameraPreview again, which hands the new camera to the preview before
        // it is resumed.
        if (camera == null) {
            getCamera();
        }
        if (cameraPreview != null) {
            cameraPreview.resume();
        }
    }

    private void showToast(String message) {
        Toast.makeText(this,
                "[CameraFragmentActivity] " + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pause, stop and destroy each pause the preview and release the camera; releaseCamera skips a
     * null camera, so the repeated calls do not release it twice.
     */
    public void onPause() {
        super.onPause();
        pauseCamera();
        releaseCamera();
    }

    public void onResume() {
        super.onResume();
        resumeCamera();
    }

    public void onDestroy() {
        super.onDestroy();
        pauseCamera();
        releaseCamera();
    }

    /**
     * Releases the camera and reopens it at once, so the preview is set up again for the new
     * configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pauseCamera();
        releaseCamera();
        resumeCamera();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        pauseCamera();
        releaseCamera();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps captured paths across recreation; onRestoreInstanceState sets the result again.
        savedInstanceState.putStringArrayList(IMAGE_PATHS, paths);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
            paths = savedInstanceState.getStringArrayList(IMAGE_PATHS);
        // The list is put on the current intent again because the result set before recreation
        // does not carry over to the new instance.
        if (paths.size() > 0) {
            getIntent().putStringArrayListExtra("paths", paths);
            setResult(Activity.RESULT_OK, getIntent());
        }
    }
}
