package net.alnelin.alice;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** A WebView shadow that keeps every script the page was asked to run, in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Public so tests can read it, through WebShell.scripts().
     */
    public final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        // Calls through so the base shadow keeps its own behavior.
        super.evaluateJavascript(script, callback);
    }
}
