/*
 * Keeps the same settings grid as the plain settings menu behind a gesture lock that must be drawn
 * before the grid is shown. ContentView checks the drawn gesture against an answer and reports
 * through Drawl.GestureCallBack; a match, or a newly saved gesture, hides the lock panel and shows
 * the grid. A broadcast with action MAIN_TAB_CHANGED shows the lock again when its OPEN extra is 1
 * and hides it when it is 2. m_strPsw, read from MaApplication, supplies the answer, and
 * initGestureLock must run before displayGestureLock or the receiver can use the views.
 */
package com.miledor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSettingGridViewAdapter;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.ContentView;
import com.tech.custom.Drawl;
import com.tech.util.LogUtil;

import java.util.HashMap;

public class SettingMenuWithGestureLockActivity extends MaBaseActivity {

    /**
     * m_strPsw holds the stored gesture password that displayGestureLock uses as the answer,
     * reloaded in onResume.
     */
    private String m_strPsw, m_strActivityType;
    private LinearLayout m_layoutGridviewMenu;
    private RelativeLayout m_layoutPwd;
    private FrameLayout m_layoutBody;
    private TextView m_tvTips;

    private ContentView m_contentView;
    HashMap<String, Class<?>> m_hmGoToClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_menu_gesturelock);

        m_layoutPwd = (RelativeLayout) findViewById(R.id.layout_pwd);
        m_layoutGridviewMenu = (LinearLayout) findViewById(R.id.layout_gridview_menu);

        GridView gvSetting = (GridView) findViewById(R.id.gv_setting);
        gvSetting.setAdapter(new MaSettingGridViewAdapter(this));
        gvSetting.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                // Same position-to-class lookup as the plain grid; a tap can reach the grid only
                // while the lock panel is hidden.
                intent.setClass(SettingMenuWithGestureLockActivity.this, m_hmGoToClass.get(String.valueOf(position)));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        findViewById(R.id.btn_ctrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The extra control button opens a different screen for device type 1 than for
                // other device types.
                if (MaApplication.getDevType() == 1) {
                    intent.setClass(SettingMenuWithGestureLockActivity.this, SettingOthersActivity.class);
                } else {
                    intent.setClass(SettingMenuWithGestureLockActivity.this, SettingAboutVersionActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        m_hmGoToClass = new HashMap<>();
        int i = 0;
        m_hmGoToClass.put(String.valueOf(i++), SettingCenterActivity.class);
        if (MaApplication.getDevType() == 1) {
            m_hmGoToClass.put(String.valueOf(i++), SettingNetConfigActivity.class);
        } else {
            m_hmGoToClass.put(String.valueOf(i++), SettingNetWorkActivity.class);
        }
        m_hmGoToClass.put(String.valueOf(i++), SettingSystemActivity.class);
        m_hmGoToClass.put(String.valueOf(i++), SettingPhoneActivity.class);
        m_hmGoToClass.put(String.valueOf(i++), SettingWirelessActivity.class);
        m_hmGoToClass.put(String.valueOf(i++), SettingZoneActivity.class);
        m_hmGoToClass.put(String.valueOf(i++), SettingRfidActivity.class);
        m_hmGoToClass.put(String.valueOf(i++), SettingAlarmInfoActivity.class);
        m_hmGoToClass.put(String.valueOf(i++), SettingAlarmGprsActivity.class);
        m_hmGoToClass.put(String.valueOf(i++), SettingTimeDefenseActivity.class);
        m_hmGoToClass.put(String.valueOf(i++), SettingEmailActivity.class);
        m_hmGoToClass.put(String.valueOf(i++), SettingTimeServerActivity.class);
        MaApplication.addKeepActivity(this);

        //gesture
        {
            initGestureLock();
            registerBoradcastReceiver();
            displayGestureLock(true);
        }

    }

    /**
     * Looks up the lock views, builds the ContentView with callbacks that switch between the lock
     * panel and the grid, and sets its answer from the stored password.
     */
    private void initGestureLock() {
        m_layoutBody = (FrameLayout) findViewById(R.id.body_layout);
        m_tvTips = (TextView) findViewById(R.id.tv_tips);
        m_strPsw = MaApplication.getGestureLockPwd();

        m_contentView = new ContentView(this, m_strPsw, new Drawl.GestureCallBack() {

            @Override
            public void onUnmatchedExceedBoundary() {
            }

            @Override
            public void onGestureEvent(boolean matched) {
                if (matched) {
                    m_layoutPwd.setVisibility(View.GONE);
                    m_layoutGridviewMenu.setVisibility(View.VISIBLE);
                } else {
                    m_tvTips.setText(getString(R.string.setting_title_gesture_err));
                }

            }

            @Override
            public void onBlockSelected(int cId) {
            }

            @Override
            public void onInputPwd(int status) {
                if (status == 1) {
                    m_tvTips.setText(getString(R.string.setting_title_gesture_second));
                } else if (status == 2) {
                    m_tvTips.setText(getString(R.string.setting_title_gesture_setpwd_err));
                }

            }

            @Override
            public void onSavePwd(String pwd) {
                MaApplication.saveEnableGesturePwd(SettingMenuWithGestureLockActivity.this, pwd);
                m_tvTips.setText(getString(R.string.setting_title_gesture_setpwd_success));

                new android.os.Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        m_layoutPwd.setVisibility(View.GONE);
                        m_layoutGridviewMenu.setVisibility(View.VISIBLE);
                    }
                }, 1000);

            }
        });

        // When the stored password is empty, the answer is the fixed string in this branch rather
        // than m_strPsw; both branches show the same drawing tip.
        if (m_strPsw.equals("")) {
            m_tvTips.setText(getString(R.string.setting_title_gesture_draw));
            m_contentView.setAnswer("1475369");
            m_contentView.setFirstAnswer(255);
        } else {
            m_tvTips.setText(getString(R.string.setting_title_gesture_draw));
            m_contentView.setAnswer(m_strPsw);
            m_contentView.setFirstAnswer(255);
        }

        m_strActivityType = getIntent().getStringExtra("ACTIVITY_TYPE");
        // The ContentView attaches itself to m_layoutBody, the area where the gesture is drawn.
        m_contentView.setParentView(m_layoutBody);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the field is refreshed; the ContentView keeps its old answer until
        // displayGestureLock sets it again.
        m_strPsw = MaApplication.getGestureLockPwd();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("onDestory()");
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity that
        // registered it.
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("MAIN_TAB_CHANGED")) {
                // A missing OPEN extra reads as 0, which matches neither branch and changes
                // nothing.
                int operation = intent.getIntExtra("OPEN", 0);
                if (operation == 1) {
                    displayGestureLock(true);
                } else {
                    if (operation ==2) {
                        displayGestureLock(false);
                    }
                }
            }
        }
    };

    //receive change message to gesture-lock
    public void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MAIN_TAB_CHANGED");//switch alarm and gesture-lock interface
        // From API 33 (TIRAMISU) on, registration passes RECEIVER_NOT_EXPORTED, so broadcasts sent
        // by other apps are not delivered to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }

    /**
     * The lock panel is shown only when the gesture lock is enabled in MaApplication and the
     * caller asks for it; in every other case the grid is shown directly. Each showing resets the
     * tip and the answer, so an earlier error tip is cleared.
     */
    private void displayGestureLock(boolean bIsDisplay) {
        if (MaApplication.isEnableGestureLock() && bIsDisplay) {
            if (m_strPsw.equals("")) {
                m_tvTips.setText(getString(R.string.setting_title_gesture_draw));
                m_contentView.setAnswer("1475369");
                m_contentView.setFirstAnswer(255);
            } else {
                m_tvTips.setText(getString(R.string.setting_title_gesture_draw));
                m_contentView.setAnswer(m_strPsw);
                m_contentView.setFirstAnswer(255);
            }
            m_layoutPwd.setVisibility(View.VISIBLE);
            m_layoutGridviewMenu.setVisibility(View.GONE);
        } else {
            m_layoutPwd.setVisibility(View.GONE);
            m_layoutGridviewMenu.setVisibility(View.VISIBLE);
        }
    }

}
