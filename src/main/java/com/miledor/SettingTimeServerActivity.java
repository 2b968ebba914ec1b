/*
 * Shows and edits a device's time settings. onCreate asks CtrlManage for the GetTime parameters
 * under Host, and m_handler turns the XML reply into a label-to-value map that becomes the list
 * rows. After the first good reply, a row click opens a text edit screen, a GMT selector list, or
 * a date picker followed by a time picker. Each result is written back into both the row and the
 * map, and the save button sends the whole map back as SetTime. changeState swaps the save button
 * for a loading spinner while a request is pending.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseFragmentActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackListener;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SettingTimeServerActivity extends MaBaseFragmentActivity implements DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {

	/**
	 * Second- and third-level XML labels passed to CtrlManage; the handler compares a reply's
	 * label with thirdLabelGet and thirdLabelSet to tell a read reply from a save reply.
	 */
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "SetTime";
	private static String thirdLabelGet = "GetTime";
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	private ListView m_lvSettingTimeServer;
	/**
	 * The same list object is handed to AdapterXmlParam, so it is cleared and refilled in place,
	 * and notifyDataSetChanged must follow each change.
	 */
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Stays false until the first successful GetTime reply builds the rows; row clicks are ignored
	 * while it is false, and later replies do not rebuild the list once it is true.
	 */
	private boolean m_bIsEdit = false;

	/**
	 * Parallel arrays: m_arrayOption[i] is the display name for the XML label m_arrayLabel[i], so
	 * their order must match and the option array must be at least as long.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	/**
	 * Label-to-value map from the device reply, null until the first reply; edits are written here
	 * and the whole map is sent on save.
	 */
	private HashMap<String, String> m_mapLabel;

	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;
	private DatePickerDialog m_datePickerDialog;
	private TimePickerDialog m_timePickerDialog;
	/**
	 * Date prefix built by onDateSet, ending in a dot, which onTimeSet appends the time to.
	 */
	private String m_selectDate;
	/**
	 * Index of the date-time row being edited, kept across the two picker dialogs.
	 */
	private int m_s32TimePosition;
	private String[] m_selectors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_time));
		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		m_arrayOption = getResources().getStringArray(R.array.GetTimeOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetTimeSettingLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();

		m_lvSettingTimeServer = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSettingTimeServer.setAdapter(m_adapterSetting);
		m_lvSettingTimeServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (m_bIsEdit) {

					// Type 1 rows edit free text, type 3 rows pick from m_selectors, and type 15
					// rows pick a date and then a time. The row position is used as the request
					// code, so onActivityResult can find which row to update.
					if (m_listXmlParam.get(position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						intent.setClass(SettingTimeServerActivity.this, SettingEditParaActivity.class);
						startActivityForResult(intent, position);
					} else if (m_listXmlParam.get(position).getType() == 3) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
						intent.putExtra("STRING_LIST", m_selectors);
						intent.putExtra("SEL_ITEM_POS", m_listXmlParam.get(position).getSelPosition());
						intent.setClass(SettingTimeServerActivity.this, SettingSimpleListActivity.class);
						startActivityForResult(intent, position);
					} else if (m_listXmlParam.get(position).getType() == 15) {
						// The row is saved now because its value is only complete after the time
						// picker that onDateSet opens.
						m_s32TimePosition = position;
						m_datePickerDialog.setVibrate(false);
						m_datePickerDialog.setYearRange(2000, 2037);
						m_datePickerDialog.setCloseOnSingleTapDay(false);
						m_datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
					}
				}
			}
		});

		m_adapterSetting.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nWhat, int position, String strEnable) {

				switch (nWhat) {
				case 0:
					if (strEnable != null) {
						// Stores the adapter's new value under this row's label so a later save
						// sends it. A value equal to BOL|T then rebuilds the list with the Name
						// and Type rows, and any other value rebuilds it without them.
						m_mapLabel.put(m_listXmlParam.get(position).getXmlLabel(), strEnable);
						if (strEnable.equals("BOL|T")) {
							displaySpecialItem(true);
						} else {
							displaySpecialItem(false);
						}

					}
					break;
				default:
					break;
				}

			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting this makes the handler drop any reply that arrives after the screen
				// closes.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_save);
		// Hidden until changeState(0) runs after the first reply or a timeout.
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (m_mapLabel != null) {
					// Passes the current map together with the label array, then shows the spinner
					// until m_handler receives the SetTime reply.
					CtrlManage.getSingleton().ReqSimpleSet(m_handler, secondLabel, thirdLabelSet, m_mapLabel, m_arrayLabel);
					changeState(1);
					MaApplication.setIsSetPara(true);
				}
			}
		});
		
		m_selectors = getResources().getStringArray(R.array.TimeGMT);
		// Rows only become clickable after this reply reaches m_handler, so the pickers created
		// below exist before any type 15 click.
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, secondLabel, thirdLabelGet, R.array.GetTimeSettingLabel);
		changeState(1);
		m_bIsEdit = false;

		Calendar calendar = Calendar.getInstance();
		// Both pickers start at the current date and time, and the same instances are shown again
		// for every edit.
		m_datePickerDialog =  DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), false);
		m_timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), false, false);
	}

	/**
	 * Rebuilds the rows from m_mapLabel in m_arrayLabel order, but only when the map's Err result
	 * is "00". Labels that are missing from the map or mapped to null get no row, and when
	 * bDisplayAuto is false the Name and Type rows are skipped. Only the Type row gets the GMT
	 * selector names.
	 */
	@SuppressWarnings("null")
	private void displaySpecialItem(boolean bDisplayAuto) {

		if (m_mapLabel != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
				&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {

			m_listXmlParam.clear();

			for (int i = 0; i < m_arrayLabel.length; i++) {
				// Skipping by index keeps m_arrayOption[i] paired with label i for each row that
				// is added.
				if (!m_mapLabel.containsKey(m_arrayLabel[i]) || m_mapLabel.get(m_arrayLabel[i]) == null) {
					continue;
				}
				StructXmlParam structEditItem = new StructXmlParam();
				// "Name" and "Type" are only shown when automatic time is enabled
				if (!bDisplayAuto && (m_arrayLabel[i].equals("Name") || m_arrayLabel[i].equals("Type"))) {
					continue;
				}

				structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
				structEditItem.setXmlOptionName(m_arrayOption[i]);
				structEditItem.setXmlLabel(m_arrayLabel[i]);
				if (m_arrayLabel[i].equals("Type")) {
					structEditItem.setSelectorNames(m_selectors);
				}
				m_listXmlParam.add(structEditItem);
			}

			m_adapterSetting.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);

		// The edit screen and the selector list both return the new value in PARA, and the request
		// code is the row position. A cancelled result leaves both the row and the map unchanged.
		if (s32ResultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listXmlParam.get(s32RequestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * State 0 stops the spinner and shows save, state 1 hides save and runs the spinner, and any
	 * other value does nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the replies that CtrlManage posts to this handler for both the GetTime and the
	 * SetTime requests.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsActivityFinished) {
				return false;
			}
			switch (msg.what) {
			// 12287 ends the wait with a timeout tip. 41222 carries a StructDocument whose label
			// shows whether it answers GetTime or SetTime. Any other code is only logged.
			case 12287:
				changeState(0);
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			case 41222:
				changeState(0);
				org.w3c.dom.Document document = ((StructDocument) msg.obj).getDocument();
				if (((StructDocument) msg.obj).getLabel() != null
						&& ((StructDocument) msg.obj).getLabel().equals(thirdLabelGet)) {
					m_mapLabel = XmlDevice.parseThird(document);
					if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
						// Only the first good GetTime reply builds the rows and turns editing on.
						if (!m_bIsEdit) {
							// When an En value is present, the Name and Type rows follow it;
							// without one, every available label gets a row and none of them gets
							// the selector names.
							if (m_mapLabel.containsKey("En")&&m_mapLabel.get("En")!=null) {
								
								if (m_mapLabel.get("En").equals("BOL|T")) {
									displaySpecialItem(true);
								} else {
									displaySpecialItem(false);
								}
							} else {

								m_listXmlParam.clear();
								for (int i = 0; i < m_arrayLabel.length; i++) {
									if (!m_mapLabel.containsKey(m_arrayLabel[i]) || m_mapLabel.get(m_arrayLabel[i]) == null) {
										continue;
									}
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									structEditItem.setXmlOptionName(m_arrayOption[i]);
									structEditItem.setXmlLabel(m_arrayLabel[i]);
									m_listXmlParam.add(structEditItem);
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}

					}
				} else if (((StructDocument) msg.obj).getLabel() != null
						&& ((StructDocument) msg.obj).getLabel().equals(thirdLabelSet)) {
					// A SetTime reply only shows a success or failure tip; the list is not
					// rebuilt.
					boolean bIsSuccess = XmlDevice.parseSetIsSuccess(document, secondLabel, thirdLabelSet);
					if (bIsSuccess) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}

				break;
			}
			return false;
		}
	});

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		
		// Appends the hour and minute to the date prefix, so hour 9 and minute 7 add "09.07.00".
		String dateTime = String.format(m_selectDate + "%02d.%02d.00",hourOfDay,minute);
		// keep the part before '|' and replace the date-time after it
		String[] strArrayTmp = m_listXmlParam.get(m_s32TimePosition).getXmlVal().split("\\|");
		if (strArrayTmp.length >= 1 && m_mapLabel  != null) {
			m_listXmlParam.get(m_s32TimePosition).setXmlVal(strArrayTmp[0] + "|" + dateTime);
			m_mapLabel.put("Time", strArrayTmp[0] + "|" + dateTime);
			m_adapterSetting.notifyDataSetChanged();
		} 
		
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		
		// The picker's month is zero-based, hence the +1: month 2 and day 5 give "03.05." after
		// the four-digit year.
		m_selectDate = String.format("%04d.%02d.%02d.",year,month + 1,day);
		m_timePickerDialog.setVibrate(false);
		m_timePickerDialog.setCloseOnSingleTapMinute(false);
		// The time picker opens only after a date is chosen, and its onTimeSet completes the
		// value.
		m_timePickerDialog .show(getSupportFragmentManager(),TIMEPICKER_TAG);
		
	}
}
