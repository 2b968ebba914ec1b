/*
 * Builds the XML request messages sent to a device and parses its XML replies into struct objects.
 * Builders start from an empty Document from getDocument and add elements by slash path with
 * setXmlNodeValue and setXmlNodeEmpty, which reuse any element that already exists; addIpcToDoc
 * instead extends a Document it is given. The finished tree is turned into UTF-8 bytes, either
 * wrapped in a header by getXml or bare by getXmlNoPrefix. Values are text made of a type tag and
 * bounds, a vertical bar, then the value, such as S32,0,99|5. Parsers look fields up with getNode
 * and split that text with the getResult family. The class keeps no mutable state of its own.
 */
package com.tech.xml;

import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructFskWirelessDev;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All members are static, so the class is used without creating instances.
 */
public class XmlDevice {
	private static final String TAG = "SmartPanel_XmlDevice";
	
	/**   
* @Title: AddElement 
* @Description: 通过节点名称和值新增一个节点
* @param doc
* @param parent
* @param strName
* @param strValue
*/ 
	public static void AddElement(Document doc,Element parent, String strName, String strValue)
	{
		 // The element and its single text child are built before attaching, so parent receives
		 // the complete subtree with strValue as its text content.
		 Element e = doc.createElement(strName);   
	        Node nTxt = doc.createTextNode(strValue);   
	        e.appendChild(nTxt);   
	        parent.appendChild(e);  
	}
	public static Document getDocument()
	{
		// The Document returned here has no root element; the first path segment handled by
		// setXmlNodeValue or setXmlNodeEmpty becomes its root.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    DocumentBuilder db = null;
	    try {
	        db = dbf.newDocumentBuilder();
	    } catch (ParserConfigurationException e) {
	        e.printStackTrace();
	    }
	    return db.newDocument();
	}
	public static String  getXml(DOMSource  domSource)
	{
		// Uses the default frame prefix; getP2PServer is the only caller shown that passes a
		// different one.
		return getXml(domSource,"@ieM");
	}

	/**
	 * Serializes the element tree and wraps it in a header of prefix, body length and packet
	 * number, followed by the same packet number after the body.
	 */
	public static String  getXml(DOMSource  domSource,String strPrefix)
	{
		String writer = null;
		try {
	        Properties prop = new Properties();
			// Leaving out the XML declaration keeps the body to the element markup alone, and that
			// markup is what the length field measures.
			prop.setProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");

	        TransformerFactory tf = TransformerFactory.newInstance();
			
	        Transformer t = tf.newTransformer();
	        t.setOutputProperties(prop);
	        OutputStream out = new ByteArrayOutputStream();
	        StreamResult result = new StreamResult(out);
	        t.transform(domSource, result);
	        // ByteArrayOutputStream.toString decodes with the platform default charset; the
	        // resulting text is what gets re-encoded as UTF-8 below.
	        writer = out.toString();
	        
	    } catch (DOMException e) {
	        e.printStackTrace();
	    } catch (TransformerFactoryConfigurationError e) {
	        e.printStackTrace();
	    } catch (TransformerConfigurationException e) {
	        e.printStackTrace();
	    } catch (TransformerException e) {
	        e.printStackTrace();
	    }
	    catch (Exception exp)
	    {
	    	exp.printStackTrace();
	    }
	    int len = 0;
	    String strLen = null;
		try {
			// The length counts the UTF-8 bytes of the XML body only, not the prefix or other
			// header fields, so each non-ASCII character adds more than one byte.
			len = writer.toString().getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return strLen;
		}
	    // 暂时以4位来处理（最多支持9999+1 10000字节），有需要修改再增加
	    String strRand;
	    // The packet number comes from the CtrlManage singleton and is zero-padded to at least
	    // four digits, so 7 becomes 0007.
	    strRand = String.format("%04d", CtrlManage.getSingleton().getPackNum());
	    strLen = String.format("%04d", len); // 发送长度与成功标志
	    
	    // With a 120-byte body and packet number 7, the frame is the prefix, then 0120, 0007, the
	    // literal 0000, the XML text, and 0007 again.
	    return strPrefix + strLen + strRand+"0000"+writer.toString()+strRand;
	}
	
	/**
	* @Title: getXmlNoPrefix
	* @Description: 得到DOMSource中的Xml字符串，不添加前缀
	* @param domSource
	* @return  String 
	*/
	public static String  getXmlNoPrefix(DOMSource  domSource)
	{
		  // Same serialization as getXml but returns the bare XML with no header or trailing
		  // packet number; setSimpleParaNoPrefix and docToBytesNoPrefix use it.
		  String writer = null;
		  try {
		        Properties prop = new Properties();
				prop.setProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");

		        TransformerFactory tf = TransformerFactory.newInstance();
		        Transformer t = tf.newTransformer();
		        t.setOutputProperties(prop);
		        OutputStream out = new ByteArrayOutputStream();
		        StreamResult result = new StreamResult(out);
		        t.transform(domSource, result);
		        writer = out.toString();
		        
		    } catch (DOMException e) {
		        e.printStackTrace();
		    } catch (TransformerFactoryConfigurationError e) {
		        e.printStackTrace();
		    } catch (TransformerConfigurationException e) {
		        e.printStackTrace();
		    } catch (TransformerException e) {
		        e.printStackTrace();
		    }
		    catch (Exception exp)
		    {
		    	exp.printStackTrace();
		    }
		    return writer.toString();
	}
	
	public static String getXmlNodeValue(Document doc,String strPath)
	{
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath xp = xpfactory.newXPath();
		// strPath already starts with a slash, so the extra one gives an expression such as
		// //Root/Host/X, which matches the first such element anywhere in the document, not only
		// at the top level.
		String strSetp = "/"+strPath;
		try {
			// XPathConstants.NODE yields the first match in document order; only its first child's
			// value is returned, which for an element holding text is that text.
			Node ele = (Node) xp.evaluate(strSetp, doc,XPathConstants.NODE);

			if(ele!= null && ele.getFirstChild()!= null)
			{
				return ele.getFirstChild().getNodeValue();
			}

		} catch (XPathExpressionException e) {}
		// Null covers a missing node, an element without children, and an XPath expression error,
		// which is swallowed.
		return null;
	}
	
	/**
	* @Title: isExist
	* @Description: 判断该标签是否存在
	* @param doc
	* @param strPath
	* @return  boolean 
	*/
	public static boolean isExist(Document doc,String strPath)
	{
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath xp = xpfactory.newXPath();
		String strSetp = "/"+strPath;
		try {
			Node ele = (Node) xp.evaluate(strSetp, doc,XPathConstants.NODE);
			// Only presence is tested, so an empty placeholder element counts as existing.
			if(ele!= null)
			{
				return true;
			}

		} catch (XPathExpressionException e) {}
		return false;
	}
	
	/**
	* @Title: getNode
	* @Description: 得到该节点
	* @param doc
	* @param strPath
	* @return  Node 
	*/
	public static Node getNode(Document doc,String strPath)
	{
		Node node = null;
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath xp = xpfactory.newXPath();
		String strSetp = "/"+strPath;
		try {
			// Returns null when nothing matches or the expression is invalid; the parsers below
			// call this once per field.
			node = (Node) xp.evaluate(strSetp, doc,XPathConstants.NODE);

		} catch (XPathExpressionException e) {}
		return node;
	}
	
	/**
	* @Title: getNodeList
	* @Description: 得到节点的子节点
	* @param doc
	* @param strPath
	* @return  NodeList 
	*/
	public static NodeList getNodeList(Document doc,String strPath)
	{
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath xp = xpfactory.newXPath();
		String strSetp = "/"+strPath;
		try {
			NodeList node = (NodeList) xp.evaluate(strSetp, doc,XPathConstants.NODESET);

			// Only the first matched node is used, and its children are returned; these can
			// include whitespace text nodes if the parsed reply was indented, and parseNodeList
			// would then map them under the name #text.
			if(node!=null && node.item(0) != null)
			{
				return node.item(0).getChildNodes();
			}

		} catch (XPathExpressionException e) {}
		

		return null;
	}
	public static void setXmlNodeValue(Document doc,String strPath,String strValue)
	{
		// Walks strPath one segment at a time, finding or creating each element, and sets strValue
		// as text only on the last segment; a null doc does nothing.
		if(doc!= null)
		{
			// The leading slash makes arrayElement[0] empty, so the loop starts at 1;
			// /Root/Host/Reset/Ret splits into five entries with Root at index 1.
			String[] arrayElement = strPath.split("/");
			Element eleParent = doc.getDocumentElement();
			
			XPathFactory xpfactory = XPathFactory.newInstance();
			
			Element eleChild;
			XPath xp = xpfactory.newXPath();
			String strSetp = "/";
			for (int i = 1; i < arrayElement.length; i++) {
				// strSetp grows as //Root, //Root/Host, //Root/Host/Reset, so each step checks
				// whether the path up to that segment already exists.
				strSetp = strSetp + "/"+arrayElement[i];
				try {
					eleChild = (Element) xp.evaluate(strSetp, doc,XPathConstants.NODE);
					if (eleChild == null)
					{
						eleChild = doc.createElement(arrayElement[i]);
						// Only a newly created last segment gets strValue as its text child;
						// intermediate elements are created empty.
						if(i+1 == arrayElement.length)
						{
							eleChild.appendChild(doc.createTextNode(strValue));
						}
						// Index 1 is the root element and is appended to the Document itself; a
						// Document holds a single root element, so all paths used on one document
						// must start with the same first segment.
						if(i==1)
						{
							doc.appendChild(eleChild);
						}
						else
						{
							eleParent.appendChild(eleChild);
						}
						// The new element becomes the parent for the next segment, so any further
						// missing segments nest under it.
						eleParent = eleChild;
					}
					else
					{
						if(i+1 == arrayElement.length)
						{
							// An existing last element has its first child's text replaced, so a
							// second call with the same path overwrites rather than adding a
							// sibling; this expects that element to already have a child node.
							eleChild.getFirstChild().setNodeValue(strValue);
						}
						eleParent = eleChild;
					}
				} catch (XPathExpressionException e) {

					// On an expression error the segment is created under the current parent
					// without a lookup and without a text value.
					eleChild = doc.createElement(arrayElement[i]);

					eleParent.appendChild(eleChild);
					eleParent = eleChild;
				}
			}
		}
	}

