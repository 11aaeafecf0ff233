/*
 * Drives the custom-word screen under Robolectric. type sets up a fresh screen and fills both word
 * fields. The tests check that confirm closes the screen only when both words are filled, and that
 * cancel and the back key also close it. They also check that a later game model deal still uses
 * the words from the last confirm.
 */
package com.duowan.huanjuwan.whoisspyoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.duowan.huanjuwan.shark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomWordDialogTest {

    /**
     * Returns the screen itself so callers can click its buttons and check whether it is
     * finishing.
     */
    static Activity type(String civy, String spy) {
        Activity dialog = Robolectric.buildActivity(CustomWordDialog.class).setup().get();
        ((TextView) dialog.findViewById(R.id.civy_txt)).setText(civy);
        ((TextView) dialog.findViewById(R.id.spy_txt)).setText(spy);
        return dialog;
    }

    @Test
    public void confirmNeedsBothWords() {
        Activity dialog = type("apple", "");
        dialog.findViewById(R.id.confirm_btn).performClick();
        // With the spy word empty, confirm leaves the screen open.
        assertFalse(dialog.isFinishing());

        ((TextView) dialog.findViewById(R.id.spy_txt)).setText("pear");
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void cancelAndBackCloseWithoutSendingWords() {
        // This confirm must come first: it sets apple and pear as the words that the cancelled
        // screens below must not replace.
        type("apple", "pear").findViewById(R.id.confirm_btn).performClick();

        Activity cancelled = type("plum", "peach");
        cancelled.findViewById(R.id.cancel_btn).performClick();
        assertTrue(cancelled.isFinishing());
        Activity backed = type("plum", "peach");
        backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(backed.isFinishing());

        // With two players and one spy, one deal is the spy word and the other the civilian word.
        // Whichever of the two is not pear must be apple, which shows that plum and peach never
        // reached the model.
        GameModel model = GameModel.getInstance(RuntimeEnvironment.getApplication());
        model.Init(2, 1);
        String first = model.getWordAndIdentity();
        String second = model.getWordAndIdentity();
        assertEquals("apple", first.equals("pear") ? second : first);
    }
}
