/*
 * Tests push registration and incoming push messages. The first test lets SplashActivity run until
 * a push channel id is stored. It then checks that the bridge's init reports that id as pushKey
 * and marks it changed only on the first report. The second test sends a push broadcast and checks
 * the notification it produces. It then follows the notification's intent into
 * NotificationByPassActivity. That screen forwards the message to SplashActivity unless a running
 * task has MainActivity as its base, and it finishes in both cases.
 */
package net.alnelin.alice.notification;

import static net.alnelin.alice.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import net.alnelin.alice.MainActivity;
import net.alnelin.alice.RecordingWebView;
import net.alnelin.alice.TestSupport;
import net.alnelin.alice.WebShell;
import net.alnelin.alice.common.util.PreferenceStore;
import net.alnelin.alice.notification.message.NotificationMessage;
import net.alnelin.alice.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initReportsThePushKeyOfTheRegistrationTheSplashStarted() throws Exception {
        PreferenceStore.setFirstExec(app, false);
        TestSupport.grantAllPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Registration completes asynchronously, so this polls until the channel id is stored. By
        // then the splash screen is finishing.
        waitUntil(() -> !PreferenceStore.getPushRegistrationChannelId(app).isEmpty());
        assertTrue(splash.isFinishing());

        WebShell<MainActivity> shell = WebShell.main(new Intent());
        shell.bridge.init();
        Map<String, Object> deviceInfo = shell.lastCall("setDeviceInfo");
        assertEquals(PreferenceStore.getPushRegistrationChannelId(app), deviceInfo.get("pushKey"));
        // The first report after a new registration is flagged changed, and the next init is not,
        // so the reported key is remembered between calls.
        assertEquals(Boolean.TRUE, deviceInfo.get("pushKeyChanged"));

        shell.bridge.init();
        assertEquals(Boolean.FALSE, shell.lastCall("setDeviceInfo").get("pushKeyChanged"));
    }

    @Test
    public void pushedMessageShowsANotificationThatOpensTheApp() {
        // Shaped as the push SDK's message delivery and addressed to this package, so the app's
        // own receiver handles it.
        Intent push = new Intent(PushManager.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "hello");
        app.sendBroadcast(push);
        // Idling the main looper runs the receiver before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Alice", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is the one wrapped by the notification's PendingIntent.
        Intent opened = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationByPassActivity.class.getName(), opened.getComponent().getClassName());

        NotificationByPassActivity bypass = Robolectric.buildActivity(NotificationByPassActivity.class, opened).create().get();
        Intent splash = shadowOf(bypass).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The message travels to the splash screen as a serializable NotificationMessage under the
        // key NotificationData.
        assertEquals("hello", ((NotificationMessage) splash.getSerializableExtra("NotificationData")).getMessage());
        assertTrue(bypass.isFinishing());

        ActivityManager.RunningTaskInfo running = new ActivityManager.RunningTaskInfo();
        running.baseActivity = new ComponentName(app, MainActivity.class);
        // With a task whose base activity is MainActivity, the same intent starts nothing and only
        // finishes the bypass screen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(running));
        bypass = Robolectric.buildActivity(NotificationByPassActivity.class, opened).create().get();
        assertNull(shadowOf(bypass).getNextStartedActivity());
        assertTrue(bypass.isFinishing());
    }
}
