/*
 * Builds one Schedule per entry of a program listing. Each entry is stamped with the channel name
 * given through setcName before parsing. characters fills the title, cid, start and runtime
 * fields. At the end tag, getEndByStart adds the runtime to the start to set the end time, and the
 * entry is appended. getStatus and getEnd can also classify a program against the current time,
 * using flag to mark the entry that follows the one playing.
 */
package com.huawei.itv.xml.openapi;

import com.huawei.itv.model.Schedule;
import com.huawei.itv.util.ItvDateUtil;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.util.DateUtil;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLOScheduleHandler extends XMLHandler {
    private static final long serialVersionUID = 1L;

    private String localName;

    private String cName;

    private Schedule schedule;

    private List<Object> schedules = new ArrayList<Object>();

    private String attribute;

    // Text since the last start tag, kept whole when split across characters calls
    private StringBuffer buffer = new StringBuffer();

    /**
     * This one static instance is shared by every handler. It splits "h:m:s" text into three
     * strings.
     */
    private static MessageFormat mf = new MessageFormat("{0}:{1}:{2}");

    // 为了记录是否刚好经过了一个节目的播放时间
    boolean flag = false;

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        String data = buffer.append(ch, start, length).toString();
        if (null != schedule) {

            if ("title".equals(localName)) {
                schedule.setSCName(data);
            }

            if ("cid".equals(localName)) {
                schedule.setSCid(data);
            }

            if ("attribute".equals(localName)) {

                if ("start".equals(attribute)) {
                    schedule.setStart(data);
                }

                if ("runtime".equals(attribute)) {
                    schedule.setRun(data);
                }
            }

        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if ("entry".equalsIgnoreCase(localName)) {
            // For example, a start at 20:00:00 with runtime "00:45:00" gives an end of 20:45:00 in
            // ItvDateUtil's format. The result is "" when either value fails to parse.
            String end = getEndByStart(schedule.getStart(), schedule.getRun());
            schedule.setEnd(end);

            schedules.add(schedule);
        }

        this.localName = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        if ("entry".equalsIgnoreCase(localName)) {
            schedule = new Schedule();
            // cName must be set before parsing; otherwise every entry gets null.
            schedule.setcName(this.cName);
        }

        // This is null when the element has no name attribute, so neither start nor runtime is
        // set.
        this.attribute = attributes.getValue("name");

        this.localName = localName;
        buffer.delete(0, buffer.length());
    }

    /*
     * Schedule的状态值：1：当前直播 2：紧接在正在直播节目之后的节目 3：还未直播 4：已经播完
     * 根据当前时间是否在节目的开始时间与结束时间之内判断是否正在放映
     */
    private int getStatus(Date startDate, Date endDate) {
        int status = -1;

        long start = startDate.getTime();
        long end = endDate.getTime();
        long current = System.currentTimeMillis();
        // The call after the one that found a playing program gets IS_NEXT whatever its times. The
        // flag is then cleared, so only one entry is marked next.
        if (flag) {
            flag = false;
            status = Schedule.IS_NEXT;
        } else if (start <= current && end > current) {
            flag = true;
            status = Schedule.IS_PLAY;
        } else if (end <= current) {
            status = Schedule.IS_OVER;
        } else if (start > current) {
            status = Schedule.IS_AFTER;
        } else {
            status = Schedule.IS_AFTER;
        }
        return status;
    }

    /**
     * 根据runtime来得到毫秒数
     */
    public static long getLength(String runtime) throws ParseException {
        // Anything from the first "-" on is dropped, so "00:30:00-x" is read as "00:30:00".
        if (runtime.indexOf("-") != -1) {
            runtime = runtime.substring(0, runtime.indexOf("-"));
        }
        Object[] time = mf.parse(runtime);
        String str_hour = (String) time[0];
        String str_min = (String) time[1];
        String str_sec = (String) time[2];
        // For example, "01:30:15" gives 3600000 + 1800000 + 15000 = 5415000 ms. Text that does not
        // match the "h:m:s" pattern throws ParseException.
        long hour = Integer.parseInt(str_hour) * 60 * 60 * 1000;
        long min = Integer.parseInt(str_min) * 60 * 1000;
        long sec = Integer.parseInt(str_sec) * 1000;
        return hour + min + sec;
    }

    /**
     * 得到节目结束时间串
     */
    private String getEnd(String start, String run) {
        String end = "";
        try {
            Date startDate = ItvDateUtil.parseDateTime(start);
            Date endDate = new Date(startDate.getTime() + getLength(run));
            // Status depends on calling order through flag, so entries must be processed in
            // broadcast order.
            int status = getStatus(startDate, endDate);
            if (schedule != null) {
                schedule.setStatus(status);
            }
            // This uses the httpclient formatter, not ItvDateUtil. The string is "" if parsing
            // fails.
            end = DateUtil.formatDate(endDate);
        } catch (ParseException e1) {
        }
        return end;
    }

    /**
     * 得到节目结束那一刻时间串
     */
    public static String getEndByStart(String start, String run) {
        String end = "";
        try {
            // Start is read with parseDateTime and end written with formatDateTime. Returns ""
            // on ParseException.
            Date startDate = ItvDateUtil.parseDateTime(start);
            Date endDate = new Date(startDate.getTime() + getLength(run));
            end = ItvDateUtil.formatDateTime(endDate);
        } catch (ParseException e1) {
        }
        return end;
    }

    @Override
    public List<Object> getList() {
        return schedules;
    }

    public void setList(List<Object> l) {
        // Later entries are appended to the list passed in.
        schedules = l;
    }

    @Override
    public Object getObject() {

        return null;
    }

    @Override
    public int getTotal() {

        return 0;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

}
