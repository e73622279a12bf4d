/*
 * Turns each entry element of a SAX stream into a Node holding its cid and title, and keeps those
 * that have a cid. startElement opens a Node on entry and characters gathers text. endElement
 * copies the trimmed text into the open Node, and on the closing entry it stores the Node and
 * drops it. Tags read while no Node is open are ignored by the early return.
 */
package com.huawei.itv.xml.openapi;

import com.huawei.itv.model.Node;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the sub-categories of a category (entry/cid/title) into Node objects.
 */
public class XMLONodeHandler extends XMLHandler {

    private static final long serialVersionUID = 1L;

    private List<Object> nodes = new ArrayList<Object>();

    private Node node;

    // Text since the last start tag
    private StringBuffer buffer = new StringBuffer();

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        buffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        if ("entry".equalsIgnoreCase(localName)) {
            node = new Node();
        }
        // Emptied at every start tag, so the closing cid or title sees only the text that came
        // after the last opened tag.
        buffer.delete(0, buffer.length());
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if (null == node) {
            return;
        }
        String data = buffer.toString().trim();

        if ("cid".equalsIgnoreCase(localName)) {
            node.setCid(data);
        } else if ("title".equalsIgnoreCase(localName)) {
            node.setName(data);
        } else if ("entry".equalsIgnoreCase(localName)) {
            // An entry without a cid is not stored.
            if (null != node.getCid() && !"".equals(node.getCid())) {
                nodes.add(node);
            }
            node = null;
        }
    }

    @Override
    public List<Object> getList() {
        return nodes;
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public int getTotal() {
        return 0;
    }
}
