/*
 * Callback interface for the outcome of an image pick: a path, cancellation or failure.
 */
package com.lorvimex.androidplugin.image;

public interface IImageCallback {
	public void GetImageComplete(String path);
	public void GetImageCancel();
	public void GetImageFail();
}
