// Stands in for the native video decoder and renderer: it draws a plain frame with the device id, channel and time.
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.valrator.hdprocloud.MaApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Draws a generated frame and drives it with a self-reposting tick on the main looper. start sets
 * mode, channel, title and the second counter. Each tick builds the next frame text, reports
 * progress through VideoListener, appends to any open recording and redraws. Live and replay
 * frames show id, channel and time; local play shows the lines of a recording file. PTZ and
 * playback requests go to the device as XML through NetCore.
 */
public class VideoSurface extends View {
	private static final int		MODE_LIVE		= 0;
	private static final int		MODE_REPLAY		= 1;
	private static final int		MODE_LOCAL		= 2;
	/**
	 * Label order passed to the XML encoder; the maps sent for playback and PTZ are keyed by these
	 * names.
	 */
	private static final String[]	PLAYBACK_LABEL	= new String[] { "Ctrl", "RecordType", "DateTime", "Ch" };
	private static final String[]	PTZ_LABEL		= new String[] { "Ch", "Cmd", "Step" };

	/**
	 * Ticks run on the main looper, so frame updates, listener events and file writes all happen
	 * on the UI thread, and invalidate can be called directly.
	 */
	private Handler			m_handler	= new Handler(Looper.getMainLooper());
	private Paint			m_paint		= new Paint(Paint.ANTI_ALIAS_FLAG);
	private VideoListener	m_listener;
	private StructNetInfo	m_stNetInfo;
	/**
	 * Current frame text: tab-separated parts drawn one under another, and also the line written
	 * to a recording.
	 */
	private String			m_strFrame;
	private List<String>	m_listFrame;
	private FileWriter		m_record;
	private String			m_strTitle;
	private int				m_s32Mode;
	private int				m_s32Ch;
	/**
	 * Live and replay count seconds here (seconds of the day in replay); local play uses it as the
	 * index of the next line.
	 */
	private int				m_s32Sec;
	private boolean			m_bIsPlay;
	private boolean			m_bIsPause;
	private boolean			m_bIsFirst;
	private boolean			m_bIsAudio;
	private boolean			m_bIsFast;

	private Runnable		m_tick		= new Runnable() {
		@Override
		public void run() {
			// Only the first tick after start reports the progress bar gone and the video played;
			// continuePlay leaves the flag false.
			if (m_bIsFirst) {
				m_bIsFirst = false;
				sendEvent(RealView.PROGRESS_BAR_GONE, 0);
				sendEvent(RealView.VIDEO_PLAYED, 0);
			}
			if (m_s32Mode == MODE_LOCAL) {
				// A file with no lines ends on the first tick, right after the first-tick events.
				if (m_s32Sec >= m_listFrame.size()) {
					stop();
					sendEvent(RealView.TEXT_SHOW_FINISH, 0);
					return;
				}
				m_strFrame = m_listFrame.get(m_s32Sec++);
				sendEvent(RealView.TEXT_SHOW_TIME_START, m_s32Sec);
				// With 10 lines, after the third tick m_s32Sec is 3, so the start time shows 3 and
				// the bar 3 * 100 / 10 = 30 percent.
				sendEvent(RealView.SEEKBAR_SHOW_TIME_NOW, m_s32Sec * 100 / m_listFrame.size());
			} else {
				// Live has no title and shows wall-clock time. Replay shows the date title plus
				// the counter as a clock: 50829 gives 14:07:09.
				String strTime = m_strTitle == null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
						: m_strTitle + String.format(" %02d:%02d:%02d", m_s32Sec / 3600, m_s32Sec / 60 % 60, m_s32Sec % 60);
				m_strFrame = m_stNetInfo.getDid() + "\tCH" + (m_s32Ch + 1) + "\t" + strTime;
				if (m_s32Mode == MODE_REPLAY) {
					sendEvent(RealView.TIME_SEC_NOW, m_s32Sec);
				} else if (m_s32Mode == MODE_LIVE) {
					sendEvent(RealView.TEXT_SHOW_SPEED, 0);
				}
				m_s32Sec++;
			}
			writeRecord();
			invalidate();
			// Fast mode shortens the interval to a quarter, so lines or counted seconds advance
			// four times as often. The interval is read on every tick.
			m_handler.postDelayed(this, m_bIsFast ? 250 : 1000);
		}
	};

	public VideoSurface(Context context) {
		super(context);
	}

	public VideoSurface(Context context, int s32Type) {
		this(context);
	}

	public void setVideoListener(VideoListener listener) {
		m_listener = listener;
	}

	public void setNetInfo(StructNetInfo stNetInfo) {
		m_stNetInfo = stNetInfo;
	}

	/**
	 * Events are dropped while no listener is set.
	 */
	private void sendEvent(int s32What, int s32Num) {
		if (m_listener != null) {
			m_listener.onVideoCallBack(s32What, s32Num);
		}
	}

