package com.huawei.itv.model;

/**
 * 当前用户 (filled by XMLOUserHandler)
 */
public class User extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String uid;

    private String nickName;

    private String phoneNum;

    private String img;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
