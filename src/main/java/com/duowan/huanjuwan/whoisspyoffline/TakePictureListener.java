/*
 * Single-method contract for starting a capture, implemented by TakePictureFragment.
 */
package com.duowan.huanjuwan.whoisspyoffline;

public interface TakePictureListener {
	
	public void takePicture();
	
}