	/**
	 * Removing the pending tick first keeps a single tick chain even when start is called during
	 * play. The first tick is posted, not run, so it fires after the caller returns.
	 */
	private void start(int s32Mode, int s32Ch, String strTitle, int s32Sec) {
		m_handler.removeCallbacks(m_tick);
		m_s32Mode = s32Mode;
		m_s32Ch = s32Ch;
		m_strTitle = strTitle;
		m_s32Sec = s32Sec;
		m_bIsPlay = true;
		m_bIsPause = false;
		m_bIsFirst = true;
		m_handler.post(m_tick);
	}

	/**
	 * Leaves m_strFrame as it is, so the last frame stays drawn.
	 */
	private void stop() {
		m_handler.removeCallbacks(m_tick);
		m_bIsPlay = false;
		m_bIsPause = false;
	}

	public void refresh() {
		postInvalidate();
	}

	/** A camera that is not logged in sends no frames: the start fails as RealView shows it. */
	public void startPlayReal(int s32Ch) {
		// m_stNetInfo must be set before this call; its did is the key looked up in the manager.
		StructP2pDevInfo stIpcInfo = NetManageAll.getSingleton().getIpcInfo(m_stNetInfo.getDid());
		if (stIpcInfo == null || stIpcInfo.getRunFlag() != 0) {
			sendEvent(RealView.PROGRESS_BAR_GONE, 0);
			sendEvent(RealView.BUTTON_PLAY_VISIBLE, 0);
			return;
		}
		// Passes a null title, so live frames carry wall-clock time.
		start(MODE_LIVE, s32Ch, null, 0);
	}

	public void startRealPreRecordPlay(int s32Ch) {
		startPlayReal(s32Ch);
	}

	public void stopPlayReal(int s32Ch) {
		stop();
	}

	public void continueSubVideo(int s32Ch) {
		startPlayReal(s32Ch);
	}

	public void pauseSubVideo(int s32Ch) {
		pausePlay();
	}

	public boolean isPlay() {
		return m_bIsPlay;
	}

	public void pausePlay() {
		m_handler.removeCallbacks(m_tick);
		// Pausing while nothing plays leaves m_bIsPause false, and continuePlay then does nothing.
		// m_bIsPlay stays true while paused.
		m_bIsPause = m_bIsPlay;
	}

	public void pausePlayback() {
		pausePlay();
	}

	public void continuePlay() {
		if (m_bIsPause) {
			m_bIsPause = false;
			// Resumes without the first-tick events, since m_bIsFirst is already false.
			m_handler.post(m_tick);
		}
	}

	public boolean isPause() {
		return m_bIsPause;
	}

	public boolean isAudio() {
		return m_bIsAudio;
	}

	public boolean openAudio(int s32Ch) {
		m_bIsAudio = true;
		return true;
	}

	public boolean closeAudio(int s32Ch) {
		m_bIsAudio = false;
		return true;
	}

	public int startRecordVideo() {
		// Recording needs running play; otherwise it returns -1 and creates no file.
		if (!m_bIsPlay) {
			return -1;
		}
		// The name is the time (pattern yyyyMMdd_HHmmss), the did and the 1-based channel, with
		// ".rec" added; the time prefix makes RecordFileManage's sort chronological.
		String strName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + m_stNetInfo.getDid() + "_CH"
				+ (m_s32Ch + 1) + ".rec";
		try {
			m_record = new FileWriter(new File(MaApplication.getLocalVideoPath(), strName));
		} catch (IOException e) {
			LogUtil.e("startRecordVideo " + e);
			return -1;
		}
		// Writes the current frame at once, so the file has a line before the next tick.
		writeRecord();
		return 0;
	}

	/**
	 * Each tick appends one line, and startPlayLocalFile later shows those lines one per tick, so
	 * a recording replays for as many ticks as it has lines.
	 */
	private void writeRecord() {
		if (m_record != null && m_strFrame != null) {
			try {
				m_record.write(m_strFrame + "\n");
				// Flushing every line keeps the file complete up to the last tick even if it is
				// never closed.
				m_record.flush();
			} catch (IOException e) {
				LogUtil.e("writeRecord " + e);
			}
		}
	}

	public void stopRecordVideo() {
		if (m_record != null) {
			try {
				m_record.close();
			} catch (IOException e) {
				LogUtil.e("stopRecordVideo " + e);
			}
			m_record = null;
		}
	}

	public boolean isRecord() {
		return m_record != null;
	}

