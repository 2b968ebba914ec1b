/*
 * Shows a device's recordings for one day on a time bar, with play and stop, mute, scale change
 * and a search by date, channel and record type. The device ID comes from the intent, and onCreate
 * asks for today's playback times. Replies come back through m_handler to processGetTimePlay,
 * which adds each page's start and end pairs to mReplayTime. It keeps asking for the next offset
 * until the reported total is reached, then hands the segments to the time bar. The video view is
 * built in onResume and torn down in onStop, and m_handler is registered with the shared network
 * manager on resume and cleared on leaving.
 */
package com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.android.ButtonUtil;
import com.util.ViewUtil;
import com.util.WheelUtil;
import com.view.HorizontalNumPicker;
import com.view.RealView;
import com.view.TimeBarScaleView;

import java.util.Calendar;
import java.util.HashMap;

public class MaReplayTimeSeekActivity extends MaBaseActivity {

	/**
	 * Replies carrying this label are routed to processGetTimePlay; it matches the command name
	 * sent in every GetPlaybackTime request.
	 */
	private static final String thirdLabelGet = "GetPlaybackTime";

	private PowerManager.WakeLock m_wakeLock;
	private Context m_context;
	private Dialog m_winDialog;
	private LoadingDialog m_dialogWait;

	String m_strDid;

	LinearLayout m_layoutCtrl;
	Button mBtnScale;

	LinearLayout m_layoutVideo;
	TimeBarScaleView m_timeBarView;
	RealView m_videoView;
	private boolean mIsVideoViewCreated = false;

	RelativeLayout m_layoutNav;

	private HorizontalNumPicker m_pickerCh;
	private HorizontalNumPicker m_pickerType;
	private SlipButton m_sbCloud;
	private WheelUtil m_wheelUtil;

	Button m_btnCtrl;
	Button m_btnAudio;

	/**
	 * The day being searched. month is 1-based, so it is lowered by one before seeding the date
	 * wheel in showDialog.
	 */
	int year, month, day;
	/**
	 * Mirrors the time bar's play state and decides which image the play button shows.
	 */
	boolean m_isPlay;

	/**
	 * Gathers the raw label maps of every page, with the latest total and offset.
	 */
	private StructMuxList mMutlHashMapList = new StructMuxList();
	/**
	 * Reused parameter map, cleared and refilled before each GetPlaybackTime request.
	 */
	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
	/**
	 * Holds the searched date and every segment gathered across pages, and is what the time bar
	 * displays.
	 */
	StructReplayTimeLine mReplayTime = new StructReplayTimeLine();

	/**
	 * Channel and record type sent with each request; only the search dialog's OK button changes
	 * them.
	 */
	private int m_nCh = 0;
	private int m_nType = 0;

	/**
	 * Built as a field, so it binds to the looper of the thread that constructs the activity.
	 * Message 4660 carries a StructDocument reply, and 1043 carries a ready StructReplayTimeLine.
	 */
	Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			LogUtil.d("message.what = 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {

			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				// Any labelled reply closes the wait dialog, not only GetPlaybackTime ones, so
				// later pages load with the dialog already closed.
				if (stDocument.getLabel() != null) {
					if (m_dialogWait != null) {
						m_dialogWait.dismiss();
					}

					if (stDocument.getLabel().equals(thirdLabelGet)) {
						processGetTimePlay(stDocument);
					}
				}
				break;

			case 1043:
				m_dialogWait.dismiss();
				// The segment list arrives complete here, so it goes straight to the time bar with
				// no paging.
				m_timeBarView.setVideoTime((StructReplayTimeLine) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_replay_timeseek);
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);

		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
		m_layoutNav = (RelativeLayout) findViewById(R.id.layout_title);

		// Without a DID the activity finishes at once, and no request or wake lock is made.
		String strDid = this.getIntent().getStringExtra("DID");
		if (strDid != null) {
			m_strDid = strDid;
			ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
			ViewUtil.setViewListenerEx(this, R.id.btn_search, m_clickListener);
			mBtnScale = ButtonUtil.setButtonListenerEx(this,
					R.id.btn_shot, m_clickListener);
			m_btnCtrl = ButtonUtil.setButtonListenerEx(this,
					R.id.btn_ctrl, m_clickListener);
			m_btnAudio = ButtonUtil.setButtonListenerEx(this,
					R.id.btn_audio, m_clickListener);

			m_timeBarView = (TimeBarScaleView) findViewById(R.id.tbv_time);

			m_dialogWait = new LoadingDialog(this);
			m_dialogWait.setText(getString(R.string.all_please_wait));

			LayoutInflater.from(m_context);
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so adding one gives 1 to 12; for example, a raw value
			// of 2 is stored as 3.
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);

