/*
 * Bridge methods that page script inside a Crosswalk XWalkView calls to reach Android features,
 * preferences and the network. Methods that answer the page never return a value. Each one builds
 * a JSON string and hands it back by loading a "javascript:name(json)" URL into the view through
 * runOnUiThread, after checking that the view is not null. Downloads share state: downloadContents
 * keeps its task in mAsyncDownloader for downloadCancel, and download.json in the download
 * directory is the index that getDownloads returns and downloadRemove edits.
 */
package net.alnelin.alice.common.script;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.alnelin.alice.R;
import net.alnelin.alice.common.AppLog;
import net.alnelin.alice.common.StoragePaths;
import net.alnelin.alice.common.network.ResponseCallback;
import net.alnelin.alice.common.network.download.DownloadTask;
import net.alnelin.alice.common.network.download.FileUtils;
import net.alnelin.alice.common.network.download.listener.DownloadListener;
import net.alnelin.alice.common.network.http.ApiRequest;
import net.alnelin.alice.common.util.AppUtil;
import net.alnelin.alice.common.util.PreferenceStore;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class CommonJavaScriptInterface {

    protected XWalkView mXWalkView = null;
    protected Activity mActivity = null;

    /**
     * Only the latest task started by downloadContents is kept, so downloadCancel reaches that
     * one; it stays null until the first download.
     */
    private DownloadTask mAsyncDownloader = null;

    public CommonJavaScriptInterface(Activity activity, XWalkView xWalkView) {
        mActivity = activity;
        mXWalkView = xWalkView;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void profile_save(String profile) {
        // The raw profile is stored first, and the token then comes from its "apptoken" key; a
        // profile without that key passes null to setAuthToken.
        PreferenceStore.setUserProfile(mActivity, profile);

        Map<String, Object> profileMap = AppUtil.parseJsonToMap(profile);
        String appToken = (String) profileMap.get("apptoken");

        PreferenceStore.setAuthToken(mActivity, appToken);
    }

    @JavascriptInterface
    public void network_status() {
        Map<String, Object> jsonMap = new HashMap<>();
        // The page receives {"result":true} or {"result":false} through setNetwork.
        jsonMap.put("result", AppUtil.isNetworkAvailable(mActivity));

        final String response = AppUtil.toJsonString(jsonMap);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXWalkView != null) {
                    mXWalkView.load("javascript:setNetwork(" + response + ")", null);
                }
            }
        });
    }

    @JavascriptInterface
    public void save_status(String status) {
        // The raw status is stored before parsing, so it is kept even when the next steps throw; a
        // missing "pushAvailable" key makes the Boolean unboxing throw NullPointerException.
        PreferenceStore.setStatus(mActivity, status);

        Map<String, Object> statusMap = AppUtil.parseJsonToMap(status);
        boolean pushAvailable = (Boolean) statusMap.get("pushAvailable");
        PreferenceStore.setPushReceiveStatus(mActivity, pushAvailable);
    }

    @JavascriptInterface
    public void getStatus() {
        final String status = PreferenceStore.getStatus(mActivity);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXWalkView != null) {
                    // The stored string is pasted into the script unquoted, so it must be a JSON
                    // value such as the one save_status stored.
                    mXWalkView.load("javascript:setStatus(" + status + ")", null);
                }
            }
        });
    }

    @JavascriptInterface
    public void http_get(final String id, final String url, final String param, final String callback) {
        ApiRequest apiHelper = new ApiRequest(new ResponseCallback() {

            @Override
            public void onSuccess(final String response) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mXWalkView != null) {
                            // callback names a page function, and the response text becomes its
                            // argument as is, so it must be a valid script expression such as
                            // JSON.
                            mXWalkView.load("javascript:" + callback + "(" + response + ")", null);
                        }
                    }
                });
            }

            // Failures reuse onSuccess, so the same page function receives {"id":...,
            // "result":false}; the id lets the page match the answer to its request.
            @Override
            public void onFailure(Exception e) {
                AppLog.logException("", e);

                Map<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("id", id);
                jsonMap.put("result", false);
                onSuccess(AppUtil.toJsonString(jsonMap));
            }
        });

        apiHelper.get(id, url, param);
    }

    /**
     * Uses the same reply path as http_get; only the request method differs.
     */
    @JavascriptInterface
    public void http_post(final String id, final String url, final String param, final String callback) {
        ApiRequest apiHelper = new ApiRequest(new ResponseCallback() {

            @Override
            public void onSuccess(final String response) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mXWalkView != null) {
                            mXWalkView.load("javascript:" + callback + "(" + response + ")", null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                AppLog.logException("", e);

                Map<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("id", id);
                jsonMap.put("result", false);
                onSuccess(AppUtil.toJsonString(jsonMap));
            }
        });

        apiHelper.post(id, url, param);
    }

    @JavascriptInterface
    public void downloadContents(String jsonData) {
        // Progress goes to the page's downloadProgress as {"val":n}. The outcome goes to
        // downloadCallback as {"result":true} or {"result":false,"reason":"download"}.
        mAsyncDownloader = new DownloadTask(jsonData, new DownloadListener() {
            @Override
            public void onUpdateProgress(int progress) {
                AppLog.logDebug("onUpdateProgress : " + progress);

                Map<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("val", progress);
                final String response = AppUtil.toJsonString(jsonMap);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mXWalkView != null) {
                            mXWalkView.load("javascript:downloadProgress(" + response + ")", null);
                        }
                    }
                });
            }

            @Override
            public void onCompleted() {
                Map<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("result", true);
                final String result = AppUtil.toJsonString(jsonMap);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mXWalkView != null) {
                            mXWalkView.load("javascript:downloadCallback(" + result + ")", null);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                Map<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("result", false);
                jsonMap.put("reason", "download");
                final String result = AppUtil.toJsonString(jsonMap);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mXWalkView != null) {
                            mXWalkView.load("javascript:downloadCallback(" + result + ")", null);
                        }
                    }
                });
            }

            // Left empty, so the page gets no downloadCallback for a cancelled task.
            @Override
            public void onCancelled() {
            }
        });

        mAsyncDownloader.execute();
    }

    @JavascriptInterface
    public void downloadCancel() {
        // Calls made before any download do nothing, and cancel(true) targets only the task most
        // recently started.
        if (mAsyncDownloader != null) {
            mAsyncDownloader.cancel(true);
        }
    }

    @JavascriptInterface
    public void downloadRemove(String tab, String itemId, String gubunId) {
        try {
            // download.json holds the index of saved downloads under the keys folder, category and
            // footprint; a null read leaves the file untouched.
            String downloadData = FileUtils.readFile(StoragePaths.downloadDir, "download.json");

            if (downloadData != null) {

                Map<String, Object> jsonMap = null;

                // folder and category share removeCommonData, which picks the group key from tab;
                // footprint entries hold resultBody directly and need their own search.
                if ("folder".equals(tab)) {
                    jsonMap = removeCommonData(tab, itemId, gubunId, downloadData);
                } else if ("category".equals(tab)) {
                    jsonMap = removeCommonData(tab, itemId, gubunId, downloadData);
                } else if ("footprint".equals(tab)) {
                    jsonMap = removeFootPrintData(itemId, downloadData);
                }

                FileUtils.writeFile(StoragePaths.downloadDir, "download.json", AppUtil.toJsonString(jsonMap));
            }
        } catch (Exception e) {
            // Any failure, including a malformed index, is only logged, and the page gets no reply
            // from this method either way.
            AppLog.logException("", e);
        }
    }

    /**
     * Removes the first footprint whose resultBody.content.id equals itemId and returns the whole
     * parsed index for rewriting.
     */
    private Map<String, Object> removeFootPrintData(String itemId, String downloadData) {
        Map<String, Object> jsonMap = AppUtil.parseJsonToMap(downloadData);

        ArrayList<Map<String, Object>> footprints = (ArrayList<Map<String, Object>>) jsonMap.get("footprint");

        for (Map<String, Object> footprint : footprints) {
            Map<String, Object> resultBody = (Map<String, Object>) footprint.get("resultBody");

            Map<String, Object> content = (Map<String, Object>) resultBody.get("content");
            String contentId = (String) content.get("id");

            if (itemId.equals(contentId)) {
                // Stopping right after the removal is required, because continuing the for-each
                // over the changed list would throw ConcurrentModificationException.
                footprints.remove(footprint);
                break;
            }
        }

        return jsonMap;
    }

    /**
     * Searches each group in the tab's list whose key equals gubunId and removes the first item in
     * it whose resultBody.content.id equals itemId, then drops a group left with no items. For
     * example, if folder "f1" holds only item "A", removing "A" empties it and "f1" itself leaves
     * the list.
     */
    private Map<String, Object> removeCommonData(String tab, String itemId, String gubunId, String downloadData) {
        Map<String, Object> jsonMap = AppUtil.parseJsonToMap(downloadData);

        ArrayList<Map<String, Object>> datas = (ArrayList<Map<String, Object>>) jsonMap.get(tab);

        for (Map<String, Object> data : datas) {

            String id = null;

            // folders are matched by id, categories by name
            if ("folder".equals(tab)) {
                id = (String) data.get("id");

            } else if ("category".equals(tab)) {
                id = (String) data.get("name");

            }

            if (gubunId.equals(id)) {

                ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) data.get("items");

                for (Map<String, Object> item : items) {

                    Map<String, Object> resultBody = (Map<String, Object>) item.get("resultBody");
                    Map<String, Object> content = (Map<String, Object>) resultBody.get("content");
                    String contentId = (String) content.get("id");

                    if (itemId.equals(contentId)) {
                        // break ends the inner loop at once, so the changed items list is not
                        // iterated further.
                        items.remove(item);
                        break;
                    }
                }

                if (items.size() == 0) {
                    // Returning straight away keeps the outer for-each from advancing over the
                    // shortened list, which would throw ConcurrentModificationException. A group
                    // that still has items lets the search continue to later groups with the same
                    // key.
                    datas.remove(data);
                    return jsonMap;
                }
            }
        }

        return jsonMap;
    }

    @JavascriptInterface
    public void getDownloads() {
        // Fallback reply with the three index keys mapped to empty lists, sent when download.json
        // is absent or cannot be read.
        Map<String, Object> defaultJsonMap = new HashMap<>();
        defaultJsonMap.put("folder", new ArrayList<Map<String, Object>>());
        defaultJsonMap.put("category", new ArrayList<Map<String, Object>>());
        defaultJsonMap.put("footprint", new ArrayList<Map<String, Object>>());
        final String defaultResponse = AppUtil.toJsonString(defaultJsonMap);

        if (!new File(StoragePaths.downloadDir, "download.json").exists()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mXWalkView != null) {
                        mXWalkView.load("javascript:setDownloads(" + defaultResponse + ")", null);
                    }
                }
            });
        } else {
            try {
                // The file text is sent unparsed, so the page receives whatever JSON was last
                // written there.
                final String response = FileUtils.readFile(StoragePaths.downloadDir, "download.json");

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mXWalkView != null) {
                            mXWalkView.load("javascript:setDownloads(" + response + ")", null);
                        }
                    }
                });

            } catch (Exception e) {
                AppLog.logException("", e);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mXWalkView != null) {
                            mXWalkView.load("javascript:setDownloads(" + defaultResponse + ")", null);
                        }
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void addSearchHistory(String searchText) {
        // Each history change ends by calling getSearchHistory, so the page's setSearchHistory
        // receives the updated list.
        PreferenceStore.addSearchHistory(mActivity, searchText);
        getSearchHistory();
    }

    @JavascriptInterface
    public void removeSearchHistory(String searchText) {
        PreferenceStore.removeSearchHistory(mActivity, searchText);
        getSearchHistory();
    }

    @JavascriptInterface
    public void getSearchHistory() {
        Set<String> searchHistory = PreferenceStore.getSearchHistory(mActivity);

        Map<String, Object> jsonMap = new HashMap<>();

        // The Set is copied into a list so it serializes as a JSON array under "history"; the
        // order follows the set's iterator.
        ArrayList<String> history = new ArrayList<>();
        history.addAll(searchHistory);

        jsonMap.put("history", history);
        final String response = AppUtil.toJsonString(jsonMap);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXWalkView != null) {
                    mXWalkView.load("javascript:setSearchHistory(" + response + ")", null);
                }
            }
        });
    }

    @JavascriptInterface
    public void clearSearchHistory() {
        PreferenceStore.clearSearchHistory(mActivity);
        getSearchHistory();
    }

    @JavascriptInterface
    public void share(final String shareText) {
        // The chooser is started from the UI thread, with its title taken from the share_0001
        // string resource.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                mActivity.startActivity(Intent.createChooser(sharingIntent, mActivity.getString(R.string.share_0001)));
            }
        });
    }

    @JavascriptInterface
    public void callBrowser(String url) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task rather than on this activity's
        // stack.
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(webIntent);
    }

    @JavascriptInterface
    public void setLandscape(boolean isLandscape) {
        // The sensor variants let the screen turn to either side of the chosen orientation instead
        // of fixing one.
        mActivity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @JavascriptInterface
    public void addNotice(String notice) {
        // Unlike search history, adding a notice pushes nothing back; the page calls getNotice to
        // read the stored set.
        PreferenceStore.addNotice(mActivity, notice);
    }

    @JavascriptInterface
    public void getNotice() {
        Set<String> notices = PreferenceStore.getNotice(mActivity);

        Map<String, Object> jsonMap = new HashMap<>();

        ArrayList<String> noticeList = new ArrayList<>();
        noticeList.addAll(notices);

        // Sent as {"notice":[...]} to the page's setNotice; the list copy makes the set serialize
        // as a JSON array.
        jsonMap.put("notice", noticeList);
        final String response = AppUtil.toJsonString(jsonMap);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXWalkView != null) {
                    mXWalkView.load("javascript:setNotice(" + response + ")", null);
                }
            }
        });
    }

    @JavascriptInterface
    public void clearCache() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXWalkView != null) {
                    // The true argument includes disk-cached files.
                    mXWalkView.clearCache(true);
                }
            }
        });
    }

    @JavascriptInterface
    public void clearHistory() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXWalkView != null) {
                    // Empties the view's back and forward navigation list.
                    mXWalkView.getNavigationHistory().clear();
                }
            }
        });
    }

    @JavascriptInterface
    public void getAppVersion() {
        Map<String, Object> jsonMap = new HashMap<>();
        // The reply is {"version":name}, sent to setAppVersion.
        jsonMap.put("version", AppUtil.getVersionName());

        final String versionInfo = AppUtil.toJsonString(jsonMap);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXWalkView != null) {
                    mXWalkView.load("javascript:setAppVersion(" + versionInfo + ")", null);
                }
            }
        });
    }

    @JavascriptInterface
    public void callPhone(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call; a
        // SecurityException from starting it is logged and otherwise ignored.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        try {
            mActivity.startActivity(intent);

        } catch (SecurityException e) {
            AppLog.logException("", e);
        }
    }
}
