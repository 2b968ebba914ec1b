/*
 * Hosts one video tile: it inflates a layout with a play button, progress bar, border image, seek
 * bar, text labels and four arrow images, and embeds a VideoSurface that does the playback. Public
 * methods forward live play, playback, recording, audio, PTZ and download calls to that surface.
 * Widget changes go through setView and setLabel, which post codes to mHandler so the change runs
 * on the handler's thread. The surface reports status back through a VideoListener that maps its
 * codes onto the same messages. Touch gestures become click or long-press callbacks, or a PTZ move
 * with an arrow that a timer hides again.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrator.hdprocloud.R;
import com.tech.struct.StructNetInfo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class RealView extends FrameLayout implements GestureDetector.OnGestureListener {
	private final String	TAG	= "SmartPanel_" + this.getClass().getSimpleName();
	
	/**
	 * Codes used as msg.what for mHandler and also sent back by the surface's listener;
	 * TIME_SEC_NOW has no handler case and is only forwarded to m_videoListener.
	 */
	public static final int PROGRESS_BAR_GONE = 1;
	public static final int PROGRESS_BAR_VISIBLE = 2;
	public static final int BUTTON_PLAY_GONE = 3;
	public static final int BUTTON_PLAY_VISIBLE = 4;
	public static final int IMAGE_BOX_GONE = 5;
	public static final int IMAGE_BOX_VISIBLE = 6;
	public static final int INIT_SURFACE = 7;
	public static final int DOWNLOAD_MODE = 8;
	public static final int PLAYFILE_MODE = 9;
	public static final int TEXT_SHOW_SPEED = 10;
	public static final int TEXT_SHOW_CH = 11;
	public static final int TEXT_SHOW_FINISH = 12;
	public static final int TEXT_SHOW_CLEAR = 13;
	public static final int TEXT_SHOW_DOWNLOAD = 14;
	public static final int TEXT_SHOW_TIME_START = 15;
	public static final int TEXT_SHOW_TIME_END = 16;
	public static final int SEEKBAR_SHOW_TIME_NOW = 17;
	public static final int REMOTE_VIDEO_FINISH = 18;
	public static final int IMAGE_GONE = 19;
	public static final int IMAGE_ALL_GONE = 20;
	public static final int IMAGE_LEFT_SHOW = 21;
	public static final int IMAGE_RIGHT_SHOW = 22;
	public static final int IMAGE_TOP_SHOW = 23;
	public static final int IMAGE_BOTTOM_SHOW = 24;
	public static final int VIDEO_PLAYED = 25;
	public static final int VIDEO_NO_SOURCE = 26;
	public static final int TIME_SEC_NOW = 27;
	public static final int INIT_SURFACE_PRERECORD = 28;
	
	private GestureDetector	m_detector;
	private Context			m_Context;
	private VideoSurface	m_RealSurface;
	private ProgressBar		m_progressBar;
	private LinearLayout	m_layoutReal;
	private LinearLayout	m_layoutTime;
	private Button			m_btnPlay;
	private ImageView		m_ivBox;
	private PlaySeekBar		m_seekBar;
	private TextView		m_text;
	private TextView		m_tvTimeEnd;
	private TextView		m_tvTimeStart;
	
	private ImageView		m_ivLeft;
	private ImageView		m_ivRight;
	private ImageView		m_ivTop;
	private ImageView		m_ivBottom;
	private StructNetInfo	m_stNetInfo;
	/**
	 * Tile index given to the constructor; it picks the surface constructor, is passed to every
	 * ICallBack, is shown plus one in the channel label and is sent as "Ch" in the replay maps.
	 */
	private int				m_s32Num;
	private boolean			m_isShowBorder;
	private ICallBack		m_icallBack;
	private ICallBack		m_longPressCallBack;
	
	boolean					m_bIsCms;
	private boolean			m_isCanPtz			= false;
	/**
	 * Step passed with every setPtzEx call; setPtzCtrl(flag, step) rescales it against
	 * MAX_PTZ_STEP.
	 */
	private int				mPtzStep			= 1000;
	/**
	 * Set by startPreRealPlay; when the VIDEO_PLAYED message arrives while this is true, live play
	 * is stopped and the flag cleared.
	 */
	private boolean			m_isPreViewStart	= false;
	private boolean			m_isPreViewFinished	= false;
	/**
	 * When false, each start method and continueSubVideo posts VIDEO_NO_SOURCE instead of touching
	 * the surface.
	 */
	private boolean			m_isHaveVideo		= true;
	private VideoListener	m_videoListener		= null;
	
	/**
	 * Switches the play button: in replay mode it reports type 1 to m_icallBack instead of type 0
	 * or local playback.
	 */
	private boolean			m_bIsReplay			= false;
	private String			m_strPlaybackPath	= null;
	private static final int	MAX_PTZ_STEP		= 5000;

	/**
	 * Type 0 is reported for taps, long presses and the normal play button; type 1 only for the
	 * play button in replay mode.
	 */
	public interface ICallBack {
		void onClickView(int type, int s32Num);
	}

	public void setOnClick(ICallBack iBack) {
		m_icallBack = iBack;
	}

	public void setOnLongPress(ICallBack iBack) {
		m_longPressCallBack = iBack;
	}

	public void setVideoListener(VideoListener listener) {
		m_videoListener = listener;
	}

	public void refresh() {
		if (m_RealSurface != null) {
			m_RealSurface.refresh();
		}
	}

	public void setNetInfo(StructNetInfo stNetInfo) {
		m_stNetInfo = stNetInfo;
		if (m_RealSurface != null) {
			m_RealSurface.setNetInfo(m_stNetInfo);
		}
	}

	/**
	 * Reads the channel from the stored net info, so setNetInfo must have been called first.
	 */
	public int getCh() {
		return m_stNetInfo.getCh();
	}

	/**
	 * If no surface exists yet, INIT_SURFACE is posted and the handler builds the surface, applies
	 * the net info and starts live play itself.
	 */
	public void startRealPlay() {
		if (m_isHaveVideo) {
			if (m_RealSurface == null) {
				Log.d(TAG, "m_RealSurface == null");
				this.setView(INIT_SURFACE);
			} else {
				this.setView(PROGRESS_BAR_VISIBLE);
				this.setView(BUTTON_PLAY_GONE);
				m_RealSurface.startPlayReal(m_stNetInfo.getCh());
			}
		} else {
			this.setView(VIDEO_NO_SOURCE);
		}
	}
	
	public void startRealPreRecordPlay() {
		if (m_isHaveVideo) {
			if (m_RealSurface == null) {
				Log.d(TAG, "m_RealSurface == null");
				this.setView(INIT_SURFACE_PRERECORD);
			} else {
				this.setView(PROGRESS_BAR_VISIBLE);
				this.setView(BUTTON_PLAY_GONE);
				m_RealSurface.startRealPreRecordPlay(m_stNetInfo.getCh());
			}
		} else {
			this.setView(VIDEO_NO_SOURCE);
		}
	}

	/**
	 * Marks a preview so that the surface's VIDEO_PLAYED code later stops playback; the surface is
	 * started before the UI messages are posted, but those messages run later on the handler
	 * anyway.
	 */
	public void startPreRealPlay() {
		if (m_isHaveVideo) {
			m_isPreViewStart = true;
			m_isPreViewFinished = false;
			if (m_RealSurface == null) {
				Log.d(TAG, "m_RealSurface == null");
				this.setView(INIT_SURFACE);
			} else {
				m_RealSurface.startPlayReal(m_stNetInfo.getCh());
				this.setView(BUTTON_PLAY_GONE);
				this.setView(PROGRESS_BAR_VISIBLE);
			}
		} else {
			this.setView(VIDEO_NO_SOURCE);
		}
	}

	/**
	 * Calls the surface without a null check, so a surface must already exist.
	 */
	public void startPlayLocalFile(String file) {
		this.setView(TEXT_SHOW_CLEAR);
		this.setView(BUTTON_PLAY_GONE);
		m_RealSurface.startPlayLocalFile(file);
	}

	public void stopPlayLocalFile() {
		if (m_RealSurface != null) {
			m_RealSurface.stopPlayLocalFile();
		}
	}

	/**
	 * The button and progress updates are posted even when there is no surface.
	 */
	public void pausePlay() {
		if (m_RealSurface != null) {
			m_RealSurface.pausePlay();
		}
		this.setView(PROGRESS_BAR_GONE);
		this.setView(BUTTON_PLAY_VISIBLE);
	}

	public void pausePlayback() {
		if (m_RealSurface != null) {
			m_RealSurface.pausePlayback();
		}
	}

	/**
	 * Same pause as pausePlayback, plus restoring the play button and hiding the spinner.
	 */
	public void pausePlaybackLocal() {
		if (m_RealSurface != null) {
			m_RealSurface.pausePlayback();
		}
		this.setView(PROGRESS_BAR_GONE);
		this.setView(BUTTON_PLAY_VISIBLE);
	}

	/**
	 * Expects a surface, like startPlayLocalFile.
	 */
	public void continuePlay() {
		m_RealSurface.continuePlay();
		this.setView(BUTTON_PLAY_GONE);
	}

	public boolean isPlay() {
		return m_RealSurface == null ? false : m_RealSurface.isPlay();
	}

	public boolean isAudio() {
		return m_RealSurface == null ? false : m_RealSurface.isAudio();
	}

	public boolean openAudio() {
		return m_RealSurface == null ? false : m_RealSurface.openAudio(m_stNetInfo.getCh());
	}

	public boolean closeAudio() {
		return m_RealSurface == null ? false : m_RealSurface.closeAudio(m_stNetInfo.getCh());
	}

	public boolean isPause() {
		return m_RealSurface == null ? false : m_RealSurface.isPause();
	}

	/**
	 * Calls the surface without a null check whenever a video source is flagged.
	 */
	public void continueSubVideo() {
		if (m_isHaveVideo) {
			this.setView(PROGRESS_BAR_VISIBLE);
			this.setView(BUTTON_PLAY_GONE);
			m_RealSurface.continueSubVideo(m_stNetInfo.getCh());
		} else {
			this.setView(VIDEO_NO_SOURCE);
		}
	}

	public void pauseSubVideo() {
		if (m_RealSurface != null) {
			m_RealSurface.pauseSubVideo(m_stNetInfo.getCh());
		}
	}

	/**
	 * Does nothing unless the surface is playing; afterwards the label reverts to the channel
	 * text.
	 */
	public void stopPlayReal() {
		if (m_RealSurface != null && m_RealSurface.isPlay()) {
			m_RealSurface.stopPlayReal(m_stNetInfo.getCh());
			this.setView(PROGRESS_BAR_GONE);
			this.setView(BUTTON_PLAY_VISIBLE);
			this.setView(TEXT_SHOW_CH);
		}
	}

	/**
	 * The flag is stored at once, while the border visibility changes only when the posted message
	 * is handled.
	 */
	public void setShowBorder(boolean flag) {
		m_isShowBorder = flag;
		if (flag) {
			this.setView(IMAGE_BOX_VISIBLE);
		} else {
			this.setView(IMAGE_BOX_GONE);
		}
	}

	public void setIsHaveVideo(boolean flag) {
		m_isHaveVideo = flag;
	}

	public boolean getIsHaveVideo() {
		return m_isHaveVideo;
	}

	public void setHidText() {
		this.setView(TEXT_SHOW_CLEAR);
	}

	public void setShowPlayButton(boolean flag) {
		if (flag) {
			this.setView(BUTTON_PLAY_VISIBLE);
		} else {
			this.setView(BUTTON_PLAY_GONE);
		}
	}

	public boolean isShowBorder() {
		return m_isShowBorder;
	}

	/**
	 * Returns -1 when there is no surface, otherwise whatever the surface returns.
	 */
	public int startRecordVideo() {
		return m_RealSurface != null ? m_RealSurface.startRecordVideo() : -1;
	}

	public void stopRecordVideo() {
		if (m_RealSurface != null) {
			m_RealSurface.stopRecordVideo();
		}
	}

	public boolean isRecord() {
		return m_RealSurface != null ? m_RealSurface.isRecord() : false;
	}

	public boolean shotScreen() {
		return m_RealSurface != null ? m_RealSurface.shotScreen() : false;
	}

	/**
	 * Unlike the cloud variant below, this calls the surface without a null check.
	 */
	public void startDownLoadVideoFile(int num) {
		this.setView(TEXT_SHOW_CLEAR);
		this.setView(BUTTON_PLAY_GONE);
		m_RealSurface.startDownLoadVideoFile(num);
	}

	public void startDownLoadCloudVideoFile(int num) {
		this.setView(TEXT_SHOW_CLEAR);
		this.setView(BUTTON_PLAY_GONE);
		if (m_RealSurface != null) {
			m_RealSurface.startDownLoadCloudVideoFile(num);
		}
	}

	public void stopDownLoadVideoFile() {
		if (m_RealSurface != null) {
			m_RealSurface.stopDownLoadVideoFile();
		}
	}

	public RealView(Context context, int s32Num) {
		super(context);
		m_s32Num = s32Num;
		m_Context = context;
		// The detector calls back into this class's gesture methods; onTouchEvent feeds it every
		// event.
		m_detector = new GestureDetector(getContext(), this);

		// Inflated without a parent and attached at the end of the constructor with fill-parent
		// params.
		View view = LayoutInflater.from(m_Context).inflate(R.layout.view_real, null);
		m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) view.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) view.findViewById(R.id.layout_time);
		m_btnPlay = (Button) view.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) view.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar) view.findViewById(R.id.sb_time);
		m_text = (TextView) view.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView) view.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView) view.findViewById(R.id.tv_timeEnd);
		m_progressBar.setVisibility(View.GONE);

		m_ivLeft = (ImageView) view.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) view.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) view.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) view.findViewById(R.id.iv_bottom);
		// Outside replay mode, a non-null playback path resumes or restarts local playback; with
		// no path the click is reported as type 0.
		m_btnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_bIsReplay) {
					if (RealView.this.m_strPlaybackPath != null) {
						if (RealView.this.m_RealSurface.isPlay()) {
							RealView.this.m_RealSurface.continuePlay();
						} else {
							RealView.this.m_RealSurface.startPlayLocalFile(RealView.this.m_strPlaybackPath);
						}
					} else {
						if (m_icallBack != null) {
							m_icallBack.onClickView(0, m_s32Num);
						}
					}
				}
				else {
					if (m_icallBack != null) {
						m_icallBack.onClickView(1, m_s32Num);
					}
				}
			}
		});
		// Returning true consumes the long press, so no click follows it.
		m_btnPlay.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (m_longPressCallBack != null) {
					m_longPressCallBack.onClickView(0, m_s32Num);
				}
				return true;
			}
		});
		// This test holds for every m_s32Num of 0 or more: 0 builds a default surface, 3 or 0xFF
		// build one with 0xFF, and -1 builds none, leaving startRealPlay to create it through
		// INIT_SURFACE.
		if (m_s32Num == 0 || m_s32Num == 0xFF || m_s32Num > 0) {
			if (m_s32Num == 0) {
				m_RealSurface = new VideoSurface(m_Context);
			} else {
				m_RealSurface = new VideoSurface(m_Context, 0xFF);
			}
			m_layoutReal.addView(m_RealSurface, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// Routes surface codes: TIME_SEC_NOW goes to the outside listener, a finish shows the
			// text, restores the play button and hides the spinner, label codes post s32Num as
			// arg1, and any other code is posted as a view code.
			m_RealSurface.setVideoListener(new VideoListener() {
				@Override
				public void onVideoCallBack(int s32What, int s32Num) {
					if (s32What == TIME_SEC_NOW) {
						if (m_videoListener != null) {
							m_videoListener.onVideoCallBack(s32What, s32Num);
						}
					} else if (s32What == TEXT_SHOW_FINISH) {
						RealView.this.setView(s32What);
						RealView.this.setView(BUTTON_PLAY_VISIBLE);
						RealView.this.setView(PROGRESS_BAR_GONE);
					} else if (s32What == TEXT_SHOW_SPEED || s32What == TEXT_SHOW_DOWNLOAD || s32What == TEXT_SHOW_TIME_START
							|| s32What == TEXT_SHOW_TIME_END || s32What == SEEKBAR_SHOW_TIME_NOW) {
						RealView.this.setLabel(s32What, s32Num);
					} else {
						RealView.this.setView(s32What);
					}
				};
			});
		}
		// The inflated layout sits above the surface in this frame; the surface itself lives
		// inside m_layoutReal.
		addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * A field initializer, so it exists before the constructor body runs; the no-argument Handler
	 * binds to the Looper of the thread that creates the view.
	 */
	Handler	mHandler	= new Handler() {
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case PROGRESS_BAR_GONE:
									m_progressBar.setVisibility(View.GONE);
									break;
								case PROGRESS_BAR_VISIBLE:
									m_progressBar.setVisibility(View.VISIBLE);
									break;
								case BUTTON_PLAY_GONE:
									m_btnPlay.setVisibility(View.GONE);
									break;
								case BUTTON_PLAY_VISIBLE:
									m_btnPlay.setVisibility(View.VISIBLE);
									break;
								case IMAGE_BOX_GONE:
									m_ivBox.setVisibility(View.GONE);
									break;
								case IMAGE_BOX_VISIBLE:
									m_ivBox.setVisibility(View.VISIBLE);
									break;
								// Builds a surface lazily, using the one-argument constructor
								// whatever the tile index.
								case INIT_SURFACE_PRERECORD:
								case INIT_SURFACE:
									m_RealSurface = new VideoSurface(m_Context);
									m_layoutReal.addView(m_RealSurface, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
									m_RealSurface.setVideoListener(new VideoListener() {
										@Override
										public void onVideoCallBack(int s32What, int s32Num) {
											// Unlike the constructor's listener, this is a
											// separate if, so a finish code also reaches the final
											// else and is posted once more.
											if (s32What == TEXT_SHOW_FINISH) {
												RealView.this.setView(s32What);
												RealView.this.setView(BUTTON_PLAY_VISIBLE);
												RealView.this.setView(PROGRESS_BAR_GONE);
											}
											if (s32What == TIME_SEC_NOW) {
												if (m_videoListener != null) {
													m_videoListener.onVideoCallBack(s32What, s32Num);
												}
											} else if (s32What == TEXT_SHOW_SPEED || s32What == TEXT_SHOW_DOWNLOAD
													|| s32What == TEXT_SHOW_TIME_START || s32What == TEXT_SHOW_TIME_END
													|| s32What == SEEKBAR_SHOW_TIME_NOW) {
												RealView.this.setLabel(s32What, s32Num);
											} else {
												RealView.this.setView(s32What);
											}
										}
									});
									// A new surface has not seen the net info yet, so it is
									// applied before starting.
									m_RealSurface.setNetInfo(m_stNetInfo);
									m_btnPlay.setVisibility(View.GONE);
									m_progressBar.setVisibility(View.VISIBLE);
									// The same case serves both codes; msg.what decides which
									// start call is made.
									if (msg.what == INIT_SURFACE_PRERECORD) {
										m_RealSurface.startRealPreRecordPlay(m_stNetInfo.getCh());
									} else {
										m_RealSurface.startPlayReal(m_stNetInfo.getCh());
									}
									break;
								// Shows arg1 as a percentage; a code posted through setView
								// carries arg1 0, so it reads "  0 %".
								case DOWNLOAD_MODE:
									m_layoutTime.setVisibility(View.INVISIBLE);
									m_tvTimeStart.setVisibility(View.GONE);
									m_tvTimeEnd.setText("  " + msg.arg1 + " %");
									m_seekBar.setProgress(0);
									m_text.setText("");
									break;
								case PLAYFILE_MODE:
									m_layoutTime.setVisibility(View.VISIBLE);
									m_tvTimeStart.setVisibility(View.VISIBLE);
									m_tvTimeEnd.setText("00:00:00");
									m_seekBar.setProgress(0);
									m_text.setText("");
									break;
								// A rate of 0 is shown as "<1 KB/s"; 35 becomes "  35 KB/s".
								case TEXT_SHOW_SPEED:
									if (msg.arg1 == 0) {
										m_text.setText("  <1 KB/s");
									} else {
										m_text.setText("  " + msg.arg1 + " KB/s");
									}
									break;
								case TEXT_SHOW_CH:
									// Tile 0 is labelled as channel 1.
									m_text.setText("  " + m_Context.getString(R.string.select_ch) + (m_s32Num + 1));
									break;
								case TEXT_SHOW_FINISH:
									m_text.setText("Play Finish");
									break;
								case TEXT_SHOW_CLEAR:
									m_text.setText("");
									break;
								// The same arg1 drives the seek bar progress and the percentage
								// text.
								case TEXT_SHOW_DOWNLOAD:
									m_layoutTime.setVisibility(View.VISIBLE);
									m_seekBar.setProgress(msg.arg1);
									m_text.setText("");
									m_tvTimeEnd.setText("  " + msg.arg1 + " %");
									break;
								// Splits seconds into h:m:s; 3725 gives 1, (3725-3600)/60 = 2 and
								// 3725%60 = 5, shown as "01:02:05". Hours are not capped, so 90000
								// shows "25:00:00".
								case TEXT_SHOW_TIME_START:
									int nHourS = msg.arg1 / 3600;
									int nMinS = (msg.arg1 - nHourS * 3600) / 60;
									int nSecS = msg.arg1 % 60;
									m_tvTimeStart.setText(String.format("%02d:%02d:%02d", nHourS, nMinS, nSecS));
									break;
								case TEXT_SHOW_TIME_END:
									int nHourE = msg.arg1 / 3600;
									int nMinE = (msg.arg1 - nHourE * 3600) / 60;
									int nSecE = msg.arg1 % 60;
									m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", nHourE, nMinE, nSecE));
									break;
								case SEEKBAR_SHOW_TIME_NOW:
									m_text.setText("");
									m_seekBar.setProgress(msg.arg1);
									break;
								case REMOTE_VIDEO_FINISH:
									m_text.setText(m_Context.getString(R.string.real_finish));
									break;
								// Each arrow case leaves at most one of the four arrows visible.
								case IMAGE_ALL_GONE:
									m_ivLeft.setVisibility(View.GONE);
									m_ivRight.setVisibility(View.GONE);
									m_ivTop.setVisibility(View.GONE);
									m_ivBottom.setVisibility(View.GONE);
									break;
								case IMAGE_LEFT_SHOW:
									m_ivLeft.setVisibility(View.VISIBLE);
									m_ivRight.setVisibility(View.GONE);
									m_ivTop.setVisibility(View.GONE);
									m_ivBottom.setVisibility(View.GONE);
									break;
								case IMAGE_RIGHT_SHOW:
									m_ivLeft.setVisibility(View.GONE);
									m_ivRight.setVisibility(View.VISIBLE);
									m_ivTop.setVisibility(View.GONE);
									m_ivBottom.setVisibility(View.GONE);
									break;
								case IMAGE_TOP_SHOW:
									m_ivLeft.setVisibility(View.GONE);
									m_ivRight.setVisibility(View.GONE);
									m_ivTop.setVisibility(View.VISIBLE);
									m_ivBottom.setVisibility(View.GONE);
									break;
								case IMAGE_BOTTOM_SHOW:
									m_ivLeft.setVisibility(View.GONE);
									m_ivRight.setVisibility(View.GONE);
									m_ivTop.setVisibility(View.GONE);
									m_ivBottom.setVisibility(View.VISIBLE);
									break;
								// Marks the preview as finished and ends live play only when
								// startPreRealPlay began it.
								case VIDEO_PLAYED:
									m_isPreViewFinished = true;
									if (m_isPreViewStart) {
										stopPlayReal();
										m_isPreViewStart = false;
									}
									break;
								// Clears the surface from the layout without a layout request and
								// shows a background, while m_RealSurface still holds the surface.
								case VIDEO_NO_SOURCE:
									if (m_layoutReal != null) {
										m_layoutReal.removeAllViewsInLayout();
										m_layoutReal.setBackgroundResource(R.drawable.all_video_bg);
									}
									m_btnPlay.setVisibility(View.GONE);
									m_progressBar.setVisibility(View.GONE);
									break;
								}
								super.handleMessage(msg);
							};
						};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return m_detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown lets the detector receive the rest of the gesture, which
		// taps, long presses and flings depend on.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (m_longPressCallBack != null) {
			m_longPressCallBack.onClickView(0, m_s32Num);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * A single tap reports type 0, the same as the play button outside replay mode.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (m_icallBack != null) {
			m_icallBack.onClickView(0, m_s32Num);
		}
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * A move over 120 pixels picks a direction, horizontal checked first: from x=400 to x=200 the
	 * difference is 200, so command 0 and the left arrow. A diagonal past both limits counts as
	 * horizontal. The arrow is hidden 1000 ms later.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 手势
		if (m_RealSurface != null && m_isCanPtz) {
			if (e1.getX() - e2.getX() > 120) {
				setPtzEx(0);
				setView(IMAGE_LEFT_SHOW);
				setHiddenTime(1000);
			} else if (e1.getX() - e2.getX() < -120) {
				setPtzEx(1);
				setView(IMAGE_RIGHT_SHOW);
				setHiddenTime(1000);
			} else if (e1.getY() - e2.getY() > 120) {
				setPtzEx(2);
				setView(IMAGE_TOP_SHOW);
				setHiddenTime(1000);
			} else if (e1.getY() - e2.getY() < -120) {
				setPtzEx(3);
				setView(IMAGE_BOTTOM_SHOW);
				setHiddenTime(1000);
			}
		}

		return true;
	}

	public void setPtzCtrl(boolean flag) {
		m_isCanPtz = flag;
	}

	/**
	 * The step is a percentage of MAX_PTZ_STEP: 20 gives 20*5000/100 = 1000. Values outside 1 to
	 * 100 leave the step unchanged, but the flag is still set.
	 */
	public void setPtzCtrl(boolean flag, int ctrlStep) {
		m_isCanPtz = flag;
		if (ctrlStep > 0 && ctrlStep <= 100) {
			mPtzStep = (ctrlStep * MAX_PTZ_STEP) / 100;
		}
	}

	/**
	 * Posts rather than touching widgets, so it may be called from any thread; arg1 stays 0.
	 */
	public void setView(int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
	}

	public void setLabel(int what, int num) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = num;
		msg.sendToTarget();
	}

	/**
	 * Runs on the timer thread: it posts the hide first, then, under the same lock as
	 * setHiddenTime, tears down the timer only if it is still the current task.
	 */
	private class HiddenTask extends TimerTask {
		public HiddenTask() {
		}

		@Override
		public void run() {
			setView(IMAGE_ALL_GONE);
			synchronized (RealView.this) {
				// A newer fling has already replaced this task and its timer, so they are left
				// running.
				if (m_task != this) {
					return;
				}
				m_task.cancel();
				m_task = null;
				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}
		}
	}

	private HiddenTask	m_task;
	private Timer		m_timer;

	/**
	 * Each call cancels any pending hide and starts a daemon timer that fires once after nTime ms,
	 * so quick flings restart the delay.
	 */
	private synchronized void setHiddenTime(int nTime) {
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, nTime);
	}

	public void destroy() {
		if (m_RealSurface != null) {
			m_RealSurface.finalClose();
		}
	}

	/**
	 * Sets widgets directly instead of posting DOWNLOAD_MODE, so it must run on the handler's
	 * thread.
	 */
	public void setDownLoadMode() {
		m_layoutTime.setVisibility(View.INVISIBLE);
		m_tvTimeStart.setVisibility(View.GONE);
		m_tvTimeEnd.setText("  0 %");
		m_seekBar.setProgress(0);
		m_text.setText("");
	}

	/**
	 * Posts PLAYFILE_MODE, so unlike setDownLoadMode it can be called from any thread.
	 */
	public void setPlayFileMode() {
		setView(PLAYFILE_MODE);
	}

	public void setPtz(int command) {
		if (m_RealSurface != null) {
			m_RealSurface.setPtz(command);
		}
	}

	public void setPtzEx(int command) {
		if (m_RealSurface != null) {
			m_RealSurface.setPtzEx(command, mPtzStep);
		}
	}

	/**
	 * Stores the value without the range check done by setPtzCtrl.
	 */
	public void setPtzStep(int step) {
		mPtzStep = step;
	}

	public int getPtzStep() {
		return mPtzStep;
	}

	// 回放功能
	public boolean isFast() {
		// Calls the surface without a null check.
		return m_RealSurface.isFast();
	}

	public void setFast() {
		if (m_RealSurface != null) {
			m_RealSurface.setFast();
		}
	}

	public void setNormal() {
		if (m_RealSurface != null) {
			m_RealSurface.setNormal();
		}
	}

	// s32Offset 开始播放位置
	public void startPlayback(String strFileName, int s32Offset) {
		this.setView(PROGRESS_BAR_VISIBLE);
		this.setView(BUTTON_PLAY_GONE);
		if (m_RealSurface != null) {
			m_RealSurface.startPlayback(strFileName, s32Offset);
		}
	}

	/**
	 * The button and spinner updates are posted even without a surface.
	 */
	public void stopPlayback() {
		if (m_RealSurface != null) {
			m_RealSurface.stopPlayback();
		}
		this.setView(BUTTON_PLAY_VISIBLE);
		this.setView(PROGRESS_BAR_GONE);
	}

	public boolean IsPreViewFinished() {
		return m_isPreViewFinished;
	}

	// 设置等待回放的时间:精确到时分秒
	// year 年
	// mon 月
	// day 日
	// s32TimeSec 单位秒
	public void setWaitReplayTime(short year, byte mon, byte day, int s32TimeSec) {
		if (m_RealSurface != null) {
			// 45296 seconds gives hour 12, min (45296-43200)/60 = 34 and sec 45296-43200-2040 =
			// 56, formatted as 12.34.56 after the date.
			int hour = s32TimeSec / 3600;
			int min = (s32TimeSec - hour * 3600) / 60;
			int sec = s32TimeSec - hour * 3600 - min * 60;

			HashMap<String, String> mapLabel = new HashMap<String, String>();
			mapLabel.put("Ctrl", "TYP,Open|0");
			mapLabel.put("RecordType", "TYP,ALL|0");
			mapLabel.put("DateTime", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", year, mon, day,
					hour, min, sec));
			// The channel sent is the tile index m_s32Num, not the channel from the net info.
			mapLabel.put("Ch", "S32,0,65535|" + m_s32Num);

			m_RealSurface.setWaitReplayTime(mapLabel);
			m_btnPlay.setVisibility(View.GONE);
		}
	}

	/**
	 * The close map is built and the play button restored even when there is no surface.
	 */
	public void stopReplay() {
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel.put("Ctrl", "TYP,Close|1");
		mapLabel.put("Ch", "S32,0,65535|" + m_s32Num);
		if (m_RealSurface != null) {
			m_RealSurface.stopTimeBarReplay(mapLabel);
		}

		this.setView(BUTTON_PLAY_VISIBLE);
	}

	public void setReplay(boolean flag) {
		m_bIsReplay = flag;
	}
	
	/**
	 * Only posts the spinner change; no playback state changes.
	 */
	public void setShowProgressBar(boolean flag) {
		if (flag) {
			this.setView(PROGRESS_BAR_VISIBLE);
		} else {
			this.setView(PROGRESS_BAR_GONE);
		}
	}
}
