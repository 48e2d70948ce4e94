/*
 * Lets the user pick an image from the shared media store and reports the outcome through
 * IImageCallback. GetImage starts a pick activity. onActivityResult skips other request codes,
 * turns the returned content Uri into a file path by querying the DATA column, and reports
 * complete, cancel or fail. Any exception on the way, such as from a null Uri or cursor, ends in
 * GetImageFail.
 */
package com.lorvimex.androidplugin.image;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Headless fragment that opens the device's image picker for a result and forwards the picked
 * image's file path to the callback.
 */
public class ImageController extends Fragment {

    /**
     * Lets onActivityResult tell this fragment's pick result from any other.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private IImageCallback iImageCallback;

    public void setImagePickerCallbackListener(IImageCallback iImageCallback) {
        this.iImageCallback = iImageCallback;
    }

    public void GetImage() {
        // Does nothing until the fragment is attached, because getActivity is null before that.
        if (getActivity() != null) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            this.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ImageController", "onActivityResult");
        if (requestCode != PICK_IMAGE_REQUEST_CODE || iImageCallback == null) {
            return;
        }
        try {
            if (resultCode == Activity.RESULT_OK) {
                // MediaStore's DATA column holds the file path of the returned Uri.
                String path = null;
                Cursor cursor = getActivity().getContentResolver().query(data.getData(),
                        new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                // An empty cursor leaves path null, which is reported as failure, as is a row
                // whose DATA is null.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                // Closed before the callback runs, so the listener's work never holds it open.
                cursor.close();
                if (path != null) {
                    iImageCallback.GetImageComplete(path);
                } else {
                    iImageCallback.GetImageFail();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                iImageCallback.GetImageCancel();
            } else {
                iImageCallback.GetImageFail();
            }
        } catch (Exception e) {
            iImageCallback.GetImageFail();
        }
    }
}
