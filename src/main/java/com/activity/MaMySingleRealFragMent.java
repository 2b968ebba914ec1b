/*
 * Shows a set of RealView video panes one at a time in a swipeable, looping pager and sends play,
 * record, snapshot, audio, talk-back and PTZ actions to the selected pane. setReal must supply the
 * panes before the view is built. onActivityCreated then fills the page list on a worker thread
 * and posts to the shared handler, which attaches the adapter, jumps to the selected page and may
 * auto-play. A page change stops the pane being left, and a delayed message then moves the border
 * and may play the new pane. An auto-record run starts in playThread's post step and is driven by
 * a one-second timer whose messages take snapshots and finally stop the recording.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.android.FixedSpeedScroller;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackResultListener;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单画面视频显示
 */
public class MaMySingleRealFragMent extends Fragment {
    /**
     * Length of an auto-record run in seconds. The countdown in m_s32Timer starts from this value,
     * and the stop message is posted one tick after it reaches zero, so about 61 seconds after the
     * timer is scheduled.
     */
    private static final int RECORD_TIME_SECOND = 60;

    private int m_s32PlayType;
    private ScrollViewPager m_viewPager; // 滑动切换视图
    private LinearLayout m_layoutVideo;
    /**
     * The handler asks this listener before acting on any message and drops the message when it is
     * null.
     */
    private CallBackResultListener m_listener; // 回调函数
    private List<View> m_listViews; // 画面片段
    private AdapterViewPager m_adapterViewPager; // 缓存视图控件对象
    private FixedSpeedScroller m_fixedSpeedScroller;// 自定义动画和滑动速度
    private boolean m_bIsLandScape = false; // 是否横屏
    /**
     * Gate for starting playback: cleared when a start is issued, and set again by stopVideo, by a
     * page change, or 500 ms after tapping a pane that is already playing.
     */
    private boolean m_bIsCanOpenVideo = true; // 是否可以播放
    private boolean m_bIsPtzCtrl = false; // 是否云台控制
    private boolean m_bIsViewCreated = false; // 视图是否创建完成
    private boolean m_bIsAutoPlay = false; // 是否自动播放
    private boolean m_bIsAutoRecord = false; // 是否自动录像
    private boolean m_bIsRecording = false; // 是否正在录像
    private TalkBack m_talkBack; // 对讲
    private String m_strDid; // 设备Did
    /**
     * Index of the pane whose channel audio is open, or -1 when none is; clickTalkBack and
     * setAudio use it to keep channel audio and talk-back from running together.
     */
    private int m_s32VolumeNum = -1; // 打开语音的通道
    /**
     * Pane being auto-recorded; it stays -1 until the first auto-record starts, which
     * stopAutoRecord's range check covers.
     */
    private int m_s32RecordChannel = -1; // 录像通道
    /**
     * Snapshots taken in the current auto-record run, capped at three by the handler.
     */
    private int m_s32TakePicCount = 0; // 截图控制

    /**
     * Page index passed to setSelect. While it is not -1, the next page change keeps the current
     * pane playing instead of stopping it, and the field is then cleared.
     */
    private int m_s32FirstSelect = -1; // 首先选中的页面
    private int m_s32Select = 0; // 当前选中的页面
    /**
     * Seconds left in the auto-record countdown, decremented on the timer thread and read later by
     * the handler.
     */
    private int m_s32Timer = RECORD_TIME_SECOND;// 定时器时间

    private AutoRecordTask m_autoRecrodTask; // 录像任务
    private Timer m_autoRecordTimer; // 录像定时器

    /**
     * Panes supplied by setReal. Each is a single View reused by every pager position that maps to
     * it, so the array must be set before onActivityCreated starts ThreadAdd.
     */
    private RealView m_realView[] = null; // 画面片段

