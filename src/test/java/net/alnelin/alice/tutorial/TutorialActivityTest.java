/*
 * Robolectric tests of TutorialActivity, covering its four-page pager, its page indicators, the
 * skip button's image, and how it leaves for LoginActivity. Each test starts a fresh activity with
 * hash "#/t" so the extra can be checked on the login intent. Images are compared by the drawable
 * resource id each ImageView was built from. The offline test expects the same splash_0016 dialog
 * that the splash screen shows.
 */
package net.alnelin.alice.tutorial;

import static net.alnelin.alice.TestSupport.clickDialogButton;
import static net.alnelin.alice.TestSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;

import net.alnelin.alice.R;
import net.alnelin.alice.TestSupport;
import net.alnelin.alice.common.util.PreferenceStore;
import net.alnelin.alice.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int imageOf(TutorialActivity activity, int viewId) {
        // getCreatedFromResId gives the resource id the shadowed drawable was loaded from, so the
        // result can be compared with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private static TutorialActivity start() {
        return Robolectric.buildActivity(TutorialActivity.class, new Intent().putExtra("hash", "#/t")).setup().get();
    }

    @Test
    public void pagesMoveTheIndicatorAndSwitchTheSkipImage() {
        TutorialActivity tutorial = start();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_viewPager);
        // Four pages, so index 3 is the last one used below.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(R.drawable.tutorial_indicator_sel, imageOf(tutorial, R.id.tutorialIndicator1_imageView));

        // Passing false skips the scroll animation, so the page and its indicator images change
        // before the next line.
        pager.setCurrentItem(3, false);
        // The last page has its own image view, found under the pager once page 3 is current.
        assertNotNull(pager.findViewById(R.id.tutorialPagerItemLast_imageView));
        assertEquals(R.drawable.tutorial_indicator_nor, imageOf(tutorial, R.id.tutorialIndicator1_imageView));
        assertEquals(R.drawable.tutorial_indicator_sel, imageOf(tutorial, R.id.tutorialIndicator4_imageView));
        assertEquals(R.drawable.tutorial_skip_btn_b, imageOf(tutorial, R.id.skipBtn_imageView));

        pager.setCurrentItem(0, false);
        assertEquals(R.drawable.tutorial_indicator_sel, imageOf(tutorial, R.id.tutorialIndicator1_imageView));
        assertEquals(R.drawable.tutorial_skip_btn_w, imageOf(tutorial, R.id.skipBtn_imageView));
    }

    @Test
    public void skipOrDraggingOnTheLastPageOpensLogin() {
        TutorialActivity tutorial = start();
        tutorial.findViewById(R.id.skipBtn_imageView).performClick();
        assertFalse(PreferenceStore.getShowTutorial(app));
        Intent login = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Exact equality, so the login intent may carry these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, login.getFlags());
        assertEquals("#/t", login.getStringExtra("hash"));
        assertTrue(tutorial.isFinishing());

        tutorial = start();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_viewPager);
        pager.setCurrentItem(3, false);
        // The drag starts at x 200 and moves left by 20 px per event, at x 180, 160 and so on down
        // to 20. That makes nine moves at times now+20 through now+180, 180 px in all, pulling
        // past the last page.
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int x = 180; x > 0; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 200 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        // Null here means the several move events started LoginActivity only once.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }

    @Test
    public void skipWithoutNetworkOnlyClosesThroughTheDialog() {
        // With the network down, skip still turns the tutorial off but shows a dialog instead of
        // starting LoginActivity; its positive button closes the tutorial.
        TestSupport.networkDown();
        TutorialActivity tutorial = start();
        tutorial.findViewById(R.id.skipBtn_imageView).performClick();
        assertFalse(PreferenceStore.getShowTutorial(app));
        assertEquals(app.getString(R.string.splash_0016), dialogText(R.id.dialogMessage_textView));
        clickDialogButton(R.id.dialogPositive_button);
        assertTrue(tutorial.isFinishing());
    }
}
