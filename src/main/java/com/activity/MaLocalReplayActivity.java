/*
 * Plays recordings stored on the device: it lists the record files, plays the tapped one in an
 * embedded video view, and lets the user select, delete, lock or unlock files from a popup menu.
 * The file list comes from RecordFileManage at creation and is handed to the adapter; the row
 * click reads the same list by position to find the path to play. The video view exists only
 * between onResume and onStop, which build and destroy it. An optional "PATH" extra names a
 * recording under the local video folder, which is played automatically on the next resume.
 */
package com.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.adapter.AdapterReplay;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructFile;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.android.ButtonUtil;
import com.util.FileUtil;
import com.util.RecordFileManage;
import com.util.ViewUtil;
import com.view.RealView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaLocalReplayActivity extends MaBaseActivity {
	LinearLayout m_layoutVideo;
	LinearLayout m_layoutCtrl;
	RelativeLayout m_layoutNav;
	Button m_btnEdit;
	Button m_btnAudio;
	Button m_btnCtrl;
	String m_strDid;
	RealView m_videoView;
	boolean m_isPlay;
	private ArrayList<StructFile> mStRecordFile = new ArrayList<StructFile>();
	/**
	 * Path of the file most recently started; a tap on the video view restarts it after playback
	 * stops. Stays null until a file is chosen.
	 */
	private String m_strFilePath = null;
	private ListView m_lvVideo;
	private AdapterReplay mAdapter;
	private PopupWindow mPopupEdit;
	private LoadingDialog m_dialogWait;
	/**
	 * When true, list taps toggle a row's selection instead of playing it.
	 */
	private boolean m_isSelectItem = false;
	/**
	 * Whether the menu's select-all entry last selected every row; the next use of that entry
	 * clears them instead.
	 */
	private boolean m_isSelectAll = false;
	/**
	 * One-shot flag set in onCreate and consumed by the first onResume, because the video view
	 * does not exist yet during onCreate.
	 */
	private boolean mIsAutoPlayRecord = false;
	private File mRecordPath;
	private boolean mIsFullScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Follows the sensor, so rotation reaches onConfigurationChanged, which hides the title
		// bar and list in landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_mutil_manage_local_replay);
		LogUtil.d("onCreate()");
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
		m_layoutNav = (RelativeLayout) findViewById(R.id.layout_title);
		m_lvVideo = (ListView) findViewById(R.id.lv_local_video);
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		m_btnEdit = (Button) ViewUtil.setViewListenerEx(this, R.id.btn_edit, m_clickListener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_shot, m_clickListener);
		m_btnCtrl = ButtonUtil.setButtonListenerEx(this, R.id.btn_ctrl, m_clickListener);
		m_btnAudio = ButtonUtil.setButtonListenerEx(this, R.id.btn_audio, m_clickListener);
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		mStRecordFile = RecordFileManage.getStFileLockMark();
		mAdapter = new AdapterReplay(MaLocalReplayActivity.this, mStRecordFile);
		m_lvVideo.setAdapter(mAdapter);
		m_lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.d("onItemClick");
				if (!m_isSelectItem) {
					// The current file is stopped first, so only one local file plays at a time.
					m_videoView.stopPlayLocalFile();
					m_strFilePath = mStRecordFile.get(position).getFilePath();
					m_videoView.startPlayLocalFile(m_strFilePath);
				} else {
					mAdapter.changeSelection(view, position);
				}
			}

		});
		initPopupMenuWindow();
		String strRecordPath = getIntent().getStringExtra("PATH");
		if (strRecordPath != null) {
			// The extra is a name relative to the local video folder. Auto-play is armed only if
			// that file exists; otherwise the extra is ignored.
			mRecordPath = new File(MaApplication.getLocalVideoPath(), strRecordPath);
			if (mRecordPath.exists()) {
				mIsAutoPlayRecord = true;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// A zero repeat count makes a held back key finish the activity once. False is returned
		// for every key, so no key event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0) {
			finishActivity();
		}
		return false;
	}

	public void finishActivity() {
		m_videoView.stopPlayLocalFile();
		NetManageAll.getSingleton().registerHandler(null);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new view is built on every resume because onStop destroys the previous one and sets
		// the field to null.
		m_videoView = new RealView(this, 0xFF);
		m_videoView.setShowBorder(false);
		m_videoView.setPlayFileMode();
		m_videoView.setOnClick(new RealView.ICallBack() {
			// A tap stops playback if something is playing. Otherwise it restarts the last chosen
			// file, and does nothing if no file has been chosen yet.
			public void onClickView(int s32What, int s32Num) {
				if (m_videoView.isPlay()) {
					m_videoView.stopPlayback();
				} else {
					if (m_strFilePath != null)
						m_videoView.startPlayLocalFile(m_strFilePath);
				}
			}
		});
		m_layoutVideo.addView(m_videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The flag is cleared before playing, so a later stop-and-resume does not replay the
		// intent's file.
		if (mIsAutoPlayRecord) {
			mIsAutoPlayRecord = false;
			m_videoView.stopPlayLocalFile();
			m_strFilePath = mRecordPath.toString();
			m_videoView.startPlayLocalFile(m_strFilePath);
		}
	}

	public final View.OnClickListener m_clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finishActivity();
				break;
			case R.id.btn_ctrl:
				// Toggles fast and normal speed. The button image shows the mode that the next tap
				// switches to: after setFast it shows replay_play, and after setNormal it shows
				// replay_fast. When nothing is playing, the view and the image are reset to
				// normal.
				if (m_videoView.isPlay()) {
					if (m_videoView.isFast()) {
						m_btnCtrl.setBackgroundResource(R.drawable.replay_fast);
						m_videoView.setNormal();
					} else {
						m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
						m_videoView.setFast();
					}
				} else {
					m_btnCtrl.setBackgroundResource(R.drawable.replay_fast);
					m_videoView.setNormal();
					LogUtil.e("please play");
				}
				break;
			case R.id.btn_edit:
				ViewUtil.showRightTopMenu(MaLocalReplayActivity.this, mPopupEdit, m_btnEdit);
				break;
			case R.id.btn_audio:
				if (m_videoView.isPlay()) {
					// isAudio is called only for its effect on the view; its return value is
					// discarded.
					m_videoView.isAudio();
				} else {
					LogUtil.e("please play");
				}
				break;
			case R.id.btn_shot:
				if (m_videoView != null) {
					m_videoView.shotScreen();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		LogUtil.d("onStop()");
		// Teardown order: stop playback, detach the view from the layout, destroy it, then drop
		// the reference so that onResume creates a fresh one.
		if (m_videoView != null) {
			m_videoView.stopPlayLocalFile();
		}
		m_layoutVideo.removeAllViews();
		if (m_videoView != null) {
			m_videoView.destroy();
		}
		m_videoView = null;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("TAG", "onDestory()");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape gives the whole screen to the video by hiding the title bar and the file list;
		// portrait shows them again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutNav.setVisibility(View.GONE);
			m_lvVideo.setVisibility(View.GONE);
		} else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutNav.setVisibility(View.VISIBLE);
			m_lvVideo.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void showDeleteDialog() {
		// With nothing selected, only a toast is shown and no dialog appears.
		if (mAdapter.getSelectedFilePath().size() > 0) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(R.string.all_del));
			// The negative button, labelled "decided", performs the deletion; the positive one
			// only cancels.
			builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					m_isSelectItem = false;
					m_isSelectAll = false;
					// The selected paths are read once, and the same list drives both the disk
					// deletion and the removal of rows from the adapter, so both act on the same
					// files.
					ArrayList<String> listFileToDelete = mAdapter.getSelectedFilePath();
					File file;
					for (int i = 0; i < listFileToDelete.size(); i++) {
						file = new File(listFileToDelete.get(i));
						FileUtil.deleteFoder(file);
					}
					mAdapter.deleteSelectedItem(listFileToDelete);
				}
			});
			builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.create().show();
		} else {
			ToastUtil.showToastTips(R.string.select_one_tips);
		}
	}

	/**
	 * isLock chooses between locking and unlocking, and the matching string gets a question mark
	 * appended for the prompt.
	 */
	private void showLockFileDialog(final boolean isLock) {
		if (mAdapter.getSelectedFilePath().size() > 0) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(isLock ? R.string.all_record_lock : R.string.all_record_unlock) + "?");
			builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					m_isSelectItem = false;
					m_isSelectAll = false;
					ArrayList<String> listFileToLock = mAdapter.getSelectedFilePath();
					// The lock mark is written through RecordFileManage, mirrored in the adapter's
					// rows, and then all selection is cleared. Selection mode was already turned
					// off above.
					RecordFileManage.markLockFile(listFileToLock, isLock);
					mAdapter.markLockSelectedItem(listFileToLock, isLock);
					mAdapter.selectAll(m_lvVideo, false);
				}
			});
			builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.create().show();
		} else {
			ToastUtil.showToastTips(R.string.select_one_tips);
		}
	}

	private void initPopupMenuWindow() {
		View popupWindow = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
		ListView lvMenu = (ListView) popupWindow.findViewById(R.id.popup_edit_area_listview);
		SimpleAdapter adapter = new SimpleAdapter(this, getPopupWindowData(), R.layout.item_right_top_menu, new String[] { "text" }, new int[] { R.id.tv_name });
		lvMenu.setAdapter(adapter);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopupEdit.dismiss();
				// Positions follow the label order built in getPopupWindowData: 0 toggles
				// selection mode, 1 toggles select-all, 2 clears everything, 3 deletes, 4 locks
				// and 5 unlocks.
				switch (position) {
				case 0:
					// Leaving selection mode also clears any selected rows and the select-all
					// state; entering it selects nothing yet.
					if (m_isSelectItem) {
						mAdapter.selectAll(m_lvVideo, false);
						m_isSelectAll = false;
					}
					m_isSelectItem = m_isSelectItem ? false : true;
					break;
				case 1:
					// Select-all also switches selection mode on, and deselecting all switches it
					// off, so the two flags stay consistent.
					if (m_isSelectAll) {
						mAdapter.selectAll(m_lvVideo, false);
						m_isSelectItem = false;
					} else {
						mAdapter.selectAll(m_lvVideo, true);
						m_isSelectItem = true;
					}
					m_isSelectAll = m_isSelectAll ? false : true;
					break;
				case 2:
					mAdapter.selectAll(m_lvVideo, false);
					m_isSelectAll = false;
					m_isSelectItem = false;
					break;
				case 3:
					// Playback stops before the delete dialog appears, even if the user then
					// cancels or nothing is selected.
					m_videoView.stopPlayLocalFile();
					showDeleteDialog();
					break;
				case 4:
				case 5:
					// One dialog serves both entries: position 4 passes true (lock) and position 5
					// passes false (unlock).
					showLockFileDialog(position == 4);
					break;
				default:
					break;
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The menu is a third of the screen width; for example, a 1080-pixel-wide display gives
		// 360 pixels. Its height wraps its content.
		int width = dm.widthPixels / 3;
		mPopupEdit = new PopupWindow(popupWindow, width, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupEdit.setFocusable(true);
		// Measuring with unspecified specs lets the content report its natural size before the
		// popup is shown.
		mPopupEdit.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mPopupEdit.update();
		mPopupEdit.setOutsideTouchable(true);
		// On older Android versions, a PopupWindow closes on an outside touch only if it has a
		// background, so an empty drawable is set together with outside-touchable.
		mPopupEdit.setBackgroundDrawable(new BitmapDrawable());
	}

	private List<Map<String, String>> getPopupWindowData() {
		// The order of these labels defines the position codes handled in the menu click switch,
		// so the array and the switch must change together.
		String[] strArray = new String[] { getString(R.string.image_gridview_select_item), getString(R.string.image_gridview_select_all), getString(R.string.image_gridview_deselect_item),
				getString(R.string.all_del), getString(R.string.all_record_lock), getString(R.string.all_record_unlock) };
		List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < strArray.length; i++) {
			// Each label gets its own map under the "text" key, which the SimpleAdapter binds to
			// the tv_name view of each row.
			map = new HashMap<String, String>();
			map.put("text", strArray[i]);
			itemList.add(map);
		}
		return itemList;
	}

}
