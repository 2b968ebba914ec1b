/*
 * Returns a random UUID for this installation. The first call creates the UUID and commits it to
 * the app's shared preferences, and later calls read it back, so it survives restarts until the
 * app's data is cleared.
 */
package com.util;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrator.hdprocloud.MaApplication;

/**
 * The id of this installation, made once and kept in the app's preferences.
 */
public class UuidFactory
{
	private static final String PREFS_DEVICE_UUID = "DEVICE_UUID";
	private Context m_context;

	public UuidFactory(Context context)
	{
		m_context = context;
	}

	public String getDeviceUuid()
	{
		SharedPreferences info = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		String strUuid = info.getString(PREFS_DEVICE_UUID, null);
		// A missing key means no id yet. commit writes synchronously, so a call made right after
		// sees the same id.
		if (strUuid == null)
		{
			strUuid = UUID.randomUUID().toString();
			info.edit().putString(PREFS_DEVICE_UUID, strUuid).commit();
		}
		return strUuid;
	}
}
