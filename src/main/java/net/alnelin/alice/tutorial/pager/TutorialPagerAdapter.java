/*
 * Supplies tutorial pages to a ViewPager. The page count is the length of the drawable array. Each
 * page view comes from TutorialItemFactory when the pager asks for a position, and is removed from
 * the container when the pager drops it.
 */
package net.alnelin.alice.tutorial.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class TutorialPagerAdapter extends PagerAdapter {

    private Context context;
    private int[] imageResourceIds;
    private TutorialItemFactory itemFactory;

    public TutorialPagerAdapter(Context context, int[] imageResourceIds) {
        super();
        this.context = context;
        this.imageResourceIds = imageResourceIds;
        itemFactory = new TutorialItemFactory(context, imageResourceIds);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = itemFactory.getView(position);
        container.addView(view);
        // The view itself is returned as the page key, which is why isViewFromObject compares by
        // identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageResourceIds.length;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

}
