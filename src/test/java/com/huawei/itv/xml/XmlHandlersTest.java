/*
 * Unit tests, with no Android runner, for the XML handlers of the OpenAPI feed and of the services
 * server. Each handler is fed a small hand-written answer through the parse helper. Besides plain
 * field mapping, the tests pin down which entries are dropped (no cid, remote-education paths,
 * filtered channel ids, blank keywords), which values are rewritten (category root, play URL host,
 * logo names) and how a schedule's end is derived. They also check that text holding an entity
 * such as &amp; comes back whole. One test sets the static XMLOChannelHandler.ids and restores it
 * in a finally block.
 */
package com.huawei.itv.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.itv.model.Channel;
import com.huawei.itv.model.ChannelScheduleList;
import com.huawei.itv.model.CommendChannel;
import com.huawei.itv.model.Film;
import com.huawei.itv.model.Friend;
import com.huawei.itv.model.Gonggao;
import com.huawei.itv.model.Node;
import com.huawei.itv.model.PaAward;
import com.huawei.itv.model.Schedule;
import com.huawei.itv.model.ShareHistory;
import com.huawei.itv.model.User;
import com.huawei.itv.model.Version;
import com.huawei.itv.ui1209.custumviews.ChannelChangeDialog.ChannelCategory;
import com.huawei.itv.ui1209.custumviews.ChannelChangeDialog.XMLChannelCategoryHandler;
import com.huawei.itv.xml.openapi.XMLHandler;
import com.huawei.itv.xml.openapi.XMLOChannelHandler;
import com.huawei.itv.xml.openapi.XMLOFilmHandler;
import com.huawei.itv.xml.openapi.XMLOFriendHandler;
import com.huawei.itv.xml.openapi.XMLONodeHandler;
import com.huawei.itv.xml.openapi.XMLOScheduleHandler;
import com.huawei.itv.xml.openapi.XMLOUserHandler;
import com.huawei.itv.xml.openapi.XMLUtil;
import com.huawei.itv.xml.services.XMLChannelScheduleList;
import com.huawei.itv.xml.services.XMLLogoListHandler;
import com.huawei.itv.xml.services.XMLRecommendChannelHandler;
import com.huawei.itv.xml.services.XMLSActionHandler;
import com.huawei.itv.xml.services.XMLSActionsHandler;
import com.huawei.itv.xml.services.XMLSFilmHandler;
import com.huawei.itv.xml.services.XMLSGonggaoHandler;
import com.huawei.itv.xml.services.XMLSKeywordHandler;
import com.huawei.itv.xml.services.XMLSVersionHandler;
import com.huawei.itv.xml.services.XMLShareHistoryHandler;
import com.huawei.itv.xml.services.XMLSharePaAwardHandler;

import java.util.Arrays;

import org.junit.Test;

/** Each server parser reads a small answer through XMLUtil.parseXML into its model objects. */
public class XmlHandlersTest {

    /**
     * Returns the handler it was given, so a test can parse and read the results in one
     * expression. The value of parseXML is ignored; the handler is filled as it parses.
     */
    private static <H extends XMLHandler> H parse(H handler, String xml) {
        XMLUtil.parseXML(xml, handler);
        return handler;
    }

