package com.duowan.huanjuwan.huanjuwangame.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.duowan.huanjuwan.shark.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the deal screens: the spy draw, debug logging and the photo folder.
 */
public class Utils {

	/**
	 * Draws spy_count distinct player numbers at random from 1..people_count.
	 */
	public static List<Integer> GenerateSpyList(int people_count, int spy_count) {
		// spy_count must lie in 0..people_count, or subList throws. For example, (5, 2) may give
		// [4, 1].
		List<Integer> players = new ArrayList<Integer>();
		for (int i = 1; i <= people_count; i++) {
			players.add(i);
		}
		Collections.shuffle(players);
		// Copied so the result is not a view onto the whole shuffled list.
		return new ArrayList<Integer>(players.subList(0, spy_count));
	}

	public static void LogDebug(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * huanjuwan/uniqueName under external storage, or under the cache dir when that is not
	 * mounted. The folder is created before it is returned.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), "huanjuwan/" + uniqueName);
		} else {
			dir = new File(context.getCacheDir(), uniqueName);
		}
		// The result of mkdirs is not checked, so a folder that could not be made is still
		// returned.
		dir.mkdirs();
		return dir;
	}

	public static String getNowTime() {
		// Seventeen digits down to the millisecond. Locale.US keeps them ASCII whatever the device
		// locale is.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	public static byte[] bmpToByteArray(Bitmap bmp, Bitmap.CompressFormat format, int quality,
			boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(format, quality, output);
		// Recycling only after compress, since the bytes must be written before the pixels are
		// freed.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * Deletes what the folder at path holds; a missing folder is left alone.
	 */
	public static void deletefile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// A subfolder is emptied first so its delete can succeed. The folder at path
				// itself is kept.
				deletefile(f.getPath());
			}
			f.delete();
		}
	}
}
