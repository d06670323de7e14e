/*
 * Uploads one image file as a multipart form POST to the API's upload-image endpoint and reports
 * through the ResponseCallback given at construction. The request is built on the caller's thread
 * and sent on a new thread, so upload returns as soon as that thread starts and the callback then
 * runs on the background thread. On HTTP 200 the reply's resultBody object is serialized back to a
 * JSON string for onSuccess.
 */
package net.alnelin.alice.common.network.upload;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.alnelin.alice.common.AppLog;
import net.alnelin.alice.common.network.ApiConstants;
import net.alnelin.alice.common.network.ResponseCallback;
import net.alnelin.alice.common.util.AppUtil;

public class MultipartUploader {

    private ResponseCallback callback;

    public MultipartUploader(ResponseCallback uploadCallback) {
        this.callback = uploadCallback;
    }

    public void upload(final String authorization, final String
            contentType, final File uploadFile, final boolean doDelete) {

        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("contentType", contentType)
                .addFormDataPart("uploadFile", "korea_now" + System
                        .currentTimeMillis() + ".jpg", RequestBody
                        .create(MediaType.parse("image/*"), uploadFile))
                .build();

        final Request request = new Request
                .Builder()
                .header("Authorization", authorization)
                .url(ApiConstants.API_BASE_URL + "/api/v1/upload-image")
                .post(requestBody)
                .build();

        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                try {
                    Response response = client.newCall(request).execute();

                    // The body is read and parsed before the status is checked; on a non-200
                    // status the parsed map is discarded and onFailure gets a plain Exception.
                    Map<String, Object> responseMap = AppUtil.parseJsonToMap
                            (response.body().string());
                    Map<String, Object> resultBody = (Map<String, Object>) responseMap
                            .get("resultBody");

                    if (response.code() == 200) {
                        callback.onSuccess(AppUtil.toJsonString
                                (resultBody));
                    } else {
                        callback.onFailure(new Exception());
                    }
                } catch (IOException e) {

                    AppLog.logException("", e);

                    callback.onFailure(e);
                }

                // Runs after both a completed request and a caught IOException, so with doDelete
                // the local file is removed whatever the server answered.
                if (doDelete) {
                    if (uploadFile.exists()) {
                        uploadFile.delete();
                    }
                }
            }
        }).start();
    }
}
