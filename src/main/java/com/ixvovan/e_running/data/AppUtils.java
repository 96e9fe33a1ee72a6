package com.ixvovan.e_running.data;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.manager.AdCache;
import com.ixvovan.e_running.manager.TripCache;

import java.util.UUID;

import cn.jpush.android.api.JPushInterface;

/**
 * Device id, push service, local push broadcast and notifications.
 */
public class AppUtils {

    /**
     * Broadcast that PushReceiver handles like a push; the app sends its own trip events this way.
     */
    private static final String ACTION_LOCATION_MESSAGE = "com.ixvovan.e_running.intent.LOCATION_MESSAGE";
    private static final String NOTIFICATION_CHANNEL = "default";
    private static final int NOTIFICATION_ID = 1;
    private static final String PREFS = "app_utils";
    private static final String KEY_INSTALL_ID = "install_id";

    private static boolean pushInitialized;

    /**
     * The IMEI the server knows the device by (needs READ_PHONE_STATE); the Android id where
     * there is none to read, and an id made once for this install where neither is there.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // no READ_PHONE_STATE, or Android 10 and later: no IMEI for apps
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = preferences.getString(KEY_INSTALL_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_INSTALL_ID, deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * The push registration id; empty until the push service has one.
     */
    public static String getPushId(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    public static boolean isPushInitialized() {
        return pushInitialized;
    }

    public static void initPush(Context context) {
        JPushInterface.init(context);
        pushInitialized = true;
    }

    public static boolean isNetworkReady() {
        ConnectivityManager manager = (ConnectivityManager) BaseAppcation.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void restartPush() {
        JPushInterface.resumePush(BaseAppcation.getContext());
    }

    /**
     * Hands a push message (Push JSON) to PushReceiver as if it had come from the push service.
     */
    public static void sendPush(Context context, String json) {
        Intent intent = new Intent(ACTION_LOCATION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", json);
        context.sendBroadcast(intent);
    }

    public static void showNotification(String title, String text) {
        Context context = BaseAppcation.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Drops what is kept locally for the logged-in user: stored push news and their unread flag,
     * the trip reminder and the drawer ad. (The rest of the session is UserSession's.)
     */
    public static void clearUserCache() {
        NewsRepository.getInstance(BaseAppcation.getContext()).clear();
        UserSession.setUnreadMessages(false);
        TripCache.clear();
        AdCache.clear();
    }
}
