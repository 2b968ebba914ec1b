/*
 * Lists the host's defense and undefense time pairs and lets the user edit one row at a time.
 * onCreate asks CtrlManage for the GetDefense list from offset 0. The handler routes each reply by
 * its label. processGetDefenseTime appends rows and requests further pages until the reported
 * total is reached. Tapping a row opens an hour/minute dialog twice, first for defense and then
 * for undefense, and the second confirmation sends a SetDefense request. m_isSaving and the
 * loading spinner stay set until the reply or a timeout arrives.
 */
package com.miledor;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows and sets the host's defense / undefense times
 */
public class SettingTimeDefenseActivity extends MaBaseActivity {
	private final String TAG = "SmartPanel_" + this.getClass().getSimpleName();

	private ListView m_lvSettingTimeDefense;

	/**
	 * Holds one row per received list entry and is shared with the adapter; mSelectPosition
	 * indexes into it, and that index is also sent to the host as the entry position.
	 */
	private List<StructXmlParam> m_list;

	private AdapterXmlParam m_simpleTextAdapter;

	private WheelUtil m_wheelUtil;

	/**
	 * GET_NAME is used both as the request name and to recognise its reply label; thirdLabelSet
	 * does the same for the set request.
	 */
	private static String GET_NAME = "GetDefense";
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "SetDefense";
	private int mSelectTimeStep = 0;

	private Dialog m_winDialog;
	/**
	 * Written by the item click and read later by the dialog OK handlers, after the dialog that
	 * started the edit has been dismissed.
	 */
	private int mSelectPosition;

	private Button m_btnSave;
	private String[] m_arraySendLabel;
	private boolean m_isSaving = false;// Whether it is setting parameter

