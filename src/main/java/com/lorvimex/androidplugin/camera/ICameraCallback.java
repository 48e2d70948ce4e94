/*
 * Callbacks for the outcome of a camera capture: completion with a message, failure or
 * cancellation.
 */
package com.lorvimex.androidplugin.camera;

public interface ICameraCallback {
    void CaptureImageComplete(String message);
    void CaptureImageFail();
    void CaptureImageCancel();
}
