// Stand-in for the push service's PushManager (no push server behind it): startWork registers the
// app and delivers a bind event, with a user id and channel id generated once and kept for later
// calls, to the app's push receiver through a broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    /** Action of every broadcast this service sends to the app's push receiver. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    private static String userId;
    private static String channelId;

    /**
     * loginType and apiKey are ignored, unlike the real service, which binds with the key.
     */
    public static synchronized void startWork(Context context, int loginType, String apiKey) {
        if (channelId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            channelId = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        }
        Intent bind = new Intent(ACTION_RECEIVE);
        bind.setPackage(context.getPackageName());
        bind.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        bind.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        bind.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
        bind.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(bind);
    }
}