			if (mEditMapLabel != null) {
				mEditMapLabel.clear();
				// Each value is a type spec and a value joined by '|'. The date pads the year to
				// four digits and the month and day to two, so month 3 and day 9 become "03" and
				// "09".
				mEditMapLabel.put("Date", "DAT,10|"
						+ String.format("%04d.%02d.%02d", year, month, day));
				mEditMapLabel.put("Ch", "S32,0,65535|" + m_nCh);
				mEditMapLabel.put("RecordType", "TYP,ALL|" + m_nType);
				// The first page starts at offset 0; processGetTimePlay works out the later
				// offsets.
				mEditMapLabel.put("Offset", "S32,0,65535|0");
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
						"Client", "GetPlaybackTime", mEditMapLabel,
						R.array.GetPlaybackTimeLabel);
				m_dialogWait.show();
				// The time bar gets the date with no segments yet, so it shows an empty day until
				// the replies arrive.
				mReplayTime.setYear(year);
				mReplayTime.setMon(month);
				mReplayTime.setDay(day);
				m_timeBarView.setVideoTime(mReplayTime);
			}

			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// Only created here. onResume acquires it and onStop releases it, each time checking
			// isHeld so it is not acquired or released twice.
			m_wakeLock = pm
					.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
							"MaReplayTimeSeekActivity");

		} else {
			this.finish();
		}
	}

	public final View.OnClickListener m_clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_back:
				// Clearing the handler before finishing keeps late replies from reaching this
				// activity.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finishActivity();
				break;
			case R.id.btn_ctrl:
				ctrlReplay();
				break;
			case R.id.btn_audio:
				// The audio icon changes only when openAudio or closeAudio reports success.
				if (m_videoView.isAudio() == false) {
					if (m_videoView.openAudio() == true) {
						v.setBackgroundResource(R.drawable.video_volume_open);
					}
				} else {
					if (m_videoView.closeAudio() == true) {
						v.setBackgroundResource(R.drawable.video_volume_open_sel);
					}
				}
				break;
			case R.id.btn_shot:
				if (m_timeBarView != null) {
					// The button is passed on so the time bar can switch its own scale unit.
					m_timeBarView.setScaleUnit(v);
				}
				break;
			case R.id.btn_search:
				showDialog();
				break;
			}
		}
	};

	/**
	 * Stopping just clears the flag. After play(), the flag is read back from the time bar, so a
	 * start that fails leaves the play image in place.
	 */
	private void ctrlReplay() {
		if (m_isPlay == true) {
			m_timeBarView.stop();
			m_isPlay = false;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
		} else {
			m_timeBarView.play();
			m_isPlay = m_timeBarView.isPlay();
			if (m_isPlay) {
				m_btnCtrl.setBackgroundResource(R.drawable.replay_stop);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press of back finishes; repeats are ignored. Every key returns false, so
		// it is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
		}
		return false;
	}

	/**
	 * Replay is stopped before the handler is unregistered and the activity finishes with a slide
	 * animation.
	 */
	public void finishActivity() {

		if (m_videoView != null) {
			m_videoView.stopReplay();
		}
		NetManageAll.getSingleton().registerHandler(null);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume. createVideoView builds a view only when none exists, so a
		// resume does not add a second view.
		NetManageAll.getSingleton().registerHandler(m_handler);
		createVideoView();

		if (m_wakeLock != null) {
			if (!m_wakeLock.isHeld()) {
				m_wakeLock.acquire();
			}
		}
	}

	private void createVideoView() {
		if (mIsVideoViewCreated == false) {
			// The channel is fixed when the view is built, so the search OK button destroys the
			// view first to build it for the picked channel.
			m_videoView = new RealView(this, m_nCh);
			m_videoView.setShowProgressBar(false);
			m_videoView.setShowBorder(false);
			m_videoView.setReplay(true);

			m_videoView.setOnClick(new RealView.ICallBack() {

				@Override
				public void onClickView(int what, int num) {

					// Tap codes 0 and 1 both toggle playback.
					switch (what) {
					case 0:
						ctrlReplay();
						break;
					case 1:
						ctrlReplay();
						break;
					}
				}
			});

			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDid(m_strDid);
			m_videoView.setNetInfo(stNetInfo);
			// The time bar is given this view; ctrlReplay starts and stops playback through the
			// time bar, not the view.
			m_timeBarView.setVideoView(m_videoView);
			m_layoutVideo.addView(m_videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mIsVideoViewCreated = true;
		}
	}

	/**
	 * Undoes createVideoView: it stops, detaches and destroys the view, resets the play button,
	 * flag and time bar, and clears mIsVideoViewCreated so the next call builds a fresh view. Each
	 * step checks for a missing view.
	 */
	private void destroyVideoView() {
		if (m_videoView != null) {
			if (m_videoView.isPlay()) {
				m_videoView.stopReplay();
			}
		}

		// removeView runs whenever the layout has any child.
		if (m_layoutVideo.getChildCount() > 0) {
			m_layoutVideo.removeView(m_videoView);
		}

		if (m_videoView != null) {
			m_videoView.destroy();
			m_videoView = null;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
			m_isPlay = false;
		}
		m_timeBarView.reset();
		mIsVideoViewCreated = false;
	}

	@Override
	protected void onStop() {

		LogUtil.d("onStop()");
		destroyVideoView();
		// Released only if held, so a stop without an earlier acquire does nothing.
		if (m_wakeLock != null) {
			if (m_wakeLock.isHeld()) {
				m_wakeLock.release();
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("TAG", "onDestory()");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 判断是否为横向
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			// In landscape the control strip and title bar are hidden so the video fills the
			// screen; portrait shows them again.
			m_layoutCtrl.setVisibility(View.GONE);
			m_layoutNav.setVisibility(View.GONE);
		} else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutCtrl.setVisibility(View.VISIBLE);
			m_layoutNav.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each reply is one page. Fields that are missing leave total, offset and ln at 0, so 0 < 0 is
	 * false and paging ends. For example, total 25 with offset 0 and ln 10 asks for offset 10,
	 * then 20; offset 20 with ln 5 gives 25, which is not below 25, so the segments are shown.
	 */
	private void processGetTimePlay(StructDocument stDocument) {
		int total = 0;
		int offset = 0;
		int ln = 0;
		StructMuxData stMuxData = XmlDevice.parseMuxDataFour(
				stDocument.getDocument(), "Client", "GetPlaybackTime");
		if (stMuxData != null) {
			if (stMuxData.getMapLabel() != null) {
				HashMap<String, String> hmData = stMuxData.getMapLabel();

				// Date
				if (hmData.containsKey("Date")) {
					if (hmData.get("Date") != null) {
						int[] dataArray = XmlDevice.getStrXmlDate(hmData
								.get("Date"));
						// The reply date is used only when it parses into exactly three parts:
						// year, month and day.
						if (dataArray != null && dataArray.length == 3) {
							mReplayTime.setYear(dataArray[0]);
							mReplayTime.setMon(dataArray[1]);
							mReplayTime.setDay(dataArray[2]);
						}
					}
				}

				// Total
				if (hmData.containsKey("Total")) {
					if (hmData.get("Total") != null) {
						total = XmlDevice.getS32Value(hmData.get("Total"));
					}
				}
				// Offset
				if (hmData.containsKey("Offset")) {
					if (hmData.get("Offset") != null) {
						offset = XmlDevice.getS32Value(hmData.get("Offset"));
					}
				}
				// Ln
				if (hmData.containsKey("Ln")) {
					if (hmData.get("Ln") != null) {
						ln = XmlDevice.getS32Value(hmData.get("Ln"));
					}
				}
			}

			if (stMuxData.getmListData() != null) {
				StructMuxList stTmpList = stMuxData.getmListData();
				for (int i = 0; i < stTmpList.getmListMapLabelData().size(); i++) {
					HashMap<String, String> mapLabel = stTmpList
							.getmListMapLabelData().get(i);
					// Entries without both Ts and Te are skipped, so every stored segment has a
					// start and an end.
					if (mapLabel != null
							&& mapLabel.containsKey("Ts")
							&& mapLabel.containsKey("Te")
							&& mapLabel.get("Ts") != null
							&& mapLabel.get("Te") != null) {
						mReplayTime.addReplayTimeLine(
								XmlDevice.getS32Value(mapLabel.get("Ts")),
								XmlDevice.getS32Value(mapLabel.get("Te")));
					}
				}
			}

			mMutlHashMapList.getmListMapLabelData().addAll(
					stMuxData.getmListData().getmListMapLabelData());
			mMutlHashMapList.setTotal(total);
			mMutlHashMapList.setOffset(offset);

			int nextOffset = ln + offset;
			if (nextOffset < total) {
				if (mEditMapLabel != null) {
					mEditMapLabel.clear();
					mEditMapLabel.put(
							"Date",
							"DAT,10|"
									+ String.format("%04d.%02d.%02d", year,
											month, day));
					mEditMapLabel.put("Ch", "S32,0,65535|" + m_nCh);
					mEditMapLabel.put("RecordType", "TYP,ALL|" + m_nType);
					mEditMapLabel.put("Offset", "S32,0,65535|" + nextOffset);
					NetManageAll.getSingleton().ReqSimpleSet(m_handler,
							m_strDid, "Client", "GetPlaybackTime",
							mEditMapLabel, R.array.GetPlaybackTimeLabel);
				}
			} else {
				m_dialogWait.dismiss();
				// A day with no segments resets the time bar instead of showing an empty list.
				if (mReplayTime.getListTime().size() > 0) {
					m_timeBarView.setVideoTime(mReplayTime);
				} else {
					m_timeBarView.reset();
				}
			}
		}
	}

	/**
	 * The dialog view is inflated fresh on each search, and the cloud row is always hidden.
	 */
	void showDialog() {
		View dialog = getLayoutInflater().inflate(R.layout.dialog_replay, null);
		RelativeLayout layout = (RelativeLayout) dialog
				.findViewById(R.id.layout_cloud);
		m_sbCloud = (SlipButton) dialog.findViewById(R.id.sb_cloud);
		layout.setVisibility(View.GONE);

		m_pickerCh = (HorizontalNumPicker) dialog
				.findViewById(R.id.hnp_channel);
		StructP2pDevInfo stDev = NetManageAll.getSingleton().getIpcInfo(
				m_strDid);
		// The channel picker gets the device's video channel count, or 1 when no device info is
		// known.
		if (stDev != null) {
			m_pickerCh.setChannel(stDev.getVideoCh());
		} else {
			m_pickerCh.setChannel(1);
		}

		m_pickerType = (HorizontalNumPicker) dialog
				.findViewById(R.id.hnp_type);
		String[] arrayType = getResources().getStringArray(
				R.array.PlayBackSearchType);
		m_pickerType.setText(arrayType);

		m_wheelUtil = new WheelUtil(dialog);
		// 以当前选择的日期作为默认显示日期
		m_wheelUtil.initDateTimePicker(year, month - 1, day);

		Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Old segments are cleared first so the new search's pages do not mix with the
				// last day's pages.
				mReplayTime.getListTime().clear();

				year = m_wheelUtil.getYear();
				month = m_wheelUtil.getMonth();
				day = m_wheelUtil.getDay();

				// These picks take effect both in the request below and in the rebuilt video view.
				m_nCh = m_pickerCh.getNum();
				m_nType = m_pickerType.getNum();

				m_winDialog.dismiss();

				if (mEditMapLabel != null) {
					mEditMapLabel.clear();
					mEditMapLabel.put(
							"Date",
							"DAT,10|"
									+ String.format("%04d.%02d.%02d", year,
											month, day));
					mEditMapLabel.put("Ch", "S32,0,65535|" + m_nCh);
					mEditMapLabel.put("RecordType", "TYP,ALL|" + m_nType);
					mEditMapLabel.put("Offset", "S32,0,65535|0");
					NetManageAll.getSingleton().ReqSimpleSet(m_handler,
							m_strDid, "Client", "GetPlaybackTime",
							mEditMapLabel, R.array.GetPlaybackTimeLabel);
					m_dialogWait.show();

					mReplayTime.setYear(year);
					mReplayTime.setMon(month);
					mReplayTime.setDay(day);
					m_timeBarView.setVideoTime(mReplayTime);
				}

				// Rebuilt after the request is sent, so the new view uses the channel just picked.
				destroyVideoView();
				createVideoView();
			}
		});

		Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});

		// Kept in a field so the OK and cancel handlers can dismiss it.
		m_winDialog = new Dialog(m_context, R.style.myDialogTheme);
		m_winDialog.setContentView(dialog);
		m_winDialog.show();
	}
}
