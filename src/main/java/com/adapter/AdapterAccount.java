package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.valrator.hdprocloud.R;

/**
 * Saved accounts: the account type column (user_login, 1 = platform, else device) picks the icon,
 * the other columns are bound as plain text.
 */
public class AdapterAccount extends SimpleCursorAdapter {

	public AdapterAccount(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		if ("1".equals(value)) {
			v.setImageResource(R.drawable.all_manage);
		}
		else {
			v.setImageResource(R.drawable.all_index);
		}
	}
}
