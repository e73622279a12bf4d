/*
 * Reads one user profile from an entry element. The nickname comes from title, the id from uid,
 * and the phone number from an attribute element named mobileno. The picture is the url of a
 * content element. Attributes of every element go into one map that is never cleared, and
 * getObject returns the parsed user or an empty User.
 */
package com.huawei.itv.xml.openapi;

import com.huawei.itv.model.User;
import com.huawei.itv.util.Log;

import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLOUserHandler extends XMLHandler {

    private static final long serialVersionUID = 1L;

    private HashMap<String, String> map = new HashMap<String, String>();

    private String localName;

    private User user;

    // Text since the last start tag, kept whole when split across characters calls
    private StringBuffer buffer = new StringBuffer();

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // Each call rewrites the field with all text since the start tag, so split text ends up
        // whole.
        String data = buffer.append(ch, start, length).toString();

        if (null != user) {
            if ("title".equals(localName)) {
                user.setNickName(data);
            }

            if ("uid".equals(localName)) {
                Log.d("USER", "uid = " + data);
                user.setUid(data);
            }

            if ("attribute".equals(localName)
                    && map.size() != 0) {

                // The map is never cleared, so this name may come from an earlier element when the
                // current one has none.
                String mobile = map.get("name");

                if ("mobileno".equals(mobile)) {
                    user.setPhoneNum(data);
                }

            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        this.localName = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        if ("entry".equals(localName)) {
            // Each entry replaces the user, so only the last entry in the document is kept.
            user = new User();
        }

        for (int i = 0; i < attributes.getLength(); i++) {
            map.put(attributes.getLocalName(i), attributes.getValue(i));
        }

        if ("content".equals(localName) && user != null) {
            // The url is taken from any content element after an entry has started, whatever its
            // medium.
            user.setImg(map.get("url"));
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

        // Because this returns null, isAvailableXMLHandler gives false for this handler.
        return null;
    }

    @Override
    public Object getObject() {

        // Returns an empty User when no entry was found.
        return this.user != null ? this.user : new User();
    }

}
