/*
 * Fetches XML from the service over HTTP through ItvHttpUtil, parses it into a matching handler
 * with XMLUtil.parseXML, and returns the handler for the caller to read results from. getNodes,
 * getSearch and the array form of getViews build their own request URLs from Bundle values or ids;
 * the other methods use the url argument as given. Requests that need a logged-in user go through
 * doGetForLogin. The parsed channel list is kept in a static soft reference shared by all calls to
 * getChannels.
 */
package com.huawei.itv.dao;

import android.content.Context;
import android.os.Bundle;

import com.huawei.itv.exception.NoSignalException;
import com.huawei.itv.exception.OpenApiException;
import com.huawei.itv.util.ItvHttpUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.xml.openapi.XMLHandler;
import com.huawei.itv.xml.openapi.XMLOChannelHandler;
import com.huawei.itv.xml.openapi.XMLOFilmHandler;
import com.huawei.itv.xml.openapi.XMLOFriendHandler;
import com.huawei.itv.xml.openapi.XMLONodeHandler;
import com.huawei.itv.xml.openapi.XMLOScheduleHandler;
import com.huawei.itv.xml.openapi.XMLOUserHandler;
import com.huawei.itv.xml.openapi.XMLUtil;
import com.huawei.itv.xml.services.XMLSActionHandler;
import com.huawei.itv.xml.services.XMLSActionsHandler;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpException;

/**
 * <openapi获取xml数据 >
 */
public class DataOpenAPI {
    /**
     * Holds the last parsed channel handler; because it is soft, it can be collected under memory
     * pressure, after which getChannels fetches again.
     */
    private static SoftReference<XMLOChannelHandler> channelsSfthandler;
    /**
     * 获取子节点
     */
    public static XMLHandler getNodes(Context context, String url, Bundle bundle) throws HttpException, IOException, NoSignalException {
        // The url argument is not used; with cid "12" the request is
        // <base>/category/12/categories?start-index=0&max-results=100, asking for at most 100
        // children in one page.
        StringBuffer buffer = new StringBuffer();
        buffer.append(ItvURL.OPENAPI_BASE_URL());
        buffer.append("/category/");
        buffer.append(bundle.getString("cid"));
        buffer.append("/categories?start-index=0&max-results=100");
        // 获取xml数据，并检查其中的是否有异常标签
        String response = ItvHttpUtil.doGetAndCheck(context, buffer.toString());
        XMLONodeHandler handler = new XMLONodeHandler();
        XMLUtil.parseXML(response, handler);
        return handler;
    }

    /**
     * 获取频道
     */
    public static XMLHandler getChannels(Context context, String url, Bundle bundle) throws HttpException,
            IOException, NoSignalException {
        // A still-reachable cached handler is returned with no network call, whatever url is
        // passed, so a different url still gets the first list.
        XMLOChannelHandler handler = null;
        if (channelsSfthandler != null)
            handler = channelsSfthandler.get();
        if (handler != null)
            return handler;
        // 获取xml数据，并检查其中的是否有异常标签
        String responseXML = ItvHttpUtil.doGetAndCheck(context, url);
        handler = new XMLOChannelHandler();
        XMLUtil.parseXML(responseXML, handler);
        // Channels are saved only when the list is non-empty, but the handler is cached either
        // way, so an empty result is reused until it is collected.
        if(!handler.getList().isEmpty()){
            handler.saveAllChannels();
        }
        channelsSfthandler = new SoftReference<XMLOChannelHandler>(handler);
        return handler;
    }

    /**
     * 获取节目单
     */
    public static XMLHandler getSchedules(String cName, Context context, String url, Bundle bundle)
            throws HttpException, IOException, NoSignalException {
        // 获取xml数据，并检查其中的是否有异常标签
        String responseXML = ItvHttpUtil.doGetAndCheck(context, url);
        // 调用解析函数
        XMLOScheduleHandler handler = new XMLOScheduleHandler();
        // 设置频道名
        handler.setcName(cName);
        // The channel name is set before parsing, so it is already on the handler while the parse
        // runs.
        XMLUtil.parseXML(responseXML, handler);
        return handler;
    }

    /**
     * 获取提醒
     */
    public static XMLHandler getReminders(Context context, String url, Bundle bundle) throws HttpException, IOException,
            NoSignalException {
        // 获取xml数据，并检查其中的是否有异常标签
        String response = ItvHttpUtil.doGetAndCheck(context, url);
        // Reminders are parsed with the schedule handler, with no channel name set.
        XMLOScheduleHandler handler = new XMLOScheduleHandler();
        XMLUtil.parseXML(response, handler);
        return handler;
    }

