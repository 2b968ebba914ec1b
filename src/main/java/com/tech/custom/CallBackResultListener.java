package com.tech.custom;

/**
 * Asks the owner a question and gets an int answer back.
 */
public interface CallBackResultListener {
	int onResultCallBack(int s32What, int s32Num, String s8Text);
}
