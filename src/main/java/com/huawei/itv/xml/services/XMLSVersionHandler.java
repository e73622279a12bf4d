/*
 * Reads a version-config element into a Version. The version, time, updateurl and apkname values
 * take the whole text since their own start tag. contents chunks collect in a separate buffer,
 * which is set as the update contents when version-config ends. Text before version-config opens
 * is skipped because version is still null.
 */
package com.huawei.itv.xml.services;

import com.huawei.itv.model.Version;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLSVersionHandler extends XMLHandler {

	private static final long serialVersionUID = 1L;
	
	private Version version;
	private String localName;
	private StringBuffer buffer = new StringBuffer();
	// Text since the last start tag, kept whole when split across characters calls
	private StringBuffer text = new StringBuffer();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = new String(ch, start, length);
		String whole = text.append(data).toString();
		if(version == null){
			return ;
		}else{
			if("version".equals(localName)){
				version.setVersionCode(whole);
			}
			if("time".equals(localName)){
				version.setUpdateTime(whole);
			}
			if("contents".equals(localName)){
				// The raw chunk is appended because this buffer spans the whole version-config,
				// not one element.
				buffer.append(data);
			}
			if("updateurl".equals(localName)){
				version.setUpdateUrl(whole);
			}
			if("apkname".equals(localName)){
				version.setApkName(whole);
			}
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if("version-config".equals(localName)){
			version = new Version();
		}
		this.localName = localName;
		// Only the per-element text is reset here; the contents buffer keeps growing.
		text.delete(0, text.length());
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("version-config".equals(localName)){
			// The update contents are set once, after every contents chunk has been collected.
			version.setUpdateContents(buffer.toString());
		}
		this.localName = null;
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
		// Null until a version-config start tag has been seen.
		return version;
	}

}
