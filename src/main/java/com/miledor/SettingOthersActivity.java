/*
 * Shows a two-row menu: the first row opens SettingAboutVersionActivity, and the second asks for
 * confirmation and then sends a reboot request to the device. The request is sent with m_handler.
 * The wait dialog shown at that moment is dismissed when the handler receives either a document
 * labelled "Reset" or message 12287, and a success, failure or timeout toast follows.
 * processThread separately tears down the connection and the push service on a background thread.
 */
package com.miledor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.android.LoadingDialog;
import com.seldeto.manage.CtrlManage;
import com.server.PollingUtils;
import com.server.PushService;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingOthersActivity extends MaBaseActivity
{
	private ListView m_lvSettingCenter;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_list;
	/**
	 * Only key "0" is stored and the reboot row has no entry; the click listener checks the
	 * position before reading the map.
	 */
	private HashMap<String, Class<?>> mHmGoToClass;

	private final String TAG = "SmartPanel_" + getClass().getSimpleName();
	private LoadingDialog m_dialogWait = null;

	// third label
	private static String thirdLabelSet = "Reset", secondLabel = "Host";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_system);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.setting_network));
		// view
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);

		mHmGoToClass = new HashMap<String, Class<?>>();
		int i = 0;
		m_list = new ArrayList<StructEditItem>();
		m_list.add(new StructEditItem(getString(R.string.all_know), null, 7));
		mHmGoToClass.put(String.valueOf(i++), SettingAboutVersionActivity.class);
		m_list.add(new StructEditItem(getString(R.string.setting_reboot), null, 7));

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				if (i == 0)
				{
					Intent intent = new Intent();
					intent.setClass(SettingOthersActivity.this, mHmGoToClass.get(String.valueOf(i)));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				else if (i == 1)
				{
					showUserDialog();
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Setting this first makes m_handler drop any reply that arrives after the screen
				// closes, including a pending reboot result.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		m_dialogWait = new LoadingDialog(this);
	}

	public void showUserDialog()
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(SettingOthersActivity.this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.setting_reboot_check));
		// The button labelled cancel is wired as the positive button and only closes the dialog;
		// the reboot is sent from the negative button labelled decided.
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_decided,
		        new DialogInterface.OnClickListener()
		        {
			        public void onClick(DialogInterface dialog, int whichButton)
			        {
				        dialog.cancel();
				        // The wait dialog stays up until a "Reset" reply or a timeout dismisses it.
				        CtrlManage.getSingleton().reqReboot(m_handler);
				        m_dialogWait.setText(getString(R.string.all_please_wait));
				        m_dialogWait.show();
			        }
		        });
		builder.create().show();
	}

	/**
	 * Runs the shutdown steps off the main thread in this order: cancels notification 65296, stops
	 * the CtrlManage run loop and closes it, removes kept activities, then stops PushService and
	 * its polling schedule. onPostExecute adds nothing after the work.
	 */
	public void processThread()
	{
		new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(65296);
				// 停止心跳
				CtrlManage.getSingleton().stopRun();
				CtrlManage.getSingleton().finalClose();
				MaApplication.removeAllKeepActivity();

				Intent intentService = new Intent(MaApplication.getContext(), PushService.class);
				MaApplication.getContext().stopService(intentService);
				PollingUtils.stopPollingService(MaApplication.getContext(), PushService.class, "SmartPanel_SmartPanelPushServer");
				return null;
			}

			@Override
			protected void onPostExecute(Object o)
			{
				super.onPostExecute(o);
			}
		}.execute();
	}

	/**
	 * Declared after the methods that use it, but as a field it is created with the activity,
	 * before any click can send a request.
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsActivityFinished)
			{
				return false;
			}
			switch (msg.what)
			{
				case 41222:
					StructDocument stDocument = (StructDocument) msg.obj;
					// Only a reply labelled thirdLabelSet ("Reset") is handled; replies with other
					// labels are ignored and leave the wait dialog showing.
					if (stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelSet))
					{
						if (m_dialogWait != null && m_dialogWait.isShowing())
						{
							m_dialogWait.dismiss();
						}
						// Success is judged from the document under the secondLabel and
						// thirdLabelSet labels ("Host" and "Reset"). Either way the toast is shown
						// after the dialog has been closed.
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, thirdLabelSet);
						if (bIsSuccess)
						{
							ToastUtil.showToastTips(R.string.setting_reboot_success);
						}
						else
						{
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
					break;
				// The code treats this message as a timeout: it closes the wait dialog and shows
				// the timeout toast.
				case 12287:
					if (m_dialogWait != null && m_dialogWait.isShowing())
					{
						m_dialogWait.dismiss();
					}
					ToastUtil.showToastTips(R.string.all_network_timeout);
					break;
			}
			return false;
		}
	});
}
