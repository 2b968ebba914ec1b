/*
 * Shows the host's system settings as one list and sends edits back. onCreate requests "GetSys";
 * the reply fills m_mapLabel and builds one row per label present, after which m_bIsEdit lets rows
 * be edited and stops later GetSys replies from rebuilding the list. Edits from the toggle
 * callback and from SettingEditParaActivity go into both the row and m_mapLabel, and the save
 * button sends that map as "SetSys". changeState switches between the spinner and the save button
 * while a request is pending.
 */
package com.miledor;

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

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSystemActivity extends MaBaseActivity {
    /**
     * 设置系统界面
     *
     */
    private final String TAG = "SmartPanel_" + getClass().getSimpleName();

    /**
     * Label-to-value map of the last GetSys reply, edited in place; it is what the save button
     * sends, and it stays null until a GetSys reply arrives.
     */
    private HashMap<String, String> m_mapLabel;

    private Button m_btnSave;

    private List<StructXmlParam> m_listXmlParam;

    private ListView m_lvSettingSystem;

    private AdapterXmlParam m_adapterSetting;

    /**
     * m_arrayOption and m_arrayLabel are read by the same index: entry i of the option array names
     * the row for label i, so both resources need the same order.
     */
    private String[] m_arrayOption;

    private String[] m_arrayLabel;

    private ImageView m_loadingView;

    private AnimationDrawable m_loadAnim;

    /**真正编辑的标志位*/
    private boolean m_bIsEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        m_bIsEdit = false;
        m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        m_arrayOption = getResources().getStringArray(R.array.GetSysOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetSystemSettingLabel);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(SettingSystemActivity.this, m_listXmlParam);
        m_adapterSetting.setIsNumberPage(true);
        m_lvSettingSystem.setAdapter(m_adapterSetting);
        m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position,long id) {
                // Only type 1 rows open the editor, and only once the list has been built; the row
                // index doubles as the request code that onActivityResult uses to find the row
                // again.
                if(m_bIsEdit && m_listXmlParam.get(s32Position).getType() == 1){
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getXmlOptionName());
                    intent.putExtra("PARA", m_listXmlParam.get(s32Position).getXmlVal());
                    intent.setClass(SettingSystemActivity.this,SettingEditParaActivity.class);
                    startActivityForResult(intent, s32Position);
                }
            }
        });

        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nWhat, int position, String strEnable) {
                switch (nWhat){
                    case 0:
                        // A toggle writes its value into m_mapLabel under the row's label, and into
                        // the row so a redraw shows it. Only what code 0 sends is stored.
                        m_mapLabel.put(m_listXmlParam.get(position).getXmlLabel(), strEnable);
                        m_listXmlParam.get(position).setXmlVal(strEnable);
                        break;
                    default:
                        break;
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

        m_btnSave = (Button) findViewById(R.id.btn_save);
        // Save stays hidden until the first reply or timeout calls changeState(0).
        m_btnSave.setVisibility(View.INVISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null map means no GetSys reply was parsed, as after a timeout, so there is
                // nothing to send.
                if (m_mapLabel != null) {
                    // The whole map is passed together with the label array, and changeState(1)
                    // hides save again until the reply.
                    CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "SetSys", m_mapLabel, m_arrayLabel);
                    changeState(1);
                    MaApplication.setIsSetPara(true);
                }
            }
        });

        // The same label array drives both this request and the row building in m_handler.
        CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetSys", R.array.GetSystemSettingLabel);
        changeState(1);
    }

    /**
     * 线程交互区
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies after the back press are dropped; a timeout (12287) and a reply document
            // (41222) both end the waiting state first.
            if(!m_bIsActivityFinished){
                switch (msg.what) {
                    case 12287:
                        changeState(0);
                        ToastUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    case 41222:
                        changeState(0);
                        StructDocument stDocument = (StructDocument) msg.obj;
                        if (stDocument.getLabel() != null) {
                            if (stDocument.getLabel().equals("GetSys")) {
                                m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                                // m_mapLabel is replaced before this test, so even a reply without
                                // Err "00" becomes what save sends, though no rows are built from
                                // it.
                                if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
                                        && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
                                    // Only the first successful reply builds rows; later GetSys
                                    // replies replace m_mapLabel but keep the existing rows.
                                    if (m_bIsEdit == false) {
                                        m_listXmlParam.clear();
                                        for (int i = 0; i < m_arrayLabel.length; i++) {
                                            // Missing or null labels are skipped, so row positions
                                            // need not match label indices: with labels A, B and C
                                            // and no B, C becomes row 1.
                                            if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
                                                StructXmlParam structEditItem = new StructXmlParam();
                                                structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                                structEditItem.setXmlOptionName(m_arrayOption[i]);
                                                structEditItem.setXmlLabel(m_arrayLabel[i]);
                                                m_listXmlParam.add(structEditItem);
                                            }
                                        }
                                        m_adapterSetting.notifyDataSetChanged();
                                        m_bIsEdit = true;
                                    }
                                }
                            } else if (stDocument.getLabel() != null && stDocument.getLabel().equals("SetSys")) {
                                // The SetSys reply only decides which toast is shown; the rows are
                                // left as they are.
                                boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Host", "SetSys");
                                if (bIsSuccess) {
                                    ToastUtil.showToastTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showToastTips(R.string.all_ctrl_fail);
                                }
                            }
                        }
                        break;
                    default:
                        LogUtil.e("CMD = " + msg.what);
                        break;
                }
            }
            return false;
        }
    });

    /**
     * 参数编辑界面返回结果
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param intent Intent参数
     */
    @Override protected void onActivityResult(int requestCode, int resultCode,
            						Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	Log.d(TAG,"onActivityResult = " + requestCode);
        if (resultCode == RESULT_OK) {
        	// The edited text goes into the row found by the request code and into m_mapLabel
        	// under that row's label, so the next save sends it.
        	String strPara = intent.getExtras().getString("PARA");
        	Log.d(TAG,"strPara = " + strPara);
        	m_listXmlParam.get(requestCode).setXmlVal(strPara);
        	m_mapLabel.put(m_listXmlParam.get(requestCode).getXmlLabel(), strPara);
        	m_adapterSetting.notifyDataSetChanged();
        }
    }
    
    /**
	 * 改变界面状态
	 *
	 * @param s32State 状态
	 */
	private void changeState(int s32State) {
		// State 0 ends waiting by stopping the spinner and showing save; state 1 does the reverse;
		// any other value changes nothing.
		switch (s32State) {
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
		}
	}
}
