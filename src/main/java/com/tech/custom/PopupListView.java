package com.tech.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

import com.valrator.hdprocloud.R;

/**
 * Popup panel holding one ListView, declared in layouts. Its list carries the id lv_list, which
 * the screens' item listeners switch on.
 */
public class PopupListView extends PopupView {

	public PopupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView listView = new ListView(context);
		listView.setId(R.id.lv_list);
		listView.setBackgroundColor(Color.WHITE);
		setView(listView);
	}

	public ListView getListView() {
		return (ListView) getView();
	}
}
