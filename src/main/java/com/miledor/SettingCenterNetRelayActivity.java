/*
 * Shows the host's pair-server settings and writes edits back. onCreate sends a GetPairServ
 * request to m_handler. A good reply fills m_mapLabel and builds the list rows from the label and
 * option resource arrays. Edits made in the row editor activity or through the adapter callback go
 * into m_mapLabel, and the save button sends that map as SetPairServ. An adapter callback can also
 * save the device id, password and ip from the map as a local account. changeState swaps the
 * loading animation and the save button during each request.
 */
package com.miledor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.database.MaDataBase;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructAccount;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingCenterNetRelayActivity extends MaBaseActivity {
    private final String TAG = "SmartPanel_" + this.getClass().getSimpleName();

    /**
     * Parallel to m_arrayLabel by index: entry i is the display name for label i.
     */
    private String[] m_arrayOption;//选项
    private String[] m_arrayLabel;//标签
    private Button m_btnSave;
    private ListView m_lvSettingCenter;
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSetting;

    private ImageView m_loadingView;// 进度View
    private AnimationDrawable m_loadAnim;// 进度业务
    /**
     * Parsed reply values keyed by label; edits overwrite entries here, and the whole map is what
     * the save button sends.
     */
    private HashMap<String, String> m_mapLabel;//设置值

    /**
     * Becomes true after the first good GetPairServ reply, so later replies do not rebuild the
     * list; row clicks are ignored until then.
     */
    private boolean m_bIsEdit = false;

    private String m_strDeviceId;//设备ID
    private String m_strIp = null;//ip
    private String m_strPwd = null;//密码
    private CustomDialog.Builder m_dialogBuilder;
    private Dialog m_dialog = null;

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false below lets the Handler run its own handleMessage after this
            // callback.
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            // Once m_bIsActivityFinished is set, as the back button does, late replies are dropped
            // instead of touching the views.
            if (!m_bIsActivityFinished) {
                switch (msg.what) {
                    case 41222:
                        changeState(0);

                        StructDocument stDocument = (StructDocument) msg.obj;
                        if (stDocument != null && stDocument.getLabel() != null) {
                            if (stDocument.getLabel().equals("GetPairServ")) {
                                // Err is run through getLabelResult before it is compared, so the
                                // raw map value is not the plain result code.
                                m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                                // Rows are built only when the Err label resolves to "00". On any
                                // other result the list stays empty, and the save button stays as
                                // changeState(0) above left it; a good reply with no rows hides it.
                                if (m_mapLabel.get("Err") != null
                                        && XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
                                        && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
                                    if (!m_bIsEdit) {
                                        m_listXmlParam.clear();
                                        // Labels absent from the reply or mapped to null are
                                        // skipped, so a row's position need not match its array
                                        // index; with labels A, B, C and only A and C present, C
                                        // becomes row 1.
                                        for (int i = 0; i < m_arrayLabel.length; i++) {
                                            if(m_mapLabel.containsKey(m_arrayLabel[i])) {
                                                if(m_mapLabel.get(m_arrayLabel[i]) != null) {
                                                    StructXmlParam structEditItem = new StructXmlParam();
                                                    // The row holds the raw map value; only Id below is
                                                    // passed through getLabelResult.
                                                    structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                                    structEditItem.setXmlOptionName(m_arrayOption[i]);
                                                    structEditItem.setXmlLabel(m_arrayLabel[i]);
                                                    m_listXmlParam.add(structEditItem);
                                                }
                                            }
                                        }

                                        // The two extra rows (types 4 and 16) are added only when
                                        // the reply carries Id, and always after the label rows.
                                        if(m_mapLabel.containsKey("Id") && m_mapLabel.get("Id") != null) {
                                            m_strDeviceId = XmlDevice.getLabelResult(m_mapLabel.get("Id"));

                                            StructXmlParam structEditItem = new StructXmlParam();
                                            structEditItem.setType(4);
                                            m_listXmlParam.add(structEditItem);

                                            StructXmlParam stEditParam = new StructXmlParam();
                                            stEditParam.setType(16);
                                            stEditParam.setXmlOptionName(getString(R.string.title_platform));
                                            m_listXmlParam.add(stEditParam);
                                        }

                                        m_adapterSetting.notifyDataSetChanged();
                                        m_bIsEdit = true;

                                        if (m_listXmlParam.size() < 1) {
                                            m_btnSave.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                                // Runs whether or not the list was rebuilt on this reply, so a
                                // later reply leaves the button shown while rows exist.
                                if (m_listXmlParam.size() > 0) {
                                    m_btnSave.setVisibility(View.VISIBLE);
                                }
                            } else if (stDocument.getLabel().equals("SetPairServ")) {
                                // Success is judged from the SetPairServ reply document and shown
                                // only as a toast; the list is not refreshed.
                                boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Host", "SetPairServ");
                                if (bIsSuccess) {
                                    ToastUtil.showToastTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showToastTips(R.string.all_ctrl_fail);
                                }
                            }
                        }
                        break;
                    case 12287:
                        // Message 12287 stops the loading state and reports a network timeout.
                        changeState(0);
                        ToastUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    default:
                        Log.e(TAG, "CMD = " + msg.what);
                        break;
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);// 设置标题名称
        tvHeadTitle.setText(getString(R.string.center_net_relay_platform));

        m_loadingView = (ImageView) findViewById(R.id.loading_icon);
        m_loadingView.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_arrayOption = this.getResources().getStringArray(R.array.GetCenterNetRelayOption);
        m_arrayLabel = this.getResources().getStringArray(R.array.GetCenterNetRelayLabel);
        m_listXmlParam = new ArrayList<StructXmlParam>();

        m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_lvSettingCenter.setAdapter(m_adapterSetting);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (m_bIsEdit) {
                    // Only type 1 rows open the editor; the row position is the request code so
                    // onActivityResult can find the row again.
                    if (m_listXmlParam.get(position).getType() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        intent.setClass(SettingCenterNetRelayActivity.this, SettingEditParaActivity.class);
                        startActivityForResult(intent, position);
                    }
                }
            }
        });
        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nWhat, int position, String strEnable) {
                switch (nWhat) {
                    case 0:
                        // Callback code 0 stores the adapter's value under that row's label, so
                        // the next save sends it.
                        m_mapLabel.put(m_listXmlParam.get(position).getXmlLabel(), strEnable);
                        break;
                    case 1:
                        // Callback code 1 offers to save the current settings as a local account.
                        showUserDialog();
                        break;
                    default:
                        break;
                }

            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.INVISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before a good reply m_mapLabel is null and the click does nothing.
                if (m_mapLabel != null) {
                    // Sends every label from m_arrayLabel with its current value in m_mapLabel.
                    CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "SetPairServ", m_mapLabel, m_arrayLabel);
                    changeState(1);
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // Passes the label array resource so the request asks for the same labels the rows are
        // built from.
        CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetPairServ", R.array.GetCenterNetRelayLabel);
        changeState(1);
        // Resets editing so the first reply builds the list.
        m_bIsEdit = false;
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        LogUtil.d("onActivityResult = " + nRequestCode);

        // Any result other than RESULT_OK, such as backing out of the editor, leaves the row and
        // the map unchanged.
        if (nResultCode == RESULT_OK) {
            String strPara = intent.getExtras().getString("PARA");
            LogUtil.d("strPara = " + strPara);

            // 设置返回结果给listview
            m_listXmlParam.get(nRequestCode).setXmlVal(strPara);

            m_mapLabel.put(m_listXmlParam.get(nRequestCode).getXmlLabel(), strPara);

            // 刷新ListView
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * State 0 ends a request (stop animation, show save); state 1 starts one (hide save, run
     * animation); other values do nothing.
     */
    private void changeState(final int state) {
        switch (state) {
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            default:
                break;
        }
    }

    public void showUserDialog() {
        m_dialogBuilder = new CustomDialog.Builder(SettingCenterNetRelayActivity.this);
        m_dialogBuilder.setTitle(R.string.all_tips);
        m_dialogBuilder.setTitle(R.string.title_platform);
        m_dialogBuilder.setMessage(getString(R.string.center_net_save_as_account));
        m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                StructAccount account = new StructAccount();

                // Values are read again from m_mapLabel so edits since loading are used; a label
                // that is absent keeps the field's earlier value, null for ip and password at
                // first.
                if(m_mapLabel.containsKey("Id") && m_mapLabel.get("Id") != null) {
                    m_strDeviceId = XmlDevice.getLabelResult(m_mapLabel.get("Id"));
                }
                if(m_mapLabel.containsKey("Ip") && m_mapLabel.get("Ip") != null) {
                    m_strIp = XmlDevice.getLabelResult(m_mapLabel.get("Ip"));
                }
                if(m_mapLabel.containsKey("Pwd") && m_mapLabel.get("Pwd") != null) {
                    m_strPwd = XmlDevice.getLabelResult(m_mapLabel.get("Pwd"));
                }

                account.setAccount(getString(R.string.login_account) + "(" + m_strDeviceId + ")");
                account.setId(m_strDeviceId); // 设备号
                account.setPsw(m_strPwd); // 用户密码
                account.setRemember(1); // 是否是记住密码
                account.setType(1);

                // A missing or empty ip falls back to MaApplication.getCmsIp().
                if (m_strIp == null || m_strIp.equals("")) {
                    account.setIp(MaApplication.getCmsIp());
                } else {
                    account.setIp(m_strIp);
                }

                account.setPort(Integer.valueOf("18034"));  //端口

                MaDataBase dataBase = new MaDataBase(SettingCenterNetRelayActivity.this);
                dataBase.selectAccountTable(MaDataBase.TABLE_ACCOUNT);
                // Creates the account table when it does not exist yet, so the insert below has a
                // table to write to.
                if (!dataBase.tabIsExist(MaDataBase.TABLE_ACCOUNT)) {
                    dataBase.createTable();
                }
                dataBase.insertAccountData(account);
                ToastUtil.showToastTips(R.string.all_ctrl_success);
            }
        });
        m_dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        m_dialog = m_dialogBuilder.create();
        m_dialog.show();
    }
}