    @Test
    public void openApiFilmsKeepEntriesWithCidOutsideRemoteEducation() {
        // The first entry is kept. The second is dropped because its category starts with 远程教育,
        // and the third because it has no cid.
        XMLOFilmHandler h = parse(new XMLOFilmHandler(), "<feed><totalResults>3</totalResults>"
                + "<entry><cid>c1</cid><title>Heroes &amp; Co</title><credit role=\"director\">Zhang</credit>"
                + "<credit role=\"actor\">A B</credit><credit role=\"actor\">C</credit>"
                + "<attribute name=\"category\">全部->点播->电影</attribute>"
                + "<content medium=\"image\" type=\"0\" url=\"http://h/s.jpg\"/></entry>"
                + "<entry><cid>c2</cid><attribute name=\"category\">远程教育->课</attribute></entry>"
                + "<entry><title>no cid</title></entry></feed>");
        // totalResults is taken as written (3), not counted from the one entry that is kept.
        assertEquals(3, h.getTotal());
        assertEquals(1, h.getList().size());
        Film f = (Film) h.getList().get(0);
        assertEquals("Heroes & Co", f.getName());
        assertEquals("Zhang", f.getDirect());
        // Actor credits are joined with 、 in document order, and the space inside "A B" is
        // removed, giving AB、C.
        assertEquals("AB、C", f.getActor());
        // The leading 全部 segment of the category attribute is replaced by 首页; the remaining
        // segments stay as they are.
        assertEquals("首页->点播->电影", f.getPath());
        // The image content with type 0 becomes the small picture URL.
        assertEquals("http://h/s.jpg", f.getSmallPicUrl());

        // The actors of an entry left out for its missing cid do not pass on to the next film.
        h = parse(new XMLOFilmHandler(), "<feed><entry><credit role=\"actor\">X</credit></entry>"
                + "<entry><cid>c3</cid><credit role=\"actor\">D</credit></entry></feed>");
        assertEquals("D", ((Film) h.getList().get(0)).getActor());
    }

    @Test
    public void scheduleEndIsStartPlusRuntimeOrEmptyForABadStart() {
        XMLOScheduleHandler h = new XMLOScheduleHandler();
        // The channel name does not come from the feed: it is set on the handler before parsing
        // and copied into every schedule.
        h.setcName("CCTV-1");
        parse(h, "<feed><entry><cid>200123</cid><title>新闻联播</title>"
                + "<attribute name=\"start\">20240101235000</attribute>"
                + "<attribute name=\"runtime\">00:30:00</attribute></entry>"
                + "<entry><cid>2</cid><attribute name=\"start\">bad</attribute>"
                + "<attribute name=\"runtime\">00:30:00</attribute></entry></feed>");
        Schedule s = (Schedule) h.getList().get(0);
        assertEquals("200123", s.getSCid());
        assertEquals("新闻联播", s.getSCName());
        assertEquals("CCTV-1", s.getcName());
        // The start is 23:50 on 1 Jan and the runtime is 30 minutes, so the end falls at 00:20 on
        // 2 Jan: 20240102002000.
        assertEquals("20240102002000", s.getEnd());
        // A start that cannot be read gives an empty end rather than an exception, and its entry
        // is still kept as the second element.
        assertEquals("", ((Schedule) h.getList().get(1)).getEnd());
    }

    @Test
    public void channelScheduleListReadsEachChannel() {
        XMLChannelScheduleList h = parse(new XMLChannelScheduleList(), "<channels><channel>"
                + "<channelId>101</channelId><channelName>CCTV-1</channelName>"
                + "<currentScheduleName>新闻</currentScheduleName>"
                + "<nextScheduleStart>20240101193000</nextScheduleStart></channel></channels>");
        // One channel element gives one ChannelScheduleList, with each child element copied to its
        // field as text.
        assertEquals(1, h.getList().size());
        ChannelScheduleList c = (ChannelScheduleList) h.getList().get(0);
        assertEquals("101", c.getChannelId());
        assertEquals("CCTV-1", c.getChannelName());
        assertEquals("新闻", c.getCurrentScheduleName());
        assertEquals("20240101193000", c.getNextScheduleStart());
    }

    @Test
    public void serviceFilmsRewritePlayUrlAndPathAndDropRemoteEducation() {
        XMLSFilmHandler h = parse(new XMLSFilmHandler(), "<films><film><cid>f1</cid><name>让子弹飞</name>"
                + "<playUrl>rtsp://10.104.45.1/a</playUrl><path>点播->电影</path></film>"
                + "<film><cid>f2</cid><path>远程教育</path></film></films>");
        // The second film is dropped because its path is 远程教育.
        assertEquals(1, h.getList().size());
        Film f = (Film) h.getList().get(0);
        assertEquals("让子弹飞", f.getName());
        // Only the host of the play URL is replaced; the scheme and the path /a stay unchanged.
        assertEquals("rtsp://10.67.43.1/a", f.getPlayUrl());
        // The service path has no root segment, so 首页-> is put in front of it.
        assertEquals("首页->点播->电影", f.getPath());
    }

