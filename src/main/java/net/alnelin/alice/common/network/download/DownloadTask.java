/*
 * Downloads one content item's files in the background and records the item in a JSON index on
 * success. doInBackground parses the request and fetches each listed file in order while
 * publishing percentage progress. It then merges the item into the index under its tab. On the UI
 * thread the listener hears progress, then one of completion, failure or cancellation.
 */
package net.alnelin.alice.common.network.download;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alnelin.alice.common.AppLog;
import net.alnelin.alice.common.StoragePaths;
import net.alnelin.alice.common.network.ResponseCallback;
import net.alnelin.alice.common.network.download.listener.DownloadListener;
import net.alnelin.alice.common.util.AppUtil;

/**
 * 오프라인 콘텐츠 다운로드.
 * jsonData: {"tab": "folder"|"category"|"footprint", "gubunId": 폴더 id 또는 카테고리 이름,
 * "domain": 기본 URL, "files": [경로], "item": {"resultBody": {"content": {"id": ...}}}}
 * 파일은 downloadDir/콘텐츠 id/ 아래에 받고, 모두 받으면 item을 download.json에 추가한다.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Index file name, read and rewritten in StoragePaths.downloadDir.
     */
    private static final String DOWNLOAD_FILE = "download.json";

    private String jsonData;
    private DownloadListener listener;

    public DownloadTask(String jsonData, DownloadListener listener) {
        this.jsonData = jsonData;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Map<String, Object> request = AppUtil.parseJsonToMap(jsonData);
            String domain = (String) request.get("domain");
            List<String> files = (List<String>) request.get("files");
            Map<String, Object> item = (Map<String, Object>) request.get("item");
            Map<String, Object> content = (Map<String, Object>) ((Map<String, Object>) item.get("resultBody")).get("content");
            // String.valueOf turns whatever type the parser gave for the id into the string passed
            // to the downloader.
            String contentId = String.valueOf(content.get("id"));

            // A one-element array lets the anonymous callback set a flag that the loop reads after
            // each download call.
            final boolean[] failed = {false};
            FileDownloader downloader = new FileDownloader(new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailure(Exception e) {
                    failed[0] = true;
                }
            });

            for (int i = 0; i < files.size(); i++) {
                // Cancellation is only checked between files, so the file being fetched finishes
                // first.
                if (isCancelled()) {
                    return false;
                }
                String filePath = files.get(i);
                // The saved name is the text after the last slash: "img/2/a.png" becomes "a.png",
                // and a path with no slash keeps its whole name.
                downloader.download(domain, contentId, filePath, filePath.substring(filePath.lastIndexOf('/') + 1));
                if (failed[0]) {
                    return false;
                }
                // Integer percent after each file: with 3 files this publishes 33, 66, then 100.
                publishProgress((i + 1) * 100 / files.size());
            }

            // Any earlier failure has already returned false, so the index is only touched after
            // every file succeeded.
            saveItem((String) request.get("tab"), String.valueOf(request.get("gubunId")), item);
            return true;
        } catch (Exception e) {
            AppLog.logException("", e);
            return false;
        }
    }

    /**
     * download.json에 item을 추가한다. folder는 {id, items}, category는 {name, items}, footprint는 목록.
     */
    private void saveItem(String tab, String gubunId, Map<String, Object> item) throws Exception {
        Map<String, Object> downloads = AppUtil.parseJsonToMap(FileUtils.readFile(StoragePaths.downloadDir, DOWNLOAD_FILE));
        for (String key : new String[]{"folder", "category", "footprint"}) {
            // A tab that is missing or is not a list gets an empty list, so the lookup below finds
            // a list for each of these three tabs.
            if (!(downloads.get(key) instanceof List)) {
                downloads.put(key, new ArrayList<Map<String, Object>>());
            }
        }

        List<Map<String, Object>> list = (List<Map<String, Object>>) downloads.get(tab);
        if ("footprint".equals(tab)) {
            list.add(item);
        } else {
            // Folders group by "id" and categories by "name"; for tab "category" and gubunId
            // "food", the item goes into the group whose name is "food".
            String key = "folder".equals(tab) ? "id" : "name";
            Map<String, Object> group = null;
            for (Map<String, Object> data : list) {
                // The loop does not stop early, so if several groups match, the last one receives
                // the item.
                if (gubunId.equals(data.get(key))) {
                    group = data;
                }
            }
            // When nothing matches, a new group is created holding the key and an empty items
            // list.
            if (group == null) {
                group = new HashMap<>();
                group.put(key, gubunId);
                group.put("items", new ArrayList<Map<String, Object>>());
                list.add(group);
            }
            ((List<Map<String, Object>>) group.get("items")).add(item);
        }

        FileUtils.writeFile(StoragePaths.downloadDir, DOWNLOAD_FILE, AppUtil.toJsonString(downloads));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onUpdateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            listener.onCompleted();
        } else {
            listener.onFailure();
        }
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }
}
