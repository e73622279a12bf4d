/*
 * Plain bean for the newest client release as the server describes it: its version number, update
 * time, change notes, download URL and package file name.
 */
package com.huawei.itv.model;

/**
 * 客户端版本信息 (filled by XMLSVersionHandler)
 */
public class Version extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Dotted number such as "1.2.3"
     */
    private String versionCode;

    private String updateTime;

    private String updateContents;

    private String updateUrl;

    private String apkName;

    /**
     * Returned as given, so comparing two versions means splitting on dots and comparing the parts
     * as numbers, since "1.10" sorts before "1.9" as text.
     */
    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateContents() {
        return updateContents;
    }

    public void setUpdateContents(String updateContents) {
        this.updateContents = updateContents;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }
}
