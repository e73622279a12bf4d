/*
 * Builds a list of ChannelScheduleList items from a SAX stream. startElement opens a new item at
 * each channel element and adds it to the inherited list at once. characters copies the text of
 * known child elements into that item, and endElement closes the item. The three callbacks share
 * the current item, the current element name and the text buffer, so they depend on the parser's
 * start, characters, end order. Text outside a channel is dropped.
 */
package com.huawei.itv.xml.services;

import com.huawei.itv.model.ChannelScheduleList;
import com.huawei.itv.util.Log;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLChannelScheduleList extends XMLHandler {
	
	private static final long serialVersionUID = 1L;
	
	private ChannelScheduleList cChannel;
	private String localName;
	// Text since the last start tag, kept whole when split across characters calls
	private StringBuffer buffer = new StringBuffer();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The whole buffer is re-read on each call, so a later chunk overwrites the partial value
		// with the full text: chunks 'CCTV' then '-1' set 'CCTV', then 'CCTV-1'.
		String data = buffer.append(ch, start, length).toString();
		Log.v("XMLRecommendChannelHandler", data);
		if(cChannel == null){
			return ;
		}else{
			if("channelId".equals(localName)){
				cChannel.setChannelId(data);
			}else if("channelName".equals(localName)){
				cChannel.setChannelName(data);
			}else if("channelNo".equals(localName)){
				cChannel.setChannelNo(data);
			}else if("currentScheduleId".equals(localName)){
				cChannel.setCurrentScheduleId(data);
			}else if("currentScheduleName".equals(localName)){
				cChannel.setCurrentScheduleName(data);
			}else if("currentScheduleStart".equals(localName)){
				cChannel.setCurrentScheduleStart(data);
			}else if("currentScheduleEnd".equals(localName)){
				cChannel.setCurrentScheduleEnd(data);
			}else if("currentScheduleRun".equals(localName)){
				cChannel.setCurrentScheduleRun(data);
			}else if("nextScheduleId".equals(localName)){
				cChannel.setNextScheduleId(data);
			}else if("nextScheduleName".equals(localName)){
				cChannel.setNextScheduleName(data);
			}else if("nextScheduleStart".equals(localName)){
				cChannel.setNextScheduleStart(data);
			}else if("nextScheduleEnd".equals(localName)){
				cChannel.setNextScheduleEnd(data);
			}else if("nextScheduleRun".equals(localName)){
				cChannel.setNextScheduleRun(data);
			}
			super.characters(ch, start, length);
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if("channel".equals(localName)){
			// The item is added before its fields are filled; later setters change this same
			// object inside the list.
			cChannel = new ChannelScheduleList();
			list.add(cChannel);
		}
		this.localName = localName;
		// Clearing here keeps one element's text from running into the next element's value.
		buffer.delete(0, buffer.length());
		super.startElement(uri, localName, name, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		Log.v("XMLRecommendChannelHandler", "start element:" + localName + "||||" + qName);
		if("channel".equals(localName)){
			cChannel = null;
		}
		// With the name cleared after any end tag, whitespace between tags matches no setter and
		// is not written into the last field.
		this.localName = null;
		super.endElement(uri, localName, qName);
	}

	@Override
	public int getTotal() {
		// Reports zero, however many channels were parsed.
		return 0;
	}

	@Override
	public List<Object> getList() {
		return list;
	}

	@Override
	public Object getObject() {
		// Returns the same list object as getList.
		return list;
	}
}
