/*
 * Builds one Channel per entry element of a channel feed. startElement opens a Channel and records
 * the tag name and its name attribute. characters fills the title, cid and channelNo fields from
 * those. endElement stores the channel unless its cid is in a fixed exclusion set or missing from
 * the static ids filter. The finished list can then be marked with a current index or handed to
 * MyApplication.cDataHelper for storage.
 */
package com.huawei.itv.xml.openapi;

import com.huawei.itv.MyApplication;
import com.huawei.itv.model.Channel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @Description 针对OpenAPI返回的频道XML数据的解析类
 * 
 */
public class XMLOChannelHandler extends XMLHandler {

    private static final long serialVersionUID = 1L;

    /**
     * This is a static cid filter, so it is shared by every instance. While it is null, every
     * entry that passes the fixed exclusion is kept.
     */
    public static List<String> ids = null;

    // 保存各频道的信息
    private List<Object> channels = new ArrayList<Object>();

    // 保存单个频道信息
    private Channel channel;

    // 保存XML标签名
    private String localName;

    // 保存XML属性名
    private String attribute;

    // 当前频道
    private int currentChannel;

    // Text since the last start tag, kept whole when split across characters calls
    private StringBuffer buffer = new StringBuffer();

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // Each call sets the field to all text seen since the start tag. For text delivered as
        // "CCT" then "V1", the second call sets the name to "CCTV1".
        String data = buffer.append(ch, start, length).toString();

        if (null != channel) {

            if ("title".equalsIgnoreCase(localName)) {
                channel.setName(data);
            }

            if ("cid".equalsIgnoreCase(localName)) {
                channel.setCid(data);
            }

            if ("attribute".equalsIgnoreCase(localName)) {
                // attribute is the name attribute of the current element. The number is therefore
                // read from an attribute element carrying name="channelNo".
                if ("channelNo".equals(attribute)) {
                    channel.setChannelNo(data);
                }
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if ("entry".equalsIgnoreCase(localName)) {

            // Entries with one of these cids are not stored. This return skips the resets below,
            // so channel and localName stay set until the next start tag.
            if ("266".equals(channel.getCid()) || "107".equals(channel.getCid())
                    || "297".equals(channel.getCid())
                    || "2143".equals(channel.getCid())
                    || "2818".equals(channel.getCid())
                    || "1846".equals(channel.getCid())) {
                return;
            }

            if (containId(channel.getCid())) {
                channels.add(channel);
            }

            channel = null;

        }

        this.localName = null;

    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        if ("entry".equalsIgnoreCase(localName)) {
            channel = new Channel();
            // The creation time of each channel is kept as its last update time.
            channel.setLast_update_time(System.currentTimeMillis());
        }

        // getValue returns null when the element has no name attribute, so the channelNo check
        // then fails.
        this.attribute = attributes.getValue("name");
        this.localName = localName;
        // Clearing here stops text from the previous element being added to this one.
        buffer.delete(0, buffer.length());

    }

    @Override
    public List<Object> getList() {
        return channels;
    }

    @Override
    public Object getObject() {

        return null;
    }

    @Override
    public int getTotal() {

        return 0;
    }

    /**
     * 是否包含该ID；ids为空时全部包含
     * 
     * @param cid
     * @return boolean
     */
    private static boolean containId(String cid) {

        if (ids == null) {
            return true;
        }
        return ids.contains(cid);
    }

    /**
     * 获取当前频道
     * 
     * @return
     */
    public int getCurrentChannel() {
        return currentChannel;
    }

    /**
     * 设置当前频道
     * 
     * @param currentChannel
     */
    public void setCurrentChannel(int currentChannel) {

        // Only the entry at the given index is flagged. For example, 2 flags index 2 and clears
        // all others. An index outside the list clears every flag but is still stored.
        for (int i = 0; i < this.channels.size(); i++) {

            boolean flag = false;

            if (i == currentChannel) {
                flag = true;
            }

            Object obj = this.channels.get(i);

            if (obj != null && obj instanceof Channel) {
                Channel channel = (Channel) obj;
                channel.setCurrentChannel(flag);
            }

        }

        this.currentChannel = currentChannel;
    }

    /**
     * save all channels
     */
    public void saveAllChannels() {
        // The whole collected list is passed in one call, including any entries flagged by
        // setCurrentChannel.
        MyApplication.cDataHelper.insertChannels(channels);

    }

}
