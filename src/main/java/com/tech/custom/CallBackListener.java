package com.tech.custom;

/**
 * Reports an action on a list row or view: what happened, at which position, with which value.
 */
public interface CallBackListener {
	void onVideoCallBack(int s32What, int s32Position, String strValue);
}
