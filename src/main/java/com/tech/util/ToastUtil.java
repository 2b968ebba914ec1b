/*
 * Shows short toasts from string resources or plain text through the application context. One
 * shared Toast is kept so that each new message cancels the one still on screen.
 */
package com.tech.util;

import android.widget.Toast;

import com.valrator.hdprocloud.MaApplication;

/**
 * 消息提示工具类
 * 
 * 
 */
public class ToastUtil
{
	/**
	 * Holds the most recent toast and is null only before the first call.
	 */
	private static Toast m_toast = null;

	public static void showToastTips(int s32Id)
	{
		if (m_toast != null)
		{
			m_toast.cancel();
		}		
		m_toast = Toast.makeText(MaApplication.getContext(), MaApplication.getContext().getString(s32Id), Toast.LENGTH_SHORT);
		m_toast.show();
	}
	
	public static void showToastTips(int s32Id, String strSub)
	{
		if (m_toast != null)
		{
			m_toast.cancel();
		}		
		// The resource text is joined directly to strSub with no separator between them.
		m_toast = Toast.makeText(MaApplication.getContext(), 
					MaApplication.getContext().getString(s32Id)+strSub, Toast.LENGTH_SHORT);
		m_toast.show();
	}
	
	public static void showToastTips(String strSub)
	{
		if (m_toast != null)
		{
			m_toast.cancel();
		}		
		m_toast = Toast.makeText(MaApplication.getContext(), 
				strSub, Toast.LENGTH_SHORT);
		m_toast.show();
	}
}