    /**
     * 重写onAttach方法
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d("onAttach");
    }

    /**
     * 创建视图
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("onCreateView");
        View view = inflater.inflate(R.layout.fregment_ma_single_video, container, false);

        // Container that receives the pager built in onActivityCreated.
        m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);

        return view;
    }

    /**
     * 加载视图事件
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d("onActivityCreated");

        // Created fresh each time the view is built, because onDestroyView clears it.
        m_listViews = new ArrayList<>();
        m_viewPager = new ScrollViewPager(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        m_viewPager.setLayoutParams(layoutParams);
        m_adapterViewPager = new AdapterViewPager();

        m_layoutVideo.addView(m_viewPager);

        // 更改滑动速度
        try {
            // Replaces ViewPager's private scroller through reflection with a FixedSpeedScroller
            // that uses an accelerating curve; if the field can't be found or set, the stack trace
            // is printed and the pager keeps its default scroll speed.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            m_fixedSpeedScroller = new FixedSpeedScroller(
                    m_viewPager.getContext(), new AccelerateInterpolator());
            mScroller.set(m_viewPager, m_fixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置滑动改变事件
        m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int nPage) {
                // Saved before m_s32Select changes so the delayed message can take the border off
                // this pane.
                int s32Previous = m_s32Select;

                // The first change after setSelect is the jump to the chosen page, so the current
                // pane keeps playing; any later change stops the pane being left, and its
                // recording, and reopens the start gate.
                if (m_s32FirstSelect != -1) {
                    m_s32FirstSelect = -1;
                } else {
                    if (m_realView[m_s32Select].isPlay()) {
                        m_realView[m_s32Select].stopPlayReal();
                        if (m_realView[m_s32Select].isRecord()) {
                            m_realView[m_s32Select].stopRecordVideo();
                        }
                    }
                    m_bIsCanOpenVideo = true;
                }

                // Maps the looping pager position back onto a pane: with 4 panes, page 203 selects
                // pane 3. The new pane is then refreshed, and a thread posts, after 500 ms, the
                // message that moves the border and may auto-play.
                m_s32Select = nPage % m_realView.length;
                int nNext = m_s32Select;

                // 刷新画面
                m_realView[m_s32Select].refresh();

                // 开启线程执行延时
                new Thread(new DisappearThread(s32Previous, nNext)).start();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int pState) {
            }
        });

        // Lets the handler act; onDestroyView clears it, so messages that arrive after the view is
        // gone are dropped.
        m_bIsViewCreated = true;

        // 开启线程来加载控件
        ThreadAdd threadAdd = new ThreadAdd();
        // ThreadAdd copies the panes into m_listViews and posts an empty message; its what of 0
        // reaches the handler's default branch, which attaches the adapter.
        threadAdd.start();

        m_bIsCanOpenVideo = true;
    }

    public void setCallBackListener(CallBackResultListener listerner) {
        m_listener = listerner;
    }

    /**
     * 设置选中页
     *
     * @param s32Select
     */
    public void setSelect(int s32Select) {
        // Both fields get the index: m_s32Select so the pager opens on that page, and
        // m_s32FirstSelect so the first page change this causes does not stop playback.
        this.m_s32FirstSelect = s32Select;
        this.m_s32Select = m_s32FirstSelect;
    }

    /**
     * Stores the panes and the play type, hides every border and detaches each pane from any
     * earlier parent, because a View that still has a parent can't be added to the pager.
     */
    public void setReal(RealView realView[], int type) {
        m_s32PlayType = type;

        this.m_realView = realView;

        for (int i = 0; i < m_realView.length; i++) {
            m_realView[i].setShowBorder(false);
            if (m_realView[i].getParent() != null) {
                ((ViewGroup) m_realView[i].getParent()).removeView(m_realView[i]);
            }
        }
    }

    public int getSelect() {
        return m_s32Select;
    }

