/*
 * Builds one Friend per entry element. Text is taken from title as the nickname and from uid as
 * the id. The picture comes from a content element whose medium is image. Each entry is appended
 * to the list at its end tag, and getObject returns the entry in progress.
 */
package com.huawei.itv.xml.openapi;

import com.huawei.itv.model.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLOFriendHandler extends XMLHandler {
    private static final long serialVersionUID = 1L;

    private HashMap<String, String> map = new HashMap<String, String>();

    private List<Object> friends = new ArrayList<Object>();

    private Friend friend;

    private String localName;

    // Text since the last start tag, kept whole when split across characters calls
    private StringBuffer buffer = new StringBuffer();

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Each call rewrites the field with all text since the start tag, so split text ends up
        // whole.
        String data = buffer.append(ch, start, length).toString();
        if (null != friend) {

            if ("title".equals(localName)) {
                friend.setNickName(data);
            }
            if ("uid".equals(localName)) {
                friend.setUid(data);
            }

        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if ("entry".equalsIgnoreCase(localName)) {
            // The friend is added even if none of its fields were found.
            friends.add(friend);
            friend = null;
        }

        this.localName = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        if ("entry".equalsIgnoreCase(localName)) {
            friend = new Friend();
        }

        for (int i = 0; i < attributes.getLength(); i++) {

            // The map is never cleared. A content element without a medium attribute therefore
            // sees the medium of an earlier element.
            map.put(attributes.getLocalName(i), attributes.getValue(i));

        }

        if ("content".equals(localName)) {

            if ("image".equals(map.get("medium"))) {
                friend.setImg(map.get("url"));
            }
        }

        this.localName = localName;
        buffer.delete(0, buffer.length());
    }

    @Override
    public int getTotal() {

        return 0;
    }

    @Override
    public List<Object> getList() {

        return this.friends;
    }

    @Override
    public Object getObject() {

        // This is null once an entry has closed. After a full parse, it stays null unless the
        // document ended inside an entry.
        return this.friend;
    }

}
