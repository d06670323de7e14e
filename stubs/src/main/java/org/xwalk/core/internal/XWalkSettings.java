// Stand-in for Crosswalk's XWalkSettings: the view's cache settings.
package org.xwalk.core.internal;

import android.content.Context;

public class XWalkSettings {

    private int cacheMode;
    private boolean appCacheEnabled;

    public XWalkSettings(Context context, Object ioThreadClient, boolean isAccessFromFileURLsGrantedByDefault) {
    }

    public void setCacheMode(int mode) {
        cacheMode = mode;
    }

    public void setAppCacheEnabled(boolean flag) {
        appCacheEnabled = flag;
    }
}
