/*
 * Wraps a native talk-back handle kept in m_ndkHandle. The constructor opens the handle through
 * NetCore and registers this object, so TBCallBack receives native command codes. Those codes, and
 * the results of play() and stop(), are mapped to status values and posted to m_handler. The
 * handler shows a toast for each status and tells the listener when a close status arrives. play()
 * and stop() first ask the native side whether audio is running, so each only acts when the state
 * actually changes, and destroy() releases the handle.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TalkBack 
{
    public interface TalkBackListener
    {
        public void onTalkBackCallBack(int s32Cmd,int s32Arg);
    }
    
    private TalkBackListener m_talkBackListener;
    private Context m_Context;

    // 本地句柄
    private long m_ndkHandle;

    // 对讲应答指令
    // 未占用
    private static final int TB_STATUS_OPEN = 3;
    // 关闭
    private static final int TB_STATUS_CLOSE = 4;
    // 被占用
    private static final int TB_STATUS_OCCUPIED = 5;

    /**
     * These op codes share msg.arg1 with the TB_STATUS values, so all five must stay distinct for
     * handleMessage to tell them apart.
     */
    private static final int TB_OP_OPEN = 1;
    private static final int TB_OP_CLOSE = 2;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created this TalkBack; toasts and listener calls requested from TBCallBack, play or stop run
     * there whatever thread made the request.
     */
    private Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.arg1 == TB_OP_OPEN)
            {
                ToastUtil.showToastTips(R.string.talkback_open);
            }
            else if (msg.arg1 == TB_OP_CLOSE)
            {
                ToastUtil.showToastTips(R.string.talkback_close);
            }
            else if (msg.arg1 == TB_STATUS_OPEN)
            {
                ToastUtil.showToastTips(R.string.talkback_open_success);
            }
            else if (msg.arg1 == TB_STATUS_CLOSE)
            {
                ToastUtil.showToastTips(R.string.talkback_open_fail);
                // Only the close status reaches the listener, and always as (0, 0); the other
                // codes just show a toast.
                if (m_talkBackListener != null) 
                {
                    m_talkBackListener.onTalkBackCallBack(0, 0);
                }
            }
            else if (msg.arg1 == TB_STATUS_OCCUPIED)
            {
                ToastUtil.showToastTips(R.string.talkback_ocuppied);
            }
        }
    };

    public void setTalkBackListener(TalkBackListener listener)
    {
        m_talkBackListener = listener;
    }

    public TalkBack(Context context)
    {
        m_Context = context;

        // The handle is opened first because the callback and the manage-all object are both
        // attached to it by the next two calls.
        m_ndkHandle = NetCore.TBOpenHandle(4);
        NetCore.TBSetCallBack(m_ndkHandle, this);
        NetCore.TBSetNetManageAll(m_ndkHandle, NetManageAll.getSingleton().getManageAll());
    }

    public void setNetInfo(StructNetInfo stNetInfo)
    {
        try
        {
            ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
            // The struct is serialized to bytes and passed with its length; if serialization
            // throws, the trace is printed and no net info is sent.
            NetCore.TBSetNetInfo(m_ndkHandle, baos.toByteArray(), baos.size());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps native command codes to toast statuses: 1 becomes occupied, 10 open, 11 close, and any
     * other code is dropped; s32Arg is not used. A new Message is built on each call because a
     * sent Message cannot be sent again.
     */
    public void TBCallBack(int s32Cmd, int s32Arg)
    {
        Message msg = new Message();
        switch (s32Cmd)
        {
        case 1:
            msg.arg1 = TB_STATUS_OCCUPIED;
            m_handler.sendMessage(msg);
            break;
        case 10:
            msg.arg1 = TB_STATUS_OPEN;
            m_handler.sendMessage(msg);
            break;
        case 11:
            msg.arg1 = TB_STATUS_CLOSE;
            m_handler.sendMessage(msg);
            break;
        default:
            break;
        }
    }

    public boolean isPlay()
    {
        return NetCore.TBIsPlay(m_ndkHandle);
    }

    public boolean play()
    {
        // Returns true only when this call started audio; if it is already playing, nothing is
        // posted and false is returned.
        if (!isPlay())
        {
            NetCore.TBStartPlay(m_ndkHandle);

            Message msg = new Message();
            msg.arg1 = TB_OP_OPEN;
            m_handler.sendMessage(msg);
            return true;
        }
        return false;
    }

    public boolean stop()
    {
        // Mirrors play(): returns true only when it actually stopped running audio.
        if (isPlay())
        {
            NetCore.TBStopPlay(m_ndkHandle);

            Message msg = new Message();
            msg.arg1 = TB_OP_CLOSE;
            m_handler.sendMessage(msg);
            return true;
        }
        return false;
    }

    public void destroy()
    {
        // m_ndkHandle keeps its value after closing, so the other methods still pass it on if
        // called afterwards.
        NetCore.TBCloseHandle(m_ndkHandle);
    }
}
