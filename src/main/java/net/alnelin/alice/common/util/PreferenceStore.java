/*
 * Reads and writes app settings and small cached values in one private SharedPreferences file.
 * These cover tutorial and first-run flags, an auth token, profile and status strings, a page
 * hash, permission-request counters used by PermissionChecker, search and notice string sets, push
 * registration values, and the last location as strings. Every accessor checks its Context for
 * null first: a getter then returns a fixed fallback without touching storage, and a setter does
 * nothing. Writes go through Editor.apply(), which updates the in-memory values at once and saves
 * to disk in the background, so a get right after a set sees the new value.
 */
package net.alnelin.alice.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashSet;
import java.util.Set;

public class PreferenceStore {
    /**
     * Name of the preferences file every method opens; changing it would leave all values saved
     * under the old name unreachable.
     */
    private static final String ID = "KOREA_NOW";

    /**
     * Defaults to true both when the flag was never written and when context is null, so the
     * tutorial shows unless false was saved.
     */
    public static boolean getShowTutorial(Context context) {
        boolean ret = true;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getBoolean("SHOW_TUTORIAL", true);
        }

        return ret;
    }

    public static void setShowTutorial(Context context, boolean isShow) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();

            editor.putBoolean("SHOW_TUTORIAL", isShow);
            editor.apply();
        }
    }

    /**
     * Returns the saved token, or an empty string when none was saved or context is null; callers
     * cannot tell those two cases apart.
     */
    public static String getAuthToken(Context context) {
        String ret = "";

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getString("CLIENT_AUTH_TOKEN", "");
        }

        return ret;
    }

    /**
     * Passing null for authToken is treated by SharedPreferences as removing the key, so a later
     * getAuthToken returns the empty default.
     */
    public static void setAuthToken(Context context, String authToken) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString("CLIENT_AUTH_TOKEN", authToken);
            editor.apply();
        }
    }

    /**
     * The profile is kept as one string; its format is neither checked nor parsed here.
     */
    public static String getUserProfile(Context context) {
        String ret = "";

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getString("USER_PROFILE", "");
        }

        return ret;
    }

    public static void setUserProfile(Context context, String userProfile) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString("USER_PROFILE", userProfile);
            editor.apply();
        }
    }

    public static String getPageHash(Context context) {
        String ret = "";

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getString("PAGE_HASH", "");
        }

        return ret;
    }

    public static void setPageHash(Context context, String pageHash) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString("PAGE_HASH", pageHash);
            editor.apply();
        }
    }

    /**
     * Removes the key entirely, after which getPageHash returns its empty default again.
     */
    public static void clearPageHash(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.remove("PAGE_HASH");
            editor.apply();
        }
    }

    /**
     * Returns -1 only when context is null and 0 when nothing was stored. PermissionChecker stores
     * what it reads plus one and treats any count above zero as an earlier request: a first denied
     * check reads 0 and stores 1, and the next reads 1.
     */
    public static int getGpsPermissionCheckCount(Context context) {
        int ret = -1;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getInt("GPS_PERMISSION_CHECK_COUNT", 0);
        }

        return ret;
    }

    /**
     * Overwrites the stored count outright; nothing in this class lowers it.
     */
    public static void setGpsPermissionCheckCount(Context context, int count) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putInt("GPS_PERMISSION_CHECK_COUNT", count);
            editor.apply();
        }
    }

    /**
     * Same fallbacks as the GPS counter (-1 without context, 0 when unset), but under its own key,
     * so camera and location counts advance independently.
     */
    public static int getCameraPermissionCheckCount(Context context) {
        int ret = -1;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getInt("CAMERA_PERMISSION_CHECK_COUNT", 0);
        }

        return ret;
    }

    public static void setCameraPermissionCheckCount(Context context, int count) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putInt("CAMERA_PERMISSION_CHECK_COUNT", count);
            editor.apply();
        }
    }

    /**
     * Storage counter with the same fallbacks; PermissionChecker bumps it only when both read and
     * write storage are missing.
     */
    public static int getStoragePermissionCheckCount(Context context) {
        int ret = -1;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getInt("STORAGE_PERMISSION_CHECK_COUNT", 0);
        }

        return ret;
    }

    public static void setStoragePermissionCheckCount(Context context, int count) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putInt("STORAGE_PERMISSION_CHECK_COUNT", count);
            editor.apply();
        }
    }

    /**
     * Drops the whole set in one step; getSearchHistory then returns a new empty set.
     */
    public static void clearSearchHistory(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.remove("SEARCH_HISTORY");
            editor.apply();
        }
    }

    /**
     * Returns null when context is null; otherwise it returns the stored set, or a new empty one
     * when unset. SharedPreferences forbids modifying the returned set, so callers copy it first,
     * as the add and remove methods do.
     */
    public static Set<String> getSearchHistory(Context context) {
        Set<String> ret = null;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getStringSet("SEARCH_HISTORY", new HashSet<String>());
        }

        return ret;
    }

    public static void addSearchHistory(Context context, String searchText) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            // Copies into a new set because the set returned by getStringSet must not be modified
            // in place.
            Set<String> searchHistory = new HashSet<>();
            searchHistory.addAll(getSearchHistory(context));
            // A HashSet keeps no order and drops duplicates, so re-adding an existing search
            // leaves the history unchanged and entries carry no recency.
            searchHistory.add(searchText);

            Editor editor = pref.edit();
            editor.putStringSet("SEARCH_HISTORY", searchHistory);
            editor.apply();
        }
    }

    public static void removeSearchHistory(Context context, String searchText) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Set<String> searchHistory = new HashSet<>();
            searchHistory.addAll(getSearchHistory(context));
            // Removing text that is not present still rewrites the set with the same contents.
            searchHistory.remove(searchText);

            Editor editor = pref.edit();
            editor.putStringSet("SEARCH_HISTORY", searchHistory);
            editor.apply();
        }
    }

    /**
     * Same fallbacks as getSearchHistory: null without a context, otherwise the stored notice set
     * or an empty one.
     */
    public static Set<String> getNotice(Context context) {
        Set<String> ret = null;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getStringSet("NOTICE", new HashSet<String>());
        }

        return ret;
    }

    /**
     * Uses the same copy-then-store steps as addSearchHistory; a notice string already present is
     * stored only once.
     */
    public static void addNotice(Context context, String notice) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Set<String> noticeHistory = new HashSet<>();
            noticeHistory.addAll(getNotice(context));
            noticeHistory.add(notice);

            Editor editor = pref.edit();
            editor.putStringSet("NOTICE", noticeHistory);
            editor.apply();
        }
    }

    /**
     * The key ends with a space; the getter and setter use the identical string, so any other
     * reader of this value must include that space too.
     */
    public static String getPushRegistrationUserId(Context context) {
        String ret = "";

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getString("PUSH_REGISTRATION_USER_ID ", "");
        }

        return ret;
    }

    public static void setPushRegistrationUserId(Context context, String userId) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString("PUSH_REGISTRATION_USER_ID ", userId);
            editor.apply();
        }
    }

    /**
     * Unlike the user-id key, this key has no trailing space; it returns an empty string when
     * unset or without a context.
     */
    public static String getPushRegistrationChannelId(Context context) {
        String ret = "";

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getString("PUSH_REGISTRATION_CHANNEL_ID", "");
        }

        return ret;
    }

    public static void setPushRegistrationChannelId(Context context, String channelId) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString("PUSH_REGISTRATION_CHANNEL_ID", channelId);
            editor.apply();
        }
    }

    /**
     * True until false is saved, and also when context is null, so a missing context reads as a
     * first run.
     */
    public static boolean isFirstExec(Context context) {
        boolean ret = true;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getBoolean("FIRST_EXEC", true);
        }

        return ret;
    }

    public static void setFirstExec(Context context, boolean isFirst) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();

            editor.putBoolean("FIRST_EXEC", isFirst);
            editor.apply();
        }
    }

    /**
     * Defaults to false, unlike the tutorial and first-run flags, so push reception reads as off
     * until true is saved.
     */
    public static boolean getPushReceiveStatus(Context context) {
        boolean ret = false;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getBoolean("PUSH_RECEIVE_STATUS", false);
        }

        return ret;
    }

    public static void setPushReceiveStatus(Context context, boolean isReceive) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();

            editor.putBoolean("PUSH_RECEIVE_STATUS", isReceive);
            editor.apply();
        }
    }

    /**
     * Also false both when unset and when context is null.
     */
    public static boolean getPushKeyChanged(Context context) {
        boolean ret = false;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getBoolean("PUSH_KEY_CHANGED", false);
        }

        return ret;
    }

    public static void setPushKeyChanged(Context context, boolean isChange) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();

            editor.putBoolean("PUSH_KEY_CHANGED", isChange);
            editor.apply();
        }
    }

    /**
     * Empty string when no status was saved or context is null.
     */
    public static String getStatus(Context context) {
        String ret = "";

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getString("STATUS", "");
        }

        return ret;
    }

    public static void setStatus(Context context, String userStatus) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString("STATUS", userStatus);
            editor.apply();
        }
    }

    /**
     * Two different fallbacks: "0" when the key is missing but an empty string when context is
     * null, so a caller parsing this as a number must handle both.
     */
    public static String getLocationLatitude(Context context) {
        String ret = "";

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getString("LOCATION_LATITUDE", "0");
        }

        return ret;
    }

    public static void setLocationLatitude(Context context, String latitude) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString("LOCATION_LATITUDE", latitude);
            editor.apply();
        }
    }

    /**
     * Same fallbacks as latitude. The coordinates are stored as two separate strings and two
     * separate writes, so one can change without the other.
     */
    public static String getLocationLongitude(Context context) {
        String ret = "";

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            ret = pref.getString("LOCATION_LONGITUDE", "0");
        }

        return ret;
    }

    public static void setLocationLongitude(Context context, String longitude) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString("LOCATION_LONGITUDE", longitude);
            editor.apply();
        }
    }

    /**
     * Removes both coordinates in a single apply, so afterwards each location getter falls back to
     * "0".
     */
    public static void clearLocation(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.remove("LOCATION_LATITUDE");
            editor.remove("LOCATION_LONGITUDE");
            editor.apply();
        }
    }
}
