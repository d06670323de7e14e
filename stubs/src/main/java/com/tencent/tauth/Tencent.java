// Stand-in for the QQ SDK's Tencent (a sign-in service, not rebuilt): login starts the QQ sign-in
// activity for result; onActivityResultData turns RESULT_OK into onComplete with a JSON object of
// the result's "access_token", "openid" and "expires_in" extras, RESULT_CANCELED into onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String ACTION_SIGN_IN = "com.tencent.tauth.action.SIGN_IN";
    public static final int REQUEST_LOGIN = 11101;

    /**
     * Ignores appId, unlike the QQ SDK, which binds the instance to it.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Empty; the QQ SDK clears the saved session.
     */
    public void logout(Context context) {
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            JSONObject response = new JSONObject();
            try {
                for (String key : new String[]{"access_token", "openid", "expires_in"}) {
                    if (data.getStringExtra(key) != null) {
                        response.put(key, data.getStringExtra(key));
                    }
                }
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
                return true;
            }
            listener.onComplete(response);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "sign-in failed", null));
        }
        return true;
    }
}
