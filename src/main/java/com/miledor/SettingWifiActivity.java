/*
 * Shows and edits a host's Wi-Fi access point settings as a list of XML parameters, and can then
 * reboot the host. onCreate asks the host for GetWifiAp, and m_handler turns the reply into
 * m_listXmlParam rows and the editable m_mapLabel. Tapping a row opens a picker or editor, and
 * onActivityResult writes the result back into both the row and the map. Save sends the map as
 * SetWifiAp. After a successful save the user is offered a reboot, whose Reset reply closes the
 * wait dialog. Every host reply and timeout comes back through the same handler.
 */
package com.miledor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.android.LoadingDialog;
import com.seldeto.manage.CtrlManage;
import com.server.PollingUtils;
import com.server.PushService;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingWifiActivity extends MaBaseActivity {
    private ListView m_lvSettingWifi;
    private AdapterXmlParam m_adapterSetting;
    private Button m_btnSave;
    /**
     * Becomes true once the first successful GetWifiAp reply has built the list; until then row
     * taps are ignored and later replies do not rebuild the list.
     */
    private boolean m_bIsEdit = false;
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    /**
     * Label-to-value map parsed from the GetWifiAp reply; edits are written into it and the whole
     * map is sent back as SetWifiAp, so Save does nothing while it is null.
     */
    private HashMap<String, String> m_mapLabel;
    /**
     * Rows are added in m_arrayLabel order, but labels missing from the reply are skipped, so the
     * list index matches the label index only when no earlier label was skipped.
     */
    private List<StructXmlParam> m_listXmlParam;

    private WifiManager m_wifiManager;
    private List<ScanResult> m_localList;
    /**
     * Filled by onResume only when a scan returns results, so when it is not null it has at least
     * one entry; index i pairs with m_wifiResultsEncodeTypes[i].
     */
    private String[] m_ssidArray;
    private String[] m_wifiEncodeTypeArray;
    private int[] m_wifiResultsEncodeTypes;

    /**
     * Null means no password has been entered, which makes Save ask for confirmation before
     * sending.
     */
    private String m_strPassword;

    private LoadingDialog m_dialogWait = null;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;

    /**
     * Receives both the parameter replies and the timeout for every request this screen sends,
     * since m_handler is passed to each CtrlManage call.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            // Once the back button has set this flag, late replies are dropped instead of touching
            // views of a finishing screen.
            if (!m_bIsActivityFinished) {
                switch (msg.what) {
                    case 41222: {
                        // The spinner is stopped and Save is shown for any reply label; the
                        // GetWifiAp error branch below then hides Save again.
                        changeState(0);

                        StructDocument stDocument = (StructDocument) msg.obj;
                        if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetWifiAp")) {
                            m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            // Only an Err result of "00" fills the list.
                            if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null &&
                                    XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
                                if (!m_bIsEdit) {
                                    m_listXmlParam.clear();
                                    for (int i = 0; i < m_arrayLabel.length; i++) {
                                        // A row is built only for a label that has a non-null
                                        // value in the reply, and it carries the display name from
                                        // the matching m_arrayOption index.
                                        if (m_mapLabel.containsKey(m_arrayLabel[i]) &&
                                                m_mapLabel.get(m_arrayLabel[i]) != null) {
                                            StructXmlParam structEditItem = new StructXmlParam();
                                            structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                            structEditItem.setXmlOptionName(m_arrayOption[i]);
                                            structEditItem.setXmlLabel(m_arrayLabel[i]);
                                            // The security row gets the encode-type names as its
                                            // selector choices.
                                            if (m_arrayLabel[i].equals("Secure")) {
                                                structEditItem.setSelectorNames(m_wifiEncodeTypeArray);
                                            }
                                            m_listXmlParam.add(structEditItem);
                                        }
                                    }
                                    m_adapterSetting.notifyDataSetChanged();
                                    m_bIsEdit = true;
                                }
                            } else {
                                m_btnSave.setVisibility(View.INVISIBLE);
                            }
                        } else if (stDocument.getLabel() != null && stDocument.getLabel().equals("SetWifiAp")) {
                            // On success the user is first offered a reboot dialog and then shown
                            // the success toast.
                            boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(),
                                    "Host","SetWifiAp");
                            if (bIsSuccess) {
                                showCodeDialog(2);
                                ToastUtil.showToastTips(R.string.all_ctrl_success);
                            } else {
                                ToastUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        } else if (stDocument.getLabel() != null && stDocument.getLabel().equals("Reset")) {
                            // The wait dialog shown when the reboot started is closed whatever the
                            // result, and only a failure is reported.
                            if (m_dialogWait != null && m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                            boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(),
                                    "Host","Reset");
                            if (!bIsSuccess) {
                                ToastUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        }
                        break;
                    }
                    // Handled as a timeout: the spinner stops, a reboot's wait dialog closes and a
                    // timeout toast is shown.
                    case 12287: {
                        changeState(0);
                        if (m_dialogWait != null && m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        ToastUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    }
                }
            }
            // Returning false tells Handler the message was not fully consumed by this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.setting_network_wifi));

        m_loadingView = (ImageView) findViewById(R.id.loading_icon);
        m_loadingView.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetWifiSettingOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetWifiSettingLabel);
        m_wifiEncodeTypeArray = getResources().getStringArray(R.array.WifiEncodeType);
        m_listXmlParam = new ArrayList<StructXmlParam>();

        m_lvSettingWifi = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterSetting.setSelectors(m_wifiEncodeTypeArray);
        m_lvSettingWifi.setAdapter(m_adapterSetting);
        m_lvSettingWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_bIsEdit) {
                    // Rows 0 and 1 open a list picker only when a scan list exists; otherwise,
                    // like every other row, they open the free-text editor.
                    if ((position == 0 || position == 1) && m_ssidArray != null) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
                        if (position == 0 && m_ssidArray.length > 0) {
                            intent.putExtra("STRING_LIST", m_ssidArray);
                            // The SSID picker always starts on the first scanned network, while
                            // the security picker starts on the row's current selection.
                            intent.putExtra("SEL_ITEM_POS", 0);
                        } else if (position == 1) {
                            intent.putExtra("STRING_LIST", m_wifiEncodeTypeArray);
                            intent.putExtra("SEL_ITEM_POS", m_listXmlParam.get(position).getSelPosition());
                        }
                        intent.setClass(SettingWifiActivity.this, SettingSimpleListActivity.class);
                        // The row position is used as the request code, so onActivityResult knows
                        // which row to update.
                        startActivityForResult(intent, position);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        intent.setClass(SettingWifiActivity.this, SettingEditParaActivity.class);
                        startActivityForResult(intent, position);
                    }
                }
            }
        });

        // 返回
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag before finish() makes the handler ignore any reply still in
                // flight.
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_save);
        // Save stays hidden until changeState(0) runs on the first reply.
        m_btnSave.setVisibility(View.INVISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_mapLabel != null) {
                    // With no password the user must confirm in dialog type 1, which sends the
                    // same SetWifiAp request.
                    if (m_strPassword == null) {
                        showCodeDialog(1);
                    } else {
                        CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host",
                                "SetWifiAp", m_mapLabel, m_arrayLabel);
                        changeState(1);
                        MaApplication.setIsSetPara(true);
                    }
                }
            }
        });

        // The first fetch starts the spinner; the reply or the timeout message arrives on
        // m_handler.
        CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host",
                "GetWifiAp", R.array.GetWifiSettingLabel);
        changeState(1);
        m_bIsEdit = false;

        // onResume reads scan results through this manager, so it must be set here, since onResume
        // runs after onCreate.
        m_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Created up front because the reboot dialog shows it and the Reset reply or timeout
        // dismisses it.
        m_dialogWait = new LoadingDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.d("onActivityResult = " + requestCode);

        if (resultCode == RESULT_OK) {
            // Canceled results are ignored; an OK result is expected to carry a PARA extra.
            String strPara = intent.getExtras().getString("PARA");
            // request 2 returns the password, keep it out of the log
            if (requestCode != 2) {
                LogUtil.d("strPara = " + strPara);
            }

            // The returned value is split on the pipe: for the editor it is a typed value such as
            // "STR,8|abcdefgh", and for the list picker the second part holds the chosen index.
            String[] arrayPara = strPara.split("\\|");
            if (requestCode == 2) {
                // For row 2 the text after the pipe is kept as the password, so "STR,8|abcdefgh"
                // sets it to "abcdefgh", while a value with no pipe part clears it.
                if (arrayPara.length == 1) {
                    m_strPassword = null;
                } else if (arrayPara.length == 2) {
                    m_strPassword = arrayPara[1];
                    m_listXmlParam.get(requestCode).setXmlVal(strPara);
                    m_mapLabel.put(m_listXmlParam.get(requestCode).getXmlLabel(), strPara);
                }
            } else {
                int pos = -1;
                // The index stays -1 unless the value has exactly two parts and the second parses
                // as an integer, and -1 makes both picker branches below do nothing.
                if (arrayPara.length == 2) {
                    try {
                        pos = Integer.parseInt(arrayPara[1]);
                    } catch (Exception e) {
                    }
                }

                if (requestCode == 0 && m_ssidArray == null) {
                    // Without a scan list the SSID was typed in the editor, which returns it whole.
                    m_listXmlParam.get(requestCode).setXmlVal(strPara);
                    m_mapLabel.put(m_listXmlParam.get(requestCode).getXmlLabel(), strPara);
                } else if (requestCode == 0 && pos != -1 && pos < m_ssidArray.length) {
                    // The SSID is stored as "STR," plus its length, a pipe and the name, so "Home"
                    // becomes "STR,4|Home".
                    m_listXmlParam.get(requestCode).setXmlVal("STR," + m_ssidArray[pos].length() + "|" + m_ssidArray[pos]);
                    m_mapLabel.put(m_listXmlParam.get(requestCode).getXmlLabel(), "STR," + m_ssidArray[pos].length() + "|" + m_ssidArray[pos]);

                    String xmlVal;
                    // Picking an SSID also sets row 1's security from the scan: type 0 becomes
                    // OPEN|0, 1 WEP|1, 2 WAP|2, and any other value falls back to OPEN|0.
                    if (m_wifiResultsEncodeTypes[pos] == 0) {
                        xmlVal = "TYP,OPEN|0";
                    } else if (m_wifiResultsEncodeTypes[pos] == 1) {
                        xmlVal = "TYP,WEP|1";
                    } else if (m_wifiResultsEncodeTypes[pos] == 2) {
                        xmlVal = "TYP,WAP|2";
                    } else {
                        xmlVal = "TYP,OPEN|0";
                    }
                    m_listXmlParam.get(1).setXmlVal(xmlVal);
                    m_mapLabel.put(m_listXmlParam.get(1).getXmlLabel(), xmlVal);
                } else if (requestCode == 1 && pos != -1 && pos < m_wifiEncodeTypeArray.length) {
                    String xmlVal;
                    if (pos == 0) {
                        xmlVal = "TYP,OPEN|0";
                    } else if (pos == 1) {
                        xmlVal = "TYP,WEP|1";
                    } else if (pos == 2) {
                        xmlVal = "TYP,WAP|2";
                    } else {
                        xmlVal = "TYP,OPEN|0";
                    }
                    m_listXmlParam.get(requestCode).setXmlVal(xmlVal);
                    m_mapLabel.put(m_listXmlParam.get(requestCode).getXmlLabel(), xmlVal);
                }
            }

            // Redraws the list even when no branch changed a row.
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * State 0 ends a request (spinner off, Save shown) and state 1 starts one (Save hidden,
     * spinner on); any other value does nothing.
     */
    private void changeState(int state) {
        switch (state) {
            case 0: {
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans on every resume; when the scan is empty the previous arrays are kept.
        m_localList = m_wifiManager.getScanResults();
        int count = m_localList.size();
        if (count > 0) {
            m_ssidArray = new String[count];
            m_wifiResultsEncodeTypes = new int[count];
            for (int i = 0; i < count; i++) {
                ScanResult localScanResult = m_localList.get(i);
                m_ssidArray[i] = localScanResult.SSID;

                // WEP is tested before WPA, so a network listing both counts as type 1; a null
                // capabilities string counts as type 0.
                if (localScanResult.capabilities != null && (
                        localScanResult.capabilities.contains("wep") || localScanResult.capabilities.contains("WEP"))) {
                    m_wifiResultsEncodeTypes[i] = 1;
                } else if (localScanResult.capabilities != null && (
                        localScanResult.capabilities.contains("wpa") || localScanResult.capabilities.contains("WPA"))) {
                    m_wifiResultsEncodeTypes[i] = 2;
                } else {
                    m_wifiResultsEncodeTypes[i] = 0;
                }
            }
        }
    }

    /**
     * Type 1 confirms a save with no password, type 2 offers a reboot after a successful save, and
     * any other type shows the title only.
     */
    public void showCodeDialog(int type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        if (type == 1) {
            builder.setMessage(getString(R.string.setting_wifi_password_empty));
            builder.setPositiveButton(R.string.all_decided,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host",
                                    "SetWifiAp", m_mapLabel, m_arrayLabel);
                            changeState(1);
                            MaApplication.setIsSetPara(true);
                        }
                    });
            builder.setNegativeButton(R.string.all_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
        } else if (type == 2) {
            builder.setMessage(getString(R.string.setting_wifi_reboot_now));
            builder.setPositiveButton(R.string.all_decided,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            //重启
                            CtrlManage.getSingleton().reqReboot(m_handler);
                            m_dialogWait.setText(getString(R.string.all_please_wait));
                            m_dialogWait.show();
                        }
                    });
            builder.setNegativeButton(R.string.all_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
        }
        builder.create().show();
    }

    /**
     * Runs a teardown off the main thread: it cancels notification 65296, stops and closes
     * CtrlManage, removes the kept activities, and stops the push service and its polling.
     */
    public void processThread() {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {
                // 终止推送
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(65296);
                CtrlManage.getSingleton().stopRun();
                CtrlManage.getSingleton().finalClose();
                MaApplication.removeAllKeepActivity();

                Intent intentService = new Intent(MaApplication.getContext(), PushService.class);
                MaApplication.getContext().stopService(intentService);
                PollingUtils.stopPollingService(MaApplication.getContext(), PushService.class,
                        "SmartPanel_SmartPanelPushServer");
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        }.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
