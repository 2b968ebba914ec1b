/*
 * Builds a confirmation dialog in code. The Builder collects a title resource, a message and
 * optional positive and negative buttons, and create() stacks them vertically in a new
 * CustomDialog. A button click hands its listener the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE; the click itself does not dismiss the dialog, so the listener has to.
 */
package com.tech.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation dialog: a title, a message and up to two buttons whose listeners get the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// This must come before setContentView, which create() calls later; the title is drawn by
		// its own TextView instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context m_context;
		private int m_s32TitleRes;
		private String m_strMessage;
		private int m_s32PositiveRes, m_s32NegativeRes;
		private DialogInterface.OnClickListener m_positiveListener, m_negativeListener;

		public Builder(Context context) {
			m_context = context;
		}

		public Builder setTitle(int s32TitleRes) {
			m_s32TitleRes = s32TitleRes;
			return this;
		}

		public Builder setMessage(String strMessage) {
			m_strMessage = strMessage;
			return this;
		}

		public Builder setPositiveButton(int s32TextRes, DialogInterface.OnClickListener listener) {
			m_s32PositiveRes = s32TextRes;
			m_positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int s32TextRes, DialogInterface.OnClickListener listener) {
			m_s32NegativeRes = s32TextRes;
			m_negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(m_context);
			// 16 dp in pixels, e.g. 32 px at density 2.0.
			int s32Padding = (int) (16 * m_context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(m_context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(s32Padding, s32Padding, s32Padding, s32Padding);

			TextView tvTitle = new TextView(m_context);
			tvTitle.setTextSize(18);
			// 0 means no title was set; the empty TextView is still added and keeps its place.
			if (m_s32TitleRes != 0) {
				tvTitle.setText(m_s32TitleRes);
			}
			layout.addView(tvTitle);

			TextView tvMessage = new TextView(m_context);
			tvMessage.setPadding(0, s32Padding, 0, s32Padding);
			tvMessage.setText(m_strMessage);
			layout.addView(tvMessage);

			LinearLayout layoutButtons = new LinearLayout(m_context);
			layoutButtons.setGravity(Gravity.CENTER);
			addButton(dialog, layoutButtons, m_s32PositiveRes, m_positiveListener, DialogInterface.BUTTON_POSITIVE);
			addButton(dialog, layoutButtons, m_s32NegativeRes, m_negativeListener, DialogInterface.BUTTON_NEGATIVE);
			layout.addView(layoutButtons);

			dialog.setContentView(layout);
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout parent, int s32TextRes,
				final DialogInterface.OnClickListener listener, final int s32Which) {
			// A button exists only when it has a listener, so a null listener or an unset button
			// leaves it out, and with neither the row stays empty.
			if (listener == null) {
				return;
			}
			Button button = new Button(m_context);
			button.setText(s32TextRes);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, s32Which);
				}
			});
			// Width 0 with weight 1 splits the row evenly, so two buttons each take half.
			parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