	/**
	 * Collects the raw maps from every received page, keeping the total and offset of the most
	 * recent page.
	 */
	private StructMutilHashMapList mMutlHashMapList;

	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim; // The rotating animation loading

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set view
		setContentView(R.layout.activity_setting_system);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.time_defensing));
		m_lvSettingTimeDefense = (ListView) findViewById(R.id.lv_setting_system);
		m_list = new ArrayList<StructXmlParam>();
		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_arraySendLabel = getResources().getStringArray(R.array.SetDefenseLabel);
		mMutlHashMapList = new StructMutilHashMapList();

		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);

		m_lvSettingTimeDefense.setAdapter(m_simpleTextAdapter);

		m_lvSettingTimeDefense.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mSelectPosition = position;
				showUserDialog(m_list.get(position).getTitle(), 1);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before finishing so that the handler drops replies that arrive afterwards.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_save);
		// Edits are sent straight from the dialog, so the save button stays hidden.
		m_btnSave.setVisibility(View.INVISIBLE);

		// Starts paging at offset 0 and shows the spinner until the first reply or a timeout.
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, GET_NAME);
		changeState(1);
		m_isSaving = false;
	}

	/**
	 * Message processing
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsActivityFinished)
				return false;

			switch (msg.what) {

			// A single message code carries every document reply, so the document label decides
			// whether it answers the list fetch or the set request.
			case 41222: // content received
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
				if (stDocument.getLabel() != null
						&& stDocument.getLabel().equals(GET_NAME)) {
					processGetDefenseTime(stDocument);
				} else if (stDocument.getLabel() != null
						&& stDocument.getLabel().equals(thirdLabelSet)) {
					// Clears the flag so the next confirmed edit can send again.
					m_isSaving = false;
					boolean bIsSuccess = XmlDevice.parseSetSuccess(
							stDocument.getDocument(), thirdLabelSet);
					if (bIsSuccess) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;

			// A timeout clears the same state as a set reply, so the activity does not stay
			// blocked in saving.
			case 12287: // network timeout
				changeState(0);
				m_isSaving = false;
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;

			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}

	});

	/**
	 * Parses the defense time list and requests the next page if needed
	 * 
	 * @param stDocument
	 */
	private void processGetDefenseTime(StructDocument stDocument) {
		// If the parse yields null, nothing is appended, no further page is requested, and the
		// spinner stays stopped.
		StructMutilList stMutilList = XmlDevice.parseMultilList(
				stDocument.getDocument(), GET_NAME);
		if (stMutilList != null) {
			for (int i = 0; i < stMutilList.getList().size(); i++) {
				HashMap<String, String> mapLabel = stMutilList.getList().get(i);
				StructXmlParam structEditItem = new StructXmlParam();
				structEditItem.setType(20);
				structEditItem.setTitle(getString(R.string.time_defense));
				// Def fills the first content and Undef the second; a missing or null key leaves
				// that content unset. When both keys are present, the xml label ends up as Undef.
				if (mapLabel.containsKey("Def") && mapLabel.get("Def") != null) {
					structEditItem.setContent(mapLabel.get("Def"));
					structEditItem.setXmlLabel("Def");
				}
				structEditItem.setTitle2(getString(R.string.time_undefense));
				if (mapLabel.containsKey("Undef")
						&& mapLabel.get("Undef") != null) {
					structEditItem.setContent2(mapLabel.get("Undef"));
					structEditItem.setXmlLabel("Undef");
				}
				m_list.add(structEditItem);
			}
			mMutlHashMapList.getList().addAll(stMutilList.getList());
			mMutlHashMapList.setTotal(stMutilList.getTotal());
			mMutlHashMapList.setOffset(stMutilList.getOffset());

			// For example, with a total of 25 and pages of 10, offsets 0 and 10 each request the
			// next page, and offset 20 with 5 items gives 25, which is not below 25, so the
			// adapter is refreshed. Rows are shown only after the last page arrives.
			int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
			if (nextOffset < stMutilList.getTotal()) {
				CtrlManage.getSingleton().reqListbyName(m_handler, nextOffset, GET_NAME);
			} else {
				m_simpleTextAdapter.updateData(m_list);
			}
		}
	}

	/**
	 * Display Defense time dialog
	 * 
	 * @param title
	 *            Display item name
	 * @param type
	 *            1 : Defense time; 2:Undefense time
	 */
	private void showUserDialog(String title, final int type) {
		View view = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_channel);
		tvTitle.setText(title);

		m_wheelUtil = new WheelUtil(view);
		// The wheels always start at 00:00, not at the row's current time.
		m_wheelUtil.setCurrentHour(0);
		m_wheelUtil.setCurrentMinute(0);
		m_wheelUtil.initHourMinute();

		Button btnOk = (Button) view.findViewById(R.id.btn_ok);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				int hour = m_wheelUtil.gethours();
				int minute = m_wheelUtil.getmins();
				// The zero-padded time follows a fixed prefix; for example, hour 7 and minute 5
				// give "HMA,5|07:05".
				String txtContent = String.format("HMA,5|%02d:%02d", hour, minute);

				if (type == 1) {
					m_list.get(mSelectPosition).setContent(txtContent);
					// Opening the second dialog replaces m_winDialog and m_wheelUtil, which the
					// listeners read at click time.
					showUserDialog(m_list.get(mSelectPosition).getTitle2(), 2);
				} else if (type == 2) {
					m_list.get(mSelectPosition).setContent2(txtContent);

					m_simpleTextAdapter.notifyDataSetChanged();
					// Only one set is sent until a SetDefense reply or a timeout clears the flag
					// in the handler.
					if (!m_isSaving) { // Setting
						HashMap<String, String> mapLabel = new HashMap<String, String>();
						// Row index 3, for example, is sent as "S32,0,255|3".
						mapLabel.put("Pos", "S32,0,255|" + mSelectPosition);
						mapLabel.put("Def", m_list.get(mSelectPosition).getContent());
						mapLabel.put("Undef", m_list.get(mSelectPosition).getContent2());

						CtrlManage.getSingleton().ReqSimpleSet(m_handler, secondLabel,
								thirdLabelSet, mapLabel, m_arraySendLabel);

						// The spinner and the flag are set after the request is queued, and the
						// SetDefense reply or a timeout clears both.
						changeState(1);
						m_isSaving = true;
						MaApplication.setIsSetPara(true);
					}

				}
			}
		});

		Button btnNo = (Button) view.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		// The dialog is built after its button listeners exist; they reach it through the field
		// when clicked.
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(view);
		m_winDialog.show();
	}

	/**
	 * 0 stops and hides the spinner, 1 shows and starts it, and any other value does nothing.
	 */
	private void changeState(int state) {
		switch (state) {
		case 0: // loading stop
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;

		default:
			break;
		}
	}
}
