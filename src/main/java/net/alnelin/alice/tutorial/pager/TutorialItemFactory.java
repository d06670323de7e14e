/*
 * Maps a pager position to a page view. The last index of imageResourceIds gets a LastTutorialItem
 * and every other index gets an ImageTutorialItem, each built with that index's drawable. A new
 * item and view are created on each call.
 */
package net.alnelin.alice.tutorial.pager;

import android.content.Context;
import android.view.View;

public class TutorialItemFactory {

    private Context context;
    private int[] imageResourceIds;

    public TutorialItemFactory(Context context, int[] imageResourceIds) {
        this.context = context;
        this.imageResourceIds = imageResourceIds;
    }

    public View getView(int position) {
        ItemType itemType = getItemType(position);
        // A position outside 0..length-1 throws ArrayIndexOutOfBoundsException here.
        int resId = imageResourceIds[position];
        TutorialItem item = null;

        switch (itemType) {
            case LAST:
                item = new LastTutorialItem(context, resId);
                break;
            default:
                item = new ImageTutorialItem(context, resId);
                break;
        }

        return item.createView();
    }

    private ItemType getItemType(int position) {
        // With four ids only position 3 is LAST; with a single id, position 0 is both the first
        // page and LAST.
        if (imageResourceIds.length - 1 == position) {
            return ItemType.LAST;
        } else {
            return ItemType.DEFAULT;
        }
    }

    private enum ItemType {
        DEFAULT, LAST
    }

}
