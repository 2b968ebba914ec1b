/*
 * Configures NumberPicker wheels found inside a given view. The hour and minute pair takes its
 * start values from setCurrentHour and setCurrentMinute, which must be called before
 * initHourMinute. initDateTimePicker sets up the year, month and day wheels and links them. Each
 * getter reads straight from its wheel, so the matching init method must have run first, or the
 * picker field is still null.
 */
package com.util;

import android.view.View;
import android.widget.NumberPicker;

import com.valrator.hdprocloud.R;

import java.util.Calendar;

/**
 * The hour/minute wheels of dialog_hour_minute and the date wheels of dialog_replay.
 */
public class WheelUtil {
	private View m_view;
	/**
	 * Start values for the hour and minute wheels; 0 when never set.
	 */
	private int m_s32Hour = 0;
	private int m_s32Minute = 0;
	private NumberPicker m_npHour;
	private NumberPicker m_npMinute;
	private NumberPicker m_npYear;
	private NumberPicker m_npMonth;
	private NumberPicker m_npDay;

	public WheelUtil(View view) {
		m_view = view;
	}

	public void setCurrentHour(int s32Hour) {
		m_s32Hour = s32Hour;
	}

	public void setCurrentMinute(int s32Minute) {
		m_s32Minute = s32Minute;
	}

	/**
	 * Ranges are 0..23 and 0..59. setCurrentHour or setCurrentMinute called afterwards has no
	 * effect until this runs again.
	 */
	public void initHourMinute() {
		m_npHour = initPicker(R.id.np_hour, 0, 23, m_s32Hour);
		m_npMinute = initPicker(R.id.np_minute, 0, 59, m_s32Minute);
	}

	public int gethours() {
		return m_npHour.getValue();
	}

	public int getmins() {
		return m_npMinute.getValue();
	}

	/**
	 * The month comes in 0-based, as Calendar counts; getMonth returns it 1-based.
	 */
	public void initDateTimePicker(int s32Year, int s32Month, int s32Day) {
		// Years are limited to 2000..2099. The day wheel starts at 1..31 and is narrowed right
		// after by updateDayMax.
		m_npYear = initPicker(R.id.np_year, 2000, 2099, s32Year);
		m_npMonth = initPicker(R.id.np_month, 1, 12, s32Month + 1);
		m_npDay = initPicker(R.id.np_day, 1, 31, s32Day);
		// One listener on year and month recomputes the day maximum, since either can change the
		// month's length; the day wheel needs none.
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayMax();
			}
		};
		m_npYear.setOnValueChangedListener(listener);
		m_npMonth.setOnValueChangedListener(listener);
		// Needed once at start, so an initial February or 30-day month already shows the right
		// last day.
		updateDayMax();
	}

	public int getYear() {
		return m_npYear.getValue();
	}

	public int getMonth() {
		return m_npMonth.getValue();
	}

	public int getDay() {
		return m_npDay.getValue();
	}

	/**
	 * Sets min and max before the value, so the value is taken against the new range rather than
	 * the old one.
	 */
	private NumberPicker initPicker(int s32Id, int s32Min, int s32Max, int s32Value) {
		NumberPicker picker = (NumberPicker) m_view.findViewById(s32Id);
		picker.setMinValue(s32Min);
		picker.setMaxValue(s32Max);
		picker.setValue(s32Value);
		return picker;
	}

	/**
	 * Keeps the day within the chosen month: 31 in March, 29 in February 2024.
	 */
	private void updateDayMax() {
		// clear() drops the current time fields so only year, month and day 1 are set. The 1-based
		// wheel month is turned back into Calendar's 0-based month.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(m_npYear.getValue(), m_npMonth.getValue() - 1, 1);
		// Lowering the maximum makes NumberPicker pull a larger current day down to it: day 31
		// becomes 30 when April is chosen.
		m_npDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
