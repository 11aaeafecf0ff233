/*
 * Shows a camera preview inside a fragment, takes a photo on request and returns a square
 * 300-pixel avatar through a callback. The camera opens only once the preview surface exists:
 * onResume opens it directly if the surface is already ready, and otherwise registers this
 * fragment as the surface callback so that surfaceCreated opens it. onStop and surfaceDestroyed
 * close the driver and clear the ready flag. takePicture passes the JPEG bytes to TakePicture,
 * which restarts the preview and starts CropImageTask; the cropped bitmap then reaches the caller
 * on the main thread.
 */
package com.duowan.huanjuwan.whoisspyoffline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.huanjuwan.huanjuwangame.camera.CameraManager;
import com.duowan.huanjuwan.shark.R;

public class TakePictureSupportFragment extends Fragment implements
        SurfaceHolder.Callback {
    public interface TakePictureCallback {
        /**
         * 当拍照结束后的回调
         * @param bitmap 裁剪后的头像图片
         */
        public void onPictureTaken(Bitmap bitmap);
    }

    private static final int DEFAULT_AVATAR_SIZE = 300;

    private static final String TAG = "TakePictureFragment";

    /**
     * True from surfaceCreated until surfaceDestroyed or onStop; onResume uses it to choose
     * between opening the camera at once and waiting for the surface callback.
     */
    private boolean isSurfaceReady = false;

    private SurfaceView mSurfaceView;

    private SurfaceHolder mSurfaceHolder;

    private CameraManager mCameraManager;

    private TextView mWordTextView;

    /**
     * Kept so that setWord can be called before the view exists; onResume copies it into the text
     * view.
     */
    private String mWord;

    /**
     * Decodes and crops off the main thread; onPostExecute hands over the result, which is null
     * when the bytes cannot be decoded.
     */
    private class CropImageTask extends AsyncTask<Void, Void, Bitmap> {
        private byte[] data;

        private TakePictureCallback cb;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public CropImageTask(byte[] data, TakePictureCallback cb) {
            this.data = data;
            this.cb = cb;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return cropImage(this.data);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (cb != null) {
                cb.onPictureTaken(result);
            }
        }

    }

    private class TakePicture implements Camera.PictureCallback {
        private TakePictureCallback cb = null;

        public TakePicture(TakePictureCallback cb) {
            this.cb = cb;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The capture stops the preview, so it restarts for another picture.
            camera.startPreview();
            new CropImageTask(data, cb).execute();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whoisspy_take_picture, container,
                false);

        mSurfaceView = (SurfaceView) view
                .findViewById(R.id.picture_surfaceview);
        mSurfaceHolder = mSurfaceView.getHolder();

        mWordTextView = (TextView) view.findViewById(R.id.word_textview);
        return view;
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
            // The surface is not ready yet, so surfaceCreated opens the camera later; onStop
            // removes this callback so that the next resume does not register it twice.
            mSurfaceHolder.addCallback(this);
        }
        if (mWord != null) {
            mWordTextView.setText(mWord);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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

        // 改变SurfaceView布局,不然可能会变形
        reLayoutSurfaceView();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Relies on onResume having created mCameraManager before the callback was registered.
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

    public void takePicture(TakePictureCallback cb) {
        // If no camera is open, nothing is taken and the callback is never called.
        if (mCameraManager.getCamera() != null) {
            mCameraManager.getCamera().takePicture(null, null,
                    new TakePicture(cb));
        }
    }

    private void reLayoutSurfaceView() {
        Point size = mCameraManager.getCameraResolution();
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        // Width and height come from the resolution's y and x, so the frame is treated as rotated.
        // With a 1280x720 resolution and a view 720 wide, the width is 720 and the height is
        // 720*1280/720 = 1280. Integer division truncates the height.
        int width = size.y;
        int height = size.x;
        height = mSurfaceView.getWidth() * height / width;
        width = mSurfaceView.getWidth();
        params.width = width;
        params.height = height;
        mSurfaceView.setLayoutParams(params);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (mCameraManager != null) {
            try {
                // The check stops a second open when both onResume and surfaceCreated reach this
                // method; a failed open is only logged.
                if (!mCameraManager.isOpen()) {
                    mCameraManager.openDriver(surfaceHolder, 1);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error on initCamera", e);
            }
        }
    }

    private Bitmap cropImage(byte[] data) {
        // 处理图片
        Bitmap org = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (org == null) {
            return null;
        }

        // 前置摄像头获取的照片是要旋转270度
        Matrix mtx = new Matrix();
        // The front camera's image is rotated 270 degrees and mirrored horizontally, and the back
        // camera's image is rotated 90. Any other case keeps the identity matrix.
        if (mCameraManager.isUseFrontCamera()) {
            mtx.postRotate(270);
            mtx.postScale(-1, 1);
        } else if (mCameraManager.isUseBackCamera()) {
            mtx.postRotate(90);
        }
        Bitmap rotatedBmp = Bitmap.createBitmap(org, 0, 0, org.getWidth(),
                org.getHeight(), mtx, true);

        // 缩放并裁减
        float widthScaling = (float) rotatedBmp.getWidth()
                / mSurfaceView.getWidth();
        float heightScaling = (float) rotatedBmp.getHeight()
                / mSurfaceView.getHeight();
        float destLeft = 0;
        float destTop = 0;
        // This works out to min(bitmapWidth, viewWidth*bitmapHeight/viewHeight), a square anchored
        // at the top left. For a 720x1280 bitmap and a 720x1000 view, that is min(720, 921.6) =
        // 720.
        float destWidth = Math.min(mSurfaceView.getWidth() * widthScaling,
                mSurfaceView.getWidth() * heightScaling);
        float destHeight = destWidth;
        // Clamping can leave the crop non-square; the final scale still forces it to 300x300.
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
        // Frees the intermediate bitmaps once the crop exists, which lowers peak memory.
        rotatedBmp.recycle();
        org.recycle();
        // The output is always DEFAULT_AVATAR_SIZE square, whatever size the crop was.
        Bitmap scaleCropBmp = Bitmap.createScaledBitmap(cropBmp,
                DEFAULT_AVATAR_SIZE, DEFAULT_AVATAR_SIZE, false);
        cropBmp.recycle();
        return scaleCropBmp;
    }

}
