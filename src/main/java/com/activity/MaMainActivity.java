/*
 * Hosts the app's bottom tab bar as an ActivityGroup, with three tabs tagged "Device", "Manage"
 * and "Help", each running its own child activity. Each tab change restyles the indicators and
 * calls setRefreshGestureLock, which broadcasts which tab is open and tracks whether the user is
 * on the Manage page through MaApplication flags. Leaving Manage arms a one-shot timer that may
 * send a ProgramFinish request through CtrlManage, with m_handler as the reply handler. A Back
 * press hides the task and releases the CtrlManage and NetManageAll native handles in the
 * background. onDestroy cancels any pending timer.
 */
package com.activity;

import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.miledor.SettingMenuWithGestureLockActivity;
import com.seldeto.api.ComCore;
import com.seldeto.api.NetCore;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.server.PollingUtils;
import com.server.PushService;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaMainActivity extends ActivityGroup {
    private TabWidget m_tabWidget;
    TabHost m_tabHost;
    /**
     * Replaced on every startTimerTask call and cancelled in onDestroy, so at most one delayed
     * ProgramFinish check is pending at a time.
     */
    private Timer m_timer;
    private TimerTask m_task;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate");
        setContentView(R.layout.activity_main);
        createTabs();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        LogUtil.d("onResume()");
        super.onResume();
    }

    @Override
    protected void onStop() {
        LogUtil.d("onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy()");
        // The timer is cancelled here so a check scheduled just before destruction does not run
        // and send a request after the activity has gone.
        CtrlManage.getSingleton().clearIpcList();
        MaApplication.setIsAppOnForeground(false);
        if (m_timer != null) {
            m_timer.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("deprecation")
    private void createTabs() {

        m_tabHost = (TabHost) findViewById(R.id.tabhost);
        m_tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        m_tabWidget.setStripEnabled(false);
        // setup must receive the local activity manager before any addTab call, because each tab's
        // content is an Intent that the ActivityGroup starts as a child activity.
        m_tabHost.setup(this.getLocalActivityManager());
        // Shrinks only the bottom padding, by 4 pixels, and keeps the other three sides as they
        // are.
        m_tabHost.setPadding(m_tabHost.getPaddingLeft(), m_tabHost.getPaddingTop(), m_tabHost.getPaddingRight(), m_tabHost.getPaddingBottom() - 4);

        Intent comIntent0 = new Intent(m_tabHost.getContext(), MaIndexActivity.class);
        // The tag strings "Device", "Manage" and "Help" are matched literally in the change
        // listener and in setRefreshGestureLock, so renaming a tag here means changing those
        // comparisons too.
        m_tabHost.addTab(m_tabHost.newTabSpec("Device").setIndicator(getString(R.string.all_index), getResources().getDrawable(R.drawable.all_index_sel))
                .setContent(comIntent0));

        Intent comIntent1 = new Intent(m_tabHost.getContext(), SettingMenuWithGestureLockActivity.class);
        m_tabHost.addTab(m_tabHost.newTabSpec("Manage").setIndicator(getString(R.string.all_setting), getResources().getDrawable(R.drawable.all_manage))
                .setContent(comIntent1));

        Intent comIntent2 = new Intent(m_tabHost.getContext(), MaSettingActivity.class);
        m_tabHost.addTab(m_tabHost.newTabSpec("Help").setIndicator(getString(R.string.all_help), getResources().getDrawable(R.drawable.all_help))
                .setContent(comIntent2));

        // The change listener is not set yet, so selecting tab 0 here fires no callback. That is
        // why the loop below colours the initial titles by hand.
        m_tabHost.setCurrentTab(0);

        /* 取出Tab标签View，并改变Tbs背景和字体颜色 */
        for (int i = 0; i < m_tabWidget.getChildCount(); i++) {
            View view = m_tabWidget.getChildAt(i);
            view.setBackgroundColor(getResources().getColor(R.color.bottom_bg));
            TextView tv = (TextView) m_tabWidget.getChildAt(i).findViewById(android.R.id.title);
            if (m_tabHost.getCurrentTab() == i) {
                tv.setTextColor(getResources().getColor(R.color.bottom_text_sel));
            } else {
                tv.setTextColor(getResources().getColor(R.color.body_text));
            }
        }

        // Every change first resets all three icons and titles to their unselected look, then
        // highlights only the tab whose tag matches. The fixed indices 0 to 2 assume exactly the
        // three tabs added above, in that order.
        m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String strTabId) {
                ImageView imageView1 = (ImageView) m_tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.all_index));
                ImageView imageView2 = (ImageView) m_tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.all_manage));
                ImageView imageView3 = (ImageView) m_tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.all_help));

                TextView tv1 = (TextView) m_tabWidget.getChildAt(0).findViewById(android.R.id.title);
                TextView tv2 = (TextView) m_tabWidget.getChildAt(1).findViewById(android.R.id.title);
                TextView tv3 = (TextView) m_tabWidget.getChildAt(2).findViewById(android.R.id.title);
                tv1.setTextColor(getResources().getColor(R.color.body_text));
                tv2.setTextColor(getResources().getColor(R.color.body_text));
                tv3.setTextColor(getResources().getColor(R.color.body_text));

                if (strTabId.equals("Device")) {
                    imageView1.setImageDrawable(getResources().getDrawable(R.drawable.all_index_sel));
                    tv1.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                } else if (strTabId.equals("Manage")) {
                    imageView2.setImageDrawable(getResources().getDrawable(R.drawable.all_manage_sel));
                    tv2.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                } else if (strTabId.equals("Help")) {
                    imageView3.setImageDrawable(getResources().getDrawable(R.drawable.all_help_sel));
                    tv3.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                }
                // Runs after the restyling, when getCurrentTabTag already reports the newly
                // selected tab.
                setRefreshGestureLock();
            }
        });
    }

    /**
     * Created while the activity is being constructed on the UI thread, so its messages, including
     * any replies to reqProgramFinish's request, are handled on that thread.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 41222:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument != null && stDocument.getLabel() == null) {
                    }
                    break;
                default:
                    break;
            }
            // Returning false means the callback does not consume the message, so Handler's own
            // handleMessage is still called afterwards.
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;
        // Only the first Back event is handled here, so a held key does not start the teardown
        // several times. Other keys, and repeats, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The task is moved behind other apps instead of being finished, so the activity stays
            // alive while the native handles are released off the UI thread.
            moveTaskToBack(true);
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... objects) {
                    LogUtil.d("onKeyDown()");
                    long s64CtrlManage = CtrlManage.getSingleton().getManage();
                    // A zero handle counts as none open. The singleton's stored handle is reset
                    // before the local copy is stopped and closed.
                    if (s64CtrlManage != 0) {
                        CtrlManage.getSingleton().resetManage();
                        ComCore.CMStopRun(s64CtrlManage);
                        ComCore.CMCloseHandle(s64CtrlManage);
                    }

                    long s64NetManageAll = NetManageAll.getSingleton().getManageAll();
                    if (s64NetManageAll != 0) {
                        NetManageAll.getSingleton().resetManageAll();
                        NetCore.NAStopRun(s64NetManageAll);
                        NetCore.NACloseHandle(s64NetManageAll);
                    }
                    return null;
                }

            }.execute();
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * The positive button finishes this activity, which leads to onDestroy and its cleanup. The
     * negative button only dismisses the dialog.
     */
    public void showQuitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.all_decided_to_quit));
        builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                MaMainActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Stops CtrlManage, removes the kept activities and stops PushService and its polling, all off
     * the UI thread. onPostExecute then runs on the UI thread once that work is done and ends the
     * process.
     */
    public void processThread() {
        LogUtil.i("processThread()");
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                notificationManager.cancel(65296);
                notificationManager.cancel(65296);

                CtrlManage.getSingleton().stopRun();
                CtrlManage.getSingleton().finalClose();

                MaApplication.removeAllKeepActivity();

                Intent intentService = new Intent(MaApplication.getContext(), PushService.class);
                MaApplication.getContext().stopService(intentService);
                PollingUtils.stopPollingService(MaApplication.getContext(), PushService.class, "SmartPanel_SmartPanelPushServer");
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                System.exit(0);

                super.onPostExecute(o);
            }
        }.execute();
    }

    /**
     * Broadcasts OPEN=1 when the Manage tab is current and OPEN=2 otherwise. isSettingPage is read
     * before it is cleared, so the timer starts only on a move away from Manage, not on a move
     * between the other two tabs.
     */
    private void setRefreshGestureLock() {
        Intent intent = new Intent("MAIN_TAB_CHANGED");
        if (!m_tabHost.getCurrentTabTag().equals("Manage")) {
            intent.putExtra("OPEN", 2);
            sendBroadcast(intent);

            if (MaApplication.isSettingPage()) {
                startTimerTask();
            }
            MaApplication.setIsSettingPage(false);
        } else if (m_tabHost.getCurrentTabTag().equals("Manage")) {
            intent.putExtra("OPEN", 1);
            sendBroadcast(intent);
            MaApplication.setIsSettingPage(true);
        }
    }

    /**
     * The label map is empty, so the request carries only the "Host" and "ProgramFinish" names.
     */
    private void reqProgramFinish() {
        HashMap<String, String> mapLabel = new HashMap<String, String>();
        CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "ProgramFinish", mapLabel, null);
    }

    /**
     * Restarting cancels both the old timer and its task, so quickly leaving Manage twice leaves
     * only the latest 3-second check pending.
     */
    private void startTimerTask() {
        if (m_timer != null) {
            m_timer.cancel();
        }
        if (m_task != null) {
            m_task.cancel();
        }
        m_timer = new Timer();
        m_task = new TimerTask() {
            public void run() {
                // Example: the user leaves Manage at t=0 and returns at t=2 s. At t=3 s
                // isSettingPage is true again, so nothing is sent and isSetPara stays set for a
                // later check. The request is sent only if the user is still away from Manage and
                // a parameter was set. isSetPara is cleared before the request so the same change
                // is not reported twice.
                if (!MaApplication.isSettingPage() && MaApplication.isSetPara()) {
                    MaApplication.setIsSetPara(false);
                    reqProgramFinish();
                } else {
                    LogUtil.d("Not send");
                }
            }
        };
        // A one-shot run after 3000 ms on the Timer's own thread, not the UI thread, so
        // reqProgramFinish is called from that background thread.
        m_timer.schedule(m_task, 3000);
    }
}
