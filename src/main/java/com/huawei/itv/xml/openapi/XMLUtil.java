/*
 * Runs a namespace-aware SAX parse of a string or stream into a given handler. External entity
 * resolution is turned off before the parser is created. Any failure is logged and swallowed, so
 * callers judge the result from the handler's own state.
 */
package com.huawei.itv.xml.openapi;

import com.huawei.itv.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class XMLUtil {

    public static void parseXML(String text, DefaultHandler handler) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness is needed because the handlers compare localName, which a parser
        // that is not namespace aware may leave empty.
        spf.setNamespaceAware(true);
        disableExternalEntities(spf);
        InputStream is;
        try {
            is = new ByteArrayInputStream(text.getBytes());
            SAXParser sp = spf.newSAXParser();
            sp.parse(is, handler);
        } catch (Exception e) {
            Log.d("XMLUtil", "解析异常 ：" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * The stream is not closed here; the caller owns it.
     */
    public static void parseXML(InputStream is, DefaultHandler handler) {

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        disableExternalEntities(spf);

        try {
            SAXParser sp = spf.newSAXParser();
            sp.parse(is, handler);
        } catch (Exception e) {
            Log.d("XMLUtil", "解析异常 ：" + e.getMessage());
        }

    }

    // Turns off external entity resolution where the parser supports it
    private static void disableExternalEntities(SAXParserFactory spf) {
        // setFeature throws for features the parser does not support. That exception is ignored,
        // and the parser keeps its default settings.
        try {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }
    }
}
