/*
 * Lets the user pick the alarm sound from audio files on external storage. Tapping a track stores
 * its path as m_strTappedPath and toggles a popup whose rows are set, default and cancel. The set
 * row copies that path into m_strSelectPath. The default row makes the path empty and saves it at
 * once. Every popup pick and every tap on the mask closes the popup, and a status listener shows
 * the mask only while the popup is open. The chosen path is also saved whenever the screen stops.
 */
package com.activity;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.util.ViewUtil;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.PopupListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSettingAlarmSoundActivity extends MaBaseActivity{

	private ListView m_listView;
	private TextView m_tvSelectedMusic;
	
	/*music list data*/
	private List<Music> m_listMusic = new ArrayList<Music>();
	private List<Map<String, Object>> m_listMap = new ArrayList<Map<String, Object>>();
	
	/*popupListView*/
	private ListView m_popupListView;
	private PopupListView m_layoutPopup;
	private View m_viewMask;
	/**
	 * The path shown on screen and saved in onStop. It starts as the stored path from
	 * MaApplication.
	 */
	private String m_strSelectPath;
	/**
	 * Path of the last tapped list row. It becomes the selection only through the popup's set row.
	 */
	private String m_strTappedPath;
	
	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
				
			// The mask covers the screen while the popup is open, so a tap outside the popup
			// closes it.
			case R.id.view_mask:
				if(m_layoutPopup.isShow()){
					m_layoutPopup.dismiss();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position,
				long id) {
			// The popup is closed before the row is handled, so the cancel row at position 2 needs
			// no case of its own.
			m_layoutPopup.dismiss();
			switch (parent.getId()) {
			case R.id.lv_list:
				
				switch (s32Position) {
				// Takes the path of the tapped track; it is saved in onStop, not here.
				case 0: // selected path
					m_strSelectPath = m_strTappedPath;
					m_tvSelectedMusic.setText(getString(R.string.alarm_sound_name)+":"+m_strSelectPath);
					break;
					
				// Picking default saves an empty path right away instead of waiting for onStop.
				case 1: // default
					m_strSelectPath = "";
					m_tvSelectedMusic.setText(getString(R.string.alarm_sound_name)+":"+m_strSelectPath);
					
					if(m_strSelectPath != null){
						MaApplication.saveAlarmSoundPath(MaSettingAlarmSoundActivity.this,m_strSelectPath);
					}
					break;

				default:
					break;
				}
				
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_select_alarm_music);
		
		// init UI
		m_listView = (ListView) findViewById(R.id.lv_list);
		m_tvSelectedMusic = (TextView) findViewById(R.id.tv_select_music);
		m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
		m_viewMask = findViewById(R.id.view_mask);
		
		ViewUtil.setViewListener(this, R.id.view_mask, m_clickListener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_clickListener);
		
		// initMusicList
		initMusicList();
		// initPopupView
		InitPopupView();
		// init play path
		m_strSelectPath = MaApplication.getAlarmSoundPath();
		m_tvSelectedMusic.setText(getString(R.string.alarm_sound_name)+":"+m_strSelectPath);
	}
	
	/**
	 * Saves the selection whenever the screen stops, including after back, so picking the set row
	 * is enough to keep it.
	 */
	@Override  
    protected void onStop() {
		if(m_strSelectPath != null){
			MaApplication.saveAlarmSoundPath(this,m_strSelectPath);
		}
        super.onStop();  
    }
	
	/**
	 * init ListView data
	 */
	public void initMusicList(){
		// The loop reads columns by index, so this order matters: 1 name, 2 title, 3 duration, 4
		// artist, 5 file path. The _ID at 0 is not read.
		String[] mediaColumns =new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
        };
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,mediaColumns,null, null, null);
		Music music;
		Map<String, Object> map;
		// Both lists are appended in the same pass, so a row's position in the adapter is also its
		// index into m_listMusic, which the item listener uses.
		while (cursor.moveToNext()) {
			music = new Music();
			music.setFilename(cursor.getString(1));
			music.setTitle(cursor.getString(2));
			music.setDuration(cursor.getInt(3));
			music.setArtist(cursor.getString(4));
			music.setData(cursor.getString(5));
			m_listMusic.add(music);

			map = new HashMap<String, Object>();
			map.put("name", cursor.getString(1));// 1 DISPLAY_NAME
			map.put("artist", cursor.getString(4));// 4 ARTIST
			m_listMap.add(map);
		}
		cursor.close();
		SimpleAdapter adapter = new SimpleAdapter(this, m_listMap,R.layout.item_music, 
				new String[] { "name","artist" }, new int[] { R.id.tv_name,R.id.tv_artist });
		m_listView.setAdapter(adapter);
		m_listView.setSelector(new ColorDrawable(getResources().getColor(R.color.body_bg)));
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {				
				// The tapped path becomes the selection only when the popup's set row is picked.
				// Tapping while the popup is open only closes it.
				m_strTappedPath = m_listMusic.get(position).getData();
				
				if(m_layoutPopup.isShow()){
					m_layoutPopup.dismiss();
				}else{
					m_layoutPopup.show();
				}
			}
		});
	}
	
	/**
	 * Formats milliseconds as mm:ss
	 */
	public static String makeTimeString(long milliSecs) {
		// Minutes are not capped at 59. For example, 125000 ms gives m = 2 and s = 5, so "02:05",
		// while 3725000 ms gives m = 62 and s = 5, so "62:05".
		StringBuffer sb=new StringBuffer();
		long m=milliSecs/(60*1000);
		sb.append(m<10?"0"+m:m);
		sb.append(":");
		long s=(milliSecs%(60*1000))/1000;
		sb.append(s<10?"0"+s:s);
		return sb.toString();
	}
	
	/**
	 * music track info
	 */
	public class Music {
		private String filename;
		private String Title;
		private int duration;
		private String artist;
		private String location;
		
		public String getFilename() {
			return filename;
		}
		public void setFilename(String filename) {
			this.filename = filename;
		}
		public String getTitle() {
			return Title;
		}
		public void setTitle(String title) {
			this.Title = title;
		}
		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
		public String getArtist() {
			return artist;
		}
		public void setArtist(String artist) {
			this.artist = artist;
		}
		public String getData() {
			return location;
		}
		public void setData(String url) {
			this.location = url;
		}
	}

	/**
	 * init popup view
	 */
	private void InitPopupView() {
		// The popup's rows are built in a fixed order: set, default, cancel. m_itemListener
		// dispatches on positions 0 and 1, so reordering these maps changes what each row does.
		m_popupListView = m_layoutPopup.getListView();

		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", getString(R.string.alarm_sound_setting));
		itemList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.alarm_sound_default));
		itemList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_cancel));
		itemList.add(map);
		
		SimpleAdapter adapter = new SimpleAdapter(this,itemList, R.layout.item_simple_text, 
				new String[] { "name" }, new int[] { R.id.tv_name });
		m_popupListView.setAdapter(adapter);
		m_popupListView.setOnItemClickListener(m_itemListener);
		
		m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener() { 
			@Override
			public void onShow() {
				m_viewMask.setVisibility(View.VISIBLE);
			}
			@Override
			public void onDismiss() {
				m_viewMask.setVisibility(View.GONE);	
			}
		});
	}
}
