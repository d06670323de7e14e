/*
 * Builds the final tutorial page by inflating a dedicated layout and setting the item's drawable
 * on that layout's image view.
 */
package net.alnelin.alice.tutorial.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import net.alnelin.alice.R;

public class LastTutorialItem extends TutorialItem {

    public LastTutorialItem(Context context, int imageResourceId) {
        super(context, imageResourceId);
    }

    @Override
    public View createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent, because the pager adapter adds the returned view to its
        // container itself.
        View itemView = inflater.inflate(R.layout.item_tutorial_pager_last_item, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.tutorialPagerItemLast_imageView);
        imageView.setImageResource(getImageResourceId());
        return itemView;
    }
}
