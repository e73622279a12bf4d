/*
 * Plain bean for a notice with a title, body text and picture URL. Since it travels in an Intent,
 * its fields are plain strings that serialize with it.
 */
package com.huawei.itv.model;

/**
 * 公告 (filled by XMLSGonggaoHandler, which travels in an Intent to ItvGonggao)
 */
public class Gonggao extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String title;

    private String content;

    /**
     * 图片地址
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