    /**
     * 获取好友
     */
    public static XMLHandler getFriends(Context context, String url, Bundle bundle) throws HttpException, IOException,
            NoSignalException, OpenApiException {
        // 获取需要登录的xml数据
        String response = ItvHttpUtil.doGetForLogin(context, url);
        // Going through the login request path is why this method can also throw OpenApiException.
        XMLOFriendHandler handler = new XMLOFriendHandler();
        XMLUtil.parseXML(response, handler);
        return handler;
    }

    /**
     * 获取搜索
     */
    public static XMLHandler getSearch(Context context, String url, Bundle bundle) throws HttpException, IOException,
            NoSignalException {
        // Builds SEARCH_URL?search_code=<search>&start-index=<start>&max-results=<count>; for
        // example "news", "0", "20" gives ...?search_code=news&start-index=0&max-results=20, and a
        // missing Bundle key appends the text "null".
        StringBuffer sb = new StringBuffer();
        sb.append(ItvURL.SEARCH_URL());
        sb.append("?search_code=");
        sb.append(bundle.getString("search"));
        sb.append("&start-index="+bundle.getString("start"));
        sb.append("&max-results="+bundle.getString("count"));
        // 获取xml数据，并检查其中的是否有异常标签
        String response = ItvHttpUtil.doGetAndCheck(context, sb.toString());
        XMLOFilmHandler handler = new XMLOFilmHandler();
        XMLUtil.parseXML(response, handler);
        handler.getList();
        return handler;
    }

    /**
     * 获取内容
     */
    public static XMLHandler getContents(Context context, String url, Bundle bundle, boolean needLogin)
            throws HttpException, IOException, NoSignalException, OpenApiException {
        // The body is taken from index 1 of the returned array; when the array is null or shorter
        // than two, an empty string is parsed instead.
        String[] results = ItvHttpUtil.doGetAndCheck(context, url, needLogin);
        String responseXML = results != null && results.length >= 2 ? results[1] : "";
        // 调用解析函数
        XMLOFilmHandler handler = new XMLOFilmHandler();
        XMLUtil.parseXML(responseXML, handler);
        return handler;
    }

    /**
     * 获取用户
     */
    public static XMLHandler getUser(Context context, String url, Bundle bundle) throws HttpException, IOException,
            NoSignalException, OpenApiException {
        // 获取需要登录的xml数据
        String response = ItvHttpUtil.doGetForLogin(context, url);
        XMLOUserHandler handler = new XMLOUserHandler();
        XMLUtil.parseXML(response, handler);
        return handler;
    }

    /**
     * 获取浏览动作
     */
    public static XMLHandler getViews(Context context, String url, Bundle bundle) throws HttpException, IOException,
            NoSignalException {
        // 获取xml数据，并检查其中的是否有异常标签
        String response = ItvHttpUtil.doGetAndCheck(context, url);
        // 调用解析函数
        XMLSActionHandler handler = new XMLSActionHandler();
        // Trimming removes whitespace ahead of the XML declaration, which parsers reject; parse
        // errors are swallowed, and the handler comes back holding whatever was read before the
        // failure.
        try{
            XMLUtil.parseXML(response.trim(), handler);
        }catch(Exception e){
        }
        return handler;
    }
    /**
     * 获取浏览动作
     */
    public static HashMap<String, String> getViews(String url, Context cons, String[] cids) throws HttpException, IOException,
            NoSignalException {
        // Ids become repeated vodid parameters: {"a","b","c"} gives url?vodid=a&vodid=b&vodid=c,
        // while a null or empty array leaves url unchanged.
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(url);
        if(cids!=null){
            if(cids.length>0){
                urlBuffer.append("?vodid=");
                urlBuffer.append(cids[0]);
                for(int i = 1;i<cids.length;i++){
                    urlBuffer.append("&vodid=");
                    urlBuffer.append(cids[i]);
                }
            } 
        }
        url = urlBuffer.toString();
        // 获取xml数据，并检查其中的是否有异常标签
        String response = ItvHttpUtil.doGetAndCheck(cons, url);
        // 调用解析函数
        XMLSActionsHandler handler = new XMLSActionsHandler();
        // Parse errors are swallowed, so the returned map may be partial or empty.
        try{
            XMLUtil.parseXML(response.trim(), handler);
        }catch(Exception e){
        }
        // Unlike the other methods, this returns the handler's map rather than the handler itself.
        return handler.getCidActionsMap();
     
    }


}
