/*
 * Opened from a notification tap. It starts SplashActivity with the push message only when the
 * check at startup finds no other activity of the app running, and finishes itself either way.
 */
package net.alnelin.alice.notification;

import android.content.Intent;
import android.os.Bundle;

import net.alnelin.alice.common.base.BaseSingleActivity;
import net.alnelin.alice.common.util.AppUtil;
import net.alnelin.alice.notification.message.NotificationMessage;
import net.alnelin.alice.splash.SplashActivity;

/**
 * <b>NotificationByPassActivity:</b>
 * <ul>
 * <li>PUSH 수신을 받아, 앱을 실행하여 준다.
 * 조회시 발송된 PUSH에 대한 값을 전달받기 위한 용도로 활용된다.</li>
 * </ul>
 */
public class NotificationByPassActivity extends BaseSingleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check receives this activity's own class name.
        boolean bRunning = AppUtil.isOtherActivityRunning(NotificationByPassActivity.this, getClass().getName());
        NotificationMessage notiData = (NotificationMessage) getIntent().getSerializableExtra("NotificationData");
        // When the app is already running, nothing is started and the message is not passed on.
        if(!bRunning) {
            Intent i = new Intent(NotificationByPassActivity.this, SplashActivity.class);
            i.putExtra("NotificationData", notiData);
            startActivity(i);
        }

        // Finishes straight away so this activity never stays on the back stack.
        finish();

    }

}