	public static void setXmlNodeEmpty(Document doc,String strPath)
	{
		// Same walk as setXmlNodeValue but never adds text, leaving empty elements; repeating a
		// path changes nothing because every segment is found, which lets callers add Err after a
		// label list that may already contain it.
		String[] arrayElement = strPath.split("/");
		Element eleParent = doc.getDocumentElement();
		
		XPathFactory xpfactory = XPathFactory.newInstance();
		
		Element eleChild;
		XPath xp = xpfactory.newXPath();
		String strSetp = "/";
		for (int i = 1; i < arrayElement.length; i++) {
			strSetp = strSetp + "/"+arrayElement[i];
			try {

				eleChild = (Element) xp.evaluate(strSetp, doc,XPathConstants.NODE);
				if (eleChild == null)
				{
					eleChild = doc.createElement(arrayElement[i]);
					if(i==1)
					{
						doc.appendChild(eleChild);
					}
					else
					{
						eleParent.appendChild(eleChild);
					}
					eleParent = eleChild;
				}
				else
				{
					eleParent = eleChild;
				}
			} catch (XPathExpressionException e) {

				eleChild = doc.createElement(arrayElement[i]);

				eleParent.appendChild(eleChild);
				eleParent = eleChild;
			}
		}
	}
	
	public static String getResult(Node node)
	{
		String result=null;
		if(node != null)
		{
			Node firstNode = node.getFirstChild();
			if(firstNode != null)
			{
				String strValue = firstNode.getNodeValue();
				if(strValue != null)
				{
					// Returns the part after the bar only when the text splits into exactly two
					// parts: S32,0,99|5 gives 5, while STR,0| gives null because split drops the
					// trailing empty string, and text holding a second bar also gives null.
					String[] arrayPara = strValue.split("\\|");
					if (arrayPara.length == 2) {
						result = arrayPara[1];
					}
				}
			}

		}
		return result;
	}
	
	public static int getResultValue(Node node)
	{
		// A missing node, missing value and non-numeric text all give 0, so callers cannot tell an
		// explicit 0 from an absent value.
		String strValue =getResult(node);
		int num = 0;
		if(strValue != null)
		{
			try
			{
				num=Integer.parseInt(strValue);
			}
			catch (NumberFormatException e)
			{
				
			}
		}
		return num;
	}
	
	/**
	* @Title: getErrNo
	* @Description: 得到错误号
	* @param nodeErr
	* @return  int 
	*/
	public static int getErrNo(Node nodeErr)
	{
		// -1 means no node or no readable value; the text 00 maps to 0 and other text is parsed,
		// so 03 gives 3 and non-numeric text gives 0.
		int nErrNo =-1;
		if(nodeErr!=null)
		{
			String result = getResult(nodeErr);
			if(result != null)
			{
				if(result.equals("00"))
				{
					nErrNo = 0;
				}
				else
				{
					nErrNo = getResultValue(nodeErr);
				}
			}

		}
		return nErrNo;
	}
	
	public static boolean getResultBoolValue(Node node)
	{
		// Only the exact value T yields true; F, any other text or a missing value all yield
		// false.
		boolean bValue = false;
		String strValue =getResult(node);
		if(strValue != null)
		{
			if(strValue.equals("T"))
			{
				bValue = true;
			}
			else if(strValue.equals("F"))
			{
				bValue = false;
			}
		}
		return bValue;
	}

	public static int getResultStrLen(Node node)
	{
		int i = 0;
		// node must be non-null. The split is on commas and the bar together: STR,9|abc gives
		// three parts and STR,9| gives two, both returning 9; a non-numeric second field throws
		// NumberFormatException to the caller, unlike getResultValue.
		Node firstNode = node.getFirstChild();
		if(firstNode != null)
		{
			String strValue = firstNode.getNodeValue();
			if(strValue != null)
			{
				String[] arrayPara = strValue.split(",|\\|");
				if (arrayPara.length == 3 || arrayPara.length == 2) {
					i = Integer.parseInt(arrayPara[1]);
				}
			}
		}
		return i;
	}
	public static String getValueFormatType(Node node)
	{
		String result = null;
		// Returns the leading type tag from the same split, STR for STR,9|abc, and null for any
		// other part count.
		Node firstNode = node.getFirstChild();
		if(firstNode != null)
		{
			String strValue = firstNode.getNodeValue();
			if(strValue != null)
			{
				String[] arrayPara = strValue.split(",|\\|");
				if (arrayPara.length == 3 || arrayPara.length == 2) {
					result = arrayPara[0];
				}
			}
		}
		return result;
	}
	
	public static int getResultMinValue(Node node)
	{
		int i = 0;
		// S32,0,99|5 splits into S32, 0, 99, 5 and index 1 gives 0; S32,0,99| gives three parts
		// and still works, while an entry without bounds such as BOL|T has two parts and returns
		// 0.
		Node firstNode = node.getFirstChild();
		if(firstNode != null)
		{
			String strValue = firstNode.getNodeValue();
			if(strValue != null)
			{
				String[] arrayPara = strValue.split(",|\\|");
				if (arrayPara.length == 4 || arrayPara.length == 3) {
					i = Integer.parseInt(arrayPara[1]);
				}
			}
		}
		return i;
	}
	public static int getResultMaxValue(Node node)
	{
		int i = 0;
		// Reads index 2 of the same split, 99 in the S32,0,99|5 example, under the same
		// three-or-four-part rule.
		Node firstNode = node.getFirstChild();
		if(firstNode != null)
		{
			String strValue = firstNode.getNodeValue();
			if(strValue != null)
			{
				String[] arrayPara = strValue.split(",|\\|");
				if (arrayPara.length == 4 || arrayPara.length == 3) {
					i = Integer.parseInt(arrayPara[2]);
				}
			}
		}
		return i;
	}
	
	
	
	public static String getThirdLabel(Document doc)
	{
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath xp = xpfactory.newXPath();
		try {
			// Uses an absolute /Root/Push path, unlike getNode; returns the name of the first
			// child, which is #text if that child is a text node.
			Node ele = (Node) xp.evaluate("/Root/Push", doc,XPathConstants.NODE);

			if(ele!= null)
			{
				return ele.getFirstChild().getNodeName();
			}

		} catch (XPathExpressionException e) {}
		return null;
		
	}
	public static String getHomeThirdLabel(Document doc)
	{
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath xp = xpfactory.newXPath();
		try {
			// Same lookup as getThirdLabel for the Home branch.
			Node ele = (Node) xp.evaluate("/Root/Home", doc,XPathConstants.NODE);

			if(ele!= null)
			{
				return ele.getFirstChild().getNodeName();
			}

		} catch (XPathExpressionException e) {}
		return null;
		
	}
	
