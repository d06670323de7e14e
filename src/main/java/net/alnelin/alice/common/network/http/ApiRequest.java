/*
 * Sends a call requested by the page to the API server on a new thread and passes the reply to the
 * callback. The JSON body is parsed, tagged with the caller's id and serialized again, so each
 * reply carries the id of its request. A status other than 200, or an I/O error, goes to
 * onFailure.
 */
package net.alnelin.alice.common.network.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import net.alnelin.alice.common.AppLog;
import net.alnelin.alice.common.network.ApiConstants;
import net.alnelin.alice.common.network.ResponseCallback;
import net.alnelin.alice.common.util.AppUtil;

/**
 * 웹페이지가 요청한 API 호출. 응답 JSON에 요청 id를 넣어 콜백으로 전달한다.
 */
public class ApiRequest {

    private ResponseCallback callback;

    public ApiRequest(ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    public void get(String id, String url, String param) {
        // The query is appended only for a non-empty param: url "/list" with "p=2" gives
        // API_BASE_URL + "/list?p=2".
        String query = param == null || param.isEmpty() ? "" : "?" + param;
        request(id, new Request.Builder().url(ApiConstants.API_BASE_URL + url + query).get().build());
    }

    public void post(String id, String url, String param) {
        // A null param posts an empty JSON-typed body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param == null ? "" : param);
        request(id, new Request.Builder().url(ApiConstants.API_BASE_URL + url).post(body).build());
    }

    private void request(final String id, final Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                try {
                    // The callback runs on this worker thread, not on the main thread.
                    Response response = client.newCall(request).execute();

                    Map<String, Object> responseMap = AppUtil.parseJsonToMap(response.body().string());
                    responseMap.put("id", id);

                    if (response.code() == 200) {
                        callback.onSuccess(AppUtil.toJsonString(responseMap));
                    } else {
                        // Error replies report only their status code, e.g. "Response code not
                        // OK::404".
                        callback.onFailure(new Exception("Response code not OK::" + response.code()));
                    }
                } catch (IOException e) {
                    AppLog.logException("", e);

                    callback.onFailure(e);
                }
            }
        }).start();
    }
}