    /**
     * A tap on a playing pane only reopens the start gate after 500 ms, using a new Timer. A tap
     * on an idle pane starts it when the gate is open and then closes the gate, so a second tap
     * before a stop or page change starts nothing.
     */
    public void onClickView(int s32What, final int s32Num, final int type) {
        m_s32PlayType = type;
        if (m_realView[s32Num].isPlay()) {
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    m_bIsCanOpenVideo = true;
                }
            };
            timer.schedule(timerTask, 500);
        } else {
            if (m_bIsCanOpenVideo) {
                playThread(s32Num);
                m_bIsCanOpenVideo = false;
            }
        }
    }

    /**
     * 开始播放视频
     */
    public void playThread(final int num) {
        // The pane is started on an AsyncTask worker, and the pane index is range-checked only in
        // this step.
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                if (num >= 0 && num < m_realView.length) {
                    // When auto-record is pending, the pane is opened with startRealPreRecordPlay
                    // instead of startRealPlay.
                    if (!m_bIsAutoRecord) {
                        m_realView[num].startRealPlay();
                    } else {
                        m_realView[num].startRealPreRecordPlay();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // 自动录像时开始录像并启动录像定时任务
                if (m_bIsAutoRecord) {
                    if (!m_realView[num].isRecord()) {
                        m_realView[num].startRecordVideo();
                    }
                    cancelAutoRecordTask();

                    m_bIsRecording = true;
                    m_s32RecordChannel = num;
                    setAutoRecordTask(RECORD_TIME_SECOND * 1000);

                    m_bIsAutoRecord = false;
                }

            }
        }.execute();
    }

    /**
     * 摧毁视图
     */
    @Override
    public void onDestroyView() {
        LogUtil.d("onDestroyView()");

        // Removes the views and resets the flags so a later onActivityCreated starts over;
        // cancelling the timer stops countdown messages for a view that no longer exists.
        m_layoutVideo.removeAllViewsInLayout();

        m_listViews.clear();

        // 数据复位
        m_bIsViewCreated = false;
        m_bIsAutoPlay = false;
        m_bIsAutoRecord = false;
        m_bIsRecording = false;

        cancelAutoRecordTask();

        super.onDestroyView();
    }

    /**
     * 停止后台运行
     */
    public void onStopBackGroundRun() {
        LogUtil.d("onStopBackGroundRun()");

        // Empties the pager and its container and drops the adapter; the pane views themselves
        // stay in m_realView.
        m_viewPager.removeAllViewsInLayout();
        m_layoutVideo.removeAllViewsInLayout();

        m_listViews.clear();
        m_adapterViewPager = null;
    }

    /**
     * Receives the work posted by the worker and timer threads: message 0 comes from ThreadAdd, 1
     * from DisappearThread, and 8738 and 13107 from AutoRecordTask.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message is dropped unless the view exists, a listener is set and its
            // onResultCallBack(0, 0, null) returns 0.
            if (!m_bIsViewCreated) {
                return;
            }

            if (m_listener == null) {
                return;
            }

            if (m_listener.onResultCallBack(0, 0, null) != 0) {
                return;
            }

            switch (msg.what) {
                default:
                    m_viewPager.setAdapter(m_adapterViewPager);
                    // Starts far from position 0 so the user can swipe left at once. With 4 views
                    // and m_s32Select 2 this gives 4 * 50 + 2 = 202, and 202 % 4 = 2. With one or
                    // two views the pager does not loop, so the page is m_s32Select itself.
                    m_viewPager.setCurrentItem((m_adapterViewPager.getCount() == Integer.MAX_VALUE
                            ? m_listViews.size() * 50 : 0) + m_s32Select);
                    // The initial jump is done, so later page changes stop the pane being left.
                    m_s32FirstSelect = -1;

                    // Auto-play starts the selected pane once, and only if the gate is open.
                    if (m_bIsCanOpenVideo && m_bIsAutoPlay) {
                        // 开始播放
                        playThread(m_s32Select);
                        m_bIsCanOpenVideo = false;
                    }
                    break;
                case 1:
                    // arg1 and arg2 are pane indices, not pager positions. The border moves from
                    // the pane left to the pane reached, and the new pane auto-plays when the gate
                    // allows.
                    m_realView[msg.arg1].setShowBorder(true);
                    m_realView[msg.arg2].setShowBorder(false);

                    if (m_bIsCanOpenVideo) {
                        if (m_bIsAutoPlay) {
                            // 开始播放
                            playThread(msg.arg2);
                            m_bIsCanOpenVideo = false;
                        }
                    }
                    break;
                case 8738:
                    // Countdown tick. A snapshot is tried only once the timer is below 59 and the
                    // recorded pane is still recording: from 60, the first tick leaves 59, which
                    // fails the test, and the second leaves 58 and takes the first shot. A failed
                    // shot is tried again on the next tick, and only successes count toward the
                    // cap of three.
                    if (m_s32Timer < (RECORD_TIME_SECOND - 1) && m_bIsRecording
                            && m_realView != null
                            && m_s32RecordChannel < m_realView.length
                            && m_realView[m_s32RecordChannel] != null) {
                        if (m_realView[m_s32RecordChannel].isRecord()
                                && m_s32TakePicCount < 3
                                && m_realView[m_s32RecordChannel].shotScreen()) {
                            m_s32TakePicCount++;
                        }
                    }

                    break;
                case 13107:
                    // End of countdown: stops the timer, then the recording on the auto-recorded
                    // pane, and marks nothing as recording.
                    cancelAutoRecordTask();
                    stopAutoRecord();
                    m_bIsRecording = false;
                    break;
            }
        }
    };

    /**
     * Runnable started from onPageSelected; sleeping here keeps the 500 ms wait off the UI thread.
     */
    public class DisappearThread implements Runnable {
        int m_s32Previous;
        int m_s32Next;

        public DisappearThread(int s32Previous, int s32Next) {
            m_s32Previous = s32Previous;
            m_s32Next = s32Next;
        }

        public void run() {
            try {
                // If the sleep is interrupted, the message is never sent and the border stays on
                // the previous pane.
                Thread.sleep(500);

                // 不能在子线程中更新UI
                Message message = new Message();
                message.what = 1;
                message.arg1 = m_s32Previous;
                message.arg2 = m_s32Next;
                handler.sendMessage(message);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置横屏
     *
     * @param bIsLandScape
     */
    public void setLandScape(boolean bIsLandScape) {
        this.m_bIsLandScape = bIsLandScape;
    }

    /**
     * 停止播放视频
     */
    public void stopVideo() {
        // Stops the selected pane and any recording it has, then reopens the start gate.
        m_realView[m_s32Select].stopPlayReal();

        if (m_realView[m_s32Select].isRecord()) {
            m_realView[m_s32Select].stopRecordVideo();
        }

        m_bIsCanOpenVideo = true;
    }

    /**
     * Stores the talk-back object and the index of the pane with open audio; the listener
     * registered here ignores its callbacks.
     */
    public void setTalkBack(TalkBack talkBack, int s32VolumeNum) {
        m_talkBack = talkBack;
        m_s32VolumeNum = s32VolumeNum;

        m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener() {
            @Override
            public void onTalkBackCallBack(int s32What, int s32Num) {
            }

        });
    }

    public int getVolumeNum() {
        return m_s32VolumeNum;
    }

    public void setTalkBackNetInfo() {
    }

    public void setIsAutoPlay(boolean bIsAutoPlay) {
        this.m_bIsAutoPlay = bIsAutoPlay;
    }

    public void setIsAutoRecord(boolean bIsAutoRecord) {
        this.m_bIsAutoRecord = bIsAutoRecord;
    }

    public void setDeviceId(String strDid) {
        this.m_strDid = strDid;
    }

    public void clickTalkBack(View view) {
        // -1 means no channel audio is open, so the button just toggles talk-back. Otherwise
        // channel audio on the view that has it open is closed first, and talk-back starts only
        // if that close succeeds.
        if (m_s32VolumeNum == -1) {
            if (!m_talkBack.isPlay()) {
                // The net info carries only the device id set by setDeviceId; the button image
                // changes only when play or stop reports success.
                StructNetInfo stNetInfo = new StructNetInfo();
                stNetInfo.setDid(m_strDid);
                m_talkBack.setNetInfo(stNetInfo);

                if (m_talkBack.play()) {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.video_talkback_open);
                    }
                }
            } else {
                if (m_talkBack.stop()) {
                    if (view != null) {
                        view
                                .setBackgroundResource(R.drawable.video_talkback_close);
                    }
                }
            }
        } else {
            if (m_realView[m_s32VolumeNum].closeAudio()) {
                m_s32VolumeNum = -1;

                StructNetInfo stNetInfo = new StructNetInfo();
                stNetInfo.setDid(m_strDid);
                m_talkBack.setNetInfo(stNetInfo);

                if (m_talkBack.play()) {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.video_talkback_open);
                    }
                }
            }
        }
    }

    /**
     * 截屏
     */
    public void shotSreen() {
        m_realView[m_s32Select].shotScreen();
    }

    /**
     * 录像
     */
    public boolean recordVideo(View view) {
        // Returns true only when a recording was started and startRecordVideo returned 0; stopping
        // a recording, or a failed start, returns false.
        boolean bIsRecord = false;
        if (!m_realView[m_s32Select].isRecord()) {
            if (m_realView[m_s32Select].startRecordVideo() == 0) {
                bIsRecord = true;
            }
        } else {
            m_realView[m_s32Select].stopRecordVideo();
        }

        return bIsRecord;
    }

    /**
     * 声音
     */
    public void setAudio(View view) {
        // With talk-back off, this toggles channel audio on the selected pane. The icon is set to
        // match the result, and m_s32VolumeNum becomes the pane index or -1; while audio is open,
        // the close-audio image is shown.
        if (!m_talkBack.isPlay()) {
            if (!m_realView[m_s32Select].isAudio()) {
                if (m_realView[m_s32Select].openAudio()) {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.video_mode_close_audio);
                    }
                    m_s32VolumeNum = m_s32Select;
                } else {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.video_mode_open_audio);
                    }
                }
            } else {
                if (m_realView[m_s32Select].closeAudio()) {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.video_mode_open_audio);
                    }
                    m_s32VolumeNum = -1;
                } else {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.video_mode_close_audio);
                    }
                }
            }
        } else {
            // Talk-back is stopped first, then audio is opened if the pane has none; the icon is
            // left unchanged if opening fails.
            if (m_talkBack != null) {
                m_talkBack.stop();
            }

            if (!m_realView[m_s32Select].isAudio()) {
                if (m_realView[m_s32Select].openAudio()) {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.video_mode_close_audio);
                    }
                    m_s32VolumeNum = m_s32Select;
                }
            }
        }
    }

    /**
     * 设置声音图标
     */
    public void setAudioIcon(View view) {
        // Same decisions as setAudio, with a different pair of images.
        if (!m_talkBack.isPlay()) {
            if (!m_realView[m_s32Select].isAudio()) {
                if (m_realView[m_s32Select].openAudio()) {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.index_qqgroup);
                    }
                    m_s32VolumeNum = m_s32Select;
                } else {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.index_qqgroup_off);
                    }
                }
            } else {
                if (m_realView[m_s32Select].closeAudio()) {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.index_qqgroup_off);
                    }
                    m_s32VolumeNum = -1;
                } else {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.index_qqgroup);
                    }
                }
            }
        } else {
            if (m_talkBack != null) {
                m_talkBack.stop();
            }

            if (!m_realView[m_s32Select].isAudio()) {
                if (m_realView[m_s32Select].openAudio()) {
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.index_qqgroup);
                    }
                    m_s32VolumeNum = m_s32Select;
                }
            }
        }
    }

    /**
     * 云台控制
     */
    public boolean setPtzCtrl(boolean bIsFlag, int s32CtrlPercent) {
        // The returned flag flips on every call, whatever bIsFlag is; bIsFlag alone decides the
        // panes' PTZ mode and whether swiping is blocked.
        m_bIsPtzCtrl = !m_bIsPtzCtrl;

        for (int i = 0; i < m_realView.length; i++) {
            m_realView[i].setPtzCtrl(bIsFlag, s32CtrlPercent);
        }

        if (m_viewPager != null) {
            // While PTZ is on, swipes are not passed to the pager, so gestures on a pane don't
            // turn the page.
            m_viewPager.setIsCanScroll(bIsFlag ? false : true);
        }
        return m_bIsPtzCtrl;
    }

    public boolean setPtzCtrl(int s32PtzCmd) {
        // Sends one PTZ command to the selected pane and returns the flag without changing it.
        m_realView[m_s32Select].setPtz(s32PtzCmd);

        return m_bIsPtzCtrl;
    }

    /**
     * ViewPager whose paging by touch can be switched off with setIsCanScroll.
     */
    public class ScrollViewPager extends ViewPager {
        private boolean m_bIsCanScroll = true;

        public ScrollViewPager(Context context) {
            super(context);
        }

        public ScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * 设置是否滚动
         *
         * @param bIsCanScroll
         */
        public void setIsCanScroll(boolean bIsCanScroll) {
            m_bIsCanScroll = bIsCanScroll;
        }

        @Override
        public void scrollTo(int x, int y) {
            super.scrollTo(x, y);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // When disabled, both touch methods return false, so the pager neither takes the
            // gesture from its children nor scrolls.
            return m_bIsCanScroll ? super.onTouchEvent(ev) : false;
        }

        @Override
        public void setCurrentItem(int item, boolean smoothScroll) {
            super.setCurrentItem(item, smoothScroll);
        }

        @Override
        public void setCurrentItem(int item) {
            super.setCurrentItem(item);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return m_bIsCanScroll ? super.onInterceptTouchEvent(ev) : false;
        }
    }

    /**
     * Runs off the UI thread and reads m_realView, so setReal must have been called first; it
     * hands control back to the handler by posting a message with what 0.
     */
    class ThreadAdd extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < m_realView.length; i++) {
                m_listViews.add(m_realView[i]);
            }

            handler.sendMessage(new Message());
        }
    }

    /**
     * Adapter for the looping pager; each position maps onto a pane by position % size.
     */
    private class AdapterViewPager extends PagerAdapter {

        public AdapterViewPager() {

        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // One or two panes give a plain pager; any other count reports Integer.MAX_VALUE pages
            // so that swiping appears endless.
            return (m_listViews.size() == 1 || m_listViews.size() == 2) ? m_listViews
                    .size() : Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Because one pane view serves many positions, it is detached from wherever it is
            // before being added at index 0. The view itself is returned, so isViewFromObject can
            // compare by identity.
            if (m_listViews.get(position % m_listViews.size()).getParent() != null) {
                ((ViewGroup) m_listViews.get(position % m_listViews.size())
                        .getParent()).removeView(m_listViews.get(position
                        % m_listViews.size()));
            }
            container.addView(
                    m_listViews.get(position % m_listViews.size()), 0);
            return m_listViews.get(position % m_listViews.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Pages are not removed here; a pane leaves the container only when instantiateItem
         * reattaches it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

    /**
     * 取消自动录像任务
     */
    public void cancelAutoRecordTask() {
        // Cancels both the task and its timer and clears both recording flags; it does nothing
        // harmful when nothing is scheduled.
        if (m_autoRecrodTask != null) {
            m_autoRecrodTask.cancel();
            m_autoRecrodTask = null;
        }

        if (m_autoRecordTimer != null) {
            m_autoRecordTimer.cancel();
            m_autoRecordTimer = null;
        }

        m_bIsRecording = false;
        m_bIsAutoRecord = false;
    }

    /**
     * 重置数据
     */
    public void resetData() {
        m_bIsAutoPlay = false;
    }

    /**
     * 停止录像文件
     */
    private void stopAutoRecord() {
        // 防止数组越界
        if (m_s32RecordChannel >= 0 && m_s32RecordChannel < m_realView.length) {
            // Only a pane that is still recording is stopped.
            if (m_realView[m_s32RecordChannel].isRecord()) {
                m_realView[m_s32RecordChannel].stopRecordVideo();
            }
        }
    }

    /**
     * 设置自动录像
     */
    private void setAutoRecordTask(int s32Time) {
        // Restarts the countdown at 60 and the snapshot count at 0, then runs the task on a daemon
        // Timer: first tick after 1 s, then each second.
        m_s32Timer = RECORD_TIME_SECOND;
        m_s32TakePicCount = 0;
        m_autoRecrodTask = new AutoRecordTask();
        m_autoRecordTimer = new Timer(true);
        m_autoRecordTimer.schedule(m_autoRecrodTask, 1000, 1000);
    }

    /**
     * 自动录像的任务
     */
    private class AutoRecordTask extends TimerTask {
        public AutoRecordTask() {

        }

        @Override
        public void run() {
            // Each tick above zero decrements the countdown and posts 8738; once zero is reached,
            // the next tick posts 13107, which cancels this timer. Starting from 60, the stop
            // message goes out on the 61st tick.
            if (m_s32Timer > 0) {
                m_s32Timer--;
                Message message = new Message();
                message.what = 8738;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 13107;
                handler.sendMessage(message);
            }
        }
    }
}
