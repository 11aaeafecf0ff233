/*
 * Plays rounds of the two deal screens under Robolectric, with a fake front camera and mounted
 * external storage. start passes the player and spy counts as intent extras. flip turns the center
 * card and fires the camera surface's callbacks, and takePicture presses the shutter. Each helper
 * idles the main looper so that posted work runs before anything is asserted. The tests check the
 * turn hints, the words dealt, the photos written to huanjuwan/whoisspy, the leave confirmation,
 * state kept across recreation, and retries after a photo fails.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.huanjuwan.shark.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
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

    /**
     * Matches the path getDiskCacheDir builds for whoisspy while storage is mounted; tests count
     * the files in it.
     */
    private File photoFolder;

    @Before
    public void setUp() {
        // Camera id 1 is registered as front-facing so that the shadow camera has a camera to
        // open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // With storage mounted, the photo folder lives under external storage rather than under
        // the cache dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs each AsyncTask's background work at once on the calling thread, so the tests never
        // wait for it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        photoFolder = new File(Environment.getExternalStorageDirectory(), "huanjuwan/whoisspy");
    }

    static ActivityController<? extends Activity> start(Class<? extends Activity> type, int people, int spies) {
        Intent intent = new Intent().putExtra("people_count", people).putExtra("spy_count", spies);
        // setup runs create, start and resume; the idle that follows then runs whatever those
        // steps posted.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /** Flips the card and fires the camera surface's callbacks; returns the word shown. */
    static String flip(Activity activity) {
        activity.findViewById(R.id.back_cover_imageview).performClick();
        shadowOf(getMainLooper()).idle();
        SurfaceView surface = activity.findViewById(R.id.picture_surfaceview);
        // Robolectric's fake surface holder never creates a surface by itself, so each registered
        // callback is told surfaceCreated here.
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
        // Custom words are confirmed first, so the round below deals only apple and pear.
        CustomWordDialogTest.type("apple", "pear").findViewById(R.id.confirm_btn).performClick();

        ActivityController<? extends Activity> controller = start(DispatchActivity.class, 3, 1);
        Activity activity = controller.get();
        // Hints count players from 1.
        assertEquals("请第 1 位玩家翻牌", hint(activity));
        List<String> words = new ArrayList<>();
        for (int player = 1; player <= 3; player++) {
            words.add(flip(activity));
            // The take-picture hint and the visible shutter must both survive a pause and resume
            // after the flip.
            controller.pause().resume();
            assertEquals(activity.getString(R.string.take_picture_hint), hint(activity));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.take_picture_button).getVisibility());
            takePicture(activity);
            if (player < 3) {
                assertEquals("请第 " + (player + 1) + " 位玩家翻牌", hint(activity));
                assertFalse(activity.isFinishing());
            }
        }
        // With three players and one spy, one pear and two apples are dealt.
        assertEquals(1, Collections.frequency(words, "pear"));
        assertEquals(2, Collections.frequency(words, "apple"));
        // One photo is saved per player, and the screen finishes after the last one.
        assertEquals(3, photoFolder.list().length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dispatchSupportActivityDealsARound() throws Exception {
        // A file from an earlier round is placed in the folder first. A final count of two, rather
        // than three, shows that the round cleared it before saving its own photos.
        assertTrue(photoFolder.mkdirs());
        assertTrue(new File(photoFolder, "earlier-round.jpeg").createNewFile());

        Activity activity = start(DispatchSupportActivity.class, 2, 1).get();
        // On this screen the shutter starts out invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.take_picture_button).getVisibility());
        String first = flip(activity);
        takePicture(activity);
        ImageView picture = activity.findViewById(R.id.picture_imageview);
        // The photo shown on the card is 300 by 300 pixels.
        assertEquals(300, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(300, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
        assertEquals("请第 2 位玩家翻牌", hint(activity));
        // With two players and one spy, the two words dealt differ.
        assertNotEquals(first, flip(activity));
        takePicture(activity);
        assertEquals(2, photoFolder.list().length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingARoundAsksFirst() {
        for (Class<? extends Activity> type : List.of(DispatchActivity.class, DispatchSupportActivity.class)) {
            Activity activity = start(type, 3, 1).get();
            // The back button opens a confirmation dialog; cancel dismisses it and the round goes
            // on.
            activity.findViewById(R.id.back_button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.cancel_btn).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(activity.isFinishing());

            // The back key shows the same dialog again, and confirm then finishes the screen.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.confirm_btn).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aDealtCardSurvivesRecreation() {
        ActivityController<? extends Activity> controller = start(DispatchActivity.class, 3, 1);
        // The card fragment is found by its tag and given a photo and a word directly, with no
        // camera involved.
        CardFragment card = (CardFragment) controller.get().getFragmentManager().findFragmentByTag("centerCardFragment");
        card.setFrontCover(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), "apple");
        // recreate rebuilds the activity, so the word and picture checked afterwards must come
        // from saved state.
        controller.recreate();
        shadowOf(getMainLooper()).idle();

        Activity activity = controller.get();
        assertEquals("apple", ((TextView) activity.findViewById(R.id.word_textview)).getText().toString());
        ImageView picture = activity.findViewById(R.id.picture_imageview);
        // -1: the picture is the restored photo, not a resource such as default_icon
        assertEquals(-1, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // A support screen recreated before any flip must still reach the take-picture hint once a
        // card is flipped.
        controller = start(DispatchSupportActivity.class, 3, 1);
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        flip(controller.get());
        assertEquals(activity.getString(R.string.take_picture_hint), hint(controller.get()));
    }

    @Test
    public void aPhotoThatCannotBeDecodedOrSavedCanBeTakenAgain() throws Exception {
        for (Class<? extends Activity> type : List.of(DispatchActivity.class, DispatchSupportActivity.class)) {
            // One player and no spies give a single card, so one successful photo would end the
            // round.
            Activity activity = start(type, 1, 0).get();
            flip(activity);
            // A picture that cannot be decoded must leave the shutter enabled for another try.
            ShadowBitmapFactory.setAllowInvalidImageData(false); // the camera's picture does not decode
            takePicture(activity);
            ShadowBitmapFactory.setAllowInvalidImageData(true);
            assertTrue(activity.findViewById(R.id.take_picture_button).isEnabled());
            // A file where the photo folder's parent belongs: the folder cannot be made.
            File blocker = new File(Environment.getExternalStorageDirectory(), "huanjuwan");
            // With huanjuwan as a plain file, the photo folder cannot be made and saving fails.
            // The screen must then stay open, with the take-picture hint and an enabled shutter.
            assertTrue(blocker.createNewFile());
            takePicture(activity);
            assertTrue(activity.findViewById(R.id.take_picture_button).isEnabled());
            assertEquals(activity.getString(R.string.take_picture_hint), hint(activity));
            assertFalse(activity.isFinishing());
            // Removing the file lets the next pass create it again.
            assertTrue(blocker.delete());
        }
    }
}
