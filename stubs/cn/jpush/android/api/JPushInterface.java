/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (the push service; its SDK is not
 * served here). It keeps a registration id per install in SharedPreferences and answers alias
 * and tags as set. Pushes themselves come as JPush's broadcast: ACTION_MESSAGE_RECEIVED with the
 * JSON in EXTRA_MESSAGE, sent by whoever plays the push service.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";

    /**
     * Registers this install: from now on it has a registration id.
     */
    public static void init(Context context) {
        SharedPreferences preferences = preferences(context);
        if (!preferences.contains(KEY_REGISTRATION_ID)) {
            String registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
            Log.i(TAG, "registered, id " + registrationId);
        }
    }

    /**
     * @return the registration id, empty before init
     */
    public static String getRegistrationID(Context context) {
        return preferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void stopPush(Context context) {
        preferences(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        preferences(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static void onResume(Context context) {
        // JPush counts screen use here; nothing to count.
    }

    public static void onPause(Context context) {
        // JPush counts screen use here; nothing to count.
    }

    /**
     * Keeps alias and tags and answers on the main thread with code 0 (set) and what was set.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        preferences(context).edit().putString(KEY_ALIAS, alias).putStringSet(KEY_TAGS, tags).apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
