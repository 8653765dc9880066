/*
 * Persists the user profile and app settings through Android SharedPreferences. Profile keys live
 * in the single "user_info_local" file: userInfo2Local and putStringLocal write them, and
 * local2UserInfo and loginStatus read them. Settings live in a per-user file named "setting_" plus
 * AiduApplication.userId: settingInfo2local and the static put helpers write them, and
 * local2SettingInfo reads them. That name is built on each call, so userId must already hold the
 * current user's id, or reads and writes reach another file. Writers use commit, which writes
 * synchronously, and each key string must match exactly between the writer and the reader of a
 * value.
 */
package com.garmevio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmevio.AiduApplication;
import com.garmevio.model.SettingInfo;
import com.garmevio.model.UserInfo;
import com.galnebex.common.DateUtil;

import java.util.Date;

/**
 * SharedPreferencesUtils.java :本地数据SharedPreferences 操作
 *
 * <br>Package: com.garmevio.common.utils
 *
 */
public class SharedPreferencesUtils {
    public static final String USER_INFO_LOCAL ="user_info_local";
    public static final String APP_USER_SETTING ="setting";
    /**
     * Every instance method reassigns this to the file it is about to use, so no later call
     * depends on its earlier value.
     */
    private SharedPreferences localInfo;

    public void userInfo2Local(Context c, UserInfo userInfo){
        localInfo = c.getSharedPreferences(USER_INFO_LOCAL,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localInfo.edit();
        editor.putString("userId", userInfo.getUserId());
        editor.putString("userName",userInfo.getUserName());
        editor.putString("nickName",userInfo.getNickName());
        editor.putInt("sex", userInfo.getSex() != null ? userInfo.getSex() : 0);
        editor.putString("birthDay", userInfo.getBirthDay());
        // A null sex, stature or weights is stored as 0, 168 or 60, the same defaults that
        // local2UserInfo uses when the key is absent.
        editor.putInt("stature", userInfo.getStature() == null ? 168 : userInfo.getStature());
        editor.putString("hobby", userInfo.getHobby());
        editor.putString("imageUrl", userInfo.getImageUrl());
        editor.putInt("loginType",userInfo.getLoginType());
        editor.putFloat("weights", userInfo.getWeights() == null ? 60 : userInfo.getWeights());
        // Saving a profile marks the user as logged in, and only clearing the file through
        // deleteUserInfo makes loginStatus report false again.
        editor.putBoolean("loginStatus",true);
        editor.putString("user_create_date",userInfo.getCreateDate());
        editor.commit();
    }

    public void putStringLocal(Context c, String key ,String value){
        // Writes any string key into the profile file, so a key such as "nickName" overwrites the
        // matching profile field.
        localInfo = c.getSharedPreferences(USER_INFO_LOCAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localInfo.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public UserInfo local2UserInfo(Context c){
        UserInfo userInfo = new UserInfo();
        localInfo = c.getSharedPreferences(USER_INFO_LOCAL, Context.MODE_PRIVATE);
        userInfo.setUserId (localInfo.getString("userId", ""));
        userInfo.setUserName(localInfo.getString("userName", ""));
        userInfo.setNickName(localInfo.getString("nickName", ""));
        userInfo.setSex(localInfo.getInt("sex", 0));
        String birthDay = localInfo.getString("birthDay","1986-06-20");
        // An empty stored birthday falls back to the same fixed default as a missing one, so
        // callers never receive an empty birthDay.
        if(birthDay.equals("")) birthDay = "1986-06-20";
        userInfo.setBirthDay(birthDay);
        userInfo.setStature(localInfo.getInt("stature", 168));
        userInfo.setHobby(localInfo.getString("hobby", ""));
        userInfo.setImageUrl(localInfo.getString("imageUrl",""));
        userInfo.setLoginType(localInfo.getInt("loginType",0));
        userInfo.setWeights(localInfo.getFloat("weights",60f));
        // userInfo2Local does not write this key; putUpdataTemFlag sets it to true, and it returns
        // to the false default when deleteUserInfo clears the file.
        userInfo.setTempUpdateFlag(localInfo.getBoolean("tempUpdateFlag", false));
        userInfo.setCreateDate(localInfo.getString("user_create_date",
                DateUtil.getDate(new Date(),"yyyy/MM/dd HH:mm:ss")));
        return userInfo;
    }

    public boolean loginStatus(Context c){
        localInfo = c.getSharedPreferences(USER_INFO_LOCAL, Context.MODE_PRIVATE);
        // Returns false until userInfo2Local has run and again after deleteUserInfo.
        return localInfo.getBoolean("loginStatus", false);
    }

    public  static boolean putUpdataTemFlag(Context context){
        SharedPreferences settings = context.getSharedPreferences(USER_INFO_LOCAL,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("tempUpdateFlag",true);
        return editor.commit();
    }
    public boolean deleteUserInfo(Context c){
        localInfo = c.getSharedPreferences(USER_INFO_LOCAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localInfo.edit();
        // clear removes every profile key, including loginStatus and tempUpdateFlag, but leaves
        // the per-user settings file as it is.
        return editor.clear().commit();
    }
    public SettingInfo local2SettingInfo(Context c){
        SettingInfo setting = new SettingInfo();
        // The file name depends on AiduApplication.userId at this moment; for example, id 42 reads
        // "setting_42".
        localInfo = c.getSharedPreferences(APP_USER_SETTING+"_"+AiduApplication.userId, Context.MODE_PRIVATE);
        setting.setAnliLoss(localInfo.getBoolean("anliLoss", false));
        setting.setEveryDayNoticsTime(localInfo.getString("everyDayNoticsTime","20:00"));
        setting.setSportGoal(localInfo.getInt("sportGoal", 7000));
        setting.setSleepGoal(localInfo.getFloat("sleepGoal", 8));
        setting.setLossSpace(localInfo.getFloat("lossSpace", 5));
        setting.setLongTimeSit(localInfo.getBoolean("longTimeSit", false));
        setting.setEveryDayNotics(localInfo.getBoolean("everyDayNotics", false));
        setting.setBeginTime(localInfo.getString("beginTime", "08:00"));
        setting.setEndTime(localInfo.getString("endTime", "22:00"));
        // The key has a trailing underscore, matching settingInfo2local, and a read without it
        // would always return the default.
        setting.setTimeSpace(localInfo.getString("timeSpace_", "01.00"));
        setting.setReceiveCall(localInfo.getBoolean("receiveCall", false));
        setting.setReceiveSms(localInfo.getBoolean("receiveSms",false));
        setting.setReceiveEmail(localInfo.getBoolean("receiveEmail", false));
        setting.setReceiveWebChat(localInfo.getBoolean("receiveWebChat", false));
        setting.setReceiveQq(localInfo.getBoolean("receiveQq", false));
        setting.setAlarmHour(localInfo.getString("alarmHour", "07"));
        setting.setAlarmMin(localInfo.getString("alarmMin", "15"));
        setting.setRepeatAlarm(localInfo.getInt("repeatAlarm", 0x00));
        // A missing backup date defaults to today's date, formatted by CommUtils.getDate10.
        setting.setBackUpDate(localInfo.getString("backUpdataDate",CommUtils.getDate10(new Date())));
        setting.setDevicesMac(localInfo.getString("devicesMac", ""));
        setting.setFirmwareVersion(localInfo.getInt("firmwareVersion",1));
        return setting;
    }
    public void settingInfo2local(Context c, SettingInfo setting){
        localInfo = c.getSharedPreferences(APP_USER_SETTING+"_"+AiduApplication.userId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localInfo.edit();
        editor.putBoolean("everyDayNotics", setting.isEveryDayNotics());
        editor.putString("everyDayNoticsTime", setting.getEveryDayNoticsTime());
        editor.putInt("sportGoal",setting.getSportGoal());
        editor.putFloat("sleepGoal",setting.getSleepGoal());
        editor.putBoolean("anliLoss",setting.isAnliLoss());
        editor.putFloat("lossSpace", setting.getLossSpace());
        editor.putBoolean("longTimeSit", setting.isLongTimeSit());
        editor.putString("beginTime",setting.getBeginTime());
        editor.putString("endTime",setting.getEndTime());
        editor.putString("timeSpace_", setting.getTimeSpace());
        editor.putBoolean("receiveCall",setting.isReceiveCall());
        editor.putBoolean("receiveSms",setting.isReceiveSms());
        editor.putBoolean("receiveEmail", setting.isReceiveEmail());
        editor.putBoolean("receiveWebChat",setting.isReceiveWebChat());
        editor.putBoolean("receiveQq",setting.isReceiveQq());
        editor.putString("alarmHour",setting.getAlarmHour());
        editor.putString("alarmMin",setting.getAlarmMin());
        editor.putInt("repeatAlarm", setting.getRepeatAlarm());
        editor.putInt("firmwareVersion", setting.getFirmwareVersion());
        // A null or empty backup date or device address is skipped rather than stored, so an
        // earlier non-empty value survives, and the reader returns that value or its default when
        // none was ever stored.
        if(setting.getBackUpDate() != null &&!setting.getBackUpDate().equals(""))
            editor.putString("backUpdataDate", setting.getBackUpDate());
        if(setting.getDevicesMac() != null && !setting.getDevicesMac().equals(""))
            editor.putString("devicesMac", setting.getDevicesMac());
        editor.commit();
    }

    /**
     * These static helpers each write one key to the same per-user file that local2SettingInfo
     * reads, so a screen can save a single toggle without rewriting the whole SettingInfo; each
     * returns commit's success flag.
     */
    public static boolean putBoolean(Context context, String key, boolean value){
        SharedPreferences settings = context.getSharedPreferences(
                APP_USER_SETTING+"_"+AiduApplication.userId,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key,value);
        return editor.commit();
    }

    public static boolean putFloat(Context context, String key, float value){
        SharedPreferences settings = context.getSharedPreferences(
                APP_USER_SETTING+"_"+AiduApplication.userId,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key,value);
        return editor.commit();
    }

    public static boolean putLong(Context context, String key, long value){
        SharedPreferences settings = context.getSharedPreferences(
                APP_USER_SETTING+"_"+AiduApplication.userId,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putString(Context context, String key, String value){
        SharedPreferences settings = context.getSharedPreferences(
                APP_USER_SETTING+"_"+AiduApplication.userId,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putInt(Context context, String key, int value){
        SharedPreferences settings = context.getSharedPreferences(
                APP_USER_SETTING+"_"+AiduApplication.userId,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

}
