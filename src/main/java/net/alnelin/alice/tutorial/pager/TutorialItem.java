/*
 * Base for one tutorial page. It holds a context and a drawable resource id, which subclasses read
 * through the protected getters when createView builds the page view.
 */
package net.alnelin.alice.tutorial.pager;

import android.content.Context;
import android.view.View;

public abstract class TutorialItem {

    private Context context;
    private int imageResourceId;

    public TutorialItem(Context context, int imageResourceId) {
        this.context = context;
        this.imageResourceId = imageResourceId;
    }

    protected Context getContext() {
        return this.context;
    }

    protected int getImageResourceId() {
        return this.imageResourceId;
    }

    abstract View createView();

}
