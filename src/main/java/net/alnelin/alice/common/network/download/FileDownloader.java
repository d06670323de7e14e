/*
 * Downloads one file over HTTP with OkHttp on the calling thread and reports the result through
 * the ResponseCallback given at construction. download builds the URL from domain plus filePath.
 * It mirrors filePath's folder part under the download directory and subDir, then uses isWithin to
 * check that the resolved target stays inside that directory before streaming the body to disk.
 * Success passes the file's absolute path, while a non-200 status, a rejected path or any
 * exception ends in onFailure.
 */
package net.alnelin.alice.common.network.download;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.alnelin.alice.common.AppLog;
import net.alnelin.alice.common.StoragePaths;
import net.alnelin.alice.common.network.ResponseCallback;

public class FileDownloader {

    private ResponseCallback callback;

    public FileDownloader(ResponseCallback downloadCallback) {
        this.callback = downloadCallback;
    }

    public void download(String domain, String subDir, String filePath, String fileName) {
        try {
            Request request = new Request
                    .Builder()
                    .url(domain + filePath)
                    .get()
                    .build();
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();

            if (response.code() == 200) {
                InputStream is = response.body().byteStream();

                BufferedInputStream input = new BufferedInputStream(is);

                // Keeps filePath up to and including its last slash: "/img/a/b.jpg" gives
                // "/img/a/", and a path with no slash gives "" because lastIndexOf returns -1 and
                // -1 + 1 is 0.
                String directory = filePath.substring(0, filePath.lastIndexOf('/') + 1);

                File file = new File(StoragePaths.downloadDir + subDir + "/" + directory + fileName);

                // Canonical paths resolve ".." segments, so a filePath, subDir or fileName that
                // climbs out of the download directory is refused here before anything is created
                // or written.
                if (!isWithin(new File(StoragePaths.downloadDir), file)) {
                    input.close();
                    callback.onFailure(new Exception());
                    return;
                }

                if (!file.exists()) {
                    File parentDir = new File(StoragePaths.downloadDir + subDir + "/" + directory);
                    parentDir.mkdirs();
                }

                OutputStream output = null;
                try {
                    // FileOutputStream replaces any existing file of the same name.
                    output = new FileOutputStream(file);

                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    if (output != null) {
                        output.close();
                    }
                    input.close();
                }

                callback.onSuccess(file.getAbsolutePath());
            } else {
                response.body().close();
                callback.onFailure(new Exception());

            }
        } catch (Exception e) {
            callback.onFailure(e);
            AppLog.logException("", e);
        }
    }

    private static boolean isWithin(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/dl2/x" from matching a base of
        // "/data/dl". Only paths strictly below the base pass, so the base directory itself fails.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }
}
