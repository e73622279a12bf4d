/*
 * Collects PaAward objects, one for each Award element, into the inherited list. An award is
 * created at any Award start tag. Its Id, Name, Name1, Point and Group text is applied only while
 * exactly three names are open. Open names are tracked in a list that adds a name only if it is
 * absent and removes it by value at its end tag.
 */
package com.huawei.itv.xml.services;

import com.huawei.itv.model.PaAward;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLSharePaAwardHandler extends XMLHandler<PaAward> {
	private static final long serialVersionUID = 4872432256414679761L;
	PaAward award;
	private LinkedList<String> xmlElementLevelList = new LinkedList<String>();
	// Text since the last start tag, kept whole when split across characters calls
	private StringBuffer buffer = new StringBuffer();
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String data = buffer.append(ch, start, length).toString();
		System.out.println(data);
		int size = xmlElementLevelList.size();
		String levelName;
		if(size <= 0)
			levelName = "";
		else
			levelName = xmlElementLevelList.getLast();
		
		// Depth three with an open award, e.g. [root, Award, Name]; fields at other depths are
		// skipped.
		if(size == 3 && award != null){
			if("Id".equals(levelName)){
				award.setAwardId(data);
			}else if("Name".equals(levelName)){
				award.setAwardName(data);
			}else if("Name1".equals(levelName)){
				award.setAwardName1(data);
			}else if("Point".equals(levelName)){
				award.setAwardPoints(data);
			}else if("Group".equals(levelName)){
				award.setAwardGroup(data);
			}
		}
		super.characters(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// A name already open is not added again, so a nested element that repeats a name does not
		// raise the depth.
		if(!xmlElementLevelList.contains(localName)){
			xmlElementLevelList.add(localName);
		}
		buffer.delete(0, buffer.length());
		if("Award".equals(localName)){
			award = new PaAward();
		}
		super.startElement(uri, localName, name, attributes);
	}
	
	@Override
	public void endElement(String uri,String localName, String qName) throws SAXException {
		if("Award".equals(localName)){
			// An award is added only at its end tag, so one whose end tag never arrives is not in
			// the list.
			list.add(award);
			award = null;
		}
		xmlElementLevelList.remove(localName);
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public int getTotal() {
		return 0;
	}

	@Override
	public List<PaAward> getList() {
		return list;
	}
	
	@Override
	public Object getObject() {
		// Results are only returned through getList.
		return null;
	}
}
