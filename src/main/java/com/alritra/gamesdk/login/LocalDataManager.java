/*
 * Stores logged-in accounts in Realm through one lazily opened instance. saveLoginInfo replaces
 * any record with the same userId and stamps the current time. The read methods sort the records
 * newest first and return LocalLoginDataWrapper objects built from them rather than Realm objects.
 * logout clears only the newest record's token, so the account stays listed.
 */
package com.alritra.gamesdk.login;

import android.text.TextUtils;

import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.realm.Realm;

/**
 * 本地账号: 每个 userId 一条记录, 保存在 Realm 中
 */
public class LocalDataManager {
    private static LocalDataManager ins = null;
    /**
     * A single instance shared by all methods. release closes it, and the next getRealm call
     * reopens it through init.
     */
    private Realm realm = null;

    public static LocalDataManager getIns() {
        if (ins == null) {
            ins = new LocalDataManager();
        }
        return ins;
    }

    public void init() {
        if (realm == null) {
            // Realm instances are tied to the thread that opens them, and getDefaultInstance uses
            // the default configuration.
            realm = Realm.getDefaultInstance();
        }
    }

    public void release() {
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    private Realm getRealm() {
        init();
        return realm;
    }

    /**
     * 保存登录成功的账号, 替换同一 userId 的旧记录
     */
    public LocalLoginData saveLoginInfo(LoginResult loginResult) {
        LoginInfo info = loginResult.loginInfo;
        Realm realm = getRealm();
        // Deleting the old record and inserting the new one in one transaction keeps at most one
        // record per userId.
        realm.beginTransaction();
        for (LocalLoginData old : realm.allObjects(LocalLoginData.class)) {
            if (TextUtils.equals(old.getUserId(), info.userId)) {
                old.removeFromRealm();
            }
        }
        LocalLoginData data = new LocalLoginData();
        data.setUserId(info.userId);
        data.setUserName(info.userName);
        data.setToken(info.token);
        data.setPhone(info.mobile);
        // sortedData orders by this time, so the account saved last becomes getLastLoginInfo.
        data.setTime(System.currentTimeMillis());
        // copyToRealm returns the managed copy. That copy is returned so that later changes, such
        // as logout's setToken, go to the stored record.
        data = realm.copyToRealm(data);
        realm.commitTransaction();
        SDKLog.i("save account:" + info.userId);
        return data;
    }

    /** 最近登录的账号在前*/
    private List<LocalLoginData> sortedData() {
        // Copied into an ArrayList so that sorting reorders this list only. Example: A(t=5),
        // B(t=9) and C(t=9) saved in that order reverse to C, B, A, and the stable sort keeps C,
        // B, A.
        List<LocalLoginData> list = new ArrayList<>(getRealm().allObjects(LocalLoginData.class));
        // 后保存的记录排在后面; 反转后稳定排序, 同一时刻保存的也是新的在前
        Collections.reverse(list);
        Collections.sort(list, new Comparator<LocalLoginData>() {
            @Override
            public int compare(LocalLoginData a, LocalLoginData b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }

    private static LocalLoginDataWrapper wrap(LocalLoginData data) {
        LocalLoginDataWrapper wrapper = new LocalLoginDataWrapper();
        wrapper.read(data);
        return wrapper;
    }

    public LocalLoginDataWrapper getLastLoginInfo() {
        List<LocalLoginData> list = sortedData();
        // An empty store gives null rather than an exception.
        return list.isEmpty() ? null : wrap(list.get(0));
    }

    public List<LocalLoginDataWrapper> getLocalList() {
        List<LocalLoginDataWrapper> wrappers = new ArrayList<>();
        for (LocalLoginData data : sortedData()) {
            wrappers.add(wrap(data));
        }
        return wrappers;
    }

    public LocalLoginDataWrapper getUserInfoWrapperByToken(String token) {
        return find(token, true);
    }

    public LocalLoginDataWrapper getUserInfoWrapperById(String userId) {
        return find(userId, false);
    }

    /** 按 token 或 userId 查找最近的一条记录*/
    private LocalLoginDataWrapper find(String value, boolean byToken) {
        // A null or empty key returns null without scanning. A token emptied by logout can
        // therefore never match getUserInfoWrapperByToken("").
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Records are scanned newest first, so the match returned is the most recent one.
        for (LocalLoginData data : sortedData()) {
            if (value.equals(byToken ? data.getToken() : data.getUserId())) {
                return wrap(data);
            }
        }
        return null;
    }

    /**
     * 退出登录: 删除最近登录账号的 token, 账号本身保留在列表中
     */
    public void logout() {
        // Only the newest record loses its token; older accounts keep theirs.
        List<LocalLoginData> list = sortedData();
        if (!list.isEmpty()) {
            Realm realm = getRealm();
            // Changing a managed Realm object must happen inside a write transaction, hence the
            // begin and commit around the setter.
            realm.beginTransaction();
            list.get(0).setToken("");
            realm.commitTransaction();
        }
    }
}
