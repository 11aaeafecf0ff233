/*
 * Runs the offline round in which each player in turn flips a card, sees a word and has a photo
 * taken. onCreate reads the player and spy counts, resets the shared GameModel with them and shows
 * the card fragment. Tapping the card's back cover asks the model for the next word and swaps in
 * the camera fragment along with the picture button. A saved picture brings the card fragment back
 * with the photo and word on its front, and mIndex counts saved players until it reaches mTotal
 * and the activity finishes. The back key and the close button both open one reusable exit dialog.
 */
package com.duowan.huanjuwan.whoisspyoffline;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duowan.huanjuwan.huanjuwangame.common.Utils;
import com.duowan.huanjuwan.shark.R;
import com.umeng.analytics.MobclickAgent;

public class DispatchSupportActivity extends FragmentActivity {

	private static final String TAG = "DispatchSupportActivity";

	/**
	 * Number of players, read from the "people_count" extra; once mIndex reaches it the round
	 * ends.
	 */
	private int mTotal = 0;

	/**
	 * Spy count from the "spy_count" extra, used here only as an argument to GameModel.Init.
	 */
	private int mSpy = 0;

	private TextView mOperationHintTextView;

	/**
	 * Zero-based count of players whose photo was saved; the hints show mIndex + 1 as the next
	 * player's number.
	 */
	private int mIndex = 0;

	private CardSupportFragment mCardFragment;

	private TakePictureSupportFragment mTakePictureFragment;

	/**
	 * Word for the current player, kept between the back-cover tap and the picture callback so the
	 * front cover can show it.
	 */
	private String mWord;

	/**
	 * Built on the first ShowExitDialog call and reused by later calls.
	 */
	private Dialog exitDialog = null;

	private ImageButton mCloseButton;

	private GameModel mGameModel;

