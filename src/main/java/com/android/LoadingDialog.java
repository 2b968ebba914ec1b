/*
 * Builds its layout in code as a horizontal row holding the animation image and then the text.
 * onStart and onStop start and stop the frame animation, so it runs only while the dialog is
 * visible.
 */
package com.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrator.hdprocloud.R;

/**
 * Wait dialog: the loading animation beside a line of text. Back cancels it.
 */
public class LoadingDialog extends Dialog {
	private ImageView m_ivLoading;
	private TextView m_tvText;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A touch outside does not close it.
		setCanceledOnTouchOutside(false);

		// Converts 16 dp to pixels, so density 2.0 gives 32 px of padding.
		int s32Padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(s32Padding, s32Padding, s32Padding, s32Padding);

		m_ivLoading = new ImageView(context);
		// Set as the background so getBackground returns the AnimationDrawable that onStart and
		// onStop cast and drive.
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		layout.addView(m_ivLoading);

		m_tvText = new TextView(context);
		m_tvText.setPadding(s32Padding, 0, 0, 0);
		layout.addView(m_tvText);

		setContentView(layout);
	}

	public void setText(String strText) {
		m_tvText.setText(strText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		((AnimationDrawable) m_ivLoading.getBackground()).start();
	}

	@Override
	protected void onStop() {
		((AnimationDrawable) m_ivLoading.getBackground()).stop();
		super.onStop();
	}
}
