/*
 * Callback through which a video view reports each event as a code plus one number.
 */
package com.view;

public interface VideoListener {
	void onVideoCallBack(int s32What, int s32Num);
}