    @Test
    public void channelsDropHiddenCidsAndThoseOutsideIds() {
        // ids is static and shared by every XMLOChannelHandler, so the finally block resets it to
        // null. That keeps later tests, such as the entity test, free of this filter.
        XMLOChannelHandler.ids = Arrays.asList("101", "266");
        try {
            XMLOChannelHandler h = parse(new XMLOChannelHandler(), "<feed>"
                    + "<entry><cid>101</cid><title>CCTV-1</title><attribute name=\"channelNo\">5</attribute></entry>"
                    + "<entry><cid>266</cid></entry><entry><cid>102</cid></entry></feed>");
            // Only 101 remains. 266 is in ids but is still dropped as a hidden cid, and 102 is
            // dropped because it is not in ids.
            assertEquals(1, h.getList().size());
            Channel c = (Channel) h.getList().get(0);
            assertEquals("CCTV-1", c.getName());
            // The channelNo attribute is kept as the string 5.
            assertEquals("5", c.getChannelNo());
        } finally {
            XMLOChannelHandler.ids = null;
        }
    }

    @Test
    public void friendsAndUserReadTheirEntries() {
        XMLOFriendHandler fh = parse(new XMLOFriendHandler(), "<feed><entry><title>Tom</title><uid>u1</uid>"
                + "<content medium=\"image\" url=\"http://h/t.jpg\"/></entry></feed>");
        Friend f = (Friend) fh.getList().get(0);
        assertEquals("u1", f.getUid());
        assertEquals("Tom", f.getNickName());
        // The picture comes from the content element whose medium is image.
        assertEquals("http://h/t.jpg", f.getImg());

        XMLOUserHandler uh = parse(new XMLOUserHandler(), "<feed><entry><title>Tom</title><uid>u1</uid>"
                + "<attribute name=\"mobileno\">18912345678</attribute><content url=\"t.jpg\"/></entry></feed>");
        // The user handler yields a single object through getObject rather than a list.
        User u = (User) uh.getObject();
        assertEquals("u1", u.getUid());
        assertEquals("Tom", u.getNickName());
        // The mobileno attribute becomes the phone number.
        assertEquals("18912345678", u.getPhoneNum());
        // A content element with no medium attribute still supplies the picture URL, unchanged.
        assertEquals("t.jpg", u.getImg());
    }

    @Test
    public void recommendedChannelsReadAllSixFields() {
        XMLRecommendChannelHandler h = parse(new XMLRecommendChannelHandler(), "<channelCommends><channelCommend>"
                + "<channelId>101</channelId><channelName>CCTV-1</channelName><programId>200123</programId>"
                + "<programName>新闻联播</programName><programStartTime>20240101190000</programStartTime>"
                + "<programEndTime>20240101193000</programEndTime></channelCommend></channelCommends>");
        // All six child elements of one channelCommend fill a single CommendChannel; the times
        // stay as yyyyMMddHHmmss strings.
        CommendChannel c = (CommendChannel) h.getList().get(0);
        assertEquals("101", c.getChannelId());
        assertEquals("CCTV-1", c.getChanneName());
        assertEquals("200123", c.getProgramId());
        assertEquals("新闻联播", c.getProgramName());
        assertEquals("20240101190000", c.getProgramStartTime());
        assertEquals("20240101193000", c.getProgramEndTime());
    }

