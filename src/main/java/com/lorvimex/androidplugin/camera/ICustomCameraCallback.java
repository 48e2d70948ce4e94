/*
 * CustomCameraController reports the comma-joined image paths on completion, or else failure or
 * cancellation.
 */
package com.lorvimex.androidplugin.camera;

public interface ICustomCameraCallback {
    void CaptureImageComplete(String message);
    void CaptureImageFail();
    void CaptureImageCancel();
}
