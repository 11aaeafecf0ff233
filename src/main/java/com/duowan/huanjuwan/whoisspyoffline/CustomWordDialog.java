/*
 * Activity shown as a dialog where players type a civilian word and a spy word and, on confirm,
 * pass both to the native whoisspy library. Confirm requires both fields to be non-empty and then
 * closes; cancel and the back key close without passing anything on. Touching outside the inputs
 * hides the soft keyboard, and pressing Enter in either field is consumed by its editor-action
 * listener.
 */
package com.duowan.huanjuwan.whoisspyoffline;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.huanjuwan.shark.R;

public class CustomWordDialog extends Activity
{
    /**
     * Loads the native library when the class is first used, before CustomWordFinish can be
     * called.
     */
    static
    {
        System.loadLibrary("whoisspy");
    }

    private InputMethodManager manager;
    private EditText civy_txt = null;
    private EditText spy_txt = null;
    private Button cancel_btn = null;
    private Button confirm_btn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whoisspy_custom_word_edit);
        initUI();
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void initUI()
    {
        civy_txt = (EditText) findViewById(R.id.civy_txt);
        spy_txt = (EditText) findViewById(R.id.spy_txt);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);

        cancel_btn.setOnClickListener(new cancelBtnClick());
        confirm_btn.setOnClickListener(new confirmBtnClick());

        civy_txt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returns true only for Enter key events, marking them handled; IME action
                // buttons, which pass a null event, get false and keep their default handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        spy_txt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Activity.onTouchEvent only receives touches that no view consumed, so a press on empty
        // space hides the keyboard for whichever view has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (getCurrentFocus() != null)
            {
                if (getCurrentFocus().getWindowToken() != null)
                {
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch (keyCode)
    	{
    	case KeyEvent.KEYCODE_BACK:
            {
            	// Finishes directly and still passes the key on to the superclass.
            	finish();
            }
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /* Hands the entered civilian and spy words to native code. */
    private native void CustomWordFinish(String civy_word, String spy_word);

    private class cancelBtnClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
        	finish();
        }
    }

    private class confirmBtnClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Whitespace-only text counts as filled; if either field is empty the tap does nothing
            // and the dialog stays open.
            if (!civy_txt.getText().toString().equals("") && !spy_txt.getText().toString().equals(""))
            {
                CustomWordFinish(civy_txt.getText().toString(), spy_txt.getText().toString());
                finish();
            }
        }

    }
}