    @Test
    public void gonggaoAndVersionJoinSplitContents() {
        XMLSGonggaoHandler gh = parse(new XMLSGonggaoHandler(), "<gonggaos><gonggao><title>T</title>"
                + "<content>a &amp; b</content><url>http://h/1.jpg</url></gonggao></gonggaos>");
        Gonggao g = (Gonggao) gh.getList().get(0);
        assertEquals("T", g.getTitle());
        // The entity in the content comes back decoded as a single &.
        assertEquals("a & b", g.getContent());
        assertEquals("http://h/1.jpg", g.getUrl());

        XMLSVersionHandler vh = parse(new XMLSVersionHandler(), "<version-config><version>1.2.3</version>"
                + "<time>2024-01-01</time><contents>x &amp; y</contents><updateurl>http://h/a.apk</updateurl>"
                + "<apkname>itv.apk</apkname></version-config>");
        // Like the user handler, the version handler yields one object through getObject.
        Version v = (Version) vh.getObject();
        assertEquals("1.2.3", v.getVersionCode());
        assertEquals("2024-01-01", v.getUpdateTime());
        assertEquals("x & y", v.getUpdateContents());
        assertEquals("http://h/a.apk", v.getUpdateUrl());
        assertEquals("itv.apk", v.getApkName());

        // XMLChannelCategoryHandler is nested in ChannelChangeDialog. parse returns it, so getList
        // can be chained straight on.
        ChannelCategory c = (ChannelCategory) parse(new XMLChannelCategoryHandler(), "<categories><category>"
                + "<categoryId>7</categoryId><categoryName>新闻 &amp; 财经</categoryName></category></categories>").getList().get(0);
        assertEquals("7", c.getCategoryId());
        assertEquals("新闻 & 财经", c.getCategoryName());
    }

    @Test
    public void textSplitAroundAnEntityIsKeptWhole() {
        // Every handler below must join all the text of an element, so a value with &amp; in the
        // middle comes back as A & B and not as one of its pieces.
        String t = "<title>A &amp; B</title>";
        // With ids reset to null, no id filter applies, so cid 1 is kept.
        assertEquals("A & B", ((Channel) parse(new XMLOChannelHandler(),
                "<feed><entry><cid>1</cid>" + t + "</entry></feed>").getList().get(0)).getName());
        assertEquals("A & B", ((Friend) parse(new XMLOFriendHandler(), "<feed><entry>" + t + "</entry></feed>")
                .getList().get(0)).getNickName());
        assertEquals("A & B", ((User) parse(new XMLOUserHandler(), "<feed><entry>" + t + "</entry></feed>")
                .getObject()).getNickName());
        // A valid start and runtime are given so that only the title is under test.
        assertEquals("A & B", ((Schedule) parse(new XMLOScheduleHandler(), "<feed><entry>" + t
                + "<attribute name=\"start\">20240101235000</attribute><attribute name=\"runtime\">00:30:00</attribute>"
                + "</entry></feed>").getList().get(0)).getSCName());
        Gonggao g = (Gonggao) parse(new XMLSGonggaoHandler(), "<gonggaos><gonggao>" + t
                + "<url>http://h/a?x=1&amp;y=2</url></gonggao></gonggaos>").getList().get(0);
        assertEquals("A & B", g.getTitle());
        // An entity inside a URL is decoded too, so the query keeps both of its parameters.
        assertEquals("http://h/a?x=1&y=2", g.getUrl());
        assertEquals("http://h/a?x=1&y=2", ((Version) parse(new XMLSVersionHandler(),
                "<version-config><updateurl>http://h/a?x=1&amp;y=2</updateurl></version-config>").getObject()).getUpdateUrl());
        assertEquals("A & B", ((ChannelScheduleList) parse(new XMLChannelScheduleList(),
                "<channels><channel><channelName>A &amp; B</channelName></channel></channels>").getList().get(0)).getChannelName());
        assertEquals("A & B", ((CommendChannel) parse(new XMLRecommendChannelHandler(), "<channelCommends><channelCommend>"
                + "<programName>A &amp; B</programName></channelCommend></channelCommends>").getList().get(0)).getProgramName());
        // The award handler's list is typed, so no cast is needed before getAwardName.
        assertEquals("A & B", parse(new XMLSharePaAwardHandler(), "<Awards><Award><Name>A &amp; B</Name></Award></Awards>")
                .getList().get(0).getAwardName());
    }