	public static byte[] areaList()
	{		
		byte[] vecSendBuffer = null;
		try {
			// Builds Root/Home/AreaList with empty ListN and Err elements and frames it with
			// getXml; null is returned when UTF8 is reported unsupported.
			Document doc = getDocument();
			setXmlNodeEmpty(doc,"/Root/Home/AreaList/ListN");
			setXmlNodeEmpty(doc,"/Root/Home/AreaList/Err");
				
			 vecSendBuffer = getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}
	
	public static byte[] addArea(int s32Type,String strName,int s32Ch)
	{		
		byte[] vecSendBuffer = null;
		try {
			Document doc = getDocument();
			XmlDevice.setXmlNodeEmpty(doc, "/Root/Home/AddArea/AreaNo");
			// Integers are written as S32, the value twice as bounds, a bar, then the value, so
			// type 1 gives S32,1,1|1; the name's length tag counts its bytes in the default
			// charset, so Hall gives STR,4|Hall.
			XmlDevice.setXmlNodeValue(doc, "/Root/Home/AddArea/Type", "S32,"+s32Type+","+s32Type+"|"+s32Type);
			XmlDevice.setXmlNodeValue(doc, "/Root/Home/AddArea/Name", "STR,"+strName.getBytes().length+"|"+strName);
			XmlDevice.setXmlNodeValue(doc, "/Root/Home/AddArea/VideoCh", "S32,"+s32Ch+","+s32Ch+"|"+s32Ch);
			XmlDevice.setXmlNodeEmpty(doc, "/Root/Home/AddArea/Status");
			XmlDevice.setXmlNodeEmpty(doc, "/Root/Home/AddArea/Err");	
			 vecSendBuffer = getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}
	
	public static byte[] devList()
	{		
		byte[] vecSendBuffer = null;
		try {
			// Same shape as areaList for the DevList branch.
			Document doc = getDocument();
			setXmlNodeEmpty(doc,"/Root/Home/DevList/ListN");
			setXmlNodeEmpty(doc,"/Root/Home/DevList/Err");			
			 vecSendBuffer = getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}

	public static byte[] addDev(String strWlId,int s32Type,String strName,int s32AreaNo)
	{		
		byte[] vecSendBuffer = null;
		try {
			Document doc = getDocument();
			XmlDevice.setXmlNodeEmpty(doc, "/Root/Home/AddDev/DevNo");
			// WlId carries a fixed length tag of 9 whatever strWlId holds.
			XmlDevice.setXmlNodeValue(doc, "/Root/Home/AddDev/WlId", "STR,9|"+strWlId);
			XmlDevice.setXmlNodeValue(doc, "/Root/Home/AddDev/Type", "S32,"+s32Type+","+s32Type+"|"+s32Type);
			XmlDevice.setXmlNodeValue(doc, "/Root/Home/AddDev/Name", "STR,"+strName.getBytes().length+"|"+strName);
			XmlDevice.setXmlNodeEmpty(doc, "/Root/Home/AddDev/Status");
			XmlDevice.setXmlNodeValue(doc, "/Root/Home/AddDev/AreaNo", "S32,"+s32AreaNo+","+s32AreaNo+"|"+s32AreaNo);
			XmlDevice.setXmlNodeEmpty(doc, "/Root/Home/AddDev/Err");	
			vecSendBuffer = getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}
	
	public static byte[] ctrlDev(int s32DevNo, int s32Ctrl)
	{
		try {
			Document doc = getDocument();
			setXmlNodeValue(doc, "/Root/Home/CtrlDev/DevNo", "S32,"+s32DevNo+","+s32DevNo+"|"+s32DevNo);
			// Codes 0, 1 and 2 select OPEN, CLOSE and STOP from the enum list; any other code
			// leaves Ctrl out, so the message carries only DevNo and Err.
			if(s32Ctrl == 0)
			{
				setXmlNodeValue(doc, "/Root/Home/CtrlDev/Ctrl", "ENU,OPEN,CLOSE,STOP|OPEN");
			}
			else if(s32Ctrl == 1)
			{
				setXmlNodeValue(doc, "/Root/Home/CtrlDev/Ctrl", "ENU,OPEN,CLOSE,STOP|CLOSE");
			}
			else if(s32Ctrl == 2)
			{
				setXmlNodeValue(doc, "/Root/Home/CtrlDev/Ctrl", "ENU,OPEN,CLOSE,STOP|STOP");
			}
			setXmlNodeEmpty(doc, "/Root/Home/CtrlDev/Err");
			return getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	// Get Label function
	public static String getSecondLabel(Document doc)
	{
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath xp = xpfactory.newXPath();
		try {
			Node ele = (Node) xp.evaluate("/Root", doc,XPathConstants.NODE);

			// Guards against a Root with no children, which the per-branch third-label readers do
			// not.
			if(ele!= null && ele.getFirstChild() != null)
			{
				return ele.getFirstChild().getNodeName();
			}

		} catch (XPathExpressionException e) {}
		return null;
		
	}
	public static String getHostThirdLabel(Document doc)
	{
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath xp = xpfactory.newXPath();
		try {
			Node ele = (Node) xp.evaluate("/Root/Host", doc,XPathConstants.NODE);

			// Returns the name of the first child under Host.
			if(ele!= null)
			{
				return ele.getFirstChild().getNodeName();
			}

		} catch (XPathExpressionException e) {}
		return null;
		
	}
	
	
	public static String getSmartSwitchThirdLabel(Document doc)
	{
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath xp = xpfactory.newXPath();
		try {
			Node ele = (Node) xp.evaluate("/Root/Plug", doc,XPathConstants.NODE);

			// Returns the name of the first child under Plug.
			if(ele!= null)
			{
				return ele.getFirstChild().getNodeName();
			}

		} catch (XPathExpressionException e) {}
		return null;
		
	}
	

	
	/**		
	* @param s32Position
	* @param strEnable “F”或者“T”
	*/
	public static byte[] setByway(int s32Position,String strEnable)
	{
		byte[] vecSendBuffer = null;
		try {
			Document doc = getDocument();
			// Pos is tagged with fixed bounds 1,1 whatever the position, and En carries strEnable
			// verbatim after BOL|.
			setXmlNodeValue(doc, "/Root/Host/SetByWay/Pos", "S32,1,1|"+s32Position);
			setXmlNodeValue(doc, "/Root/Host/SetByWay/En", "BOL|"+strEnable);
			setXmlNodeEmpty(doc, "/Root/Host/SetByWay/Err");
			vecSendBuffer = getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
		
	}
	
	
	
	public static byte[] setSimplePara(String secondLabel,String thirdLabel,HashMap<String,String> mapLabel,String[] arrayLabel)
	{
		try {
			Document doc = getDocument();
			// Emits one element per label in arrayLabel order, holding the mapped text or left
			// empty when the map has no entry, then Err last; mapLabel must be non-null here,
			// while setSimpleParaNoPrefix also accepts null.
			if(arrayLabel!= null)
			{
				for(int i=0;i< arrayLabel.length;i++)
				{
					if(mapLabel.get(arrayLabel[i])!=null)
					{
						XmlDevice.setXmlNodeValue(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/"+arrayLabel[i], mapLabel.get(arrayLabel[i]));
					}
					else
					{
						setXmlNodeEmpty(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/"+arrayLabel[i]);
					}
					
				}
			}
			// If arrayLabel already listed Err, setXmlNodeEmpty finds that element and no second
			// Err is added.
			setXmlNodeEmpty(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Err");
			return getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] setSimplePara(String secondLabel,String thirdLabel,HashMap<String,String> mapLabel,int resId)
	{
		// The label order comes from an Android string-array resource read through the application
		// context.
		String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(resId);
		return setSimplePara(secondLabel,thirdLabel,mapLabel,arrayLabel);
	}
	
	public static byte[] setSimpleParaNoPrefix(String secondLabel,String thirdLabel,HashMap<String,String> mapLabel,String[] arrayLabel)
	{
		try {
			Document doc = getDocument();
			if(arrayLabel!= null)
			{
				for(int i=0;i< arrayLabel.length;i++)
				{
					if(mapLabel!=null&&mapLabel.get(arrayLabel[i])!=null)
					{
						XmlDevice.setXmlNodeValue(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/"+arrayLabel[i], mapLabel.get(arrayLabel[i]));
					}
					else
					{
						setXmlNodeEmpty(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/"+arrayLabel[i]);
					}
					
				}
			}
			setXmlNodeEmpty(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Err");
			// Serializes without the framing header.
			return getXmlNoPrefix((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] setSimpleParaNoPrefix(String secondLabel,String thirdLabel,HashMap<String,String> mapLabel,int resId)
	{
		String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(resId);
		return setSimpleParaNoPrefix(secondLabel,thirdLabel,mapLabel,arrayLabel);
	}
	
	/**
	* @Title: parseMuxData
	* @Description: 得到截取的成功或失败post包
	* @param doc
	* @return  StructMuxData 
	*/
	public static StructMuxData parseMuxData(Document doc,String secondLabel,String thirdLabel)
	{
		StructMuxData stMuxData = null;
		// Returns null when the reply lacks Root/secondLabel/thirdLabel; otherwise fills the label
		// map, the list data and the error number.
		Node nLabel = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel);
		if(nLabel != null)
		{
			stMuxData = new StructMuxData();
			// parseThird reads the document's first second- and third-level elements rather than
			// the labels passed in, so the map matches secondLabel/thirdLabel only when those come
			// first.
			HashMap<String,String> mapLabel = parseThird(doc);
			if(mapLabel!=null)
			{
				stMuxData.setMapLabel(mapLabel);
			}
			
			StructMuxList stListData = parseListDataThirdLabel(doc, secondLabel, thirdLabel);
			stMuxData.setmListData(stListData);
			
			Node nodeErr = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Err");
			if(nodeErr != null)
			{
				// getErrNo gives -1 for an Err without a readable value; when Err is missing,
				// setM_ErrNo is not called.
				stMuxData.setM_ErrNo(XmlDevice.getErrNo(nodeErr));
			}
		}
		return stMuxData;
	}
	
	
	/**
	* @Title: parseListDataThirdLabel
	* @Description: 解析包含列表的包体
	* @param doc
	* @return  StructMuxList 
	*/
	public static StructMuxList parseListDataThirdLabel(Document doc,String secondLabel,String thirdLabel)
	{
		StructMuxList stData = null;
		// Null arguments give null; otherwise a StructMuxList is returned even when none of the
		// fields exist.
		if(doc == null||secondLabel == null || thirdLabel == null)
		{
			return stData;
		}

		stData = new StructMuxList();
			Node nodeTotal = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Total");
			if(nodeTotal != null)
			{
				stData.setTotal(XmlDevice.getResultValue(nodeTotal));
			}
			Node nodeOffset = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Offset");
			if(nodeOffset != null)
			{
				stData.setOffset(XmlDevice.getResultValue(nodeOffset));
			}
			
			Node nodeLn = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Ln");
			if(nodeLn != null)
			{
				// Ln gives the entry count and entries are read as L0 to L(count-1), so Ln of 3
				// reads L0, L1 and L2; a missing entry is skipped and one without text adds null,
				// so list positions can drift from the L indices.
				int s32Count = XmlDevice.getResultValue(nodeLn);

				for(int i=0;i<s32Count;i++)
				{
					Node node = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/L"+i);
					if(node != null)
					{
						String strValue=null;
						if(node.getFirstChild() != null)
						{
							strValue =node.getFirstChild().getNodeValue();
						}
						stData.getmListStringData().add(strValue);
					}				
				}
			}
			Node nodeErr = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Err");
			if(nodeErr != null)
			{
				// Keeps the raw Err text, such as 00, instead of a number.
				stData.setStrErrNum(XmlDevice.getResult(nodeErr));
			}

		return stData;
	}
	
	
	/**
	* @Title: parseMuxDataFour
	* @Description: 解析type/Four位的xml Doc
	* @param doc
	* @param secondLabel
	* @param thirdLabel
	* @return  StructMuxData 
	*/
	public static StructMuxData parseMuxDataFour(Document doc,String secondLabel,String thirdLabel)
	{
		StructMuxData stMuxData = null;
		Node nLabel = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel);
		if(nLabel != null)
		{
			stMuxData = new StructMuxData();
			// Same as parseMuxData, but the list comes from parseListDataFourLabel, where each
			// entry has its own child elements.
			HashMap<String,String> mapLabel = parseThird(doc);
			if(mapLabel!=null)
			{
				stMuxData.setMapLabel(mapLabel);
			}
			
			StructMuxList stListData = parseListDataFourLabel(doc, secondLabel, thirdLabel);
			stMuxData.setmListData(stListData);
			
			Node nodeErr = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Err");
			if(nodeErr != null)
			{
				stMuxData.setM_ErrNo(XmlDevice.getErrNo(nodeErr));
			}
		}
		return stMuxData;
	}
	
	public static StructMuxList parseListDataFourLabel(Document doc,String secondLabel,String thirdLabel)
	{
		StructMuxList stData = null;
		if(doc == null||secondLabel == null || thirdLabel == null)
		{
			return stData;
		}

		// One map per entry, keyed by child element name; it is set on the struct only when Ln
		// exists.
		List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();

		stData = new StructMuxList();
			Node nodeTotal = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Total");
			if(nodeTotal != null)
			{
				stData.setTotal(XmlDevice.getResultValue(nodeTotal));
			}
			Node nodeOffset = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Offset");
			if(nodeOffset != null)
			{
				stData.setOffset(XmlDevice.getResultValue(nodeOffset));
			}
			
			Node nodeLn = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Ln");
			if(nodeLn != null)
			{
				int s32Count = XmlDevice.getResultValue(nodeLn);

				for(int i=0;i<s32Count;i++)
				{
					// Each Li element's children become name-to-raw-text pairs that keep the type
					// prefix, for example a value S32,0,99|3.
					NodeList nodeList = XmlDevice.getNodeList(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/L"+i);
					
					HashMap<String, String> mapLabel = parseNodeList(nodeList);
					listZone.add(mapLabel);					
				}
				stData.setmListMapLabelData(listZone);
			}
			Node nodeErr = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Err");
			if(nodeErr != null)
			{
				stData.setStrErrNum(XmlDevice.getResult(nodeErr));
			}

		return stData;
	}
	
	
	
	/**
	 * 
	* @Title: getPhone 
	* @Description: 得到手机号等
	* @param offSet
	* @return  byte[]
	 */
	public static byte[] getPhone(int offSet)
	{
		try {
			// Label order comes from the GetPhoneLabel resource; only the Offset label receives a
			// value, every other label is an empty element.
			String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(R.array.GetPhoneLabel);

			Document doc = getDocument();
			for (int i = 0; i < arrayLabel.length; i++) {
				if (arrayLabel[i].equals("Offset")) {
					// Offset is tagged with bounds 0,0 followed by the requested start index.
					setXmlNodeValue(doc, "/Root/Host/GetPhone/Offset",
							"S32,0,0|" + offSet);
				} else {
					setXmlNodeEmpty(doc, "/Root/Host/GetPhone/"
							+ arrayLabel[i]);
				}
			}
			// Err goes after the loop; a resource list that already contains Err keeps its single
			// element.
			setXmlNodeEmpty(doc, "/Root/Host/GetPhone/Err");
			return getXml((new DOMSource(doc.getDocumentElement())))
					.getBytes("UTF8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	* @Title: parseErrNo 
	* @param doc
	* @param secondLabel
	* @param thirdLabel
	* @return  int
	 */
	public static int parseErrNo(Document doc,String secondLabel,String thirdLabel)
	{
		// Returns 0 when the branch or Err is missing as well as when Err reads as 0, so only a
		// non-zero numeric Err signals failure.
		int nErrNo=0;
		if(XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel)!= null)
		{
			Node nodeErr = XmlDevice.getNode(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Err");
			if(nodeErr != null)
			{
				nErrNo = XmlDevice.getResultValue(nodeErr);
				return nErrNo;
			}
		}
		return nErrNo;
	}

	/**
	* @Title: parseSetPhoneSuccess
	* @Description: 解析Set Phone是否成功
	* @param doc
	* @return  boolean 
	*/
	public static boolean parseSetPhoneSuccess(Document doc)
	{
		Node ErrN = XmlDevice.getNode(doc, "/Root/Host/SetPhone/Err");
		// Success needs an Err node whose value getResultValue reads as 0; a missing Err counts as
		// failure.
		if ((ErrN != null) && (XmlDevice.getResultValue(ErrN) == 0))
		{
			return true;
		}
		return false;
	}
	
	
	public static StructSettingWireless parseWireless(Document doc,String strThirdNodeName,boolean bIsWifiSwitchScan)
	{	
		StructSettingWireless stWireless= null;
		// A null name or a reply without Root/Host/name gives null.
		if(strThirdNodeName == null )
		{
			return stWireless;
		}
		Node listN = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName);
		if(listN != null)
		{
			stWireless = new StructSettingWireless();
			Node Total = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName+"/Total");
			if(Total != null)
			{
				stWireless.setTotal(XmlDevice.getResultValue(Total));	
			}
			
			Node Offset = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName+"/Offset");
			// s32PosOffset stays 0 when Offset is missing, and the struct offset is then only set
			// if paging advances it.
			int s32PosOffset = 0;
			if(Offset != null)
			{
				s32PosOffset = XmlDevice.getResultValue(Offset);
				stWireless.setOffset(s32PosOffset);																
			}
			
			
			Node Ln = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName+"/Ln");
			if(Ln != null)
			{
				//获取当前列表实际有多少数据
				int s32Count = XmlDevice.getResultValue(Ln);
				
				// Paging: with Total 20, Offset 0 and Ln 8, 8 is below 20, so the next request
				// continues at offset 8; at offset 16 with Ln 4 the sum reaches 20 and
				// continuation stops.
				if(s32Count + s32PosOffset < stWireless.getTotal())
				{
					stWireless.setIsReqContinue(true);
					stWireless.setOffset(s32Count + s32PosOffset);
				}
				else
				{
					stWireless.setIsReqContinue(false);
				}
								
				for(int i = 0; i < s32Count; i++)
				{
					if(bIsWifiSwitchScan == false)
					{
						// Plain mode stores each entry's value and overwrites the max and min
						// lengths per entry, so the last entry's bounds remain.
						Node nodeNext = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName+"/L"+i);
						if(nodeNext != null)
						{				
							stWireless.getList().add(XmlDevice.getResult(nodeNext));
							stWireless.setNumMaxLen(XmlDevice.getResultMaxValue(nodeNext));
							stWireless.setNumMinLen(XmlDevice.getResultMinValue(nodeNext));
						}	
					}
					else
					{
						// Switch-scan mode reads the Num and Mac children of each entry; a missing
						// Mac stays null and a missing Num stays 0 when passed to addWifiSwitch.
						NodeList nodeList= XmlDevice.getNodeList(doc, "/Root/Host/"+strThirdNodeName+"/L"+i);
						if(nodeList!= null)
						{
							String strMacAddr = null;
							int s32Position = 0;
							for (int j = 0; j < nodeList.getLength(); j++) {
								if (nodeList.item(j).getNodeName().equals("Num")) {
									s32Position = XmlDevice.getResultValue(nodeList.item(j));
								} else if (nodeList.item(j).getNodeName()
										.equals("Mac")) {
									strMacAddr = XmlDevice.getResult(nodeList.item(j));
								}
							}
							stWireless.addWifiSwitch(strMacAddr, s32Position);
							
						}
					
					}
				}																	
			}	
			Node nodeErr = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName+"/Err");
			if(nodeErr != null)
			{
				// Stored through getResultValue, so 00 and a missing value both become 0.
				stWireless.setErrNo(XmlDevice.getResultValue(nodeErr));
			}	
		}
		return stWireless;
	}
	
	public static byte[] SetWireless(String name,int pos,String code)
	{	
		byte[] vecSendBuffer = null;
		// A null name gives null.
		if(name != null)
		{
			Document doc;
			try {
				doc = getDocument();
				setXmlNodeValue(doc, "/Root/Host/"+name+"/Pos", "S32,1,1|"+pos);	
				if(code != null)
				{
					// Code is omitted when null, and its length tag counts characters with
					// String.length rather than bytes as the Name fields elsewhere do.
					setXmlNodeValue(doc, "/Root/Host/"+name+"/Code", "STR,"+code.length()+"|"+code);
				}
				setXmlNodeEmpty(doc, "/Root/Host/"+name+"/Err");	
				vecSendBuffer = getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			

		}
		return vecSendBuffer;
	}	
	/**
	 * 
	* @Title: parseSetSuccess 
	* @Description: 解析是否设置成功
	* @param doc
	* @return  boolean
	 */
	public static boolean parseSetSuccess(Document doc,String strThirdNodeName)
	{
		// Any Err value that getResultValue reads as 0 counts as success, both 0 and 00;
		// parseSetIsSuccess instead needs the exact text 00.
		Node ErrN = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName+"/Err");
		if ((ErrN != null) && (XmlDevice.getResultValue(ErrN) == 0))
		{
			return true;
		}
		return false;
		
		
	}
	
	/**
	 * 
	* @Title: getList 
	* @Description: 获得列表数据
	* @param offSet
	* @param strThirdNodeName
	* @return  byte[]
	 */
	public static byte[] getList(int offSet,String strThirdNodeName)
	{
		byte[] vecSendBuffer = null;
		try {
			Document doc = getDocument();
			// Asks for one page of Root/Host/name starting at offSet, with empty Total, Ln and
			// Err, the same names parseWireless and parseGetListType read back.
			setXmlNodeEmpty(doc, "/Root/Host/"+strThirdNodeName+"/Total");
			setXmlNodeValue(doc, "/Root/Host/"+strThirdNodeName+"/Offset", "S32,0,0|"+offSet);
			setXmlNodeEmpty(doc, "/Root/Host/"+strThirdNodeName+"/Ln");
			setXmlNodeEmpty(doc, "/Root/Host/"+strThirdNodeName+"/Err");	
				
			vecSendBuffer = getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}
	
	/**
	 * 
	* @Title: getList 
	* @Description: 拉取列表
	* @param offSet
	* @param secondNodeName
	* @param strThirdNodeName
	* @param formatLabelArrayId
	* @return  byte[]
	 */
	public static byte[] getList(int offSet,String secondNodeName,String strThirdNodeName,int formatLabelArrayId)
	{
		
		try {
			Document doc = getDocument();
			String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(formatLabelArrayId);

			// Resource labels come first in resource order, then Total, Offset, Ln and Err in that
			// order.
			for(int i=0;i<arrayLabel.length;i++)
			{
				setXmlNodeEmpty(doc, "/Root/"+secondNodeName+"/"+strThirdNodeName+"/"+arrayLabel[i]);
			}
			setXmlNodeEmpty(doc, "/Root/"+secondNodeName+"/"+strThirdNodeName+"/Total");
			setXmlNodeValue(doc, "/Root/"+secondNodeName+"/"+strThirdNodeName+"/Offset", "S32,0,0|"+offSet);
			setXmlNodeEmpty(doc, "/Root/"+secondNodeName+"/"+strThirdNodeName+"/Ln");
			setXmlNodeEmpty(doc, "/Root/"+secondNodeName+"/"+strThirdNodeName+"/Err");	
				
			return  getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	
	public static StructMutilList parseMultilList(Document doc,String thirdLabel)
	{	
		// Unlike the other list parsers this never returns null; absent fields leave their setters
		// uncalled, and Err is kept as raw text.
		List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();
		StructMutilList stList = new StructMutilList();
		Node nodeTotal = XmlDevice.getNode(doc, "/Root/Host/"+thirdLabel+"/Total");
		if(nodeTotal != null)
		{
			stList.setTotal(XmlDevice.getResultValue(nodeTotal));
		}
		
		Node nodeOffset = XmlDevice.getNode(doc, "/Root/Host/"+thirdLabel+"/Offset");
		if(nodeOffset != null)
		{
			stList.setOffset(XmlDevice.getResultValue(nodeOffset));																
		}
		
		
		Node nodeLn = XmlDevice.getNode(doc, "/Root/Host/"+thirdLabel+"/Ln");
		if(nodeLn != null)
		{
			//获取当前列表实际有多少数据
			int s32Count = XmlDevice.getResultValue(nodeLn);
							
			for(int i = 0; i < s32Count; i++)
			{
				NodeList nodeList= XmlDevice.getNodeList(doc, "/Root/Host/"+thirdLabel+"/L"+i);
				HashMap<String, String> mapLabel = parseNodeList(nodeList);
				listZone.add(mapLabel);
			}	
			stList.setList(listZone);
		}
		Node nodeErr = XmlDevice.getNode(doc, "/Root/Host/"+thirdLabel+"/Err");
		if(nodeErr != null)
		{
			stList.setErrNo(XmlDevice.getResult(nodeErr));
		}
		return stList;
	}
	
	public static StructSettingListString parseGetListType(Document doc,String strThirdNodeName)
	{	
		StructSettingListString stSettingListString= null;
		// A null or empty name gives null.
		if(strThirdNodeName == null || strThirdNodeName .length() == 0)
		{
			return stSettingListString;
		}
		Node listN = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName);
		if(listN != null)
		{
			stSettingListString = new StructSettingListString();
			Node Total = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName+"/Total");
			if(Total != null)
			{
				stSettingListString.setTotal(XmlDevice.getResultValue(Total));
			}
			
			Node Offset = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName+"/Offset");
			int s32PosOffset = 0;
			if(Offset != null)
			{
				s32PosOffset = XmlDevice.getResultValue(Offset);
				stSettingListString.setOffset(s32PosOffset);
			}
			
			
			Node Ln = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName+"/Ln");
			if(Ln != null)
			{
				//获取当前列表实际有多少数据
				int s32Count = XmlDevice.getResultValue(Ln);
				
				// Same paging rule as parseWireless: continue with the offset advanced by Ln while
				// Offset plus Ln stays below Total.
				if(s32Count + s32PosOffset < stSettingListString.getTotal())
				{
					stSettingListString.setM_bReqContinue(true);
					stSettingListString.setOffset(s32Count + s32PosOffset);
				}
				else
				{
					stSettingListString.setM_bReqContinue(false);
				}
								
				for(int i = 0; i < s32Count; i++)
				{
					Node nodeNext = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName+"/L"+i);
					// A missing Li adds null, because getResult accepts a null node.
					String strContent =  XmlDevice.getResult(nodeNext);
					stSettingListString.getM_list().add(strContent);
				}																	
			}	
			Node nodeErr = XmlDevice.getNode(doc, "/Root/Host/"+strThirdNodeName+"/Err");
			if(nodeErr != null)
			{
				// getErrNo maps a missing value to -1 and 00 to 0.
				stSettingListString.setErrNum(XmlDevice.getErrNo(nodeErr));
			}	
		}
		return stSettingListString;
	}
	
	
	/**
	 * 
	* @Title: getSendby 
	* @Description: 拉取报警方式设置
	* @param cid
	* @return  byte[]
	 */
	public static byte[] getSendby(String cid)
	{
		try {
			String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(R.array.GetSendbyLabel);
			Document doc = getDocument();
			for(int i=0;i<arrayLabel.length;i++)
			{
				// Cid gets a value only when the label is Cid and cid is non-null; otherwise it is
				// an empty element like the other labels.
				if(arrayLabel[i].equals("Cid") && cid != null)
				{
					// The length tag counts characters of cid.
					setXmlNodeValue(doc, "/Root/Host/GetSendby/Cid", "STR,"+cid.length()+"|"+cid);
				}
				else
				{
					setXmlNodeEmpty(doc, "/Root/Host/GetSendby/"+arrayLabel[i]);
				}
			}
			
			setXmlNodeEmpty(doc, "/Root/Host/GetSendby/Err");	
				
			return getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	public static byte[] getWirelessStudy()
	{
		byte[] vecSendBuffer = null;
		try {
			Document doc = getDocument();
			// The body is only an empty Err under WlsStudy.
			setXmlNodeEmpty(doc, "/Root/Host/WlsStudy/Err");	
				
			vecSendBuffer = getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}
	/**
	 * 
	* @Title: startFskWirelessStudy 
	* @Description: 启动/停止无线对码
	* @param bEnable
	* @return  byte[]
	 */
	public static byte[] startFskWirelessStudy(boolean bEnable)
	{
		try {
			Document doc = getDocument();
			// bEnable is encoded as BOL|T or BOL|F.
			setXmlNodeValue(doc, "/Root/Host/FskStudy/Study", "BOL|"+(bEnable?"T":"F"));
			setXmlNodeEmpty(doc, "/Root/Host/FskStudy/Err");	
				
			return getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] deleteFskWirelessDev(int pos)
	{
		byte[] vecSendBuffer = null;
		try {
			Document doc = getDocument();
			// Num is tagged with bounds 0,99 before the position.
			setXmlNodeValue(doc, "/Root/Host/DelWlsDev/Num", "S32,0,99|"+pos);	
			setXmlNodeEmpty(doc, "/Root/Host/DelWlsDev/Err");	
				
			vecSendBuffer = getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}
	
	public static byte[] getFskSingleDevStatus(int pos)
	{
		byte[] vecSendBuffer = null;
		try {
			Document doc = getDocument();
			// Bat, Tamp and Status are empty placeholders next to Num, under the same GetWlsStatus
			// branch.
			setXmlNodeValue(doc, "/Root/Host/GetWlsStatus/Num", "S32,0,99|"+pos);	
			setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Bat");	
			setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Tamp");	
			setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Status");	
			setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Err");	

			vecSendBuffer = getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}
	
	
	public static StructSettingWirelessAutoCode parseWlsStudy(Document doc)
	{
		StructSettingWirelessAutoCode stWirelessAutoCode = null;

		// Null when WlsStudy is absent; Code sets both the code text and its length tag through
		// getResultStrLen, so a Code without a numeric second field throws from there.
		Node listN = XmlDevice.getNode(doc, "/Root/Host/WlsStudy");
		if(listN != null)
		{
			stWirelessAutoCode = new StructSettingWirelessAutoCode();
			
			Node Type = XmlDevice.getNode(doc, "/Root/Host/WlsStudy/Type");
			if(Type != null)
			{
				stWirelessAutoCode.setType(XmlDevice.getResultValue(Type));
			}
			
			Node Num = XmlDevice.getNode(doc, "/Root/Host/WlsStudy/Num");
			if(Num != null)
			{
				stWirelessAutoCode.setPosition(XmlDevice.getResultValue(Num));
			}
			
			Node Code = XmlDevice.getNode(doc, "/Root/Host/WlsStudy/Code");
			if(Code != null)
			{
				stWirelessAutoCode.setCode(XmlDevice.getResult(Code));
				stWirelessAutoCode.setCodeMaxLen(XmlDevice.getResultStrLen(Code));

			}
			
			Node nodeErr = XmlDevice.getNode(doc, "/Root/Host/WlsStudy/Err");
			if(nodeErr != null)
			{
				stWirelessAutoCode.setErrNo(XmlDevice.getResultValue(nodeErr));
			}	
		}
		
		return stWirelessAutoCode;
	}
	
	public static StructSettingWirelessAutoCode parseFskWlsStudy(Document doc)
	{
		StructSettingWirelessAutoCode stWirelessAutoCode = null;
		Node listN = XmlDevice.getNode(doc, "/Root/Host/FskStudy");
		if(listN != null)
		{
			stWirelessAutoCode = new StructSettingWirelessAutoCode();
			
			Node Status = XmlDevice.getNode(doc, "/Root/Host/FskStudy/Status");
			if(Status != null)
			{
				stWirelessAutoCode.setStatus(XmlDevice.getResultValue(Status));
			}
			
			Node Type = XmlDevice.getNode(doc, "/Root/Host/FskStudy/Type");
			if(Type != null)
			{
				stWirelessAutoCode.setType(XmlDevice.getResultValue(Type));
			}
			
			Node Num = XmlDevice.getNode(doc, "/Root/Host/FskStudy/Num");
			if(Num != null)
			{
				stWirelessAutoCode.setPosition(XmlDevice.getResultValue(Num));
			}
			
			Node Code = XmlDevice.getNode(doc, "/Root/Host/FskStudy/Code");
			if(Code != null)
			{
				stWirelessAutoCode.setCode(XmlDevice.getResult(Code));
				stWirelessAutoCode.setCodeMaxLen(XmlDevice.getResultStrLen(Code));
			}
			
			Node nodeErr = XmlDevice.getNode(doc, "/Root/Host/FskStudy/Err");
            // The error number becomes 0 only for the exact text 00 and -1 for anything else,
            // including a missing Err, unlike parseWlsStudy, which stores the numeric value.
            if(nodeErr != null && XmlDevice.getResult(nodeErr) != null && XmlDevice.getResult(nodeErr).equals("00"))
            {
                stWirelessAutoCode.setErrNo(0);
            }
            else
            {
                stWirelessAutoCode.setErrNo(-1);
            }
		}
		
		return stWirelessAutoCode;
	}
	
	
	/**
	 * 
	* @Title: setWirelessSave 
	* @Description: 保存无线对码
	* @param stWirelessAutoCode
	* @return  byte[]
	 */
	public static byte[] setWirelessSave(StructSettingWirelessAutoCode stWirelessAutoCode)
	{
		byte[] vecSendBuffer = null;
		try {
			Document doc = getDocument();
			// Type is sent as TYP,NO| followed by the type number and Num with fixed bounds 1,1;
			// Code is omitted when null.
			setXmlNodeValue(doc, "/Root/Host/WlsSave/Type", "TYP,NO|"+stWirelessAutoCode.getType());
			setXmlNodeValue(doc, "/Root/Host/WlsSave/Num", "S32,1,1|"+stWirelessAutoCode.getPosition());
			if(stWirelessAutoCode.getCode()!= null) 
			{
				setXmlNodeValue(doc, "/Root/Host/WlsSave/Code", "STR,"+stWirelessAutoCode.getCode().length()+"|"+stWirelessAutoCode.getCode());
			}
			setXmlNodeEmpty(doc, "/Root/Host/WlsSave/Err");	
				
			vecSendBuffer =  getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}
	
	public static StructFskWirelessDev parseFskWirelessDevList(Document doc)
	{
		StructFskWirelessDev stWirelessFskDev = null;

		// Null when GetWlsList is absent; otherwise the same Total, Offset and Ln paging rule as
		// parseWireless applies.
		Node listN = XmlDevice.getNode(doc, "/Root/Host/GetWlsList");
		if(listN != null)
		{
			stWirelessFskDev = new StructFskWirelessDev();
			Node Total = XmlDevice.getNode(doc, "/Root/Host/GetWlsList/Total");
			if(Total != null)
			{
				stWirelessFskDev.setS32total(XmlDevice.getResultValue(Total));	
			}
			
			Node Offset = XmlDevice.getNode(doc, "/Root/Host/GetWlsList/Offset");
			int s32PosOffset = 0;
			if(Offset != null)
			{
				s32PosOffset = XmlDevice.getResultValue(Offset);
				stWirelessFskDev.setS32ReqOffset(s32PosOffset);																
			}
			
			
			Node Ln = XmlDevice.getNode(doc, "/Root/Host/GetWlsList/Ln");
			if(Ln != null)
			{
				//获取当前列表实际有多少数据
				int s32Count = XmlDevice.getResultValue(Ln);
				
				if(s32Count + s32PosOffset < stWirelessFskDev.getS32total())
				{
					stWirelessFskDev.setbReqContinue(true);
					stWirelessFskDev.setS32ReqOffset(s32Count + s32PosOffset);
				}
				else
				{
					stWirelessFskDev.setbReqContinue(false);
				}
								
				for(int i = 0; i < s32Count; i++)
				{
					// Per-entry defaults used when a child is missing: type 0, code null, position
					// -1.
					int type = 0;
					String code = null;
					int pos = -1;
					NodeList nodeList= XmlDevice.getNodeList(doc, "/Root/Host/GetWlsList/L"+i);
					// An entry with no matching L element is skipped entirely and adds nothing.
					if (nodeList == null)
					{
						continue;
					}
					for (int j = 0; j < nodeList.getLength(); j++) 
					{
						if (nodeList.item(j).getNodeName().equals("Num")) 
						{
							pos = XmlDevice.getResultValue(nodeList.item(j));
						} 
						else if (nodeList.item(j).getNodeName().equals("Code")) 
						{
							code =  XmlDevice.getResult(nodeList.item(j));
						}
						else if (nodeList.item(j).getNodeName().equals("Type")) 
						{
							type =  XmlDevice.getResultValue(nodeList.item(j));
						}
					}
					stWirelessFskDev.addFskWirelessDev(type, code, pos);
				}																	
			}	
			Node nodeErr = XmlDevice.getNode(doc, "/Root/Host/GetWlsList/Err");
			if(nodeErr != null)
			{
				// Err is stored as raw text.
				stWirelessFskDev.setStrErrNo(XmlDevice.getResult(nodeErr));
			}	
		}
		return stWirelessFskDev;
	}

	/**   
	* @Title: setSmartSwitchStatus 
	* @Description: 设置智能开关状态
	* @param status
	* @return byte[]
	*/ 
	public static byte[] setSmartSwitchStatus(String status)
	{
		byte[] vecSendBuffer = null;

		try {
			Document doc = getDocument();
			// SetSta sits directly under Plug with no Err element, and status is sent verbatim
			// after BOL|.
			setXmlNodeValue(doc, "/Root/Plug/SetSta", "BOL|"+status);				
			vecSendBuffer =  getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}
	
	public static byte[] getSmartSwitchStatus()
	{
		byte[] vecSendBuffer = null;

		try {
			Document doc = getDocument();
			// The body is only an empty GetSta element under Plug.
			setXmlNodeEmpty(doc, "/Root/Plug/GetSta");				
			vecSendBuffer =  getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}
	

	
	/**
	 * 
	* @Title: reqRebootHost 
	* @Description: 请求重启Host
	* @return  byte[]
	 */
	public static byte[] reqRebootHost()
	{
		byte[] vecSendBuffer = null;

		try {	
			Document doc = getDocument();
			// Ret is always T.
			setXmlNodeValue(doc, "/Root/Host/Reset/Ret", "BOL|T");
			setXmlNodeEmpty(doc, "/Root/Host/Reset/Err");		
			vecSendBuffer =  getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
		
	}
	


	
	/**
	 * 
	* @Title: scanWirelessSwitch 
	* @Description: 搜索无线开关
	* @return  byte[]
	 */
	public static byte[] scanWirelessSwitch()
	{
		byte[] vecSendBuffer = null;

		try {	
			Document doc = getDocument();
			// The body is only an empty Err under SwScan.
			setXmlNodeEmpty(doc, "/Root/Host/SwScan/Err");						
			vecSendBuffer =  getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}

	/**
	* @Title: parseBoolVal
	* @Description: 解析是否开启或关闭 
	* @param doc
	* @param label
	* @return  boolean 
	*/
	public static boolean parseBoolVal(Document doc,String label)
	{
		boolean bValue = false;
		// Returns false when the node is missing or its value is not T.
		Node nBool = XmlDevice.getNode(doc, "/Root/"+label);
		if(nBool!= null)
		{
			bValue = XmlDevice.getResultBoolValue(nBool);
		}

		return bValue;
	}
	
	public static HashMap<String,String> parseThird(Document doc)
	{
		HashMap<String,String> mapLabel = new HashMap<String,String>();
		Element eleFrist = doc.getDocumentElement();

		// Takes Root's first child and that child's first child without checks, so the document
		// needs three levels whose first children are elements; a whitespace text node in either
		// place would be used instead.
		Node nodeSecond = eleFrist.getChildNodes().item(0);
		Node nodeThird = nodeSecond.getFirstChild();
		String strLabel;
		String strValue;
		NodeList thirdList = nodeThird.getChildNodes();
		for(int i=0; i < thirdList.getLength();i++)
		{
			strLabel = thirdList.item(i).getNodeName();
			strValue = null;
			if(thirdList.item(i).getFirstChild() != null)
			{
				strValue = thirdList.item(i).getFirstChild().getNodeValue();
			}
			
			// Values keep the raw text with its type prefix; a childless element maps to null, and
			// a repeated name keeps the last value.
			mapLabel.put(strLabel, strValue);
		}
		return mapLabel;
	}
	
	public static HashMap<String,String> parseNodeList(NodeList nodelist)
	{
		HashMap<String,String> mapLabel = new HashMap<String,String>();
		String strLabel;
		String strValue;
		// Same mapping for any node list; nodelist must be non-null.
		for(int i=0; i < nodelist.getLength();i++)
		{
			strLabel = nodelist.item(i).getNodeName();
			strValue = null;
			if(nodelist.item(i).getFirstChild() != null)
			{
				strValue = nodelist.item(i).getFirstChild().getNodeValue();
			}
			
			mapLabel.put(strLabel, strValue);
		}
		return mapLabel;
	}
	
	
	public static String getLabelResult(Object object)
	{
		String result = null;
		String strValue;
		
		if(object!= null)
		{
			// Dispatches on the simple name of the runtime class: a DOM element whose
			// implementation class is named ElementImpl, or a String; any other object, including
			// elements from differently named DOM implementations, gives null.
			if(object.getClass().getSimpleName().equals("ElementImpl"))
			{
				Node node = (Node)object;
				// A matching element must have a child, since its first child is read directly.
				strValue = node.getFirstChild().getNodeValue();
				result = getStrResult(strValue);
			}
			else if(object.getClass().getSimpleName().equals("String"))
			{
				strValue = (String)object;
				result = getStrResult(strValue);
			}	
		}
		return result;
	}
	
	public static String getStrResult(String strLabel)
	{
		String result=null;
		if(strLabel != null)
		{
			// String counterpart of getResult with the same exactly-two-parts rule.
			String[] arrayPara = strLabel.split("\\|");
			if(arrayPara != null && arrayPara.length == 2)
			{
				result = arrayPara[1];
			}
		}
		return result;
	}
	
	public static int getS32Value(String strLabele)
	{
		// Gives 0 for missing or non-numeric values.
		String strValue =getStrResult(strLabele);
		int num = 0;
		if(strValue != null)
		{
			try
			{
				num=Integer.parseInt(strValue);
			}
			catch (NumberFormatException e)
			{
				
			}
		}
		return num;
	}
	
	/**
	 * 
	* @Title: parseSetIsSuccess 
	* @Description: 解析设置是否成功
	* @param doc
	* @param secondNodeName
	* @param strThirdNodeName
	* @return  boolean
	 */
	public static boolean parseSetIsSuccess(Document doc,String secondNodeName,String strThirdNodeName)
	{
		Node ErrN = XmlDevice.getNode(doc, "/Root/"+secondNodeName+"/"+strThirdNodeName+"/Err");
		// Needs the exact text 00; an Err of 0 alone counts as failure here.
		if ((ErrN != null) && XmlDevice.getResult(ErrN) != null && XmlDevice.getResult(ErrN).equals("00"))
		{
			return true;
		}
		return false;
	}
	
	
	/**
	* @Title: reqSimpleGet
	* @Description: 请求数据类型为enum/bool/Integer 等
	* @param secondLabel
	* @param thirdLabel
	* @param labelArrayId
	* @return  byte[] 
	*/
	public static byte[] reqSimpleGet(String secondLabel,String thirdLabel,int labelArrayId)
	{
		try {
			String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(labelArrayId);

			Document doc = getDocument();
			// Every resource label becomes an empty element in resource order, followed by Err.
			for(int i=0;i<arrayLabel.length;i++)
			{
				setXmlNodeEmpty(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/"+arrayLabel[i]);
			}
			setXmlNodeEmpty(doc, "/Root/"+secondLabel+"/"+thirdLabel+"/Err");
				
			return getXml((new DOMSource(doc.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	

	public static String getStringTypeValue(String inputStr)
	{
		String result = null;
		if(inputStr != null)
		{
			String[] arrayPara = inputStr.split("\\|");
			if(arrayPara.length == 2 || arrayPara.length == 1)
			{
				// STR,9|abc splits into STR,9 and abc, and STR,9 splits into two parts, so 9 is
				// returned; STR,0| leaves one part and gives 0, while S32,0,99|5 has three comma
				// parts and gives null.
				String[] arrayType = arrayPara[0].split(",");//type,value
				if(arrayType.length == 2)
				{
					result = arrayType[1];
				}
			}
		}
		return result;
	}
	
	public static String[] getEnumResultArray(String xmlInput)
	{
		if(xmlInput != null && !xmlInput.equals(""))
		{
			String[] arrayPara = xmlInput.split("\\|");
			if(arrayPara.length == 2) //type,enumArray1,enumArray2,enumArray3|value
			{
				// ENU,OPEN,CLOSE,STOP|CLOSE gives OPEN, CLOSE and STOP; anything not tagged ENU,
				// or without a value after the bar, gives null.
				String[] arrayEnum = arrayPara[0].split(",");//type,enumArray1,enumArray2,enumArray3
				if(arrayEnum != null && arrayEnum.length > 1 && arrayEnum[0] != null && arrayEnum[0].equals("ENU"))
				{
					String[] arrayOption= new String[arrayEnum.length-1];
					for(int i=0;i<arrayOption.length;i++)
					{
						arrayOption[i]=arrayEnum[i+1];
					}
					return arrayOption;
				}
			}
		}
		
		return null;
	}
	
	public static int getEnumSelectPos(String xmlInput)
	{
		if(xmlInput != null && !xmlInput.equals(""))
		{
			String[] arrayPara = xmlInput.split("\\|");
			if(arrayPara.length == 2)
			{
				String SelectString = arrayPara[1];
				
				String[] arrayEnum = arrayPara[0].split(",");//type,enumArray1,enumArray2,enumArray3
				if(SelectString != null && arrayEnum != null && arrayEnum.length > 1 && arrayEnum[0] != null&& arrayEnum[0].equals("ENU"))
				{
					// For ENU,OPEN,CLOSE,STOP|CLOSE the match is at index 2, returned as 1 because
					// index 0 is the type tag; no match gives -1.
					for(int i = 1;i< arrayEnum.length;i++)
					{
						if(arrayEnum[i]!= null && arrayEnum[i].equals(SelectString))
						{
							return (i-1);
						}
					}
				}
			}
		}
		
		return -1;
	}
	
	
	public static byte[] docToBytes(Document doc)
	{
		byte[] vecSendBuffer  = null;
		// A null document gives null; otherwise the framed bytes from getXml.
		if(doc!= null)
        {
            try {
                vecSendBuffer = XmlDevice.getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
		return vecSendBuffer;
	}
	
	public static byte[] docToBytesNoPrefix(Document doc)
    {
        byte[] vecSendBuffer  = null;
        // Unframed counterpart of docToBytes.
        if(doc!= null)
        {
            try {
                vecSendBuffer = XmlDevice.getXmlNoPrefix(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return vecSendBuffer;
    }

	
	/**
	 * Being static synchronized, calls lock on the XmlDevice class, so concurrent additions run
	 * one at a time even on different documents.
	 */
	public static synchronized Document addIpcToDoc(Document doc,StructP2pDevInfo stIpcInfo)
	{
		if(doc!= null)
		{

			Node listN = XmlDevice.getNode(doc, "/Root/Push/GetDevList/ListN");

			int s32Count = 0;
			if(listN != null)
			{
				// The current count comes from ListN; a missing ListN counts as 0, so the first
				// device goes to List0.
				s32Count = XmlDevice.getResultValue(listN);
			}

			//增加一个IPC
			s32Count += 1;
			// TotalN and ListN are both set to the new count, so ListN of 2 becomes 3 and the new
			// entry is written under List2.
			XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/TotalN", "S32,0,65535|"+s32Count);
			XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/ListN", "S32,0,65535|"+s32Count);
			if(stIpcInfo.getDid()!= null)
						{
							// Did and Psw length tags count bytes in the default charset; a null
							// value is written as STR,0| with no text.
							XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count-1)+"/Did", "STR,"+stIpcInfo.getDid().getBytes().length+"|"+stIpcInfo.getDid());
							
						}
						else
						{
							XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count-1)+"/Did", "STR,0|");
						}
						if(stIpcInfo.getPsw()!= null)
						{
							 XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count-1)+"/Psw", "STR,"+stIpcInfo.getPsw().getBytes().length+"|"+stIpcInfo.getPsw());
						}
						else
						{
							XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count-1)+"/Psw", "STR,0|");
						}
						// EventNum starts at 0 with bounds 0,1000.
						XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count-1)+"/EventNum", "S32,0,1000|0");
						// Owner and Name carry a fixed length tag of 16 whatever their text, and
						// null is written as an empty value.
						XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count-1)+"/Owner", "STR,16|"+(stIpcInfo.getTel()!= null? stIpcInfo.getTel():""));
						XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count-1)+"/Name", "STR,16|"+(stIpcInfo.getName()!= null? stIpcInfo.getName():""));
						
		}
		return doc;
	}
	
	
	
	
	/**
	* @Title: parseInStreamToDoc
	* @Description: 将接收到的流转为Document
	* @param inStream
	* @return  Document 
	*/
	public static Document parseInStreamToDoc(InputStream inStream) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE，避免外部实体注入；解析器不支持该特性时照常解析
		try {
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		// Returns null when building the parser or parsing fails; the exception is only printed.
		Document doc = null;
		try {
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.parse(inStream);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	
	
	/**
	* @Title: getXmlLabel
	* @Description: 返回xml 第一、二、三级标签
	* @param document
	* @return  String[] 
	*/
	public static String[] getXmlLabel(Document document)
	{
		// Three slots for the root, second and third names; a slot stays null when that level is
		// missing or its first child is not an element, such as a whitespace text node.
		String[] arrayLable = new String[3];
		
		// document must be non-null.
		Element elementFirst = document.getDocumentElement();	
		
		if(elementFirst!= null)
		{
			arrayLable[0] = elementFirst.getNodeName();
			if(elementFirst.getChildNodes() != null && elementFirst.getChildNodes().getLength() > 0)
			{
				Node nodeSecond = elementFirst.getChildNodes().item(0);
				
				if(nodeSecond.getNodeType() == Node.ELEMENT_NODE)
				{
					Element elementSecond = (Element) nodeSecond;
					if(elementSecond!= null)
					{
						arrayLable[1] = elementSecond.getNodeName();
						
						if(elementSecond.getChildNodes() != null && elementSecond.getChildNodes().getLength() > 0)
						{
							Node nodeThird = elementSecond.getChildNodes().item(0);
							if(nodeThird.getNodeType()== Node.ELEMENT_NODE)
							{
								Element elementThird = (Element) nodeThird;
								if(elementThird!= null)
								{
									arrayLable[2] = elementThird.getNodeName();
								}
							}
						}
					}
						
				}
				
			}
		}
		
		return arrayLable;
	}
	

	/**
	 * 
	* @Title: root 
	* @Description: Post根节点
	* @return  byte[]
	 */
	public static byte[] root()
	{
		try {
			Document document = XmlDevice.getDocument();
			// The body is a single empty Root element.
			XmlDevice.setXmlNodeEmpty(document, "/Root");		
			return getXml((new DOMSource(document.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	
	/**
	 * 
	* @Title: newAlarmEvent 
	* @Description: 收到报警信息
	* @param stDocument
	 */
	public static void newAlarmEvent(StructDocument stDocument)
	{
		// The alarm fields are read through parseThird, so they must sit under the document's
		// first second- and third-level elements.
		HashMap<String, String> mapLabel= parseThird(stDocument.getDocument());

		if(mapLabel.containsKey("Did"))
		{
			// Each present field is passed through getLabelResult, which keeps only the part after
			// the bar; Time is then also passed to StringUtil.formatDateTime.
			XmlDevice.getLabelResult(mapLabel.get("Did"));
		}
		if(mapLabel.containsKey("Cid"))
		{
			XmlDevice.getLabelResult(mapLabel.get("Cid"));
		}
		if(mapLabel.containsKey("Zone"))
		{
			XmlDevice.getLabelResult(mapLabel.get("Zone"));
		}
		if(mapLabel.containsKey("ZoneName"))
		{
			XmlDevice.getLabelResult(mapLabel.get("ZoneName"));              	
		}
		if(mapLabel.containsKey("Ch"))
		{
			XmlDevice.getLabelResult(mapLabel.get("Ch"));
		}
		
		if(mapLabel.containsKey("Time"))
		{
			StringUtil.formatDateTime(XmlDevice.getLabelResult(mapLabel.get("Time")));
		}
		if(mapLabel.containsKey("DevType"))
		{
			XmlDevice.getLabelResult(mapLabel.get("DevType"));
		}
	}
	
	
	
	public static byte[] playbackOpen(String strFileName, int s32Offset)
	{
		try {
		Document document = XmlDevice.getDocument();
		// strFileName must be non-null; its length tag counts bytes in the default charset, and
		// Ctrl is TYP,OpenV|0.
		XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/FileName", "STR,"+ strFileName.getBytes().length+"|" + strFileName);
		XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/Offset", "S32,0,0|" + s32Offset);
		XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/Ctrl", "TYP,OpenV|0");
		XmlDevice.setXmlNodeEmpty(document, "/Root/Client/Playback/Err");
				
		return getXml((new DOMSource(document.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	* @Title: playbackClose
	* @Description: 关闭回放
	* @return  byte[] 
	*/
	public static byte[] playbackClose()
	{
		try {
			Document document = XmlDevice.getDocument();
			// Closing sends an empty file name, offset 0 and Ctrl TYP,CloseV|1.
			XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/FileName", "STR,0|");
			XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/Offset", "S32,0,0|0");
			XmlDevice.setXmlNodeValue(document, "/Root/Client/Playback/Ctrl", "TYP,CloseV|1");
			XmlDevice.setXmlNodeEmpty(document, "/Root/Client/Playback/Err");

			return getXml((new DOMSource(document.getDocumentElement()))).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	public static byte[] getP2PServer()
	{
		byte[] vecSendBuffer = null;
		try {
			Document doc = getDocument();
			setXmlNodeEmpty(doc, "/Root/Pair/P2p/Addr");
			setXmlNodeEmpty(doc, "/Root/Pair/P2p/Flag");
			setXmlNodeEmpty(doc, "/Root/Pair/P2p/Err");
				
			 // Framed with its own prefix instead of the default one.
			 vecSendBuffer = getXml((new DOMSource(doc.getDocumentElement())),"@naP").getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vecSendBuffer;
	}
	
 
	/**
	* @Title: getStrXmlDate
	* @Description: 解析版本号 6.2.1这样的版本号需要分割
	* @param strLabel
	* @return  int[] 
	*/
	public static int[] getStrXmlDate(String strLabel)
	{
		int[] date = null;
		// strLabel must be non-null; STR,5|6.2.1 gives the array 6, 2, 1, and a value without
		// exactly three dot-separated parts gives null.
		String[] arrayPara = strLabel.split("\\|");
		if(arrayPara.length == 2)
		{
			String[] arrayVal = arrayPara[1].split("\\.");
			if(arrayVal.length == 3)
			{
				date = new int[3];
				try
				{
					for(int i=0; i < 3; i++)
					{
						date[i] = Integer.parseInt(arrayVal[i]);
					}
				}
				catch (Exception e)
				{
					// Any non-numeric part discards the partly filled array and returns null.
					return null;
				}
			}
		}
		
		return date;
	}
}
