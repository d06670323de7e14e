/*
 * Shows a swipeable image tutorial with page indicator dots and a skip button, then moves on to
 * the login screen. initViews wires the skip button, the indicators and the ViewPager. The page
 * change listener keeps currentPage, the indicator images and the skip button's image and alpha in
 * step with the pager. Skipping, or dragging on the last page, stores that the tutorial should not
 * show again. It then opens LoginActivity, passing on any "hash" extra, or shows an exit dialog
 * when no network is available.
 */
package net.alnelin.alice.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.alnelin.alice.R;
import net.alnelin.alice.common.base.BaseActivity;
import net.alnelin.alice.common.dialog.CustomAlertDialog;
import net.alnelin.alice.common.util.AppUtil;
import net.alnelin.alice.common.util.PreferenceStore;
import net.alnelin.alice.login.LoginActivity;
import net.alnelin.alice.tutorial.pager.TutorialPagerAdapter;

public class TutorialActivity extends BaseActivity {

    /**
     * Entry i is the dot for page i. It needs at least as many entries as tutorialImageResIds, or
     * onPageSelected's get(selectedPosition) throws.
     */
    private static final int[] indicatorViewIds = {
            R.id.tutorialIndicator1_imageView,
            R.id.tutorialIndicator2_imageView,
            R.id.tutorialIndicator3_imageView,
            R.id.tutorialIndicator4_imageView
    };

    private static final int[] tutorialImageResIds = {
            R.drawable.tutorial_01,
            R.drawable.tutorial_02,
            R.drawable.tutorial_03,
            R.drawable.tutorial_04
    };

    /**
     * Index of the page whose dot currently shows the selected image; it starts at 0, which
     * initIndicators marks.
     */
    private int currentPage = 0;
    private PagerAdapter pagerAdapter;
    private List<ImageView> indicatorViews;
    private ImageView skipButton = null;
    /**
     * Last state reported by onPageScrollStateChanged; onPageScrolled resets it to idle so that a
     * single drag triggers the skip only once.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        setBusy(false);

        initViews();
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        skipButton = (ImageView) findViewById(R.id.skipBtn_imageView);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipClicked();
            }
        });

        // Indicators are built before the pager gets its listener, so indicatorViews is filled
        // before any page callback uses it.
        initIndicators();
        initViewPager();
    }

    private void onSkipClicked() {
        // 튜토리얼 실행 여부 저장
        PreferenceStore.setShowTutorial(this, false);
        if (AppUtil.isNetworkAvailable(this)) {
            // 인터넷 연결 상태면 바로 로그인 화면으로 이동
            Intent intent = new Intent(this, LoginActivity.class);
            // If LoginActivity is already on the back stack, the activities above it are cleared
            // and that instance receives the intent instead of a new one being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            String hash = getIntent().getStringExtra("hash");
            // Only a non-empty hash is forwarded; otherwise the login intent carries no "hash"
            // extra.
            if (hash != null && !hash.isEmpty()) {
                intent.putExtra("hash", hash);
            }
            startActivity(intent);
            finish();
        } else {
            // Offline, the user only gets a dialog whose button closes the tutorial.
            showExitDialog();
        }

    }

    private void initIndicators() {
        indicatorViews = new ArrayList<ImageView>(indicatorViewIds.length);
        for (int imageViewId : indicatorViewIds) {
            indicatorViews.add((ImageView) findViewById(imageViewId));
        }
        indicatorViews.get(currentPage).setImageResource(R.drawable.tutorial_indicator_sel);
    }

    private void initViewPager() {
        pagerAdapter = new TutorialPagerAdapter(this, tutorialImageResIds);
        ViewPager viewPager = (ViewPager) findViewById(R.id.tutorial_viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int selectedPosition) {
            // For example, moving from page 1 to page 2 sets dot 1 to normal and dot 2 to
            // selected; a repeated callback for the same page changes nothing.
            if (currentPage != selectedPosition) {
                indicatorViews.get(currentPage).setImageResource(R.drawable.tutorial_indicator_nor);
                indicatorViews.get(selectedPosition).setImageResource(R.drawable.tutorial_indicator_sel);
                currentPage = selectedPosition;
            }


            // The first page uses the white skip image and every other page uses the black one.
            if (selectedPosition == 0) {
                skipButton.setImageResource(R.drawable.tutorial_skip_btn_w);
            } else {
                skipButton.setImageResource(R.drawable.tutorial_skip_btn_b);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The skip button fades out and back in across each swipe. With a width of 1080, half
            // is 540. An offset of 270 gives alpha (540-270)/540 = 0.5. An offset of 810 gives
            // (810-540)/540 = 0.5, and when leaving page 0 it switches to the black image past the
            // midpoint. A remainder of 0 means the page has settled, so alpha is 1.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int halfScreenWidth = metrics.widthPixels / 2;
            int remainder = positionOffsetPixels % metrics.widthPixels;
            if (remainder == 0) {
                skipButton.setAlpha(1.0f);
            } else {
                if (remainder <= halfScreenWidth) {
                    skipButton.setAlpha(((float) (halfScreenWidth - remainder) / halfScreenWidth));
                    if (position == 0) {
                        skipButton.setImageResource(R.drawable.tutorial_skip_btn_w);
                    } else {
                        skipButton.setImageResource(R.drawable.tutorial_skip_btn_b);
                    }
                } else {
                    skipButton.setAlpha(((float) (remainder - halfScreenWidth) / halfScreenWidth));
                    if (position == 0) {
                        skipButton.setImageResource(R.drawable.tutorial_skip_btn_b);
                    }
                }
            }

            // Dragging on the last page finishes the tutorial, once per drag
            if (position == pagerAdapter.getCount() - 1 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                // onPageScrolled fires many times during one drag, so clearing the state here
                // keeps the skip from running repeatedly. callOnClick then runs onSkipClicked
                // through the button's listener.
                scrollState = ViewPager.SCROLL_STATE_IDLE;
                skipButton.callOnClick();
            }
        }
    };

    private void showExitDialog() {
        // The dialog is skipped once the activity is already finishing.
        if (!isFinishing()) {
            new CustomAlertDialog.CustomAlertDialogBuilder(this)
                    .setTitleById(R.string.splash_0015)
                    .setMessageById(R.string.splash_0016)
                    .setPositiveButtonById(R.string.common_0003, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).show();
        }
    }
}
