package com.tech.struct;

import org.w3c.dom.Document;

/**
 * A reply handed to a screen: the parsed XML and its label (the third-level tag).
 */
public class StructDocument
{
	private Document m_document;
	private String m_strLabel;

	public Document getDocument()
	{
		return m_document;
	}

	public void setDocument(Document document)
	{
		m_document = document;
	}

	public String getLabel()
	{
		return m_strLabel;
	}

	public void setLabel(String strLabel)
	{
		m_strLabel = strLabel;
	}
}
