/*
 * read copies each stored column into a plain field. The getters only return those copies, and
 * isOldData looks at the copied password.
 */
package com.alritra.gamesdk.login.model.data;

import android.text.TextUtils;

import com.alritra.gamesdk.login.model.LocalLoginData;

/**
 * 本地账号的只读副本, 可在 Realm 关闭后使用
 */
public class LocalLoginDataWrapper {
    private String id;
    private String name;
    private String token;
    private String phone;
    private String pwd;

    /**
     * Must be called with a non-null record before any getter; until then every field is null.
     */
    public void read(LocalLoginData data) {
        id = data.getUserId();
        name = data.getUserName();
        token = data.getToken();
        phone = data.getPhone();
        pwd = data.getPwd();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * 旧版本的记录还保存着密码
     */
    public boolean isOldData() {
        // Example: pwd null or "" gives false; any stored text gives true.
        return !TextUtils.isEmpty(pwd);
    }
}
