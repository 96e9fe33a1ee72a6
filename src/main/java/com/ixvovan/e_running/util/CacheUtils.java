/*
 * A static wrapper around one private SharedPreferences file named config, opened lazily with the
 * application context. It offers generic boolean and string getters and setters, plus save methods
 * that each write one or two fixed keys and commit synchronously. Reads and writes must use the
 * same key strings: for example, UserPager reads phoneNum, name, avatar, authorizationId and
 * IS_FIRST_LOGIN from this same file.
 */
package com.ixvovan.e_running.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvovan.e_running.base.BaseAppcation;

public class CacheUtils {

	public static final String CONFIG = "config";

	public static final String IS_FIRST_LOGIN = "is_first_login";
	public static final String IS_LOGIN = "is_login";
	public static final String IS_FIRST_USE = "is_first_use";
	/**
	 * Cached after the first getPreferences call; BaseAppcation.getContext must return a context
	 * by then.
	 */
	private static SharedPreferences mSp;

	public static SharedPreferences getPreferences() {
		if (mSp == null) {
			mSp = BaseAppcation.getContext().getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		}
		return mSp;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}
	public static boolean getBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}
	public static void setBoolean(String key, boolean value) {
		// commit writes to disk on the calling thread; its boolean result is discarded here and in
		// every save method.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static String getString(String key) {
		// Returns null when the key is absent, unlike UserPager's direct reads, which default to
		// "".
		return getPreferences().getString(key, null);
	}

	public static void setString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}


	/**
	 * 保存授权token id
	 * @param authorizationId
	 */
	public static void saveAuthorizationId(String authorizationId) {
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putString("authorizationId", authorizationId);
		edit.commit();
	}
	/**
	 * 存储手机号和姓名
	 * @param phoneNum
	 * @param name
	 */
	public static void saveAccount(String phoneNum, String name) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("phoneNum", phoneNum);
		editor.putString("name", name);
		editor.commit();
	}

	/**
	 * Writes under the key phone; saveAccount and UserPager use phoneNum instead.
	 */
	public static void savePhone(String phone){
		getPreferences().edit().putString("phone",phone).commit();
	}

	/**
	 * Shares the name key with saveAccount, so the later call wins.
	 */
	public static void savaName(String name){
		getPreferences().edit().putString("name",name).commit();
	}
	/**
	 * 保存年龄
	 * @param age
	 */
	public static void saveAge(int age){
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("age", age);
		editor.commit();
	}

	/**
	 * 保存ID
	 * @param id
	 */
	public static void saveId(int id){
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("ID", id);
		editor.commit();
	}

	/**
	 * 保存创建时间
	 * @param createTime
	 */
	public static void saveCreadTime(String createTime){
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("createTime", createTime);
		editor.commit();
	}

	/**
	 * 保存性别
	 * @param num
	 */
	public static void saveGender(int num){
		SharedPreferences.Editor editor = getPreferences().edit();
		// Only 1 stores 男; every other number, including 0 and negatives, stores 女.
		if(num == 1){
			editor.putString("gender", "男");
		}else{
			editor.putString("gender", "女");
		}
		editor.commit();
	}
	/*
		保存头像地址
	 */
	public static void saveAvatar(String url){
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("avatar", url);
		editor.commit();
	}

	/**
	 * 保存code
	 */
	public static void saveCode(String code){
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("code", code);
		editor.commit();
	}
	/**
	 * 保存经度和纬度
	 * @param latitude
	 * @param atitude
	 */
	public static void saveLAL(double latitude,double atitude){
		SharedPreferences.Editor edit = getPreferences().edit();
		// The doubles are narrowed to float, which keeps about 7 significant digits, so 116.397128
		// is stored as roughly 116.39713.
		edit.putFloat("latitude",(float)latitude);
		// The second parameter, atitude, is stored under the key longitude.
		edit.putFloat("longitude",(float)atitude);
		edit.commit();
	}

	/**
	 * 保存余额数据
	 * @param money
	 */
	public static void saveMoney(String money){
		getPreferences().edit().putString("money",money).commit();
	}
}
