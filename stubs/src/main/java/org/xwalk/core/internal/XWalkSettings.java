// Stand-in for Crosswalk's XWalkSettings: the view's cache settings. The WebView under the
// XWalkView stand-in keeps its own cache defaults, so these change nothing.
package org.xwalk.core.internal;

import android.content.Context;

public class XWalkSettings {

    public XWalkSettings(Context context, Object ioThreadClient, boolean isAccessFromFileURLsGrantedByDefault) {
    }

    public void setCacheMode(int mode) {
    }

    public void setAppCacheEnabled(boolean flag) {
    }
}
