/*
 * Keeps the logged-in user for the whole process in one shared instance, backed by
 * SharedPreferenceAPI. The user is read from preferences when the instance is first built, and
 * setUser and logout change both the in-memory copy and the stored one. The getters return 0 or an
 * empty string when no user is held, so callers need no null check.
 */
package com.miririx.ride;

import android.content.Context;

import com.miririx.ride.api.SharedPreferenceAPI;
import com.miririx.ride.bean.User;

public class RideAppContext {

    /**
     * Volatile so that the unlocked null check in getInstance sees an instance fully built by
     * another thread.
     */
    private static volatile RideAppContext instance;
    private static Object lock = new Object();
    private Context context;
    private User user;

    private RideAppContext(Context context) {
        super();
        // The application's context, so that no activity is kept for the whole process.
        this.context = context.getApplicationContext();
        this.user = SharedPreferenceAPI.getInstance(context).getUser();
    }

    /**
     * Double-checked locking: only the first call builds the instance, so the context given by any
     * later caller is ignored.
     */
    public static RideAppContext getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RideAppContext(context);
                }
            }
        }
        return instance;
    }

    // 设置用户信息
    public void setUser(User user) {
        this.user = user;
        SharedPreferenceAPI.getInstance(context).saveUser(user);
    }

    // 获取用户id
    public int getUserId() {
        return user == null ? 0 : user.getId();
    }

    // 注销
    public void logout() {
        user = null;
        SharedPreferenceAPI.getInstance(context).logout();
    }

    // 是否已经登录
    public boolean isLogin() {
        return user != null;
    }

    public String getName() {
        return user == null ? "" : user.getName();
    }

    public int getDriverNum() {
        return user == null ? 0 : user.getDriverNum();
    }

    public int getPassengerNum() {
        return user == null ? 0 : user.getPassengerNum();
    }
}
