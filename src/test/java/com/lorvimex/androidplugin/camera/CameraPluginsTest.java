/*
 * Drives the three camera plug-ins through Robolectric the way Unity reaches them: each test
 * points UnityPlayer.currentActivity at a plain host activity, calls the plug-in's static init and
 * openCamera, then inspects what the host started or displayed. Every callback goes through
 * Recorder into one shared list, so a test checks the exact order and count of reports. setUp
 * registers camera id 0 as back-facing before every test. The tests idle the main looper after
 * init and before setting the listener, so whatever init left queued there has run first.
 */
package com.lorvimex.androidplugin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.TableProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraPluginsTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the host activity through create, start and resume, so it can start
        // activities for result and host fragments.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Id 0 is the only camera unless a test adds more; the custom-camera test adds id 1 and
        // still expects id 0 to be opened.
        ShadowCamera.addCameraInfo(0, back);
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Robolectric's paused looper runs posted work only when told, so callers use this after any
     * step whose effects land on the main thread.
     */
    private void idle() {
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Records what either camera plug-in reports. */
    private class Recorder implements ICameraCallback, ICustomCameraCallback {
        /**
         * Each report is appended in arrival order, so results.toString() gives a checkable
         * sequence such as "[/…/Holiday/IMG_…, cancel]".
         */
        public void CaptureImageComplete(String message) {
            results.add(message);
        }

        public void CaptureImageFail() {
            results.add("fail");
        }

        public void CaptureImageCancel() {
            results.add("cancel");
        }
    }

    @Test
    public void deviceCameraAppGivesTheSavedPath() {
        // The device's media provider turns the file Uri into a content Uri for the camera app.
        TableProvider media = Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
        // The Uri the camera app receives must resolve to a row here, because the test reads the
        // saved file path back from its _data column.
        media.db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT)");
        new CameraPlugin();
        CameraPlugin.init("Holiday");
        idle();
        CameraPlugin.setCameraCallbackListener(new Recorder());
        CameraPlugin.openCamera();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Cursor row = activity.getContentResolver().query(output, null, null, null, null);
        row.moveToFirst();
        // The path comes from the provider row, not from the intent, so the assertion checks that
        // the plug-in recorded the folder given to init ("Holiday") and the IMG_ file prefix.
        String path = row.getString(row.getColumnIndex("_data"));
        row.close();
        assertTrue(path.contains("/Holiday/IMG_"));
        // An OK result must report exactly the path stored in the media row, and a later cancelled
        // result on the same intent must still be handled and report "cancel".
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[" + path + ", cancel]", results.toString());
    }

    @Test
    public void customCameraSavesEachCaptureAcrossRecreation() {
        // A default CameraInfo has facing 0, which is CAMERA_FACING_BACK, so two back cameras
        // exist and the first one must be chosen.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo()); // a second back camera
        new CustomCameraPlugin();
        CustomCameraPlugin.init("Holiday", "beach", true);
        idle();
        CustomCameraPlugin.setCameraCallbackListener(new Recorder());
        CustomCameraPlugin.openCamera();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomCameraActivity.class.getName(), started.intent.getComponent().getClassName());

        // The camera activity is built from the exact intent the plug-in started, so it receives
        // the same extras it would get on a device.
        ActivityController<CustomCameraActivity> screen = Robolectric.buildActivity(CustomCameraActivity.class, started.intent).setup();
        CustomCameraActivity cameraActivity = screen.get();
        CameraPreview preview = cameraActivity.findViewById(R.id.camera_preview);
        assertTrue(shadowOf(preview.camera).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera.Size size = preview.camera.getParameters().getPictureSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real JPEG at the camera's configured picture size is produced, so whatever the
        // activity writes to disk has nonzero length.
        Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Calling jpegCallback directly twice acts as two shutter presses; the preview must still
        // be running afterwards so further shots can be taken.
        cameraActivity.jpegCallback.onPictureTaken(jpeg.toByteArray(), preview.camera);
        cameraActivity.jpegCallback.onPictureTaken(jpeg.toByteArray(), preview.camera);
        assertTrue(shadowOf(preview.camera).isPreviewing());
        // recreate() destroys and rebuilds the activity. The two captures must survive this,
        // because the result delivered below still lists two paths.
        cameraActivity = screen.recreate().get();
        cameraActivity.findViewById(R.id.closeButton).performClick();
        assertTrue(cameraActivity.isFinishing());

        // The camera activity's result code and intent are handed back to the host, which is how
        // the plug-in learns the saved paths.
        shadowOf(activity).receiveResult(started.intent, shadowOf(cameraActivity).getResultCode(),
                shadowOf(cameraActivity).getResultIntent());
        // All captures arrive in one comma-joined message; each path must carry the folder and the
        // "beach" prefix from init and name a non-empty file.
        String[] paths = results.get(0).split(",");
        assertEquals(2, paths.length);
        for (String path : paths) {
            assertTrue(path.contains("/Holiday/beach_") && new File(path).length() > 0);
        }
    }

    @Test
    public void cameraFragmentPreviewsInsideTheAppsView() {
        // The FrameLayout with one child plays the part of Unity's view; the fragment's preview
        // must be attached inside it.
        FrameLayout unityView = new FrameLayout(activity);
        unityView.addView(new View(activity));
        activity.setContentView(unityView);
        new CameraFragmentPlugin();
        CameraFragmentPlugin.init();
        CameraFragmentPlugin.openCamera();
        idle();
        // The fragment is looked up by the tag "cameraFragment", and its root view is the
        // CameraPreview holding the open camera.
        CameraFragment fragment = (CameraFragment) activity.getFragmentManager().findFragmentByTag("cameraFragment");
        CameraPreview preview = (CameraPreview) fragment.getView();
        assertEquals(unityView, preview.getParent());
        assertTrue(shadowOf(preview.camera).isPreviewing());
        // A second openCamera must leave the same preview under the same parent rather than
        // detaching it or adding another.
        CameraFragmentPlugin.openCamera();
        idle();
        assertEquals(unityView, preview.getParent());
    }
}
