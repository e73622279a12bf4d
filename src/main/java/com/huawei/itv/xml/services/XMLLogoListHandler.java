/*
 * Collects logo names from XML text. Any text that ends in .jpg once lowercased is stored without
 * the extension. Element names are never checked, so a .jpg value in any element counts.
 */
package com.huawei.itv.xml.services;

import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLLogoListHandler extends XMLHandler {

	private static final long serialVersionUID = 1L;
	public static final String LOGO_ELEMENT="logo";
	
	private List<String> logoList;
	// Text since the last start tag, kept whole when split across characters calls
	private StringBuffer buffer = new StringBuffer();
	
	public XMLLogoListHandler() {
		logoList=new LinkedList<String>();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The buffer holds all text since the last start tag, so a name split into chunks 'A' and
		// 'B.jpg' is seen as 'ab.jpg' and stored as 'ab'.
		String data = buffer.append(ch, start, length).toString();
		data=data.toLowerCase();
		if(data.endsWith(".jpg")){
			// replace removes every occurrence, so 'a.jpg.jpg' becomes 'a'.
			logoList.add(data.replace(".jpg", ""));
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		buffer.delete(0, buffer.length());
	}

	@Override
	public int getTotal() {
		return 0;
	}

	@Override
	public List<Object> getList() {
		// Names are returned only through getLogoList or getObject.
		return null;
	}
	
	public List<String> getLogoList() {
		return logoList;
	}

	@Override
	public Object getObject() {
		return logoList;
	}

}
