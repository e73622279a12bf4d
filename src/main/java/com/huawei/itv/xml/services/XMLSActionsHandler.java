/*
 * Builds a map from vodId text to viewTimesTotal text, one entry for each filmAction element.
 * startElement opens a FilmAction holder, characters fills its id or times from the matching
 * child, and endElement stores the pair and drops the holder. An action with a missing or empty id
 * is skipped, and a repeated id keeps the last times value.
 */
package com.huawei.itv.xml.services;

import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLSActionsHandler extends XMLHandler {
	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME_FILM_ACTION = "filmAction";
	public static final String ELEMENT_NAME_VODID = "vodId";
	public static final String ELEMENT_NAME_VIEW_TIMES = "viewTimesTotal";
	/**
	 * Keyed by id and read through getCidActionsMap.
	 */
	HashMap<String, String> idsActionMap = new HashMap<String, String>();
	
	private FilmAction fa;
	private String currentElementName;
	// Text since the last start tag, kept whole when split across characters calls
	private StringBuffer buffer = new StringBuffer();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = buffer.append(ch, start, length).toString();
		if(ELEMENT_NAME_VODID.equals(this.currentElementName)){
			if(fa != null){
				// Text seen before any filmAction opens is ignored, because fa is still null.
				fa.id = data;
			}
		}else if(ELEMENT_NAME_VIEW_TIMES.equals(currentElementName)){
			if(fa != null){
				fa.times = data;
			}
		}
		super.characters(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		this.currentElementName = localName;
		buffer.delete(0, buffer.length());
		if(ELEMENT_NAME_FILM_ACTION.equals(localName)){
			fa = new FilmAction();
		}
		super.startElement(uri, localName, name, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(ELEMENT_NAME_FILM_ACTION.equals(localName)){
			// times is null when no viewTimesTotal child was seen, and HashMap stores that null as
			// the value.
			if(fa != null && fa.id != null && fa.id.length() > 0)
				idsActionMap.put(fa.id, fa.times);
			fa = null;
		}
		currentElementName = null;
		super.endElement(uri, localName, qName);
	}

	@Override
	public int getTotal() {
		return 0;
	}

	@Override
	public List<Object> getList() {
		return null;
	}

	@Override
	public Object getObject() {
		// Returns nothing, like getList; results come only from getCidActionsMap.
		return null;
	}

	public HashMap<String, String> getCidActionsMap() {
		return idsActionMap;
	}
	
	/**
	 * Holds the two strings of the action being parsed.
	 */
	private class FilmAction{
		String id;
		String times;
	}

}
