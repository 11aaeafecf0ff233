/*
 * Runs the offline word-handout round: each player in turn taps a face-down card, receives a word
 * and role from GameModel, and has a photo taken that is saved through the model. The player and
 * spy counts arrive as intent extras and initialise GameModel. The centre container swaps between
 * a CardFragment, whose back-cover tap calls onClickBackCoverListener, and a TakePictureFragment,
 * whose result comes back through onPictureTaken. mIndex counts saved photos, and the activity
 * finishes once it reaches the player count; the back key and the close button both open a
 * confirmation dialog.
 */
package com.duowan.huanjuwan.whoisspyoffline;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duowan.huanjuwan.shark.R;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class DispatchActivity extends Activity implements CardFragment.OnClickBackCoverListener, TakePictureCallback
{
    private static final String TAG                    = "DispatchActivity";
    private static final String FRAGMENT_TAKE_PICTURE  = "takePictureFragment";
    private static final String FRAGMENT_CENTER_CARD   = "centerCardFragment";
    
    private ImageButton         mTakePictureButton;
    private ImageButton         mCloseButton;
    
    private TextView            mOperationHintTextView;
    private CardFragment        mCardFragment;
    private TakePictureFragment mTakePictureFragment;
    
    private String              mWord;
    /**
     * Number of players from the intent; stays 0 if the extra is missing.
     */
    private int                 mTotal                 = 0;
    private int                 mSpy                   = 0;
    /**
     * Zero-based count of players whose photo has been saved; the hints show it plus one.
     */
    private int                 mIndex                 = 0;
    
    private GameModel           mGameModel;
    
    private Dialog              exitDialog             = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whoisspy_dispatch);
        
        Intent i = getIntent();
        if (null != i)
        {
            mTotal = i.getIntExtra("people_count", 0);
            mSpy = i.getIntExtra("spy_count", 0);
        }
        else
        {
            Log.e(TAG, "Error on passing illegal params, player=" + mTotal + ", spy=" + mSpy);
            finish();
        }
        
        mGameModel = GameModel.getInstance(getApplicationContext());
        mGameModel.Init(mTotal, mSpy);
        
        mTakePictureButton = (ImageButton) findViewById(R.id.take_picture_button);
        hideTakePictureButton();
        
        // On re-creation the FragmentManager restores the earlier fragment, so the card is only
        // added on first launch.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction().replace(R.id.center_container, getCenterCardFragment(), FRAGMENT_CENTER_CARD)
                    .commit();
            
        }
        mTakePictureButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Disabled until the photo result comes back, so repeated taps cannot start a
                // second capture; showTakePictureButton enables it again.
                mTakePictureButton.setEnabled(false);
                getTakePictureFragment().takePicture();
            }
        });
        
        mCloseButton = (ImageButton) findViewById(R.id.back_button);
        mCloseButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                ShowExitDialog();
            }
        });
        
        showInitOperationHint();
    }
    
    /**
     * Reuses the cached fragment, then one the FragmentManager still holds under its tag, and only
     * creates a new one when neither exists.
     */
    private TakePictureFragment getTakePictureFragment()
    {
        if (null == mTakePictureFragment)
        {
            mTakePictureFragment = (TakePictureFragment) getFragmentManager()
                    .findFragmentByTag(FRAGMENT_TAKE_PICTURE);
        }
        if (null == mTakePictureFragment)
        {
            mTakePictureFragment = new TakePictureFragment();
        }
        return mTakePictureFragment;
    }
    
    private CardFragment getCenterCardFragment()
    {
        if (null == mCardFragment)
        {
            mCardFragment = (CardFragment) getFragmentManager().findFragmentByTag(FRAGMENT_CENTER_CARD);
        }
        if (null == mCardFragment)
        {
            mCardFragment = new CardFragment();
        }
        return mCardFragment;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    private void showTakePictureButton()
    {
        if (null == mTakePictureButton)
        {
            mTakePictureButton = (ImageButton) findViewById(R.id.take_picture_button);
        }
        mTakePictureButton.setEnabled(true);
        mTakePictureButton.setVisibility(View.VISIBLE);
    }
    
    private void hideTakePictureButton()
    {
        if (null == mTakePictureButton)
        {
            mTakePictureButton = (ImageButton) findViewById(R.id.take_picture_button);
        }
        mTakePictureButton.setVisibility(View.INVISIBLE);
    }
    
    private void showInitOperationHint()
    {
        if (null == mOperationHintTextView)
        {
            mOperationHintTextView = (TextView) findViewById(R.id.operation_hint_textview);
        }
        // Example: with mIndex 0 the text is the please string, then "1", then the flop string.
        mOperationHintTextView.setText(getResources().getString(R.string.please) + String.valueOf(mIndex + 1) +
        		getResources().getString(R.string.flop_text));
    }
    
    private void showNextPlayerHint()
    {
        if (null == mOperationHintTextView)
        {
            mOperationHintTextView = (TextView) findViewById(R.id.operation_hint_textview);
        }
        mOperationHintTextView.setText(getResources().getString(R.string.please) + String.valueOf(mIndex + 1) +
        		getResources().getString(R.string.flop_text));
    }
    
    private void showTakePictureHint()
    {
        if (null == mOperationHintTextView)
        {
            mOperationHintTextView = (TextView) findViewById(R.id.operation_hint_textview);
        }
        mOperationHintTextView.setText(R.string.take_picture_hint);
    }
    
    private void showTakePictureFinish()
    {
        if (null == mOperationHintTextView)
        {
            mOperationHintTextView = (TextView) findViewById(R.id.operation_hint_textview);
        }
        mOperationHintTextView.setText("");
    }
    
    /**
     * Back-cover tap: draws the next word and identity from the model, switches the centre
     * container to the camera, and hands that word over.
     */
    @Override
    public void onClickBackCoverListener()
    {

        mWord = mGameModel.getWordAndIdentity();

        getFragmentManager().beginTransaction()
                .replace(R.id.center_container, getTakePictureFragment(), FRAGMENT_TAKE_PICTURE).commit();
        // Runs right after commit, which only schedules the replace, so the word is set on the
        // fragment object whether or not its view exists yet.
        getTakePictureFragment().setWord(mWord);
        showTakePictureHint();
        showTakePictureButton();
    }
    
    @Override
    public void onPictureTaken(Bitmap bitmap)
    {
    	// Only a successful save advances the turn; a failure enables the button again so the same
    	// player can retry.
    	boolean res = mGameModel.SaveImg(bitmap);
    	if (res)
    	{
    		mIndex ++;
        	CardFragment fragment = getCenterCardFragment();
    		getFragmentManager().beginTransaction()
    				.replace(R.id.center_container, fragment).commit();
        	// Fills and flips the cached card with this player's photo and word.
        	fragment.setFrontCover(bitmap, mWord);
        	fragment.showFrontCover();
    		showNextPlayerHint();
    		hideTakePictureButton();
    		
    		/* Create an empty centerCardFragment to replace with */
    		CardFragment emptyfragment = new CardFragment();
    		// Committed after the previous transaction, so the container ends up holding a blank
    		// card under the centre-card tag, while mCardFragment still points to the filled one.
    		getFragmentManager().beginTransaction()
    				.replace(R.id.center_container, emptyfragment, FRAGMENT_CENTER_CARD).commit();
    	}
    	else
    	{
    		showTakePictureButton();
    	}
    	
    	// Example: with 4 players, the fourth successful save makes mIndex 4, so the activity
    	// finishes.
    	if (mIndex >= mTotal)
    	{
    		showTakePictureFinish();
    		finish();
    	}
    }
    
    private void ShowExitDialog()
    {
    	// Builds the dialog on first use and reuses it afterwards; setCancelable(false) means only
    	// its two buttons close it.
    	if (exitDialog == null)
    	{
        	View dialogView = View.inflate(this, R.layout.popup_message_box, null);
        	exitDialog = new Dialog(this, R.style.dialog_style);
        	exitDialog.setContentView(dialogView);
        	exitDialog.setCancelable(false);
        	exitDialog.show();
        	
        	Button cancel_btn = (Button) dialogView.findViewById(R.id.cancel_btn);
        	Button confirm_btn = (Button) dialogView.findViewById(R.id.confirm_btn);
        	
        	confirm_btn.setOnClickListener(new View.OnClickListener()
        	{
				@Override
				public void onClick(View v) {
					// Tells the model the capture round is abandoned before closing.
					mGameModel.ExitTakePicture();
					exitDialog.dismiss();
					finish();
				}
			});
        	
        	cancel_btn.setOnClickListener(new View.OnClickListener()
        	{
				@Override
				public void onClick(View v)
				{
					if (exitDialog != null)
					{
						exitDialog.dismiss();
					}
				}
			});
    	}
    	else
    	{
    		exitDialog.show();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch (keyCode)
    	{
    	// Returning true consumes back, so it never finishes the activity directly; the exit
    	// dialog decides instead.
    	case KeyEvent.KEYCODE_BACK:
            {
            	ShowExitDialog();
            	return true;
            }
    	}
    	return super.onKeyDown(keyCode, event);
    }

}
