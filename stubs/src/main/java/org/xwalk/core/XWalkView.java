// Stand-in for Crosswalk's XWalkView (a renderer that can't be had here): a FrameLayout over
// android.webkit.WebView with the members the app calls.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {

    private final WebView webView;
    private final XWalkNavigationHistory navigationHistory;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        navigationHistory = new XWalkNavigationHistory(webView);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Clients are dropped here; Crosswalk's view calls their callbacks.
     */
    public void setUIClient(XWalkUIClient client) {
    }

    public void setResourceClient(XWalkResourceClient client) {
    }

    /** Loads url, or runs a "javascript:" url in the current page; content is not used. */
    public void load(String url, String content) {
        // Crosswalk instead loads non-null content, with url as base.
        if (url != null && url.startsWith("javascript:")) {
            webView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            webView.loadUrl(url);
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return navigationHistory;
    }

    public void onDestroy() {
        webView.destroy();
    }
}
