/*
 * Plain bean for a category node: its id cid and a display name, which NodeAdapter lists.
 */
package com.huawei.itv.model;

/**
 * 点播分类节点 (filled by XMLONodeHandler)
 */
public class Node extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String cid;

    private String name;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Never null: the name is appended to the shown category path.
     */
    public String getName() {
        return name != null ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }
}
