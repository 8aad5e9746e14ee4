// Stand-in for JPush (jiguang) written for this project: only the members this app calls. No push
// server is contacted; the registration id is made and kept on the device.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * {@link #init(Context)} gives this install a registration id (kept in SharedPreferences, so it
 * stays the same across launches); before init {@link #getRegistrationID(Context)} returns "".
 * Aliases are stored locally and always succeed.
 *
 * <p>A notification is delivered to the app's {@link cn.jpush.android.service.JPushMessageReceiver}
 * as an Intent with {@link #ACTION_NOTIFICATION_OPENED} and the EXTRA_* keys below.
 */
public final class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushStandIn";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_RID = "registration_id";
    private static final String KEY_ALIAS = "alias";

    private static boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Starts push for this app: creates the registration id on first use. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String rid = prefs.getString(KEY_RID, "");
        if (rid.isEmpty()) {
            rid = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_RID, rid).apply();
        }
        if (debugMode) {
            Log.d(TAG, "init, registration id " + rid);
        }
    }

    /** The registration id made by {@link #init(Context)}, or "" before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_RID, "");
    }

    /** Sets the alias; the callback gets code 0 on the main thread. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        if (debugMode) {
            Log.d(TAG, "alias set to " + alias);
        }
        if (callback != null) {
            Runnable report = () -> callback.gotResult(0, alias, null);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                report.run();
            } else {
                new Handler(Looper.getMainLooper()).post(report);
            }
        }
    }

    /** Sets the alias; the sequence number only tags the request. */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        if (debugMode) {
            Log.d(TAG, "alias set to " + alias + " (sequence " + sequence + ")");
        }
    }

    /** Deletes the alias; the sequence number only tags the request. */
    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
        if (debugMode) {
            Log.d(TAG, "alias deleted (sequence " + sequence + ")");
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
