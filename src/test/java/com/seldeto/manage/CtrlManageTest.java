package com.seldeto.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seldeto.api.ComCore;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.xml.XmlDevice;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CtrlManageTest {
	private DeviceStandIn m_standIn;
	private final List<Message> m_listMessage = new ArrayList<Message>();
	private final Handler m_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			m_listMessage.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		m_standIn = new DeviceStandIn(0);
	}

	@After
	public void tearDown() {
		long s64Manage = CtrlManage.getSingleton().getManage();
		CtrlManage.getSingleton().resetManage();
		ComCore.CMStopRun(s64Manage);
		ComCore.CMCloseHandle(s64Manage);
		m_standIn.stop();
	}

	private void login(int s32Port, String strPwd) {
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain("127.0.0.1");
		stNetInfo.setPort(s32Port);
		CtrlManage.getSingleton().setNetInfo(stNetInfo);
		CtrlManage.getSingleton().login(m_handler, "admin", strPwd);
	}

	/** Idles the main looper until the next message has come (5 s at most). */
	private Message next() throws InterruptedException {
		for (int i = 0; i < 100 && m_listMessage.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("no message", m_listMessage.isEmpty());
		return m_listMessage.remove(0);
	}

	private static HashMap<String, String> reply(Message msg, String strLabel) {
		assertEquals(41222, msg.what);
		StructDocument stDocument = (StructDocument) msg.obj;
		assertEquals(strLabel, stDocument.getLabel());
		return XmlDevice.parseThird(stDocument.getDocument());
	}

	@Test
	public void loginReachesTheHandlerAsClient() throws Exception {
		login(m_standIn.getPanelPort(), "012345");
		assertEquals("00", XmlDevice.getLabelResult(reply(next(), "Client").get("Err")));
	}

	@Test
	public void wrongPasswordGetsAnError() throws Exception {
		login(m_standIn.getPanelPort(), "999999");
		assertNotEquals("00", XmlDevice.getLabelResult(reply(next(), "Client").get("Err")));
	}

	@Test
	public void noAnswerWithin15sGives12287() throws Exception {
		ServerSocket server = new ServerSocket(0);
		int s32Port = server.getLocalPort();
		server.close();
		login(s32Port, "012345");
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertTrue(m_listMessage.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(12287, next().what);
	}

	@Test
	public void listRequestPagesToItsTotal() throws Exception {
		login(m_standIn.getPanelPort(), "012345");
		reply(next(), "Client");
		List<String> listCid = new ArrayList<String>();
		int s32Total;
		int s32Pages = 0;
		do {
			CtrlManage.getSingleton().reqListbyName(m_handler, listCid.size(), "GetEvents");
			HashMap<String, String> mapLabel = reply(next(), "GetEvents");
			s32Total = XmlDevice.getS32Value(mapLabel.get("Total"));
			for (int i = 0; i < XmlDevice.getS32Value(mapLabel.get("Ln")); i++) {
				listCid.add(XmlDevice.getStrResult(mapLabel.get("L" + i)));
			}
			s32Pages++;
		} while (listCid.size() < s32Total && s32Pages < 20);
		assertEquals(m_standIn.getList("Events").size(), s32Total);
		assertEquals(s32Total, listCid.size());
		assertTrue(s32Pages > 1);
		assertEquals("1100", listCid.get(0));
	}
}
