/*
 * Parses gonggao elements into Gonggao objects collected in gBeans. title and url take the whole
 * text since their own start tag. content chunks go into a separate buffer that is emptied only
 * when a gonggao ends, so text from several content elements in one gonggao is joined. Each
 * Gonggao is added to the list only at its end tag.
 */
package com.huawei.itv.xml.services;

import com.huawei.itv.model.Gonggao;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLSGonggaoHandler extends XMLHandler {

	private static final long serialVersionUID = 1L;
	
	private List<Object> gBeans = new ArrayList<Object>();
	private Gonggao gonggao;
	private String localName;
	/**
	 * Holds the content text of the open gonggao across child elements; it is emptied at the
	 * gonggao's end.
	 */
	private StringBuffer buffer = new StringBuffer();
	// Text since the last start tag, kept whole when split across characters calls
	private StringBuffer text = new StringBuffer();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = new String(ch, start, length);
		String whole = text.append(data).toString();
		if(gonggao == null){
			return ;
		}else{
			if("title".equals(localName)){
				gonggao.setTitle(whole);
			}
			if("content".equals(localName)){
				// Only the new chunk is appended, not whole, because this buffer is not reset at
				// each start tag.
				buffer.append(data);
			}
			if("url".equals(localName)){
				gonggao.setUrl(whole);
			}
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if("gonggao".equals(localName)){
			gonggao = new Gonggao();
		}
		this.localName = localName;
		text.delete(0, text.length());
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("gonggao".equals(localName)){
			// The content is set once here, after all of its chunks have arrived.
			gonggao.setContent(buffer.toString());
			buffer.delete(0, buffer.length());
			gBeans.add(gonggao);
			gonggao = null;
		}
		this.localName = null;
	}

	@Override
	public int getTotal() {
		return 0;
	}

	@Override
	public List<Object> getList() {
		return gBeans;
	}

	@Override
	public Object getObject() {
		// Results are only available through getList.
		return null;
	}

}
