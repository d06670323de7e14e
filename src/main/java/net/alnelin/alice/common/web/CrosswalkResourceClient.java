/*
 * Web view resource client that hands the view to its parent and changes nothing.
 */
package net.alnelin.alice.common.web;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class CrosswalkResourceClient extends XWalkResourceClient {

    public CrosswalkResourceClient(XWalkView view) {
        super(view);
    }
}
