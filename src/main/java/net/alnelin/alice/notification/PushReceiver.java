/*
 * Handles push registration results and incoming push messages, storing the registration ids and
 * rebroadcasting each message within this app.
 */
package net.alnelin.alice.notification;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;

import net.alnelin.alice.common.util.PreferenceStore;
import net.alnelin.alice.notification.message.NotificationMessage;

/**
 * 푸시 서비스 수신기. 등록 결과 (user id, channel id)를 저장하고, 받은 메시지를
 * ACTION_GET_NOTIFICATION 으로 NotificationBroadcastReceiver에 넘긴다.
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String userId, String channelId) {
        // Error code 0 is the only case stored; a failed registration leaves the saved ids as they
        // were.
        if (errorCode == 0) {
            // A channel id that differs from the stored one raises the key-changed flag before it
            // is saved.
            if (!channelId.equals(PreferenceStore.getPushRegistrationChannelId(context))) {
                PreferenceStore.setPushKeyChanged(context, true);
            }
            PreferenceStore.setPushRegistrationChannelId(context, channelId);
            PreferenceStore.setPushRegistrationUserId(context, userId);
        }
    }

    @Override
    public void onMessage(Context context, String message) {
        Intent intent = new Intent("net.alnelin.alice.action.ACTION_GET_NOTIFICATION");
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("NotificationData", new NotificationMessage(message));
        context.sendBroadcast(intent);
    }
}
