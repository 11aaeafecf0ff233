/*
 * Lets the camera fragment hand back a cropped photo, which is null when decoding failed.
 */
package com.duowan.huanjuwan.whoisspyoffline;

import android.graphics.Bitmap;

public interface TakePictureCallback {

	void onPictureTaken(Bitmap bitmap);

}
