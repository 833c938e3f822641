/*
 * A Realm-persisted record of one account used on this device. Each field is a stored column that
 * is read and written through the getters and setters, and LocalLoginDataWrapper copies these
 * values out for use elsewhere.
 */
package com.alritra.gamesdk.login.model;

import io.realm.RealmObject;

/**
 * 本地保存的登录账号
 */
public class LocalLoginData extends RealmObject {
    private String userId;
    private String userName;
    /**
     * An empty token sends the account to the phone or password route in the switch-account list.
     */
    private String token;
    /**
     * When the token is empty, a non-empty phone picks the mobile login in the switch-account
     * list.
     */
    private String phone;
    /** 旧版本保存的密码, 新的登录不再保存*/
    private String pwd;
    private long time;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
