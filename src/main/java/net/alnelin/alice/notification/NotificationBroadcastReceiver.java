/*
 * Receives broadcasts and turns the custom notification action into a system notification; a
 * boot-completed broadcast is accepted but does nothing. The NotificationMessage travels as a
 * serialized extra under the key "NotificationData". That key is used again on the PendingIntent,
 * so NotificationByPassActivity gets the same message when the user taps the notification. The
 * constant 34577868 serves as both the PendingIntent request code and the notification id, so each
 * new message replaces the last one.
 */
package net.alnelin.alice.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Date;

import net.alnelin.alice.R;
import net.alnelin.alice.common.AppLog;
import net.alnelin.alice.notification.message.NotificationMessage;

public class NotificationBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.logVerbose("onReceive " + new Date());
		
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			// Nothing to do on boot
		}else if("net.alnelin.alice.action.ACTION_GET_NOTIFICATION".equals(intent.getAction())){
			// Any other action falls through and is ignored.
			NotificationMessage notificationData = (NotificationMessage)intent.getSerializableExtra("NotificationData");
			handleNotification(context, notificationData);
		}
	}
	/**
	 * handleNotification only logs and then hands the message to showNotification.
	 */
	public void handleNotification(Context context, NotificationMessage notificationData){
		AppLog.logVerbose("getNotificationData " + new Date());
		showNotification(context, notificationData);
	}

	public void showNotification(Context context, final NotificationMessage messageData){
		Intent intent = new Intent(context, NotificationByPassActivity.class);
		intent.putExtra("NotificationData", messageData);

		// FLAG_CANCEL_CURRENT cancels the earlier PendingIntent with the same request code, so a
		// tap always carries the newest message.
		PendingIntent pIntent = PendingIntent.getActivity(context, 34577868, intent, PendingIntent.FLAG_CANCEL_CURRENT);



		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The ticker reads "[app name] message"; auto-cancel removes the notification once it is
		// tapped.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(messageData.getMessage())
				.setTicker(String.format("[%s] %s",context.getString(R.string.app_name),messageData.getMessage()))
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setContentIntent(pIntent)
				.setAutoCancel(true);

		// API 21 and up get a tinted background and a separate notification icon; older versions
		// use the plain app icon.
		if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT){
			mBuilder.setColor(context.getResources().getColor(R.color.color_notification_background));
			mBuilder.setSmallIcon(R.mipmap.koreanow_notification_icon);
		}else{
			mBuilder.setSmallIcon(R.mipmap.koreanow_icon);

		}

		// Reusing the same id updates the one shown notification in place.
		nm.notify(34577868, mBuilder.build());
	}
}
