// Stand-in for Crosswalk's XWalkResourceClient: the view's resource loading callbacks.
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }
}
