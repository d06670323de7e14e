package net.alnelin.alice.splash;

import static net.alnelin.alice.TestSupport.clickDialogButton;
import static net.alnelin.alice.TestSupport.dialogText;
import static net.alnelin.alice.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;

import net.alnelin.alice.MainActivity;
import net.alnelin.alice.R;
import net.alnelin.alice.TestSupport;
import net.alnelin.alice.common.StoragePaths;
import net.alnelin.alice.common.network.download.FileUtils;
import net.alnelin.alice.common.util.PreferenceStore;
import net.alnelin.alice.login.LoginActivity;
import net.alnelin.alice.tutorial.TutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("apiserver.versionCode");
        System.clearProperty("apiserver.clientIds");
        // The first half of offlineStartClosesOrOpensTheDownloadedContents needs this file absent;
        // delete() just returns false when there is none.
        new File(StoragePaths.downloadDir, "download.json").delete();
    }

    private SplashActivity start(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private SplashActivity startPastFirstRun(Intent intent) {
        // Clears the first-run flag and grants every permission before starting;
        // firstRunAsksForPushChoiceOnceAndStoresIt covers the first-run case instead.
        PreferenceStore.setFirstExec(app, false);
        TestSupport.grantAllPermissions();
        return start(intent);
    }

    @Test
    public void firstRunAsksForPushChoiceOnceAndStoresIt() {
        // Two passes, positive then negative. Each pass sets the first-run flag again so the
        // dialog comes back, and expects push reception on only after the positive button.
        for (int button : new int[]{R.id.dialogPositive_button, R.id.dialogNegative_button}) {
            PreferenceStore.setFirstExec(app, true);
            start(new Intent());
            // Read without waiting: the dialog must already be up when setup() returns.
            assertEquals(app.getString(R.string.splash_0010), dialogText(R.id.dialogTitle_textView));
            clickDialogButton(button);
            assertFalse(PreferenceStore.isFirstExec(app));
            assertEquals(button == R.id.dialogPositive_button, PreferenceStore.getPushReceiveStatus(app));
        }
    }

    @Test
    public void startGoesToTutorialThenLoginThenMainWithTheHash() throws Exception {
        // Preferences carry over between passes, so each pass adds one condition. Pass 1 changes
        // nothing and expects TutorialActivity, pass 2 turns the tutorial off and expects
        // LoginActivity, and pass 3 also stores a profile and expects MainActivity.
        Class<?>[] expected = {TutorialActivity.class, LoginActivity.class, MainActivity.class};
        for (Class<?> next : expected) {
            if (next == LoginActivity.class) {
                PreferenceStore.setShowTutorial(app, false);
            } else if (next == MainActivity.class) {
                PreferenceStore.setUserProfile(app, "{\"auth\":{}}");
            }
            SplashActivity splash = startPastFirstRun(new Intent().putExtra("hash", "#/page"));
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below
            // still takes it.
            waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent started = shadowOf(splash).getNextStartedActivity();
            assertEquals(next.getName(), started.getComponent().getClassName());
            assertEquals("#/page", started.getStringExtra("hash"));
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void newerServerVersionForcesTheUpdateThroughTheStore() throws Exception {
        System.setProperty("apiserver.versionCode", "99");
        SplashActivity splash = startPastFirstRun(new Intent());
        waitUntil(() -> app.getString(R.string.splash_0003).equals(dialogText(R.id.dialogTitle_textView)));
        clickDialogButton(R.id.dialogPositive_button);
        assertEquals("market://details?id=net.alnelin.alice", shadowOf(splash).getNextStartedActivity().getDataString());

        // From here startActivity throws ActivityNotFoundException for an intent that no activity
        // resolves. The second click therefore cannot open the store, and the splash_0007 dialog
        // is expected instead.
        shadowOf(app).checkActivities(true);
        startPastFirstRun(new Intent());
        waitUntil(() -> app.getString(R.string.splash_0003).equals(dialogText(R.id.dialogTitle_textView)));
        clickDialogButton(R.id.dialogPositive_button);
        assertEquals(app.getString(R.string.splash_0007), dialogText(R.id.dialogTitle_textView));
    }

    @Test
    public void refusedAuthShowsTheServerError() throws Exception {
        System.setProperty("apiserver.clientIds", "another-client");
        startPastFirstRun(new Intent());
        waitUntil(() -> app.getString(R.string.splash_0019).equals(dialogText(R.id.dialogMessage_textView)));
    }

    @Test
    public void offlineStartClosesOrOpensTheDownloadedContents() throws Exception {
        TestSupport.networkDown();
        SplashActivity splash = startPastFirstRun(new Intent());
        // With no download.json, the positive button of this dialog only closes the splash.
        assertEquals(app.getString(R.string.splash_0016), dialogText(R.id.dialogMessage_textView));
        clickDialogButton(R.id.dialogPositive_button);
        assertTrue(splash.isFinishing());

        // With this file present, the next start shows splash_0017 instead, and its positive
        // button opens MainActivity with downloadContents set.
        FileUtils.writeFile(StoragePaths.downloadDir, "download.json", "{}");
        splash = startPastFirstRun(new Intent());
        assertEquals(app.getString(R.string.splash_0017), dialogText(R.id.dialogMessage_textView));
        clickDialogButton(R.id.dialogPositive_button);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("downloadContents", false));
    }
}
