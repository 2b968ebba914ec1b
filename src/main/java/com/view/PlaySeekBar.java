/*
 * A SeekBar with no behaviour of its own; only the constructor used for layout inflation is
 * defined.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class PlaySeekBar extends SeekBar {
	public PlaySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
