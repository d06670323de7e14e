/*
 * Static helpers that report network state, this app's package name and version, and whether
 * another of its activities heads a running task, plus Jackson JSON map conversion and small
 * string helpers. The version helpers use GlobalApplication.getInstance() as their Context, so
 * they need none from the caller. The version and JSON helpers swallow any exception and return a
 * fixed fallback (0, an empty string or an empty map), so callers cannot tell a failure from a
 * real empty value.
 */
package net.alnelin.alice.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alnelin.alice.common.application.GlobalApplication;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class AppUtil {
    /**
     * Returns false when there is no active network at all, because getActiveNetworkInfo gives
     * null in that case.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks that the active network is connected, not that it can reach anything.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getAppPackageName() {
        return GlobalApplication.getInstance().getPackageName();
    }

    /**
     * Reads versionCode from PackageManager for this app's own package; any failure, such as
     * NameNotFoundException, leaves the result at 0.
     */
    public static int getVersionCode() {
        int ret = 0;

        try {
            Context context = GlobalApplication.getInstance();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(AppUtil.getAppPackageName(), 0);
            ret = packageInfo.versionCode;
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Same lookup as getVersionCode, but for versionName, with an empty string on failure.
     */
    public static String getVersionName() {
        String ret = "";

        try {
            Context context = GlobalApplication.getInstance();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(AppUtil.getAppPackageName(), 0);
            ret = packageInfo.versionName;
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * The TypeReference makes Jackson build a HashMap with untyped values. Input that fails to
     * parse as a JSON object returns an empty map, which looks the same as parsing {}.
     */
    public static Map<String, Object> parseJsonToMap(String jsonString) {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> jsonMap = new HashMap<>();

        try {
            jsonMap = mapper.readValue(jsonString, new TypeReference<HashMap<String, Object>>() {});
        } catch (Exception e) {
        }

        return jsonMap;
    }

    /**
     * A new ObjectMapper is built on each call; a serialization failure returns an empty string,
     * which is never valid JSON output.
     */
    public static String toJsonString(Map<String, Object> jsonMap) {
        ObjectMapper mapper = new ObjectMapper();
        String ret = "";

        try {
            ret = mapper.writeValueAsString(jsonMap);
        } catch (Exception e) {
        }

        return ret;
    }

    public static String getStringResource(Context context, int stringId) {
        return context.getResources().getString(stringId);
    }

    public static String toNonNullString(CharSequence string) {
        return string == null ? "" : string.toString();
    }

    /**
     * Scans up to 100 running tasks and returns true at the first one whose base activity belongs
     * to this app's package but is not className. The name is compared exactly with
     * ComponentName.getClassName(), so callers must pass it in that same form.
     */
    public static boolean isOtherActivityRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> infos = activityManager.getRunningTasks(100);
        boolean isRunning = false;

        for (ActivityManager.RunningTaskInfo info : infos) {
            // Example: with this app's tasks based on A and B and className A, task B makes the
            // result true; with only A running, it stays false.
            if (info.baseActivity.getPackageName().equals(context.getPackageName()) && !info.baseActivity.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }
}
