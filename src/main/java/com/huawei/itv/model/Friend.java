/*
 * Plain bean for a friend: an id, a nickname and an avatar image URL, which FriendChoiceAdapter
 * shows and loads.
 */
package com.huawei.itv.model;

/**
 * 好友 (filled by XMLOFriendHandler)
 */
public class Friend extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String uid;

    private String nickName;

    /**
     * Avatar URL, which FriendChoiceAdapter also uses as the key of its image request.
     */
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