	public boolean shotScreen() {
		if (!m_bIsPlay) {
			return false;
		}
		// Before layout the view has zero size, so the shot falls back to 640x360.
		int s32Width = getWidth() > 0 ? getWidth() : 640;
		int s32Height = getHeight() > 0 ? getHeight() : 360;
		Bitmap bitmap = Bitmap.createBitmap(s32Width, s32Height, Bitmap.Config.ARGB_8888);
		drawFrame(new Canvas(bitmap), s32Width, s32Height);
		// Millisecond names keep two shots taken in the same second apart.
		String strName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".png";
		try {
			FileOutputStream out = new FileOutputStream(new File(MaApplication.getPicPath(), strName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			LogUtil.e("shotScreen " + e);
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFrame(canvas, getWidth(), getHeight());
	}

	private void drawFrame(Canvas canvas, int s32Width, int s32Height) {
		canvas.drawColor(Color.rgb(0x20, 0x30, 0x50));
		if (m_strFrame == null) {
			return;
		}
		// Splits on the same tab that the tick puts between id, channel and time, so each part
		// gets its own line.
		String[] arrayLine = m_strFrame.split("\t");
		m_paint.setColor(Color.WHITE);
		m_paint.setTextAlign(Paint.Align.CENTER);
		m_paint.setTextSize(s32Height / 10f);
		for (int i = 0; i < arrayLine.length; i++) {
			// Centres the block vertically at 1.5 times the text size per line. With a height of
			// 360 the text size is 36 and the step 54, so three lines sit at y = 126, 180 and 234
			// (baselines).
			float y = s32Height / 2f + (i - (arrayLine.length - 1) / 2f) * m_paint.getTextSize() * 1.5f;
			canvas.drawText(arrayLine[i], s32Width / 2f, y, m_paint);
		}
	}

	public void startPlayLocalFile(String strPath) {
		List<String> listFrame = new ArrayList<String>();
		try {
			// Loads the whole file before play starts. On a read error the lines read so far are
			// kept and played.
			BufferedReader reader = new BufferedReader(new FileReader(strPath));
			for (String strLine = reader.readLine(); strLine != null; strLine = reader.readLine()) {
				listFrame.add(strLine);
			}
			reader.close();
		} catch (IOException e) {
			LogUtil.e("startPlayLocalFile " + e);
		}
		m_listFrame = listFrame;
		// The line count goes out first as the end time, counted in ticks.
		sendEvent(RealView.TEXT_SHOW_TIME_END, listFrame.size());
		start(MODE_LOCAL, 0, null, 0);
	}

	public void stopPlayLocalFile() {
		stop();
	}

	public boolean isFast() {
		return m_bIsFast;
	}

	public void setFast() {
		m_bIsFast = true;
	}

	public void setNormal() {
		m_bIsFast = false;
	}

	public void setPtz(int s32Cmd) {
		sendPtz(s32Cmd, null);
	}

	public void setPtzEx(int s32Cmd, int s32Step) {
		sendPtz(s32Cmd, "S32,0,5000|" + s32Step);
	}

	private void sendPtz(int s32Cmd, String strStep) {
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		// The channel comes from the net info, not from the channel being played.
		mapLabel.put("Ch", "S32,0,65535|" + m_stNetInfo.getCh());
		mapLabel.put("Cmd", "S32,0,255|" + s32Cmd);
		mapLabel.put("Step", strStep);
		send(XmlDevice.setSimpleParaNoPrefix("Client", "PtzCtrl", mapLabel, PTZ_LABEL));
	}

	private void send(byte[] bytesXml) {
		// The native call's return value is not used here.
		NetCore.NAReqDeviceXml(NetManageAll.getSingleton().getManageAll(), m_stNetInfo.getDid(), bytesXml, bytesXml.length);
	}

	public void setWaitReplayTime(HashMap<String, String> mapLabel) {
		send(XmlDevice.setSimpleParaNoPrefix("Client", "Playback", mapLabel, PLAYBACK_LABEL));
		// Reads hours, minutes and seconds from fixed positions 11, 14 and 17, so DateTime must
		// decode to a 19-character date and time. 14:07:09 gives 14 * 3600 + 7 * 60 + 9 = 50829.
		String strTime = XmlDevice.getStrResult(mapLabel.get("DateTime"));
		int s32Sec = Integer.parseInt(strTime.substring(11, 13)) * 3600 + Integer.parseInt(strTime.substring(14, 16)) * 60
				+ Integer.parseInt(strTime.substring(17, 19));
		// The first 10 characters, the date, become the frame title. The request goes out before
		// the local clock starts.
		start(MODE_REPLAY, XmlDevice.getS32Value(mapLabel.get("Ch")), strTime.substring(0, 10), s32Sec);
	}

	public void stopTimeBarReplay(HashMap<String, String> mapLabel) {
		// Sends the caller's map unchanged and then stops the local tick regardless of the
		// device's answer.
		send(XmlDevice.setSimpleParaNoPrefix("Client", "Playback", mapLabel, PLAYBACK_LABEL));
		stop();
	}

	public void startPlayback(String strFileName, int s32Offset) {
	}

	public void stopPlayback() {
		stop();
	}

	public void startDownLoadVideoFile(int s32Num) {
	}

	public void startDownLoadCloudVideoFile(int s32Num) {
	}

	public void stopDownLoadVideoFile() {
	}

	public void finalClose() {
		// Stops the tick before closing the recording, so no later frame reaches the file.
		stop();
		stopRecordVideo();
		m_bIsAudio = false;
	}
}
