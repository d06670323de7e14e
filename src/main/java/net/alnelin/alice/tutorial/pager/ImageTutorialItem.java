/*
 * Builds a plain tutorial page: an ImageView created in code that shows the item's drawable,
 * stretched with FIT_XY to fill the page regardless of aspect ratio.
 */
package net.alnelin.alice.tutorial.pager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class ImageTutorialItem extends TutorialItem {

    public ImageTutorialItem(Context context, int imageResourceId) {
        super(context, imageResourceId);
    }

    @Override
    public View createView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(getImageResourceId());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
