/*
 * Adds the phone number to the friend fields, so a User can go wherever a Friend is expected.
 */
package com.huawei.itv.model;

/**
 * 当前用户 (filled by XMLOUserHandler): a Friend's fields and the phone number.
 */
public class User extends Friend {

    private static final long serialVersionUID = 1L;

    private String phoneNum;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
