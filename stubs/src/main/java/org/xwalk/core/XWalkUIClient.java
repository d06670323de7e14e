// Stand-in for Crosswalk's XWalkUIClient: the view's UI callbacks, none of which the app overrides.
package org.xwalk.core;

public class XWalkUIClient {

    public XWalkUIClient(XWalkView view) {
    }
}
