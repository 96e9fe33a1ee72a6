/*
 * Stores the login session in one private SharedPreferences file: the token, the User and Account
 * as JSON through JsonUtil, the login time and an unread flag. Each getter reads the preferences
 * again, so values outlive restarts and nothing is cached in fields. setAccount also notifies the
 * registered listeners, and clear wipes every key in one commit.
 */
package com.ixvovan.e_running.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.entity.Account;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.util.JsonUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 登录会话：token、用户、账户、登录时间、未读消息。存在 SharedPreferences 里，重启后仍在
 */
public class UserSession {
    private static final String PREFS = "user_session";
    private static final String TOKEN = "authorizationId";
    private static final String USER = "user";
    private static final String ACCOUNT = "account";
    private static final String LOGIN_TIME = "login_time";
    private static final String UNREAD = "unread_messages";

    /**
     * CopyOnWriteArrayList lets a listener add or remove itself while setAccount is iterating over
     * the list.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onAccountChanged(Account account);
    }

    /**
     * The Context comes from BaseAppcation, so callers need not pass one.
     */
    private static SharedPreferences prefs() {
        return BaseAppcation.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn() {
        // Both a non-empty token and a user from getUser are required, so a token saved before
        // saveUser still counts as logged out.
        return !TextUtils.isEmpty(getToken()) && getUser() != null;
    }

    /**
     * @return 用户 id，未登录为 0
     */
    public static int getUserId() {
        User user = getUser();
        // 0 stands for no user.
        return user == null ? 0 : user.getId();
    }

    public static String getToken() {
        return prefs().getString(TOKEN, null);
    }

    public static String getPhone() {
        User user = getUser();
        return user == null ? null : user.getPhone();
    }

    public static User getUser() {
        // The stored JSON is decoded on each call, so changes to the returned User are not kept
        // until it is passed to saveUser.
        return JsonUtil.fromJson(prefs().getString(USER, null), User.class);
    }

    public static void saveUser(User user) {
        // commit writes synchronously, so a read right after sees the new value.
        prefs().edit().putString(USER, JsonUtil.toJson(user)).commit();
    }

    public static Account getAccount() {
        return JsonUtil.fromJson(prefs().getString(ACCOUNT, null), Account.class);
    }

    public static void setAccount(Account account) {
        // Listeners run after the write, on the caller's thread, in the order they were added.
        prefs().edit().putString(ACCOUNT, JsonUtil.toJson(account)).commit();
        for (Listener listener : listeners) {
            listener.onAccountChanged(account);
        }
    }

    /**
     * 保存登录时间
     */
    public static void saveLoginTime(long loginTime) {
        prefs().edit().putLong(LOGIN_TIME, loginTime).commit();
    }

    public static long getLastLoginTime() {
        // Gives 0 when no time was ever saved or after clear.
        return prefs().getLong(LOGIN_TIME, 0);
    }

    public static void saveAuthorizationId(String authorizationId) {
        prefs().edit().putString(TOKEN, authorizationId).commit();
    }

    public static boolean hasUnreadMessages() {
        return prefs().getBoolean(UNREAD, false);
    }

    public static void setUnreadMessages(boolean unread) {
        prefs().edit().putBoolean(UNREAD, unread).commit();
    }

    /**
     * 退出登录：清空全部会话数据（登录时间归 0）
     */
    public static void clear() {
        // Removes every key, the token and the user included, so isLoggedIn is false afterwards.
        // Listeners are not notified.
        prefs().edit().clear().commit();
    }

    public static void addListener(Listener listener) {
        // The contains check stops the same listener from being added twice and then called twice
        // for each change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
