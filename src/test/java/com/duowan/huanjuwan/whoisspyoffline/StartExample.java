/*
 * Starts one screen by name from the activity system property, with people_count and spy_count
 * read from system properties (defaults 4 and 1). It then prints the visible text views of the
 * screen's window. print walks the view tree depth first and skips each view that is not visible,
 * together with all its children. An empty text view is printed with its hint in brackets. Camera
 * id 1 is registered as front-facing first, so a screen that opens that camera finds one.
 */
package com.duowan.huanjuwan.whoisspyoffline;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * Not a test: does the host's part of starting one screen, as the game would, and prints what the
 * screen shows. Run it with
 * mvn -B test -Dtest=StartExample -Dactivity=DispatchSupportActivity -Dpeople_count=4 -Dspy_count=1
 * (activity: DispatchActivity, DispatchSupportActivity or CustomWordDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);

        String name = System.getProperty("activity", "DispatchSupportActivity");
        // The name is resolved in this class's own package, so it must be a simple class name such
        // as CustomWordDialog.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                StartExample.class.getPackage().getName() + "." + name);
        Intent intent = new Intent()
                .putExtra("people_count", Integer.getInteger("people_count", 4))
                .putExtra("spy_count", Integer.getInteger("spy_count", 1));
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs any work posted during setup, so the printed text is what the screen shows
        // once it has settled.
        shadowOf(getMainLooper()).idle();

        System.out.println("== " + name + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        // Children are visited in layout order, so the printed lines follow the view tree's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
