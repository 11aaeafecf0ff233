/*
 * Holds one shared set of per-round state for assigning words and identities, and passes word
 * lookup and player registration to the native "whoisspy" library. Init stores the counts, resets
 * the position to 1 and draws a spy list through Utils. Each getWordAndIdentity call then marks
 * the player at the current position as spy or civilian and moves the position on. SaveImg writes
 * a photo as a JPEG and registers its path with the identity from the latest getWordAndIdentity
 * call, so the two calls have to alternate in that order.
 */
package com.duowan.huanjuwan.whoisspyoffline;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.duowan.huanjuwan.huanjuwangame.common.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class GameModel {
	private static final String TAG = "GameModel";

	static {
		System.loadLibrary("whoisspy");
	}

	private List<Integer> spyList = null;

	private int people_count = 0;

	private int spy_count = 0;

	private int current_identity = ID_CIVY;

	/**
	 * One-based position of the next player, compared against the entries of spyList.
	 */
	private int index = 1;

	private static final int ID_CIVY = 1;

	private static final int ID_SPY = 0;

	private static GameModel mInstance;

	private Context mContext;

	private GameModel(Context context) {
		mContext = context;
	}

	public static GameModel getInstance(Context context) {
		// Only the context from the first call is kept; contexts passed in later calls are
		// ignored.
		if (mInstance == null) {
			mInstance = new GameModel(context);
		}
		return mInstance;
	}

	public void Init(int people_count, int spy_count) {
		this.people_count = people_count;
		this.spy_count = spy_count;
		current_identity = ID_CIVY;
		index = 1;
		spyList = Utils.GenerateSpyList(people_count, spy_count);
		Utils.LogDebug(TAG, "Init: " + people_count + " " + spy_count);
	}

	public String getWordAndIdentity() {
		String result;
		for (int i = 0; i < spyList.size(); i++) {
			// Example: if spyList holds 2 and 4, positions 2 and 4 get the spy word and every
			// other position gets the civilian word.
			if (index == spyList.get(i)) {
				current_identity = ID_SPY;
				result = getWordByIdentity(current_identity);
				index++;
				return result;
			}
		}
		index++;
		current_identity = ID_CIVY;
		result = getWordByIdentity(current_identity);
		return result;
	}

	public void ExitTakePicture() {
		ExitWithoutTakePictureCompleted();
	}

	public boolean SaveImg(Bitmap bm) {
		boolean result = false;
		// A picture that could not be decoded arrives as null and is not saved.
		if (bm == null) {
			return result;
		}
		File f = new File(Utils.getDiskCacheDir(mContext, "whoisspy"),
				Utils.getNowTime() + ".jpeg");
		String save_path = f.getAbsolutePath();
		Utils.LogDebug(TAG, "save_path:" + save_path);
		// A file with the same timestamp name is deleted first, so the new photo replaces it.
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// JPEG at quality 90.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			Utils.LogDebug(TAG, "AddNewPlayer: " + save_path + " " + current_identity);
			AddNewPlayer(save_path, current_identity);
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "save img failed 1");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "save img failed 2");
		}

		return result;
	}

	private native void AddNewPlayer(String savePath, int identity);

	private native String getWordByIdentity(int identity);

	private native void ExitWithoutTakePictureCompleted();
}
