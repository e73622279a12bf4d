/*
 * Turns a SAX stream into a list of CommendChannel objects, one for each channelCommend element.
 * startElement creates the item and appends it to this handler's own list. characters fills the
 * item from the child element currently open, and endElement detaches it. The current item, the
 * current element name and the text buffer are shared across the callbacks. Text outside a
 * channelCommend is ignored.
 */
package com.huawei.itv.xml.services;

import com.huawei.itv.model.CommendChannel;
import com.huawei.itv.util.Log;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//channelCommend
//channelName
//channelId
//programName
//programStartTime
//programEndTime
//programId

public class XMLRecommendChannelHandler extends XMLHandler {
	
	private static final long serialVersionUID = 1L;
	
	private CommendChannel cChannel;
	private String localName;
	// Text since the last start tag, kept whole when split across characters calls
	private StringBuffer buffer = new StringBuffer();
	/**
	 * This list is what both getList and getObject return.
	 */
	List<Object> list = new LinkedList<Object>();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The full text since the start tag is passed on each call, so a value split over several
		// chunks ends up whole in the setter.
		String data = buffer.append(ch, start, length).toString();
		Log.v("XMLRecommendChannelHandler", data);
		if(cChannel == null){
			return ;
		}else{
			if("channelId".equals(localName)){
				cChannel.setChannelId(data);
			}else if("channelName".equals(localName)){
				cChannel.setChanneName(data);
			}else if("programName".equals(localName)){
				cChannel.setProgramName(data);
			}else if("programStartTime".equals(localName)){
				cChannel.setProgramStartTime(data);
			}else if("programEndTime".equals(localName)){
				cChannel.setProgramEndTime(data);
			}else if("programId".equals(localName)){
				cChannel.setProgramId(data);
			}
			super.characters(ch, start, length);
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if("channelCommend".equals(localName)){
			cChannel = new CommendChannel();
			// The item is appended before it is filled; the setters below change it in place.
			list.add(cChannel);
		}
		this.localName = localName;
		// The buffer is emptied per start tag so each field gets only its own text.
		buffer.delete(0, buffer.length());
		super.startElement(uri, localName, name, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		Log.v("XMLRecommendChannelHandler", "start element:" + localName + "||||" + qName);
		if("channelCommend".equals(localName)){
			cChannel = null;
		}
		// With the name cleared, text between closing and opening tags matches no field.
		this.localName = null;
		super.endElement(uri, localName, qName);
	}

	@Override
	public int getTotal() {
		return 0;
	}

	@Override
	public List<Object> getList() {
		return list;
	}

	@Override
	public Object getObject() {
		return list;
	}
}
