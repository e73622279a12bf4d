/*
 * Parses a share history into one ShareHistory. Depth-two fields set the phone number and point
 * totals, and each Share element at depth two becomes a ShareHistory.Share filled from its
 * depth-three children. Depth is tracked with xmlElementLevelList, a list of open element names
 * that startElement appends to and endElement removes from. Names are added only if absent and
 * removed by value, so a name open at two depths is counted once.
 */
package com.huawei.itv.xml.services;

import com.huawei.itv.model.ShareHistory;
import com.huawei.itv.xml.openapi.XMLHandler;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLShareHistoryHandler extends XMLHandler<ShareHistory.Share> {
	private static final long serialVersionUID = 4872432256414679761L;
	ShareHistory.Share share;
	ShareHistory history = new ShareHistory();
	/**
	 * Its size is the depth: [root, Share, ShareTo] means ShareTo is at depth three.
	 */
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
		// Depth two covers the direct children of the root.
		if(size == 2){
			if("ShareFrom".equals(levelName)){
				history.setPhoneNumber(data);
			}else if("Points".equals(levelName)){
				try {
					// Text that is not a number is ignored and the earlier value stays. Chunks '1'
					// then '2' set 1, then 12.
					int points = Integer.parseInt(data);
					history.setPoints(points);
				} catch (Exception e) {
				}
			}else if("UsedPoints".equals(levelName)){
				try {
					int usedPoints = Integer.parseInt(data);
					history.setUsedPoints(usedPoints);
				} catch (Exception e) {
				}
			}
		}else if(size == 3){
			// The parent is the second-to-last name, e.g. Share for [root, Share, ShareDate].
			String upperLeverName = xmlElementLevelList.get(size - 2);
			if("Share".equals(upperLeverName)){
				if(share == null)
					return;
				if("ShareTo".equals(levelName)){
					share.setShareTo(data);
				}else if("ShareStatus".equals(levelName)){
					share.setShareStatus(data);
				}else if("ShareDate".equals(levelName)){
					share.setShareDate(data);
				}else if("DownloadDate".equals(levelName)){
					share.setDownloadDate(data);
				}else if("OpenDate".equals(levelName)){
					share.setOpenDate(data);
				}
			}
		}
		super.characters(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		if(!xmlElementLevelList.contains(localName)){
			xmlElementLevelList.add(localName);
		}
		buffer.delete(0, buffer.length());
		// A Share is created only when Share is the second open name, that is, a direct child of
		// the root.
		if(xmlElementLevelList.size() == 2){
			String levelName = xmlElementLevelList.getLast();
			if("Share".equals(levelName)){
				share = new ShareHistory.Share();
			}
		}
		super.startElement(uri, localName, name, attributes);
	}
	
	@Override
	public void endElement(String uri,String localName, String qName) throws SAXException {
		if("Share".equals(localName)){
			// Adds whatever share holds, then clears it for the next Share.
			history.getShareList().add(share);
			share = null;
		}
		// Names in the list are unique, so this removes the single entry for this element.
		xmlElementLevelList.remove(localName);
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public int getTotal() {
		return 0;
	}

	@Override
	public List<ShareHistory.Share> getList() {
		// This is the same list the closed Shares were added to.
		return history.getShareList();
	}
	
	@Override
	public Object getObject() {
		return history;
	}
}