	private ImageButton mTakePictureButton;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whoisspy_dispatch);

		// 获取参数
		Intent data = getIntent();
		if (data != null) {
			// Missing extras default to 0.
			mTotal = data.getIntExtra("people_count", 0);
			mSpy = data.getIntExtra("spy_count", 0);
		} else {
			Log.e(TAG, "Error on passing illegal params, player=" + mTotal
					+ ", spy=" + mSpy);
			finish();
		}

		// 准备 Model
		mGameModel = GameModel.getInstance(getApplicationContext());
		// The model is one shared instance, so Init resets its player position and spy list for
		// this round; it has to run before the first getWordAndIdentity call.
		mGameModel.Init(mTotal, mSpy);

		// Fragment
		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.center_container);
		mCardFragment = restored instanceof CardSupportFragment ? (CardSupportFragment) restored
				: new CardSupportFragment();
		// Unlike the card, the camera fragment is always created new rather than taken from the
		// fragment manager.
		mTakePictureFragment = new TakePictureSupportFragment();

		// view
		mTakePictureButton = (ImageButton) findViewById(R.id.take_picture_button);

		// After a re-creation the fragment manager restores the old fragment, so adding the card
		// again would stack a duplicate. mCardFragment is then the restored card, which gets the
		// listener below.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.center_container, mCardFragment).commit();
		}

		mCardFragment
				.setOnClickBackCoverListener(new CardSupportFragment.OnClickBackCoverListener() {

					@Override
					public void onClickBackCoverListener(Fragment fragment) {
						// Each call moves the model on to the next player, so calling it twice for
						// one card would skip a player.
						mWord = mGameModel.getWordAndIdentity();
						if (mTakePictureFragment == null) {
							mTakePictureFragment = new TakePictureSupportFragment();
						}
						mTakePictureFragment.setWord(mWord);
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.center_container,
										mTakePictureFragment).commit();

						showTakePictureButton();

						showTakePictureHint();
					}
				});

		mTakePictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays disabled while a capture is in progress, so a second tap cannot start
				// another one; the button is enabled again by showTakePictureButton.
				mTakePictureButton.setEnabled(false);
				mTakePictureFragment
						.takePicture(new TakePictureSupportFragment.TakePictureCallback() {

							@Override
							public void onPictureTaken(Bitmap bitmap) {
								// SaveImg returns false for a null bitmap or a failed write.
								boolean saveImage = mGameModel.SaveImg(bitmap);
								if (saveImage) {
									// mIndex only advances when the save succeeds. If it fails,
									// the button is enabled again and the same player remains on
									// the picture screen.
									mIndex++;

									getSupportFragmentManager()
											.beginTransaction()
											.replace(R.id.center_container,
													mCardFragment).commit();
									// The card is filled with this player's photo and word and
									// then turned back over, so the next player starts from the
									// back cover.
									mCardFragment.setFrontCover(bitmap, mWord);
									mCardFragment.showFrontCover();

									hideTakePictureButton();
									showNextPlayerHint();
									mCardFragment.showBackCover();
								} else {
									showTakePictureButton();
								}

								// Example: with mTotal 5, the fifth saved photo makes mIndex 5, so
								// the hint is cleared and the activity finishes.
								if (mIndex >= mTotal) {
									showTakePictureFinish();
									finish();
								}
							}
						});
			}
		});

		mCloseButton = (ImageButton) findViewById(R.id.back_button);
		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowExitDialog();
			}
		});

		initFolder();
		showInitOperationHint();
	}

	private void initFolder() {
		// Passes the folder under external storage to Utils.deletefile each time the activity is
		// created, before any picture is taken.
		final String folder_name = Environment.getExternalStorageDirectory()
				.getPath() + "/huanjuwan/whoisspy/";
		Utils.deletefile(folder_name);
	}

	private void showTakePictureButton() {
		if (mTakePictureButton == null) {
			mTakePictureButton = (ImageButton) findViewById(R.id.take_picture_button);
		}
		mTakePictureButton.setEnabled(true);
		mTakePictureButton.setVisibility(View.VISIBLE);
	}

	private void hideTakePictureButton() {
		if (mTakePictureButton == null) {
			mTakePictureButton = (ImageButton) findViewById(R.id.take_picture_button);
		}
		mTakePictureButton.setVisibility(View.INVISIBLE);
	}

	private void showNextPlayerHint() {
		if (mOperationHintTextView == null) {
			mOperationHintTextView = (TextView) findViewById(R.id.operation_hint_textview);
		}
		// Example: with mIndex 0 the number inserted between the two strings is "1".
		mOperationHintTextView.setText(getResources().getString(
				R.string.please)
				+ String.valueOf(mIndex + 1)
				+ getResources().getString(R.string.flop_text));
	}

	private void showTakePictureHint() {
		if (mOperationHintTextView == null) {
			mOperationHintTextView = (TextView) findViewById(R.id.operation_hint_textview);
		}
		mOperationHintTextView.setText(R.string.take_picture_hint);
	}

	/**
	 * Produces the same text as showNextPlayerHint; it is called at the end of onCreate, when
	 * mIndex is 0, so it names player 1.
	 */
	private void showInitOperationHint() {
		if (mOperationHintTextView == null) {
			mOperationHintTextView = (TextView) findViewById(R.id.operation_hint_textview);
		}
		mOperationHintTextView.setText(getResources().getString(
				R.string.please)
				+ String.valueOf(mIndex + 1)
				+ getResources().getString(R.string.flop_text));
	}

	private void showTakePictureFinish() {
		if (mOperationHintTextView == null) {
			mOperationHintTextView = (TextView) findViewById(R.id.operation_hint_textview);
		}
		mOperationHintTextView.setText("");
	}

	/**
	 * The first call inflates and shows the dialog and wires its buttons; later calls only show
	 * the cached dialog. Because it is not cancelable, only its buttons close it.
	 */
	private void ShowExitDialog() {
		if (exitDialog == null) {
			View dialogView = View.inflate(this, R.layout.popup_message_box, null);
			exitDialog = new Dialog(this, R.style.dialog_style);
			exitDialog.setContentView(dialogView);
			exitDialog.setCancelable(false);
			exitDialog.show();
			Button cancel_btn = (Button) dialogView.findViewById(R.id.cancel_btn);
			Button confirm_btn = (Button) dialogView
					.findViewById(R.id.confirm_btn);

			confirm_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tells the model that the photo round was left unfinished before the activity
					// closes.
					mGameModel.ExitTakePicture();
					if (exitDialog != null) {
						exitDialog.dismiss();
					}
					finish();
				}
			});
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (exitDialog != null) {
						exitDialog.dismiss();
					}
				}
			});
		} else {
			exitDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so leaving the screen goes only through the dialog's confirm
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowExitDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
