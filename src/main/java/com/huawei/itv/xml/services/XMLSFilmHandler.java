/*
 * Parses film elements into Film objects. characters only accumulates text, and endElement applies
 * the trimmed text of the element just closed to the current Film, so a value split across chunks
 * is read whole. A film is added to contents only when its cid is non-empty and its path has no
 * match for the fixed pattern. playUrl and path values are rewritten with literal replacements
 * before they are stored.
 */
package com.huawei.itv.xml.services;

import com.huawei.itv.model.Film;
import com.huawei.itv.util.Log;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLSFilmHandler extends XMLHandler {

	private static final long serialVersionUID = 1L;
	private List<Object> contents = new ArrayList<Object>();
	private Film content;
	private StringBuffer buffer = new StringBuffer();
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buffer.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// This is the trimmed text since the last start tag; for a container end tag it is the
		// text after its last child opened.
		String data = buffer.toString().trim();
		if("cid".equalsIgnoreCase(localName)){
			// Assumes a film element is open, since content is only set between a film start tag
			// and its end.
			content.setCid(data);
		}
		if("name".equalsIgnoreCase(localName)){
			content.setName(data);
		}
		if("desc".equalsIgnoreCase(localName)){
			content.setDesc(data);
		}
		if("direct".equalsIgnoreCase(localName)){
			content.setDirect(data);
		}
		if("term".equalsIgnoreCase(localName)){
			content.setTerm(data);
		}
		if("actor".equalsIgnoreCase(localName)){
			content.setActor(data);
		}
		if("views".equalsIgnoreCase(localName)){
			content.setViews(data);
		}
		if("duration".equalsIgnoreCase(localName)){
			content.setDuration(data);
		}
		if("smallPicUrl".equalsIgnoreCase(localName)){
			content.setSmallPicUrl(data);
		}
		if("middlePicUrl".equalsIgnoreCase(localName)){
			content.setMiddlePicUrl(data);
		}
		if("largePicUrl".equalsIgnoreCase(localName)){
			content.setLargePicUrl(data);
		}
		if("playUrl".equalsIgnoreCase(localName)){
			if(data!=null){
				// Literal substring swap on the play address; every occurrence is replaced.
				data=data.replace("104.45", "67.43");	
				Log.d("XMLSFilmHandler", "替换后的播放地址"+data);
			}
				
			content.setPlayUrl(data);
		}
		if("downloadUrl".equalsIgnoreCase(localName)){
			content.setDownloadUrl(data);
		}
		if("path".equalsIgnoreCase(localName) && data != null){
			// The prefix ending in the arrow is replaced before the bare prefix; in the other
			// order it would become the replacement, an arrow, and the replacement again.
			String temp = data.replace("EPG20公众业务分类->首页", "首页").replace("EPG20公众业务分类", "首页");
			temp = temp.replace("南方新媒体", "TVS");
			// The test is made on the raw data, not on temp, and replace prefixes every occurrence
			// of that word, not just the first.
			if(data.startsWith("点播")){
				temp = temp.replace("点播", "首页->点播");
			}
			content.setPath(temp);
		}
		// A film without a cid is neither added nor cleared, so it stays in content until the next
		// film start tag replaces it.
		if("film".equalsIgnoreCase(localName) && content.getCid() != null && !"".equals(content.getCid())){
			Pattern pat=Pattern.compile("远程教育");
		    Matcher mat=pat.matcher(content.getPath());
		    if(!mat.find()){//路径中不含远程教育时才加入list集合
		    	contents.add(content);
		    }
			// Reset after a film with a cid whether or not it passed the filter.
			content = null;
		}
	}
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if("film".equalsIgnoreCase(localName)){
			content = new Film();
		}
		buffer.delete(0, buffer.length());
	}
	@Override
	public int getTotal() {
		return 0;
	}

	@Override
	public List<Object> getList() {
		return contents;
	}
	@Override
	public Object getObject() {
		// This is the film still open or the last one without a cid; it is null after a film with
		// a cid closes.
		return content;
	}
}
