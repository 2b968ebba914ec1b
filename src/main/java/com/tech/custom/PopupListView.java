package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.valrator.hdprocloud.R;

/**
 * Popup panel holding the list of popup_listview, declared in layouts. Its list carries the id
 * lv_list, which the screens' item listeners switch on.
 */
public class PopupListView extends PopupView {

	public PopupListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.popup_listview);
	}

	public ListView getListView() {
		return (ListView) getView().findViewById(R.id.lv_list);
	}
}
