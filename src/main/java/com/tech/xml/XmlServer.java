/*
 * Builds, queries and edits DOM documents for a framed XML message protocol, and keeps a device
 * list stored as DevList.xml in the app data directory. Outgoing messages are built on an empty
 * document by filling paths with setXmlNodeValue and setXmlNodeEmpty. They are then serialised
 * without an XML declaration and wrapped in a text frame: "@ieM", a four-digit length, a
 * four-digit packet number, "0000", the XML, then the packet number again. Node text uses a
 * "type|value" form, and getResult and getResultErr return the part after the '|'. The device-list
 * methods parse the file, find entries List0 to List(n-1) under GetDevList with n taken from
 * ListN, edit the document and rewrite the whole file.
 */
package com.tech.xml;

import android.util.Log;

import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.tech.struct.StructP2pDevInfo;
import com.util.UuidFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class XmlServer {
    private final static String TAG = "SmartPanel_XmlServer";
    /**
     * File name resolved against MaApplication.getApkDataFilePath() by every method here that
     * reads or writes the device list.
     */
    private static final String IPC_FILE_XML_NAME = "DevList.xml";
	/**
	 * Returns a new document with no root element, so the first setXmlNodeValue call on it must
	 * attach Root to the document itself.
	 */
	public static Document getDocument() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return builder.newDocument();
	}
	
	public static String getXml(DOMSource domSource){
		String xmlWriter = null;
		try {
			Properties properties = new Properties();
			// Leaving out the declaration makes the frame body begin directly with the root
			// element.
			properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperties(properties);
			OutputStream output = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(output);
			transformer.transform(domSource, result);
			// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
			xmlWriter = output.toString();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The packet number comes from CtrlManage's getPackNum and appears twice in the frame,
		// once as a header field and once as a trailer.
		String strRand =String.format("%04d", CtrlManage.getSingleton().getPackNum());
		// The length is String.length(), a count of Java chars rather than encoded bytes, and %04d
		// only pads, so a value of 10000 or more widens the field past four digits.
		String strLen = String.format("%04d", xmlWriter.toString().length());
		String strXml = "@ieM"+strLen+strRand+"0000" +xmlWriter.toString()+strRand;
		return strXml;
	}
	
	/**
	 * @param doc:Document对象
	 * @param strPath:xml元素路径
	 * @return:返回元素值
	 */
	public static String getXmlNodeValue(Document doc,String strPath){
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		// Callers pass paths such as "/Root/Pair/X/Err", so the expression becomes "//Root/...",
		// which matches Root at any depth and takes the first hit in document order.
		String strSetp = "/" + strPath;
		Node node;
		try {
			node = (Node)path.evaluate(strSetp, doc,XPathConstants.NODE);
			if(node != null){
				if(node.getFirstChild() != null){
					// Only the first child is read, so an element whose first child is another
					// element yields null here.
					return node.getFirstChild().getNodeValue();
				}
			}
		} catch (XPathExpressionException e) {
		}
		return null;
	}
	/**
	 * Reads the Err of the labelled block under Pair, so "ERR|00" gives "00", while "ERR|" splits
	 * to a single piece (trailing empties are dropped) and gives null.
	 */
	public static String getResultErr(Document doc,String strLabel){
		String strErr = getXmlNodeValue(doc,"/Root/Pair/"+strLabel+"/Err");
		if(strErr != null){
			String[] arrayErr = strErr.split("\\|");
			if(arrayErr.length == 2){
				return arrayErr[1];
			}
		}
		return null;
	}
	/**
	 * True when the expression matches any node, and false when it matches nothing or cannot be
	 * evaluated.
	 */
	public static boolean isExist(Document doc,String strPath){
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		String strSetp = "/" + strPath;
		Node node;
		try {
			node = (Node)path.evaluate(strSetp, doc,XPathConstants.NODE);
			if(node != null){
				return true;
			}
		} catch (XPathExpressionException e) {
		}
		return false;
	}
	/**
	 * Returns the first node matched, or null when there is no match or the expression fails.
	 */
	public static Node getNode(Document doc,String strPath){
		Node node = null;
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		String strSetp = "/" + strPath;
		try {
			node = (Node)path.evaluate(strSetp, doc,XPathConstants.NODE);
		} catch (XPathExpressionException e) {
		}
		return node;
	}
	
	/**
	 * Returns the children of the first matching node, not the set of matches; an empty list when
	 * nothing matches.
	 */
	public static NodeList getNodeList(Document doc,String strPath){
		NodeList nodeList = null;
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		String strSetp = "/" + strPath;
		try {
			// When the expression cannot be evaluated, nodeList stays null, so callers get null
			// rather than an empty list.
			nodeList = (NodeList)path.evaluate(strSetp, doc, XPathConstants.NODESET);
			if(nodeList.getLength() > 0){
				// The children include text nodes such as whitespace between elements, not only
				// elements.
				nodeList = nodeList.item(0).getChildNodes();
			}
		} catch (XPathExpressionException e) {
		}
		return nodeList;
	}
	
	
	/**
	 * @param doc:Document对象
	 * @param strPath:xml元素路径
	 * @param strValue:元素值
	 */
	public static void setXmlNodeValue(Document doc,String strPath,String strValue){
		String strSetp = "/";
		// A leading "/" makes the first split piece empty, so "/Root/Pair/Client/Id" gives ["",
		// "Root", "Pair", "Client", "Id"] and the loop starts at index 1.
		String[] arrayElement = strPath.split("/");
		// eleParent starts as the document element, which is null on a fresh document, and each
		// step moves it to the element found or created.
		Element eleParent = doc.getDocumentElement(),eleChild;
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		//逐步检查是否有该节点，若没有就创建
		for(int i=1;i<arrayElement.length;i++){
			// The step grows as "//Root", then "//Root/Pair", and so on, so every ancestor is
			// checked before its child.
			strSetp += "/"+arrayElement[i];
			try {
				eleChild = (Element)path.evaluate(strSetp, doc,XPathConstants.NODE);
				if(eleChild == null){
					//如果父节点为文档根节点，则需要用doc添加，不能用eleParent添加doc的子节点
					eleChild = doc.createElement(arrayElement[i]);
					// Text is placed only on the last segment, and the intermediate elements
					// created on the way stay empty.
					if((i+1) == arrayElement.length){
						eleChild.appendChild(doc.createTextNode(strValue));
					}
					if(i==1){
						doc.appendChild(eleChild);
					}else{
						eleParent.appendChild(eleChild);
					}
					eleParent = eleChild;
				}else{
					if((i+1) == arrayElement.length){
						// setTextContent replaces all of the existing element's children,
						// including any child elements, with the single value.
						eleChild.setTextContent(strValue);
					}
					eleParent = eleChild;
				}
			} catch (XPathExpressionException e) {
				// If a step cannot be evaluated, an element is still created under the current
				// parent, without any text even when it is the last segment.
				eleChild = doc.createElement(arrayElement[i]);
				eleParent.appendChild(eleChild);
				eleParent = eleChild;
			}
		}
	}
	/**
	 * Walks and creates the path in the same way as setXmlNodeValue but writes no text, so an
	 * existing last element keeps its content. Here it makes empty Err placeholders.
	 */
	public static void setXmlNodeEmpty(Document doc,String strPath){
		String strSetp = "/";
		String[] arrayElement = strPath.split("/");
		Element eleParent = doc.getDocumentElement(),eleChild;
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		//逐步检查是否有该节点，若没有就创建
		for(int i=1;i<arrayElement.length;i++){
			strSetp += "/"+arrayElement[i];
			try {
				eleChild = (Element)path.evaluate(strSetp, doc,XPathConstants.NODE);
				if(eleChild == null){
					//如果父节点为文档根节点，则需要用doc添加，不能用eleParent添加doc的子节点
					eleChild = doc.createElement(arrayElement[i]);
					if(i==1){
						doc.appendChild(eleChild);
					}else{
						eleParent.appendChild(eleChild);
					}
					eleParent = eleChild;
				}else{
					eleParent = eleChild;
				}
			} catch (XPathExpressionException e) {
				eleChild = doc.createElement(arrayElement[i]);
				eleParent.appendChild(eleChild);
				eleParent = eleChild;
			}
		}
	}
	/**
	 * Splits the node's first text on '|' and returns the second piece, for example "S32,0,2|3"
	 * gives "3". Only a null node is checked, so the node must have a child.
	 */
	public static String getResult(Node node){
		if(node != null){
			String str = node.getFirstChild().getNodeValue();
			if(str != null){
				String[] arrayPara = str.split("\\|");
				if(arrayPara.length == 2){
					return arrayPara[1];
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the raw text, including the type prefix before the '|'.
	 */
	public static String getLabelStr(Node node){
		return node.getFirstChild().getNodeValue();
	}
	
	/**
	 * Gives the names of the root, its first child and that child's first child, so
	 * <Root><Pair><Client> yields {"Root","Pair","Client"}. A slot stays null when item 0 is not
	 * an element, for example leading whitespace text.
	 */
	public static String[] getXmlLabel(Document document){
		String[] arrayLable = new String[3];
		Element elementFirst =document.getDocumentElement(),elementSecond,elementThird;
		Node node;
		if(elementFirst != null){
			arrayLable[0] = elementFirst.getNodeName();
			if(elementFirst.getChildNodes() != null && elementFirst.getChildNodes().getLength() > 0){
				node = elementFirst.getChildNodes().item(0);
				if(node != null && node.getNodeType() == Node.ELEMENT_NODE){
					elementSecond = (Element)node;
					if(elementSecond != null){
						arrayLable[1] = elementSecond.getNodeName();
						if(elementSecond.getChildNodes() != null && elementSecond.getChildNodes().getLength() > 0){
							node = elementSecond.getChildNodes().item(0);
							if(node != null && node.getNodeType() == Node.ELEMENT_NODE){
								elementThird = (Element)node;
								if(elementThird != null){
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
	 * Builds a login request under /Root/Pair/Client and returns its UTF-8 bytes, or null when
	 * that encoding is unavailable.
	 */
	public static byte[] login(String strId, String strPsw) {
		try {
			Document doc= getDocument();
			String strXml;
			UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
			
			// Each value is "STR," plus the byte length in the default charset, then "|" and the
			// text, so the id "abc" becomes "STR,3|abc".
			setXmlNodeValue(doc,"/Root/Pair/Client/Id","STR,"+strId.getBytes().length+"|"+strId);
			setXmlNodeValue(doc,"/Root/Pair/Client/Pwd","PWD,"+strPsw.getBytes().length+"|"+strPsw);
			setXmlNodeValue(doc,"/Root/Pair/Client/Type","TYP,ANDROID|0");
			// The token is the device UUID from UuidFactory, length-prefixed like the id.
			setXmlNodeValue(doc,"/Root/Pair/Client/Token","STR,"+uuidFactory.getDeviceUuid().getBytes().length+"|"+uuidFactory.getDeviceUuid());
			setXmlNodeValue(doc,"/Root/Pair/Client/Action","TYP,IN|0");
			// Err is created empty so the request carries the element without a value.
			setXmlNodeEmpty(doc,"/Root/Pair/Client/Err");
			String xmlWriter = null;
			try {
				Properties properties = new Properties();
				properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				TransformerFactory transformerFactory = TransformerFactory
						.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperties(properties);
				OutputStream output = new ByteArrayOutputStream();
				StreamResult result = new StreamResult(output);
				// Serialisation repeats getXml's steps on the root element, but the frame is
				// assembled below with its own packet number.
				DOMSource domSource = new DOMSource(doc.getDocumentElement());
				transformer.transform(domSource, result);
				xmlWriter = output.toString();
			} catch (DOMException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The packet field is fixed at "0000" here rather than taken from CtrlManage, so the
			// frame begins "@ieM" + length + "00000000".
			String strRand =String.format("%04d", 0);
			String strLen = String.format("%04d", xmlWriter.toString().length());
			strXml = "@ieM"+strLen+strRand+"0000" +xmlWriter.toString()+strRand;
			// The header length counts chars, while the bytes sent are UTF-8, so the two differ
			// whenever the XML holds non-ASCII text.
			return strXml.getBytes("UTF8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds a push registration holding the id and an empty Err, and frames it through getXml, so
	 * it uses the CtrlManage packet number. Returns null if UTF-8 encoding fails.
	 */
	public static byte[] pushRegister(String strId) {
		byte[] bRet = null;
		try {
			Document doc= getDocument();
			setXmlNodeValue(doc,"/Root/Pair/Push/Id","STR,"+strId.getBytes().length+"|"+strId);
			setXmlNodeEmpty(doc,"/Root/Pair/Push/Err");
			String strXml = getXml(new DOMSource(doc.getDocumentElement()));
			bRet = strXml.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Walks the path like setXmlNodeValue, but on the last segment removes the matched element
	 * from the element matched one step earlier. A missing step is only logged, and since every
	 * later step includes it, nothing gets removed.
	 */
	public static void removeXmlNode(Document doc,String strPath){
		String strSetp = "/";
		String[] arrayElement = strPath.split("/");
		Element eleParent = doc.getDocumentElement(),eleChild;
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		//逐步查找路径上的节点，找到最后一级时将其删除
		for(int i=1;i<arrayElement.length;i++){
			strSetp += "/"+arrayElement[i];
			try {
				eleChild = (Element)path.evaluate(strSetp, doc,XPathConstants.NODE);
				if(eleChild == null){
					Log.d(TAG, " eleChild == null");
				}else{
					if((i+1) == arrayElement.length){
						eleParent.removeChild(eleChild);
				    }else{
					    eleParent = eleChild;
				    }
				}
			} catch (XPathExpressionException e) {
				// Evaluation and DOM errors are logged and swallowed, and the loop goes on with
				// the next segment.
				Log.d(TAG, " removeXmlNode XPathExpressionException");
				}
			catch (DOMException e) {
				Log.d(TAG, " removeXmlNode DOMException");
			}
			  catch (Exception e) {
					Log.d(TAG, " removeXmlNode Exception");
			}
	     }
	}
	/**
	 * 从设备列表配置文件中读取数据
	 * @return 标准的DevList.xml文档对象
	 */
	public static Document readDevListXmlFile() {
		 // Returns null when the file is absent, unreadable or not well-formed, because each
		 // failure is caught and only a parse error prints a trace.
		 Document doc = null;
		 File fileme = new File(MaApplication.getApkDataFilePath(),IPC_FILE_XML_NAME);
	     FileInputStream fileInputStream = null;
		try {
			 fileInputStream = new FileInputStream(fileme);
		     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		     DocumentBuilder builder = factory.newDocumentBuilder();
		     doc = builder.parse(fileInputStream);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return doc;
	}
	
	/**
	 * 从设备列表标准文档中取出所有设备
	 * @param doc:设备列表标准文档对象
	 * @return :返回按标准文档解析出来的所有设备对象
	 */
	public static List<StructP2pDevInfo> parseDevList(Document doc) {
		// Returns an empty list when ListN is absent or has no "|value" part, which is the case
		// for the skeleton written by createDevListFile.
		List<StructP2pDevInfo> listIpcInfo = new ArrayList<StructP2pDevInfo>();
		
		Node node = getNode(doc,"/Root/Push/GetDevList/ListN");
		if(node == null){
			return listIpcInfo; //没有结果回来
		}
		String value = getResult(node);
		if(value == null){
			return listIpcInfo;
		}
		// The ListN value must be a decimal integer, and a NumberFormatException is not caught
		// here; "S32,0,2|3" means entries List0 to List2 are read.
		int s32List = Integer.parseInt(value);
		String strDid;
		String strEventNum;
		String strOwner;
		String strName;
		String strPsw;
		for (int i = 0; i < s32List; i++) {
			//从设备配置信息中取出序列号
			Node nodeDid = getNode(doc,"/Root/Push/GetDevList/List" + i+"/Did");
			Node nodePsw = getNode(doc,"/Root/Push/GetDevList/List" + i+"/Psw");
			Node nodeEventNum = getNode(doc,"/Root/Push/GetDevList/List" + i+"/EventNum");
			Node nodeOwner = getNode(doc,"/Root/Push/GetDevList/List" + i+"/Owner");
			Node nodeName = getNode(doc,"/Root/Push/GetDevList/List" + i+"/Name");
			strDid = getResult(nodeDid);
			strPsw = getResult(nodePsw);
			strEventNum = getResult(nodeEventNum);
			strOwner = getResult(nodeOwner);
			strName = getResult(nodeName);
			// Entries without a Did are skipped. An entry that has one needs a numeric EventNum,
			// because parseInt on null or other text throws.
			if(strDid != null){
   				StructP2pDevInfo stIpcInfo = new StructP2pDevInfo();
				stIpcInfo.setDid(strDid);
				stIpcInfo.setPsw(strPsw);
				stIpcInfo.setNoticeCnt(Integer.parseInt(strEventNum));
				stIpcInfo.setShare(false);
				stIpcInfo.setRunFlag(1);
				stIpcInfo.setTel(strOwner);
				listIpcInfo.add(stIpcInfo);
			}
		}
		return listIpcInfo;
	}
	
	/**
	 * 将设备唯一标识从DevList.xml中删除
	 * @param strDid:设备唯一标识
	 * @return true:删除成功，false:删除失败
	 */
	public static boolean removeIpcToFile(String strDid) {
		if(strDid == null){
			return false;
		}
		 File fileme = new File(MaApplication.getApkDataFilePath(),IPC_FILE_XML_NAME);
		 try {
		     FileInputStream fileInputStream = new FileInputStream(fileme);
		     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		     DocumentBuilder builder = factory.newDocumentBuilder();
		     Document doc = builder.parse(fileInputStream);
		     Node node = getNode(doc,"/Root/Push/GetDevList/ListN");
			 if(node != null){
			 String value = getResult(node);
			 if(value != null){
		     int s32List = Integer.parseInt(value);
		     String strDidT;
		     boolean delete = false;
		     if(s32List >0){
		     Log.d(TAG, "count:"+s32List);
		     for(int i=0;i<s32List;i++){
		    	 Node nodeDid = getNode(doc,"/Root/Push/GetDevList/List" + i+"/Did");
		    	 strDidT = nodeDid.getFirstChild().getNodeValue();
		    	 // The stored text, which keeps its type prefix, is passed through
		    	 // XmlDevice.getStrResult before it is compared with strDid.
		    	 if(strDid.equals(XmlDevice.getStrResult(strDidT))){
		    		 removeXmlNode(doc,"/Root/Push/GetDevList/List" + i);
		    		 delete = true;
		    	 }else{
		    		 // Example: with List0=A, List1=B, List2=C and A removed, List1's fields are
		    		 // copied into a recreated List0 and List1 is removed, then List2 moves into
		    		 // List1, leaving A's slot filled by B.
		    		 if(delete){
		    				Node nodePsw = getNode(doc,"/Root/Push/GetDevList/List" + i+"/Psw");
		    				Node nodeEventNum = getNode(doc,"/Root/Push/GetDevList/List" + i+"/EventNum");
		    				Node nodeOwner = getNode(doc,"/Root/Push/GetDevList/List" + i+"/Owner");
		    				// Raw texts are copied with their prefixes, and only Did, Psw,
		    				// EventNum and Owner are moved to the lower index.
		    				setXmlNodeValue(doc,"/Root/Push/GetDevList/List" + (i-1)+"/Did",nodeDid.getFirstChild().getNodeValue());
		    				setXmlNodeValue(doc,"/Root/Push/GetDevList/List" + (i-1)+"/Psw",nodePsw.getFirstChild().getNodeValue());
		    				setXmlNodeValue(doc,"/Root/Push/GetDevList/List" + (i-1)+"/EventNum",nodeEventNum.getFirstChild().getNodeValue());
		    				setXmlNodeValue(doc,"/Root/Push/GetDevList/List" + (i-1)+"/Owner",nodeOwner.getFirstChild().getNodeValue());
		    				removeXmlNode(doc,"/Root/Push/GetDevList/List" + i);
		    		 }
		    	 }
		    }
		     if(delete){
 		     // The count is stored as "S32,0,2|n" in both TotalN and ListN, so three entries with
 		     // one removed become "S32,0,2|2".
 		     setXmlNodeValue(doc,"/Root/Push/GetDevList/TotalN","S32,0,2|"+(s32List-1));
		     setXmlNodeValue(doc,"/Root/Push/GetDevList/ListN","S32,0,2|"+(s32List-1));
		     }
		 }
			 }
			 }
		 // The file is rewritten even when no entry matched, through XmlDevice.docToBytesNoPrefix,
		 // and it overwrites the old content in full.
		 byte[] bXml = XmlDevice.docToBytesNoPrefix(doc);
		 FileOutputStream fosme = new FileOutputStream(fileme);
		 fosme.write(bXml);
		 fosme.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, " FileNotFoundException");
			return false;
		} catch (IOException e) {
			Log.d(TAG, " IOException");
			return false;
		} catch (SAXException e) {
			Log.d(TAG, " SAXException");
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			Log.d(TAG, " Exception");
			return false;
		}
		return true;
	}
	
	/**
	 * 将设备添加到配置文件中，并保存
	 * @param stIpcInfo：设备信息对象
	 * @return true:添加成功，false:添加失败
	 */
	public static boolean addToFile(StructP2pDevInfo stIpcInfo) {
		 File fileme = new File(MaApplication.getApkDataFilePath(),IPC_FILE_XML_NAME);
		 if(!fileme.exists()){
			 createDevListFile(fileme);
		 }
		 try {
		     FileInputStream fileInputStream = new FileInputStream(fileme);
		     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		     DocumentBuilder builder = factory.newDocumentBuilder();
		     Document doc = builder.parse(fileInputStream);
			XmlDevice.addIpcToDoc(doc,stIpcInfo);
			byte[] bXml = XmlDevice.docToBytesNoPrefix(doc);
			FileOutputStream fosme = new FileOutputStream(fileme);
			fosme.write(bXml);
			fosme.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			return false;
		} 
		return true;
	}
	
	/**
	 * 将设备列表文档保存到DevList.xml文档中
	 * @param doc:设备列表文档对象
	 * @return true:保存成功，false:保存失败
	 */
	public static boolean saveIpcListToFile(Document doc) {
		 File fileme = new File(MaApplication.getApkDataFilePath(),IPC_FILE_XML_NAME);
		 if(!fileme.exists()){
			 createDevListFile(fileme);
		 }
		 try {
			byte[] bXml = XmlDevice.docToBytesNoPrefix(doc);
			FileOutputStream fosme = new FileOutputStream(fileme);
			fosme.write(bXml);
			fosme.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			return false;
		} 
		return true;
	}
	
	/**
	 * 修改设备列表文档中对应设备的密码
	 * @param stIpcInfo:设备信息对象
	 * @param position:要修改设备的在设备列表中的位置
	 * @return：true:修改成功，false:修改失败
	 */
	public static boolean modifyPwdToFile(StructP2pDevInfo stIpcInfo, int position) {
		 File fileme = new File(MaApplication.getApkDataFilePath(),IPC_FILE_XML_NAME);
		 try {
		     FileInputStream fileInputStream = new FileInputStream(fileme);
		     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		     DocumentBuilder builder = factory.newDocumentBuilder();
		     Document doc = builder.parse(fileInputStream);
		     Node node = getNode(doc,"/Root/Push/GetDevList/ListN");
			 if(node != null){
			 String value = getResult(node);
			 if(value != null){
		     int s32List = Integer.parseInt(value);
		     if(s32List >0){
		    	 Log.d(TAG, "count:"+s32List);
		    	 String strDid, strPwd;
		    	 for(int i=0;i<s32List;i++){
		    		 if (i == position) {
		    			 // 如果i循环到了选中的位置，则修改其中的密码信息
		    			 Node nodeDid = getNode(doc, "/Root/Push/GetDevList/List" + i + "/Did");
		    			 strDid = nodeDid.getFirstChild().getNodeValue();
		    			 strDid = XmlDevice.getStrResult(strDid);
		    			 strPwd = stIpcInfo.getPsw();
		    			 if(strDid != null && (stIpcInfo.getDid() != null) && stIpcInfo.getDid().equals(strDid)){
		    				 if (strPwd != null) {
		    					 // The password is stored as "PWD,<byte length>|<text>", so
		    					 // "secret" becomes "PWD,6|secret".
		    					 setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + i + "/Psw",
		    							 "PWD," + strPwd.getBytes().length + "|" + strPwd);
		    				 } else {
		    					 // A null password is stored as "PWD,0|", which getResult reads
		    					 // back as null because the split leaves one piece.
		    					 setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + i + "/Psw",
		    							 "PWD," + 0 + "|");
		    				 }
		    			 }
		    		 }
		    	 }
		     }
			 }
			 }
			byte[] bXml = XmlDevice.docToBytesNoPrefix(doc);
			FileOutputStream fosme = new FileOutputStream(fileme);
			fosme.write(bXml);
			fosme.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, " FileNotFoundException");
			return false;
		} catch (IOException e) {
			Log.d(TAG, " IOException");
			return false;
		} catch (SAXException e) {
			Log.d(TAG, " SAXException");
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			Log.d(TAG, " Exception");
			return false;
		}
		return true;
	}
	
	/**
	 * Synchronized on the class and overwrites fileName with a skeleton whose only value is
	 * /Root/Push/GetDevList/Err = "ERR|00". It has no ListN, so parseDevList reads it as an empty
	 * list. Returns false if the write fails.
	 */
	public static synchronized boolean createDevListFile(File fileName){
		Document doc  = getDocument();
		setXmlNodeValue(doc,"/Root/Push/GetDevList/Err", "ERR|00");
		byte[] bXml = XmlDevice.docToBytesNoPrefix(doc);
		try {
			FileOutputStream fosme = new FileOutputStream(fileName);
			fosme.write(bXml);
			fosme.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
}