    @Test
    public void filmActionsGiveViewCounts() {
        String xml = "<filmActions><filmAction><vodId>v1</vodId><viewTimesTotal>1532</viewTimesTotal></filmAction>"
                + "<filmAction><viewTimesTotal>9</viewTimesTotal></filmAction></filmActions>";
        XMLSActionsHandler all = parse(new XMLSActionsHandler(), xml);
        // The second filmAction has no vodId, so the map holds only v1, with its count kept as the
        // string 1532.
        assertEquals(1, all.getCidActionsMap().size());
        assertEquals("1532", all.getCidActionsMap().get("v1"));
        // The single-action handler reads the same answer and gives the count of v1, not the 9 of
        // the entry without an id.
        assertEquals("1532", parse(new XMLSActionHandler(), xml).getObject());
        // An answer with no filmAction leaves the object null.
        assertNull(parse(new XMLSActionHandler(), "<filmActions/>").getObject());
    }

    @Test
    public void nodesNeedACid() {
        XMLONodeHandler h = parse(new XMLONodeHandler(), "<feed><totalResults>2</totalResults>"
                + "<entry><cid>11600</cid><title> 动作片 </title></entry><entry><title>无</title></entry></feed>");
        // totalResults says 2, but the entry without a cid is dropped.
        assertEquals(1, h.getList().size());
        Node n = (Node) h.getList().get(0);
        assertEquals("11600", n.getCid());
        // The title is trimmed of the spaces around it.
        assertEquals("动作片", n.getName());
    }

    @Test
    public void keywordsAreTrimmedAndBlanksSkipped() {
        XMLSKeywordHandler h = parse(new XMLSKeywordHandler(),
                "<keywords><keyword> 新闻 </keyword><keyword> </keyword><keyword>A &amp; B</keyword></keywords>");
        // The blank keyword is skipped rather than kept as an empty string; the others are
        // trimmed, decoded and kept in document order.
        assertEquals(Arrays.<Object>asList("新闻", "A & B"), h.getList());
    }

    @Test
    public void shareHistoryAwardsAndLogos() {
        XMLShareHistoryHandler sh = parse(new XMLShareHistoryHandler(), "<ShareHistory><ShareFrom>18912345678</ShareFrom>"
                + "<Points>3</Points><UsedPoints>2</UsedPoints><Share><ShareTo>18900000001</ShareTo>"
                + "<ShareStatus>2</ShareStatus><ShareDate>20240101120000</ShareDate></Share></ShareHistory>");
        // The summary of the history is the object, and each Share element is an item of the typed
        // list.
        ShareHistory history = (ShareHistory) sh.getObject();
        assertEquals("18912345678", history.getPhoneNumber());
        // Points and UsedPoints are parsed to ints, while ShareStatus stays the string 2.
        assertEquals(3, history.getPoints());
        assertEquals(2, history.getUsedPoints());
        assertEquals("18900000001", sh.getList().get(0).getShareTo());
        assertEquals("2", sh.getList().get(0).getShareStatus());

        XMLSharePaAwardHandler ah = parse(new XMLSharePaAwardHandler(), "<Awards><Award><Id>1</Id><Name>卡</Name>"
                + "<Point>5</Point><Group>充值卡</Group></Award></Awards>");
        PaAward a = ah.getList().get(0);
        // Id and Point are parsed to ints; Name and Group stay text.
        assertEquals(1, a.getAwardId());
        assertEquals("卡", a.getAwardName());
        assertEquals(5, a.getAwardPoints());
        assertEquals("充值卡", a.getAwardGroup());

        XMLLogoListHandler lh = parse(new XMLLogoListHandler(), "<logos><logo>CCTV1.JPG</logo><logo>x.png</logo></logos>");
        // The upper-case .JPG name is lower-cased and loses its extension, and the x.png entry
        // does not appear in the list.
        assertEquals(Arrays.asList("cctv1"), lh.getLogoList());
    }
}
