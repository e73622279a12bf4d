/*
 * Builds Film entries from a media feed, plus the feed's total count. startElement merges each
 * element's attributes into a shared map and sets urls, duration, sharer and term from them. Text
 * is buffered and read trimmed at endElement, where tag names map to Film fields. An entry is
 * stored when it has a cid and its path does not contain "远程教育". Actor names of one entry are
 * joined across credit elements in role, which is reset when the entry ends.
 */
package com.huawei.itv.xml.openapi;

import com.huawei.itv.model.Film;
import com.huawei.itv.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLOFilmHandler extends XMLHandler {
    private static final long serialVersionUID = 1L;

    private List<Object> contents = new ArrayList<Object>();

    private Film content;

    private String role = "";

    // 储存各个属性的名称，内容
    private HashMap<String, String> map = new HashMap<String, String>();

    // 影片总个数
    private int total = 0;

    /**
     * Holds text since the last start tag; it is read only at end tags.
     */
    private StringBuffer buffer = new StringBuffer();

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Nothing is set here, so text split across calls is complete by the time endElement reads
        // it.
        buffer.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
       
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        String data = buffer.toString().trim();

        if ("totalResults".equalsIgnoreCase(localName)) {

            // A non-numeric or empty value throws NumberFormatException, which stops the parse.
            total = Integer.parseInt(data);
            Log.d("=============", "影片总个数 = " + data);

        }

        if (null != content) {
            if ("cid".equalsIgnoreCase(localName)) {
                content.setCid(data);

            }

            if ("title".equalsIgnoreCase(localName)) {
                content.setName(data);

            }

            if ("description".equalsIgnoreCase(localName)) {
                content.setDesc(data);

            }

            if ("credit".equalsIgnoreCase(localName)) {

                // The role attribute of this credit element is still in map, because map is
                // cleared only at end tags.
                if ("director".equals(map.get("role"))) {
                    // director
                    content.setDirect(data);

                }

                if ("actor".equals(map.get("role"))) {

                    // 主演
                    if (role.length() > 0) {
                        // For example, credits "A B" then "C" give role "A B、C". It is stored as
                        // "AB、C" after spaces are removed.
                        role += "、" + data;
                    } else {
                        role += data;
                    }

                    content.setActor(role.replaceAll(" ", ""));

                }

            } else if ("attribute".equals(localName)) {

                if ("category".equals(map.get("name"))) {

                    if (data != null) {
                        // The longer prefix must be replaced first. Otherwise "EPG20公众业务分类->首页->X"
                        // would become "首页->首页->X" instead of "首页->X".
                        data = data.replace("EPG20公众业务分类->首页", "首页");
                        data = data.replace("EPG20公众业务分类", "首页");
                        data = data.replace("南方新媒体", "TVS");
                        data = data.replace("全部->", "");
                        if (data.startsWith("点播")) {
                            // For example, "点播->电影" becomes "首页->点播->电影".
                            data = data.replaceFirst("点播", "首页->点播");
                        }
                        content.setPath(data);
                    }
                }

                if ("episode".equals(map.get("name"))) {

                    // Only the exact text "true" sets the flag; any other value, including "True",
                    // clears it.
                    if ("true".equals(data)) {
                        content.setEpisode(true);
                    } else {
                        content.setEpisode(false);
                    }
                }

                if ("episodenum".equals(map.get("name"))) {
                    content.setEpisodenum(data);

                }

            }

            if ("entry".equalsIgnoreCase(localName)) {
                // An entry without a cid is not stored. Its actors are dropped, but this return
                // leaves content and map as they are.
                if (null == content.getCid() || "".equals(content.getCid())) {
                    role = "";
                    return;
                }

                // find() matches the text anywhere in the path, not only as a whole segment.
                Pattern pattern = Pattern.compile("远程教育");
                Matcher matcher = pattern.matcher(content.getPath());
                boolean result = matcher.find();

                if (!result) {
                    contents.add(content);
                }
                content = null;
                role = "";
            }
            // Clearing happens only while an entry is open. Before the first entry, attributes of
            // earlier elements stay in the map.
            map.clear();

        }

    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        if ("entry".equalsIgnoreCase(localName)) {
            content = new Film();
        }

        for (int i = 0; i < attributes.getLength(); i++) {

            // A later attribute with the same local name overwrites the earlier value.
            map.put(attributes.getLocalName(i), attributes.getValue(i));

        }

        if ("content".equalsIgnoreCase(localName)) {

            if ("video".equals(map.get("medium"))) {
                String playUrl = map.get("url");
                if (playUrl != null) {
                    // Every "104.45" in the url becomes "67.43". A missing url stores null.
                    playUrl = playUrl.replace("104.45", "67.43");
                }
                content.setPlayUrl(playUrl);
            }

            if ("image".equals(map.get("medium"))) {
                String picUrl = map.get("url");

                // Type "0", "1" and "2" set the small, middle and large picture. Any other type is
                // ignored.
                if ("0".equals(map.get("type"))) {
                    content.setSmallPicUrl(picUrl);
                } else if ("1".equals(map.get("type"))) {
                    content.setMiddlePicUrl(picUrl);
                } else if ("2".equals(map.get("type"))) {
                    content.setLargePicUrl(picUrl);
                }
            }

            // Duration is read from any content element, video or image. An empty value leaves the
            // earlier one in place.
            String duration = map.get("duration");
            if (duration != null && !"".equals(duration)) {
                content.setDuration(duration);
            }

        }

        if ("share".equalsIgnoreCase(localName)) {
            content.setFromUid(map.get("fromuser"));
        }

        if ("category".equalsIgnoreCase(localName)) {
            if (content != null) {
                content.setTerm(map.get("term"));
            }

        }

        // Because of this reset, an element's text read at its end tag is only what followed the
        // last start tag inside it.
        buffer.delete(0, buffer.length());
    }

    @Override
    public int getTotal() {

        return this.total;
    }

    @Override
    public List<Object> getList() {

        return this.contents;
    }

    @Override
    public Object getObject() {

        // After a full parse, content is null unless the last entry lacked a cid. The method then
        // returns a new empty Film.
        return this.content != null ? this.content : new Film();
    }

}
