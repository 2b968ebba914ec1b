/*
 * Re-runs the login chain when needed and then opens the requested screen. onCreate checks the
 * NEED_RESTART extra and whether CtrlManage holds a nonzero handle. It either tears down the old
 * handle and closes other activities before logging in, logs in fresh, or reuses the current
 * session and navigates at once. doLoginTask logs in on a background thread, and each reply on
 * m_handler triggers the next request in the order Client, GetVersion, GetPairServ, IpcList.
 * processIpcList collects IpcList pages until the total is reached, then LoginSucess opens the
 * target screen and finishes this one.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.seldeto.api.ComCore;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.server.PollingUtils;
import com.server.PushService;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

public class MaRestartAppActivity extends Activity
{
    /**
     * Connection settings loaded by doLoginTask; m_strIp, m_s32Port and m_strUserId are also
     * handed to PushService once the Client reply succeeds.
     */
    private String m_strIp;
    private int m_s32Port;
    private String m_strUserId;
    private String m_strUserPwd;
    /**
     * Collects IpcList rows across paged replies; a page at offset 0 clears it so a new listing
     * does not append to an old one.
     */
    private StructMutilHashMapList m_stMutlHashMapList;
    /**
     * Value of the TARGET_ACTIVITY extra; when it is null, LoginSucess opens MaMainActivity.
     */
    private String m_strTargetActivity;
    /**
     * Checked before processIpcList calls LoginSucess.
     */
    private boolean m_bIsLoginSuccess = false;
    /**
     * True when this activity closed the other activities; LoginSucess passes it on as
     * IS_BACKTO_MAIN for the video target.
     */
    private boolean m_bIsBackToMainActivity = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");
        
        setContentView(R.layout.activity_ma_splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        m_stMutlHashMapList = new StructMutilHashMapList();
        
        m_strTargetActivity = getIntent().getStringExtra("TARGET_ACTIVITY");
        String strNeedRestart = getIntent().getStringExtra("NEED_RESTART");
        // Only the exact string TRUE requests a restart; a missing extra takes the else branch.
        if((strNeedRestart != null) && (strNeedRestart.equals("TRUE")))
        {
            // 需要重启
            if(CtrlManage.getSingleton().getManage() != 0)
            {
                LogUtil.i("CtrlManage.getSingleton().getManage() != 0");
                // 若已经启动，则关闭
                long s64CtrlManage = CtrlManage.getSingleton().getManage();
                CtrlManage.getSingleton().resetManage();
                ComCore.CMStopRun(s64CtrlManage);
                ComCore.CMCloseHandle(s64CtrlManage);
                
                // 关闭所有界面
                MaApplication.exitActivityList(true);
                m_bIsBackToMainActivity = true;
            }

            // 开始登陆任务
            doLoginTask();
        }
        else
        {
            // Without a restart request, a zero handle means a fresh login is run. A nonzero
            // handle reuses the session, closes no activities and navigates straight away.
            if(CtrlManage.getSingleton().getManage() == 0)
            {
                // 关闭所有界面
                MaApplication.exitActivityList(true);
                m_bIsBackToMainActivity = true;
                // 开始登陆任务
                doLoginTask();
            }
            else
            {
                m_bIsBackToMainActivity = false;
                
                // 直接登陆成功了,登陆成功后续操作
                LoginSucess();
            }
        }
        
        LogUtil.d("onCreate() finish");
    }
    
    /**
     * Returns MA_LOGIN_ID from the app preferences, or 0 when the key was never stored.
     */
    public int getLoginId()
    {
        return this.getSharedPreferences(MaApplication.getPreferencesName(), MODE_PRIVATE)
                .getInt("MA_LOGIN_ID", 0);
    }
    
    /**
     * Reads the saved settings into fields on the calling thread before the task starts, so the
     * background login and the later handler code use the same values. A missing key falls back to
     * the server address from MaApplication, port 18034 and built-in user defaults.
     */
    public void doLoginTask()
    {
        LogUtil.d("doLoginTask()");
        SharedPreferences info = this.getSharedPreferences(
                MaApplication.getPreferencesName(), MODE_PRIVATE);
        m_strIp = info.getString("MA_LOGIN_IP", MaApplication.getServIp());
        m_s32Port = info.getInt("MA_LOGIN_PORT", 18034);
        m_strUserId = info.getString("MA_LOGIN_USER_ID", "admin");
        m_strUserPwd = info.getString("MA_LOGIN_USER_PWD", "012345");
        
        new AsyncTask<Object, Object, Object>()
        {
            // Replies to login and to every later request arrive through m_handler, which was
            // created on the activity's thread.
            @Override
            protected Object doInBackground(Object... params)
            {
                // 设置登录参数
                StructNetInfo stNetInfo = new StructNetInfo();
                stNetInfo.setDomain(m_strIp);
                stNetInfo.setPort(m_s32Port);
                // The network info is set on the singleton before login is called.
                CtrlManage.getSingleton().setNetInfo(stNetInfo);
                
                // 连接前端设备
                CtrlManage.getSingleton().login(m_handler, m_strUserId, m_strUserPwd);
                SharedPreferences info = getSharedPreferences(MaApplication.getPreferencesName(), MODE_PRIVATE);
                boolean isP2pMode = info.getBoolean("MA_LOGIN_MODE", false);
                // In P2P mode the P2P server is started only when getManageAll returns 0.
                if(isP2pMode)
                {
                    if (NetManageAll.getSingleton().getManageAll() == 0)
                    {
                        String strServer = info.getString("MA_LOGIN_P2P_ADDR", "");
                        NetManageAll.getSingleton().startP2pServer(strServer);
                    }
                }
                return null;
            }
        }.execute();
    }
    

    /**
     * Each reply with code 41222 carries a StructDocument whose label names the request it
     * answers, and each handled label sends the next request. Other codes, null documents and
     * unknown labels are ignored. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            switch(msg.what)
            {
                case 41222:
                {
                    StructDocument stDocument = (StructDocument)msg.obj;
                    if((stDocument != null) && (stDocument.getLabel() != null))
                    {
                        if(stDocument.getLabel().equals("Client"))
                        {   
                            HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            // The Err label must decode to 00; otherwise nothing further is
                            // requested from this reply.
                            if((XmlDevice.getLabelResult(mapLabel.get("Err")) != null)
                                    && (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")))
                            {
                                // 启动推送应用  
                                Intent intentService = new Intent(MaApplication.getContext(),
                                        PushService.class);
                                intentService.putExtra("IP", m_strIp);
                                intentService.putExtra("PORT", m_s32Port);
                                intentService.putExtra("ID", m_strUserId);
                                MaApplication.getContext().startService(intentService);
                                // Registers repeated polling of PushService with an interval
                                // argument of 60 and the given action name.
                                PollingUtils.startPollingService(MaApplication.getContext(), 60, PushService.class,
                                        "SmartPanel_SmartPanelPushServer");
                                
                                CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetVersion", R.array.GetVersionLabel);
                            }
                        }
                        else if(stDocument.getLabel().equals("GetVersion"))
                        {
                            // DevType
                            CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetPairServ", R.array.GetCenterNetRelayLabel);
                            HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            if((XmlDevice.getLabelResult(mapLabel.get("Err")) != null)
                                    && (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")))
                            {   //成功
                                if(mapLabel.containsKey("DevType"))
                                {
                                    String strValue = mapLabel.get("DevType");
                                    String strType = XmlDevice.getStringTypeValue(strValue);
                                    if(strType != null)
                                    {
                                        // DEFAULT maps to device type 0 and WIFI to 1; any other
                                        // value leaves the stored type as it was.
                                        if(strType.equals("DEFAULT"))
                                        {   // 有线设备
                                            MaApplication.setDevType(0);
                                        }
                                        else if(strType.equals("WIFI"))
                                        {   // wifi 设备
                                            MaApplication.setDevType(1);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                ToastUtil.showToastTips(R.string.login_fail);
                            }
                            
                        }
                        else if(stDocument.getLabel().equals("GetPairServ"))
                        {   // 中心网关绑定信息
                            HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            // The host id is set only on a successful reply that has an Id label,
                            // but IpcList is requested from offset 0 in every case.
                            if((mapLabel.get("Err") != null)
                                    && (XmlDevice.getLabelResult(mapLabel.get("Err")) != null)
                                    && (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
                                    && mapLabel.containsKey("Id"))
                            {
                                if(mapLabel.get("Id") != null)
                                {
                                    String strDeviceId = XmlDevice.getLabelResult(mapLabel.get("Id"));
                                    CtrlManage.getSingleton().setHostId(strDeviceId);
                                }
                            }
                            CtrlManage.getSingleton().reqListbyName(m_handler, 0, "IpcList");
                        }
                        else if(stDocument.getLabel().equals("IpcList"))
                        {   // ipc 列表信息
                            processIpcList(stDocument);
                        }
                    }
                }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    
    /**
     * Merges one IpcList page into m_stMutlHashMapList and registers each row's device with
     * NetManageAll. It then either asks for the next page or finishes the listing. It is
     * synchronized like LoginSucess.
     */
    private synchronized void processIpcList(StructDocument stDocument)
    {
        StructMutilList stMutilList = XmlDevice.parseMultilList(
                stDocument.getDocument(), "IpcList");
        if(stMutilList != null)
        {
            if(stMutilList.getOffset() == 0)
            {
                if(m_stMutlHashMapList.getList() != null)
                {
                    m_stMutlHashMapList.getList().clear();
                }
            }
            
            for(int i=0; i<stMutilList.getList().size(); i++)
            {
                HashMap<String, String> mapLabel = stMutilList.getList().get(i);
                // Only rows with a non-empty Did are registered with NetManageAll. Every row is
                // still added to the list after this loop.
                if(mapLabel.containsKey("Did") && (mapLabel.get("Did") != null))
                {
                    String strDid = XmlDevice.getLabelResult(mapLabel.get("Did"));
                    if((strDid != null) && (!strDid.equals("")))
                    {
                        LogUtil.i("strDid = " + strDid);
                        StructP2pDevInfo stIpcInfo = new StructP2pDevInfo();
                        
                        String strXmlName = mapLabel.get("Did");
                        String strXmlPwd = mapLabel.get("UserPsw");
                        // The Did passed to NetManageAll is the getStrResult value of the raw Did,
                        // which must also be non-empty; the password is the getStrResult value of
                        // UserPsw.
                        if(XmlDevice.getStrResult(strXmlName) != null && !XmlDevice.getStrResult(strXmlName).equals(""))
                        {
                            stIpcInfo.setDid(XmlDevice.getStrResult(strXmlName));
                            stIpcInfo.setPsw(XmlDevice.getStrResult(strXmlPwd));
                            stIpcInfo.setRunFlag(1);
                            NetManageAll.getSingleton().addIpcInfo(stIpcInfo, false);
                        }
                    }
                }

            }
            // Every row of the page is appended here, including rows that were not registered
            // above.
            m_stMutlHashMapList.getList().addAll(stMutilList.getList());
            m_stMutlHashMapList.setTotal(stMutilList.getTotal());
            m_stMutlHashMapList.setOffset(stMutilList.getOffset());
            
            // 若没有获取完成，继续获取
            int s32NextOffset = stMutilList.getList().size() + stMutilList.getOffset();
            if(s32NextOffset < stMutilList.getTotal())
            {
                // 还没有获取完成
                CtrlManage.getSingleton().reqListbyName(s32NextOffset, "IpcList");
            }
            else
            {   // 获取完成
               // When all pages have arrived, the whole set goes to CtrlManage and is saved to
               // file before navigation.
               CtrlManage.getSingleton().updateIpcSets(m_stMutlHashMapList);
                
               int total = m_stMutlHashMapList.getTotal(); // 设备总数
               int currentzone = m_stMutlHashMapList.getList().size(); // 现在设备设备
               // 保存到本地
               CtrlManage.getSingleton().saveIpcListToFile();
               if(!m_bIsLoginSuccess)
               { // 直接登陆成功了
                   LoginSucess();
               }
            }
        }
        else
        {
            // A reply that does not parse ends the chain and navigates with whatever list is
            // already held.
            if(!m_bIsLoginSuccess)
            { // 直接登陆成功了
                LoginSucess();
            }
        }
    }
    
    /**
     * Chooses the next screen from TARGET_ACTIVITY, starts it and finishes this activity. For
     * VIDEO_ACTIVITY the ZONE extra, default 0, is mapped to a Did. When no Did is found, the main
     * screen opens instead.
     */
    private synchronized void LoginSucess()
    {
        Intent intent = new Intent();
        if(m_strTargetActivity != null)
        {
            if(m_strTargetActivity.equals("VIDEO_ACTIVITY"))
            {
                int s32ZoneNum = getIntent().getIntExtra("ZONE", 0);
                String strDid = CtrlManage.getSingleton().getIpcDidByZoneNum(s32ZoneNum);
                LogUtil.d("strDid = " + strDid);
                if(strDid != null)
                {
                    intent.setClass(this, MaVideoManageMultiDevActivity.class);
                    intent.putExtra("DID", strDid);
                    intent.putExtra("FROM_ACTIVITY", "ALARM");
                    // The flag is sent as the string TRUE or FALSE, not as a boolean extra.
                    if(m_bIsBackToMainActivity)
                    {
                        intent.putExtra("IS_BACKTO_MAIN", "TRUE");
                    }
                    else
                    {
                        intent.putExtra("IS_BACKTO_MAIN", "FALSE");
                    }
                }
                else
                {
                    intent.setClass(this, MaMainActivity.class);
                }
            }
            else if(m_strTargetActivity.equals("MAIN_ACTIVITY"))
            {
                intent.setClass(this, MaMainActivity.class);
            }
        }
        else
        {
            intent.setClass(this, MaMainActivity.class);
        }

        startActivity(intent);
        finish();
    }
    
}
