package net.alnelin.alice;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

import net.alnelin.alice.common.base.BaseCrosswalkActivity;
import net.alnelin.alice.common.util.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.xwalk.core.XWalkView;

/** A started web screen, its bridge as the page sees it, and what the page was asked to run. */
public class WebShell<T extends BaseCrosswalkActivity> {

    public final ActivityController<T> controller;
    public final T activity;
    public final WebView webView;
    public final BaseCrosswalkActivity.KoreaNowJavaScriptInterface bridge;

    public WebShell(Class<T> activityClass, Intent intent) {
        controller = Robolectric.buildActivity(activityClass, intent).setup();
        activity = controller.get();
        // The XWalkView's first child is the WebView the shadow records.
        webView = (WebView) ((XWalkView) activity.findViewById(R.id.crossWalk_webView)).getChildAt(0);
        // Needs RecordingWebView in @Config shadows. The page sees the bridge under the name
        // "KoreaNow".
        bridge = (BaseCrosswalkActivity.KoreaNowJavaScriptInterface) ((RecordingWebView) Shadow.extract(webView)).getJavascriptInterface("KoreaNow");
        assertNotNull(bridge);
    }

    public static WebShell<MainActivity> main(Intent intent) {
        return new WebShell<>(MainActivity.class, intent);
    }

    public List<String> scripts() {
        return ((RecordingWebView) Shadow.extract(webView)).scripts;
    }

    /** The argument of the last call of the page's function, or null when it was not called. */
    public String lastArgument(String function) {
        List<String> scripts = scripts();
        // Searches newest first, so the latest call wins.
        for (int i = scripts.size() - 1; i >= 0; i--) {
            String script = scripts.get(i);
            if (script.startsWith(function + "(")) {
                // Strips "name(" and the last character: "setPageHash('b1')" gives "'b1'".
                return script.substring(function.length() + 1, script.length() - 1);
            }
        }
        return null;
    }

    /** The last call's argument parsed as a JSON object, or null when it was not called. */
    public Map<String, Object> lastCall(String function) {
        String argument = lastArgument(function);
        return argument == null ? null : AppUtil.parseJsonToMap(argument);
    }

}
