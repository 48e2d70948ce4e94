/*
 * Static helpers with no shared state: finding a leaf view, working out how far to turn a captured
 * image, rotating a bitmap, and creating and writing picture files on shared storage.
 * getOutputMediaFile supplies the file that CameraController gives the camera app.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * View, rotation and file helpers shared by the camera plug-ins.
 */
public class CameraHelper {

    /**
     * Follows the first child down to the deepest view, or null when the group has no children.
     */
    public static View getLeafView(ViewGroup viewGroup) {
        if (viewGroup == null || viewGroup.getChildCount() == 0) {
            return null;
        }
        View child = viewGroup.getChildAt(0);
        // A child group with no children is itself returned as the leaf.
        if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
            return getLeafView((ViewGroup) child);
        }
        return child;
    }

    /**
     * Degrees to turn a picture from this camera for the display's current rotation.
     */
    public static int getRotationAngle(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        // ROTATION_0, or any other value, leaves degrees at 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Example: a front sensor at 270 with the display at 90 gives (270 + 90) % 360 = 0, then
        // (360 - 0) % 360 = 0; the outer modulo turns 360 into 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Adding 360 keeps the sum non-negative: a back sensor at 90 with the display at 270 gives
        // (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A new, unique .jpg file named after imageFileName, in folderName under the shared pictures
     * directory. Null when it cannot be created.
     */
    public static File getOutputMediaFile(String folderName, String imageFileName) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), folderName);
        // If the folder can't be made, createTempFile throws and null is returned.
        folder.mkdirs();
        try {
            // createTempFile needs a prefix of at least three characters, so imageFileName needs
            // at least two; it adds a generated part so the name is new in the folder.
            return File.createTempFile(imageFileName + "_", ".jpg", folder);
        } catch (IOException e) {
            Log.d("CameraHelper", "getOutputMediaFile failed " + e);
            return null;
        }
    }

    public static void saveToFile(byte[] data, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            Log.d("CameraHelper", "saveToFile failed " + e);
        }
    }
}
