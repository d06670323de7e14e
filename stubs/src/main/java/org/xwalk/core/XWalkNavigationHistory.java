// Stand-in for Crosswalk's XWalkNavigationHistory: the back/forward list of an XWalkView.
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {

    private final WebView webView;

    XWalkNavigationHistory(WebView webView) {
        this.webView = webView;
    }

    public void clear() {
        webView.clearHistory();
    }
}
