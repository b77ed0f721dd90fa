/*
 * Persists the signed-in user, contact details, last location and the banner-closed flag in the
 * private preference file "sfcar", behind a singleton built from the first Context passed to
 * getInstance. Every save uses commit, so the value is written before the method returns, and each
 * getter supplies a default when its key is absent.
 */
package com.miririx.ride.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.miririx.ride.bean.User;

import jodd.typeconverter.Convert;

public class SharedPreferenceAPI {


    private SharedPreferences sp;

    private static SharedPreferenceAPI instance;

    private static Object lock = new Object();


    private SharedPreferenceAPI(Context context) {
        sp = context.getSharedPreferences("sfcar", Context.MODE_PRIVATE);
    }

    /**
     * Every call takes the lock; any Context given after the first call is ignored.
     */
    public static SharedPreferenceAPI getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new SharedPreferenceAPI(context);
            }
        }

        return instance;

    }

    /**
     * 保存个人信息，姓名、手机
     */
    public void saveNameAndMobile(String name, String mobile) {
        sp.edit().putString("user_name", name).putString("user_mobile", mobile).commit();
    }

    public String getName() {
        return sp.getString("user_name", "");
    }

    public String getMobile() {
        return sp.getString("user_mobile", "");
    }

    /**
     * Coordinates are stored as strings and parsed back by getLatitude and getLongitude; when
     * nothing has been saved, the default "0" yields 0.0.
     */
    public void saveLocation(double latitude, double longitude, String city) {
        sp.edit().putString("latitude", "" + latitude).putString("longitude", "" + longitude)
                .putString("city", city).commit();
    }

    public void updatePassword(String password) {
        sp.edit().putString("password", password).commit();
    }


    public double getLatitude() {
        String latitude = sp.getString("latitude", "0");
        return Convert.toDoubleValue(latitude, 0.0);
    }

    public double getLongitude() {
        String longitude = sp.getString("longitude", "0");
        return Convert.toDoubleValue(longitude, 0.0);
    }


    public void saveUser(User user) {
        if (user != null) {
            sp.edit().putInt("id", user.getId()).putString("name", user.getName())
                    .putString("userName", user.getUserName())
                    .putInt("driverNum", user.getDriverNum()).putInt("passengerNum",user.getPassengerNum()).commit();
        }
    }


    /**
     * Removes only the keys saveUser writes; name, mobile, location, password and the banner flag
     * survive logout.
     */
    public void logout() {
        sp.edit().remove("id").remove("name").remove("userName").remove("driverNum").remove("passengerNum").commit();
    }

    public User getUser() {
        int id = sp.getInt("id", 0);
        String name = sp.getString("name", "");
        String userName = sp.getString("userName", "");
        int driverNum = sp.getInt("driverNum", 0);
        int passengerNum = sp.getInt("passengerNum", 0);
        User user = new User(id, name, userName, driverNum, passengerNum);
        // An id of 0, the default when none was saved, marks the signed-out state, so the User
        // built above is dropped and null is returned.
        if (id == 0) {
            user = null;
        }
        return user;
    }


    public String getCity() {
        return sp.getString("city", "");
    }

    /**
     * Overwrites the same counters saveUser stores, so getUser then returns these values.
     */
    public void savePublishNum(int driverNum, int passengerNum) {
        sp.edit().putInt("driverNum", driverNum).putInt("passengerNum", passengerNum).commit();
    }

    /**
     * HomeFragment writes true when the banner is closed and hides the banner whenever
     * getCloseFlag returns true; the default false keeps it visible.
     */
    public void saveCloseFlag(boolean visible) {
        sp.edit().putBoolean("adVisible", visible).commit();
    }

    public boolean getCloseFlag(){
        return sp.getBoolean("adVisible",false);
    }
}
