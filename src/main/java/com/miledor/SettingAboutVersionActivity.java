/*
 * Shows version information as a two-line list. The app name with its installed version name is
 * added at once. A GetVersion request then goes out through CtrlManage to m_handler, and the
 * spinner runs until message 12287 shows the timeout tip or a 41222 GetVersion document arrives.
 * That document is parsed into a label map, and each GetVersionLabel entry found there is appended
 * as a row, in the array's order.
 */
package com.miledor;

import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.seldeto.manage.CtrlManage;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.valrator.hdprocloud.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's version, then each GetVersion label the panel answers (DevType, HwVer, SwVer) with its
 * value.
 */
public class SettingAboutVersionActivity extends MaBaseActivity {
	/**
	 * Rows for the SimpleAdapter. Each map holds TITLE and CONTENT, the keys bound to the row's
	 * two text views.
	 */
	private List<HashMap<String, String>> m_listItem = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter m_adapter;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.all_know);
		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		// Stays empty if the package lookup fails, so the first row still appears without a
		// version.
		String strVersion = "";
		try {
			strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		addItem(getString(R.string.app_name), strVersion);
		m_adapter = new SimpleAdapter(this, m_listItem, R.layout.item_two_row_text,
				new String[] { "TITLE", "CONTENT" }, new int[] { R.id.tv_title, R.id.tv_content });
		((ListView) findViewById(R.id.lv_setting_system)).setAdapter(m_adapter);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before finish so the handler ignores replies that arrive afterwards.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		// The same label array is read again when the reply is parsed, to pick and order the rows.
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetVersion", R.array.GetVersionLabel);
		m_loadingView.setVisibility(View.VISIBLE);
		m_loadAnim.start();
	}

	private void addItem(String strTitle, String strContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("TITLE", strTitle);
		map.put("CONTENT", strContent);
		m_listItem.add(map);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (m_bIsActivityFinished) {
				return false;
			}
			switch (msg.what) {
				// A timeout leaves only the app version row.
				case 12287:
					m_loadAnim.stop();
					m_loadingView.setVisibility(View.INVISIBLE);
					ToastUtil.showToastTips(R.string.all_network_timeout);
					break;
				case 41222:
					StructDocument stDocument = (StructDocument) msg.obj;
					// Replies for other labels leave the spinner running and add nothing.
					if (stDocument == null || !"GetVersion".equals(stDocument.getLabel())) {
						break;
					}
					m_loadAnim.stop();
					m_loadingView.setVisibility(View.INVISIBLE);
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					// TYP values show their name ("TYP,WIFI|1" gives WIFI), the others what follows the '|'.
					for (String strLabel : getResources().getStringArray(R.array.GetVersionLabel)) {
						String strValue = mapLabel.get(strLabel);
						// Labels missing from the reply get no row.
						if (strValue != null) {
							addItem(strLabel, strValue.startsWith("TYP") ? XmlDevice.getStringTypeValue(strValue)
									: XmlDevice.getStrResult(strValue));
						}
					}
					m_adapter.notifyDataSetChanged();
					break;
				default:
					LogUtil.e("CMD = " + msg.what);
					break;
			}
			return false;
		}
	});
}
