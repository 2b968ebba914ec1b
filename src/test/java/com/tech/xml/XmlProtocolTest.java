/*
 * Checks, without any panel, the frames that XmlDevice and XmlServer build and how they parse
 * replies. FRAME splits a frame into a byte length, a pack number, the XML body and a trailing
 * copy of the pack number. The frame tests build a request, match it against FRAME and compare the
 * parts. The parsing tests feed hand-written XML through doc, and the last test writes the camera
 * list file, changes a password and reads the file back.
 */
package com.tech.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tech.struct.StructP2pDevInfo;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/** The frames the panel requests are sent in, what the parsing of the panel's replies tells apart, and the stored camera list. */
@RunWith(RobolectricTestRunner.class)
public class XmlProtocolTest {
	private static final Pattern FRAME = Pattern.compile("@ieM(\\d{4})(\\d{4})0000(.*)(\\d{4})");

	private static Document doc(String strXml) throws Exception {
		return XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(strXml.getBytes("UTF-8")));
	}

	@Test
	public void setRequestFrameCarriesLengthPackNumberAndLabelsInOrder() throws Exception {
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		// The map holds a label that the order array lacks, and the array names "Zone", which the
		// map lacks.
		mapLabel.put("DevStatus", "TYP,ARM|0");
		mapLabel.put("Ignored", "S32,0,1|1");
		String strFrame = new String(XmlDevice.setSimplePara("Host", "SetAlarmStatus", mapLabel,
				new String[] { "DevStatus", "Zone" }), "UTF-8");
		Matcher matcher = FRAME.matcher(strFrame);
		assertTrue(strFrame, matcher.matches());
		String strXml = matcher.group(3);
		// The length field counts the UTF-8 bytes of the XML body.
		assertEquals(strXml.getBytes("UTF-8").length, Integer.parseInt(matcher.group(1)));
		assertEquals(matcher.group(2), matcher.group(4));
		// The labels follow the array's order: "Ignored" is left out, "Zone" becomes an empty
		// element, and an empty Err is appended.
		assertEquals("<Root><Host><SetAlarmStatus><DevStatus>TYP,ARM|0</DevStatus><Zone/><Err/></SetAlarmStatus></Host></Root>", strXml);
	}

	@Test
	public void loginFrameIsPackZeroWithIdAndPassword() throws Exception {
		String strFrame = new String(XmlServer.login("admin", "012345"), "UTF-8");
		Matcher matcher = FRAME.matcher(strFrame);
		assertTrue(strFrame, matcher.matches());
		assertEquals("0000", matcher.group(2));
		HashMap<String, String> mapLabel = XmlDevice.parseThird(doc(matcher.group(3)));
		// Each value carries a type and a length before the '|': 5 for "admin", 6 for "012345".
		assertEquals("STR,5|admin", mapLabel.get("Id"));
		assertEquals("PWD,6|012345", mapLabel.get("Pwd"));
		assertTrue(mapLabel.containsKey("Token"));
	}

	@Test
	public void onlyErr00IsSuccessAndAnEmptyStringIsNull() throws Exception {
		assertFalse(XmlDevice.parseSetIsSuccess(doc("<Root><Host><SetSys><Err>ERR|01</Err></SetSys></Host></Root>"), "Host", "SetSys"));
		// A string of length 0 is returned as null rather than "".
		assertEquals(null, XmlDevice.getStrResult("STR,0|"));
	}

	@Test
	public void changedCameraPasswordIsStoredInTheDeviceList() throws Exception {
		StructP2pDevInfo stIpcInfo = new StructP2pDevInfo();
		stIpcInfo.setDid("ABCD-000001-00001");
		stIpcInfo.setPsw("old");
		assertTrue(XmlServer.addToFile(stIpcInfo));
		stIpcInfo.setPsw("new");
		// Index 0 is the entry just added.
		assertTrue(XmlServer.modifyPwdToFile(stIpcInfo, 0));
		assertEquals("new", XmlServer.parseDevList(XmlServer.readDevListXmlFile()).get(0).getPsw());
	}
}
