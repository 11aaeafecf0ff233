/*
 * Shows a live camera preview under the current word and turns a capture into a square avatar
 * bitmap. The camera opens once the preview surface exists, in surfaceCreated or directly in
 * onResume if the surface is already ready, and it closes in onStop or when the surface is
 * destroyed. takePicture captures a JPEG, restarts the preview and crops the image on a background
 * task. The result goes to the host activity, which must implement TakePictureCallback or onAttach
 * throws.
 */
package com.duowan.huanjuwan.whoisspyoffline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.huanjuwan.huanjuwangame.camera.CameraManager;
import com.duowan.huanjuwan.shark.R;

@SuppressLint("NewApi")
public class TakePictureFragment extends Fragment implements
		SurfaceHolder.Callback, TakePictureListener {

	private static final String TAG = "TakePictureFragment";

	/** 默认头像的的宽　*/
	private static final int DEFAULT_AVATAR_SIZE = 300;

	private TextView mWordTextView;

	/**
	 * True from surfaceCreated until surfaceDestroyed or onStop; it decides whether onResume opens
	 * the camera at once or waits for the surface callback.
	 */
	private boolean isSurfaceReady = false;

	private View mRootView;

	private SurfaceHolder mSurfaceHolder;

	private SurfaceView mSurfaceView;

	private CameraManager mCameraManager;

	/**
	 * Can be set before the view exists; it is shown in onResume.
	 */
	private String mWord;

	private TakePictureCallback mTakePictureCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mTakePictureCallback = (TakePictureCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnClickBackCoverListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.whoisspy_take_picture, container,
				false);

		mSurfaceView = (SurfaceView) mRootView
				.findViewById(R.id.picture_surfaceview);
		mSurfaceHolder = mSurfaceView.getHolder();

		mWordTextView = (TextView) mRootView.findViewById(R.id.word_textview);

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mCameraManager == null) {
			mCameraManager = new CameraManager(getActivity());
		}

		if (isSurfaceReady) {
			initCamera(mSurfaceHolder);
			reLayoutSurfaceView();
		} else {
			mSurfaceHolder.addCallback(this);
		}

		if (mWord != null)
			mWordTextView.setText(mWord);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (mCameraManager != null) {
			mCameraManager.closeDriver();
		}
		mSurfaceHolder.removeCallback(this);
		isSurfaceReady = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceReady = true;
		initCamera(holder);
		reLayoutSurfaceView();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// Restarts the preview after the surface changes format or size.
		mCameraManager.stopPreview();
		mCameraManager.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceReady = false;
		if (mCameraManager != null) {
			mCameraManager.closeDriver();
		}
	}

	public void setWord(String word) {
		mWord = word;
	}

	@Override
	public void takePicture() {
		// If no camera is open this does nothing, and the callback is then never called.
		if (mCameraManager.getCamera() != null) {
			mCameraManager.getCamera().takePicture(null, null,
					new Camera.PictureCallback() {

						@Override
						public void onPictureTaken(byte[] data, Camera camera) {
							// The capture stops the preview, so it restarts for another picture.
							camera.startPreview();
							// Decoding and cropping run off the UI thread; onPostExecute then
							// delivers the bitmap on the UI thread.
							new CropImageTask(data).execute();
						}
					});
		}
	}

	private class CropImageTask extends AsyncTask<Void, Void, Bitmap> {

		private byte[] data;

		public CropImageTask(byte[] data) {
			this.data = data;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return cropImage(data);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (mTakePictureCallback != null) {
				mTakePictureCallback.onPictureTaken(result);
			}
		}

	}

	private void reLayoutSurfaceView() {
		Point size = mCameraManager.getCameraResolution();
		ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();

		// The camera's x becomes the height and y the width, then the view keeps its width and
		// takes the matching height. Example: a 640x480 resolution on a 720-pixel-wide view gives
		// 720 * 640 / 480 = 960.
		int height = size.x;
		int width = size.y;
		height = mSurfaceView.getWidth() * height / width;
		width = mSurfaceView.getWidth();

		params.width = width;
		params.height = height;
		mSurfaceView.setLayoutParams(params);
	}

	private void initCamera(SurfaceHolder holder) {
		if (mCameraManager != null) {
			try {
				// The camera is opened only if it is not already open, so repeated onResume or
				// surfaceCreated calls reuse it; failures are only logged.
				if (!mCameraManager.isOpen()) {
					mCameraManager.openDriver(holder, 1);
				}
			} catch (Exception e) {
				Log.e(TAG, "Error on initCamera", e);
			}
		}
	}

	private Bitmap cropImage(byte[] data) {

		Bitmap org = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (org == null) {
			return null;
		}
		Matrix mtx = new Matrix();
		// Front camera: rotate 270 degrees, then mirror horizontally. Back camera: rotate 90
		// degrees. Otherwise the bitmap is copied unchanged.
		if (mCameraManager.isUseFrontCamera()) {
			mtx.postRotate(270);
			mtx.postScale(-1, 1);
		} else if (mCameraManager.isUseBackCamera()) {
			mtx.postRotate(90);
		}
		Bitmap rotatedBmp = Bitmap.createBitmap(org, 0, 0, org.getWidth(),
				org.getHeight(), mtx, true);

		float widthScaling = (float) rotatedBmp.getWidth()
				/ mSurfaceView.getWidth();
		float heightScaling = (float) rotatedBmp.getHeight()
				/ mSurfaceView.getHeight();

		float destLeft = 0; // 裁剪矩形的左边坐标
		float destTop = 0; // 裁剪矩形的上边坐标
		// The square's side is the view width times the smaller ratio, taken from the top-left
		// corner. Example: a 960x1280 bitmap and a 480x800 view give ratios 2 and 1.6, so the side
		// is min(960, 768) = 768.
		float destWidth = Math.min(mSurfaceView.getWidth() * widthScaling,
				mSurfaceView.getWidth() * heightScaling);
		float destHeight = destWidth;

		// 校正 destWidth 和 destHeight
		if (destLeft + destWidth > rotatedBmp.getWidth()) {
			Log.e(TAG, "cropImage width is overflow");
			destLeft = 0;
			destWidth = rotatedBmp.getWidth();
		}

		if (destTop + destHeight > rotatedBmp.getHeight()) {
			Log.e(TAG, "cropImage heiht is overflow");
			destTop = 0;
			destHeight = rotatedBmp.getHeight();
		}

		Bitmap cropBmp = Bitmap.createBitmap(rotatedBmp, (int) destLeft,
				(int) destTop, (int) destWidth, (int) destHeight, null, false);

		// The intermediate bitmaps are recycled once the cropped copy exists.
		rotatedBmp.recycle();
		org.recycle();

		// The result is always 300x300 and is stretched if clamping made the crop non-square.
		Bitmap scaleCropBmp = Bitmap.createScaledBitmap(cropBmp,
				DEFAULT_AVATAR_SIZE, DEFAULT_AVATAR_SIZE, false);
		cropBmp.recycle();
		return scaleCropBmp;
	}

	public void hide() {
		mRootView.setVisibility(View.INVISIBLE);
	}

	public void show() {
		mRootView.setVisibility(View.VISIBLE);
	}

}
