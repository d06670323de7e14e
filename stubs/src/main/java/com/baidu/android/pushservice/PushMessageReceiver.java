// Stand-in for the push service's receiver base class: turns the service's broadcasts
// (PushManager.ACTION_RECEIVE) into bind and message calls.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String METHOD_BIND = "bind";
    public static final String METHOD_MESSAGE = "message";

    public abstract void onBind(Context context, int errorCode, String userId, String channelId);

    public abstract void onMessage(Context context, String message);

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String method = intent.getStringExtra(EXTRA_METHOD);
        if (METHOD_BIND.equals(method)) {
            onBind(context, intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                    intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID));
        } else if (METHOD_MESSAGE.equals(method)) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
        }
    }
}
