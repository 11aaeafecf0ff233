package com.duowan.huanjuwan.huanjuwangame.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens one camera, shows its preview in portrait on a surface, and tells which way it faces.
 */
public class CameraManager {

	private Camera mCamera;

	private Camera.CameraInfo mCameraInfo;

	public CameraManager(Context context) {
	}

	/**
	 * Both fields are set before the preview calls that can throw, so closeDriver can still
	 * release the camera if setPreviewDisplay fails.
	 */
	public synchronized void openDriver(SurfaceHolder holder, int cameraId) throws IOException {
		Camera camera = Camera.open(cameraId);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		mCamera = camera;
		mCameraInfo = info;
		camera.setPreviewDisplay(holder);
		// Turns the preview 90 degrees for portrait. getCameraResolution still reports the
		// landscape size.
		camera.setDisplayOrientation(90);
		camera.startPreview();
	}

	/**
	 * Stops the preview and releases the camera; does nothing when none is open.
	 */
	public synchronized void closeDriver() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public synchronized boolean isOpen() {
		return mCamera != null;
	}

	public synchronized Camera getCamera() {
		return mCamera;
	}

	public synchronized void startPreview() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	public synchronized void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * The preview size in landscape: x is its width and y its height.
	 */
	public synchronized Point getCameraResolution() {
		// Call only while a camera is open; with none open mCamera is null and this throws.
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		return new Point(size.width, size.height);
	}

	public synchronized boolean isUseFrontCamera() {
		// mCameraInfo is kept after closeDriver, so the mCamera check is what makes this false
		// once closed.
		return mCamera != null && mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public synchronized boolean isUseBackCamera() {
		return mCamera != null && mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
	}
}
