// Stand-in for the Weibo SDK's SsoHandler (a sign-in service, not rebuilt): authorize starts the
// Weibo sign-in activity for result; authorizeCallBack turns RESULT_OK with "access_token" and
// "uid" extras into onComplete, RESULT_CANCELED into onCancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public static final String ACTION_SIGN_IN = "com.sina.weibo.sdk.action.SIGN_IN";
    public static final int REQUEST_CODE_SSO_AUTH = 20001;

    private final Activity activity;
    private WeiboAuthListener listener;

    /**
     * authInfo is ignored, unlike the real SDK, which uses its app key.
     */
    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null
                && data.getStringExtra("uid") != null) {
            listener.onComplete(data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onWeiboException(new WeiboException("sign-in failed"));
        }
    }
}
