/*
 * Gathers the trimmed text of every keyword element of a SAX stream into a list of Strings, in
 * document order. The buffer is emptied at each start tag and read at each keyword end tag.
 * getTotal and getObject always give 0 and null.
 */
package com.huawei.itv.xml.services;

import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects the hot keywords (one keyword element each) as Strings.
 */
public class XMLSKeywordHandler extends XMLHandler {

	private static final long serialVersionUID = 1L;
	/**
	 * Compared exactly, case included, with the element's local name.
	 */
	public static final String ELEMENT_NAME_KEYWORD = "keyword";

	private List<Object> keywords = new ArrayList<Object>();
	private StringBuffer buffer = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buffer.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		buffer.delete(0, buffer.length());
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (ELEMENT_NAME_KEYWORD.equals(localName)) {
			// Blank keywords are skipped.
			String keyword = buffer.toString().trim();
			if (keyword.length() > 0) {
				keywords.add(keyword);
			}
		}
	}

	@Override
	public int getTotal() {
		return 0;
	}

	@Override
	public List<Object> getList() {
		return keywords;
	}

	@Override
	public Object getObject() {
		return null;
	}

}
