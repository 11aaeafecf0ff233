package com.duowan.huanjuwan.whoisspyoffline;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.huanjuwan.shark.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    private File photoFolder;

    @Before
    public void setUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        photoFolder = new File(Environment.getExternalStorageDirectory(), "huanjuwan/whoisspy");
    }

    static ActivityController<? extends Activity> start(Class<? extends Activity> type, int people, int spies) {
        Intent intent = new Intent().putExtra("people_count", people).putExtra("spy_count", spies);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /** Flips the card and fires the camera surface's callbacks; returns the word shown. */
    static String flip(Activity activity) {
        activity.findViewById(R.id.back_cover_imageview).performClick();
        shadowOf(getMainLooper()).idle();
        SurfaceView surface = activity.findViewById(R.id.picture_surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.word_textview)).getText().toString();
    }

    static void takePicture(Activity activity) {
        activity.findViewById(R.id.take_picture_button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String hint(Activity activity) {
        return ((TextView) activity.findViewById(R.id.operation_hint_textview)).getText().toString();
    }

    @Test
    public void dispatchActivityDealsARound() {
        Activity dialog = Robolectric.buildActivity(CustomWordDialog.class).setup().get();
        ((TextView) dialog.findViewById(R.id.civy_txt)).setText("apple");
        ((TextView) dialog.findViewById(R.id.spy_txt)).setText("pear");
        dialog.findViewById(R.id.confirm_btn).performClick();

        Activity activity = start(DispatchActivity.class, 3, 1).get();
        assertEquals("请第 1 位玩家翻牌", hint(activity));
        List<String> words = new ArrayList<>();
        for (int player = 1; player <= 3; player++) {
            words.add(flip(activity));
            assertEquals(activity.getString(R.string.take_picture_hint), hint(activity));
            takePicture(activity);
            if (player < 3) {
                assertEquals("请第 " + (player + 1) + " 位玩家翻牌", hint(activity));
                assertFalse(activity.isFinishing());
            }
        }
        assertEquals(1, Collections.frequency(words, "pear"));
        assertEquals(2, Collections.frequency(words, "apple"));
        assertEquals(3, photoFolder.list().length);
        assertTrue(activity.isFinishing());
    }
}
