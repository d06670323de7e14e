package net.alnelin.alice;

import static net.alnelin.alice.TestSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import net.alnelin.alice.common.network.ApiConstants;
import net.alnelin.alice.common.util.PreferenceStore;
import net.alnelin.alice.location.LocationService;
import net.alnelin.alice.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

/** The web shell: MainActivity and OpenWindowActivity with the bridge the page calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WebShellTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void navigate(WebShell<?> shell, String url) {
        ((XWalkView) shell.activity.findViewById(R.id.crossWalk_webView)).load(url, null);
    }

    @Test
    public void mainLoadsTheWebAppAndInitSendsDeviceProfileAndHash() {
        WebShell<MainActivity> shell = WebShell.main(new Intent().putExtra("hash", "#/a").putExtra("profile", "{\"p\":1}"));
        assertEquals(ApiConstants.SERVER_URL, shell.webView.getUrl());
        shell.bridge.init();
        assertEquals("Android", shell.lastCall("setDeviceInfo").get("deviceOS"));
        assertEquals("{\"p\":1}", shell.lastArgument("setProfile"));
        assertEquals("'\\u0023\\u002fa'", shell.lastArgument("setPageHash"));

        shell.bridge.page_hash("b1");
        shell.bridge.getPageHash();
        assertEquals("'b1'", shell.lastArgument("setPageHash"));
        shell.bridge.removePageHash();
        shell.bridge.getPageHash();
        assertEquals("''", shell.lastArgument("setPageHash"));

        PreferenceStore.setUserProfile(app, "{\"stored\":true}");
        WebShell<MainActivity> offline = WebShell.main(new Intent().putExtra("downloadContents", true).putExtra("hash", "#/b"));
        assertEquals("file:///android_asset/main_off.html", offline.webView.getUrl());
        offline.bridge.init();
        assertEquals("{\"stored\":true}", offline.lastArgument("setProfile"));
        assertEquals("''", offline.lastArgument("setPageHash"));
    }

    @Test
    public void backKeyAsksThePageOnTopPagesAndWhenTheBackKeyIsTheirs() {
        WebShell<MainActivity> shell = WebShell.main(new Intent());
        for (String top : new String[]{ApiConstants.SERVER_URL, ApiConstants.HOME_URL, ApiConstants.MY_URL}) {
            navigate(shell, top);
            shell.activity.onBackPressed();
            assertEquals("exitConfirm()", shell.scripts().get(shell.scripts().size() - 1));
        }
        navigate(shell, ApiConstants.SERVER_URL + "/detail");
        shell.bridge.setBackKeyAcitved(false);
        shell.activity.onBackPressed();
        assertEquals("catchBackEvent()", shell.scripts().get(shell.scripts().size() - 1));
        assertFalse(shell.activity.isFinishing());

        shell.bridge.setBackKeyAcitved(true);
        shell.activity.onBackPressed();
        assertTrue(shell.activity.isFinishing());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        WebShell<OpenWindowActivity> modal = new WebShell<>(OpenWindowActivity.class,
                new Intent().putExtra("loadUrl", ApiConstants.SERVER_URL + "/m").putExtra("doModal", true));
        modal.activity.onBackPressed();
        assertFalse(modal.activity.isFinishing());
    }

    @Test
    public void windowsOpenAndHandBackAUrlOrAToken() {
        WebShell<MainActivity> opener = WebShell.main(new Intent());
        ShadowActivity openerScreen = shadowOf(opener.activity);
        opener.bridge.offLineWindow();
        assertEquals("file:///android_asset/main_off.html", openerScreen.getNextStartedActivity().getStringExtra("loadUrl"));
        opener.bridge.openModal("modal");
        assertTrue(openerScreen.getNextStartedActivity().getBooleanExtra("doModal", false));

        opener.bridge.openWindow("detail");
        Intent open = openerScreen.getNextStartedActivity();
        assertEquals(OpenWindowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ApiConstants.SERVER_URL + "/detail", open.getStringExtra("loadUrl"));
        WebShell<OpenWindowActivity> window = new WebShell<>(OpenWindowActivity.class, open);
        assertEquals(ApiConstants.SERVER_URL + "/detail", window.webView.getUrl());
        window.bridge.closeWindow(ApiConstants.SERVER_URL + "/done");
        assertTrue(window.activity.isFinishing());
        openerScreen.receiveResult(open, shadowOf(window.activity).getResultCode(), shadowOf(window.activity).getResultIntent());
        assertEquals(ApiConstants.SERVER_URL + "/done", opener.webView.getUrl());

        opener.bridge.openWindow("auth");
        open = openerScreen.getNextStartedActivity();
        window = new WebShell<>(OpenWindowActivity.class, open);
        window.bridge.saveAccessToken("tok", "FB");
        openerScreen.receiveResult(open, shadowOf(window.activity).getResultCode(), shadowOf(window.activity).getResultIntent());
        Map<String, Object> auth = opener.lastCall("authComplete");
        assertEquals("tok", auth.get("accessToken"));
        assertEquals("FB", auth.get("authType"));
    }

    @Test
    public void exitClosesEveryScreenAndLoginReplacesThisOne() {
        WebShell<MainActivity> main = WebShell.main(new Intent());
        WebShell<OpenWindowActivity> window = new WebShell<>(OpenWindowActivity.class, new Intent().putExtra("loadUrl", ApiConstants.SERVER_URL));
        window.bridge.exit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.activity.isFinishing());
        assertTrue(window.activity.isFinishing());

        WebShell<MainActivity> shell = WebShell.main(new Intent());
        shell.bridge.login(true);
        Intent login = shadowOf(shell.activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("guestLoginEnable", false));
        assertTrue(login.getBooleanExtra("closeBtnEnable", false));
        assertTrue(shell.activity.isFinishing());
    }

    @Test
    public void storedPageStateIsKeptForThePage() {
        WebShell<MainActivity> shell = WebShell.main(new Intent());
        shell.bridge.profile_save("{\"name\":\"kim\",\"apptoken\":\"app-1\"}");
        assertEquals("{\"name\":\"kim\",\"apptoken\":\"app-1\"}", PreferenceStore.getUserProfile(app));
        assertEquals("app-1", PreferenceStore.getAuthToken(app));

        shell.bridge.save_status("{\"pushAvailable\":true,\"theme\":\"dark\"}");
        shell.bridge.getStatus();
        assertEquals("dark", shell.lastCall("setStatus").get("theme"));
        assertTrue(PreferenceStore.getPushReceiveStatus(app));

        shell.bridge.addSearchHistory("seoul");
        shell.bridge.addSearchHistory("busan");
        shell.bridge.addSearchHistory("seoul");
        assertEquals(2, ((List<?>) shell.lastCall("setSearchHistory").get("history")).size());
        shell.bridge.removeSearchHistory("seoul");
        assertEquals(List.of("busan"), shell.lastCall("setSearchHistory").get("history"));
        shell.bridge.clearSearchHistory();
        assertEquals(List.of(), shell.lastCall("setSearchHistory").get("history"));

        shell.bridge.addNotice("n1");
        shell.bridge.getNotice();
        assertEquals(List.of("n1"), shell.lastCall("setNotice").get("notice"));
    }

    @Test
    public void deviceHelpersReachTheSystem() {
        WebShell<MainActivity> shell = WebShell.main(new Intent());
        ShadowActivity screen = shadowOf(shell.activity);
        shell.bridge.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        shell.bridge.share("look");
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("look", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shell.bridge.callBrowser("http://www.example/");
        assertEquals("http://www.example/", screen.getNextStartedActivity().getDataString());
        shell.bridge.callPhone("0101234");
        Intent dial = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0101234", dial.getDataString());
        shell.bridge.setLandscape(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, shell.activity.getRequestedOrientation());
        shell.bridge.clearHistory();
        assertTrue(((RecordingWebView) Shadow.extract(shell.webView)).wasClearHistoryCalled());
        shell.bridge.getAppVersion();
        assertEquals("1.0", shell.lastCall("setAppVersion").get("version"));
        shell.bridge.network_status();
        assertEquals(Boolean.TRUE, shell.lastCall("setNetwork").get("result"));

        shell.bridge.appUpdate();
        assertEquals("market://details?id=net.alnelin.alice", screen.getNextStartedActivity().getDataString());
        assertTrue(shell.activity.isFinishing());
        shadowOf(app).checkActivities(true);
        WebShell<MainActivity> noStore = WebShell.main(new Intent());
        noStore.bridge.appUpdate();
        assertEquals(app.getString(R.string.splash_0007), dialogText(R.id.dialogTitle_textView));
    }
}
