/*
 * Fills a LinearLayout with a free tool grid, a charged tool grid, a looping image pager with a
 * circle indicator, and fixed image slots 2 to 6. refresh reloads tools from MainToolsCache first,
 * then takes ads from AdManager. Ads at position "1" go to the pager, other ads go to the fixed
 * slots by position, and any section with nothing to show is hidden. Auto-scroll posts
 * autoScrollTask on a Handler, which turns one page and reposts itself; dragging stops it, the
 * idle state restarts it, and detaching cancels it. Each click opens its tool or ad and logs a
 * statistics event.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.adapter.CyclicPagerAdapter;
import com.dorvevan.tbms.adapter.MainToolsAdapter;
import com.dorvevan.tbms.adapter.ViewListPagerAdapter;
import com.dorvevan.tbms.data.AdManager;
import com.dorvevan.tbms.data.MainToolsCache;
import com.dorvevan.tbms.model.AdItem;
import com.dorvevan.tbms.model.SelectAd;
import com.dorvevan.tbms.tracking.StatisticsHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dordenia.library.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureAdverView extends LinearLayout {
    private Context context;
    /**
     * Created on the constructing thread and used only for autoScrollTask, so stopAutoScroll can
     * clear everything queued on it.
     */
    private Handler handler;

    private GridView freeToolsGrid;
    private View freeToolsLayout;
    private View freeToolsDivider;
    private MainToolsAdapter freeToolsAdapter;

    private GridView toolsGrid;
    private View toolsLayout;
    private MainToolsAdapter toolsAdapter;

    private RollPictureViewPager pager;
    private CyclicPagerAdapter pagerAdapter;
    private ViewListPagerAdapter<MaskableImageView> pageItems;
    private CircleIndicator navigator;
    private MagicIndicator indicator;

    private View pagerDivider;
    private View topDivider;
    private View topLayout;
    private MaskableImageView topImage2;
    private MaskableImageView topImage3;
    private MaskableImageView topImage4;
    private View bottomSectionDivider;
    private View bottomLayout;
    private MaskableImageView bottomImage5;
    private MaskableImageView bottomRightImage;
    private View bottomDivider;

    /**
     * autoScrollTask advances this item index by one, and onPageSelected rewrites it as the
     * selected position minus the pager's offset amount.
     */
    private int currentPage;
    /**
     * The item the pager starts on whenever more than one pager ad is shown.
     */
    private int centerPage = 2;
    /**
     * The number of distinct pager ads. Pager positions are taken modulo this to find the
     * indicator tab, and while it is zero the indicator gets no updates.
     */
    private int pageCount = 0;
    /**
     * Milliseconds between automatic page turns, set from the first pager ad's duration.
     */
    private long autoScrollDelay;

    public PictureAdverView(Context context) {
        super(context);
        init(context);
    }

    public PictureAdverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PictureAdverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns the active ads whose position equals flag, in list order. A null or empty list, or
     * an empty flag, gives an empty list, never null.
     */
    private List<SelectAd> filterAds(List<SelectAd> ads, String flag) {
        List<SelectAd> result = new ArrayList<>();
        if (ads != null && ads.size() > 0) {
            if (TextUtils.isEmpty(flag)) {
                return result;
            }

            for (SelectAd ad : ads) {
                if (ad.isActive() && flag.equals(ad.getPos())) {
                    result.add(ad);
                }
            }
        }
        return result;
    }

    private void resizePager(int adverWidth, int adverHeight) {
        // Pager width is the screen minus 30 dp, and the height keeps the ad's aspect ratio at
        // that width. For example, an ad of 750x300 with maxWidth 1000 gives 300 * 1000 / 750 =
        // 400. A missing width falls back to maxWidth and a missing height to 70 dp.
        int maxWidth = ResourceUtils.getScreenWidth() - ResourceUtils.dpToPx(30.0f);
        if (adverWidth <= 0) {
            adverWidth = maxWidth;
        }
        if (adverHeight <= 0) {
            adverHeight = ResourceUtils.dpToPx(70.0f);
        }
        int pagerHeight = adverHeight * maxWidth / (adverWidth == 0 ? 1 : adverWidth);
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        // If the pager has no layout params yet, its size is left unchanged.
        if (params != null) {
            params.width = maxWidth;
            params.height = pagerHeight;
        }
    }

    private void init(Context context) {
        this.context = context;
        this.handler = new Handler();
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below must come after it.
        LayoutInflater.from(context).inflate(R.layout.view_picture_adver_main, this);

        this.freeToolsLayout = findViewById(R.id.picture_tools_free_layout);
        // Both tool sections start hidden, and refreshTools shows them once it has items.
        this.freeToolsLayout.setVisibility(GONE);
        this.freeToolsGrid = findViewById(R.id.picture_tools_free_grid_view);
        this.freeToolsAdapter = new MainToolsAdapter(context, null);
        this.freeToolsGrid.setAdapter(this.freeToolsAdapter);
        this.freeToolsDivider = findViewById(R.id.picture_tools_free_divider);
        this.freeToolsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdItem ad = freeToolsAdapter.getTool(position);
                if (ad != null) {
                    ad.handleClick(PictureAdverView.this.context);
                }
                // Event names use a 1-based position, so the first cell logs as position 1.
                StatisticsHelper.logEvent(PictureAdverView.this.context, "工具栏_免费测算_位置_" + (position + 1) + "_点击");
            }
        });

        this.toolsLayout = findViewById(R.id.picture_tools_layout);
        this.toolsLayout.setVisibility(GONE);
        this.toolsGrid = findViewById(R.id.picture_tools_grid_view);
        this.toolsAdapter = new MainToolsAdapter(context, null);
        this.toolsGrid.setAdapter(toolsAdapter);
        this.toolsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdItem ad = toolsAdapter.getTool(position);
                if (ad != null) {
                    ad.handleClick(PictureAdverView.this.context);
                }
                StatisticsHelper.logEvent(PictureAdverView.this.context, "工具栏_太白妙算_位置_" + (position + 1) + "_点击");
            }
        });

        // The indicator adds this navigator as its child, and showPagerAds later gives the same
        // navigator its circle count.
        this.navigator = new CircleIndicator(getContext());
        this.indicator = findViewById(R.id.magic_indicator);
        this.indicator.setNavigator(navigator);

        this.pagerDivider = findViewById(R.id.picture_adver_view_pager_divider);
        this.pager = findViewById(R.id.picture_adver_view_pager);
        this.pageItems = new ViewListPagerAdapter<>(null);
        // pageItems holds the page views and the cyclic adapter wraps it. Both start empty and
        // receive pages in showPagerAds.
        this.pagerAdapter = new CyclicPagerAdapter(pageItems);
        this.pager.setAdapter(pagerAdapter);
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The guard avoids a modulo by zero before any pager ads have been shown.
                if (pageCount > 0) {
                    indicator.scrollTab(position % pageCount, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position - pager.getOffsetAmount();
                if (pageCount > 0) {
                    indicator.selectTab(position % pageCount);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging stops auto-scroll and reaching idle restarts it; other states leave it
                // as it is.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: {
                        startAutoScroll();
                        break;
                    }
                    case ViewPager.SCROLL_STATE_DRAGGING: {
                        stopAutoScroll();
                        break;
                    }
                }
            }
        });

        int screenWidth = ResourceUtils.getScreenWidth();
        // Each square is half the screen less a 0.5 dp divider. The top row is two thirds of a
        // square plus the divider, and the bottom row is one third. For a 1080 px screen where 0.5
        // dp is 1 px, the square is (1080 - 1) / 2 = 539, the top row 539 * 2 / 3 + 1 = 360, and
        // the bottom row 539 / 3 = 179.
        int squareWidth = (screenWidth - ResourceUtils.dpToPx(0.5f)) / 2;
        int topSectionSize = squareWidth * 2 / 3 + ResourceUtils.dpToPx(0.5f);
        int bottomSectionSize = squareWidth / 3;

        this.topDivider = findViewById(R.id.picture_adver_pos_top_divider);
        this.topLayout = findViewById(R.id.picture_adver_pos_top_layout);
        this.topImage2 = findViewById(R.id.picture_adver_pos_2);
        this.topImage3 = findViewById(R.id.picture_adver_pos_3);
        this.topImage4 = findViewById(R.id.picture_adver_pos_4);
        setViewSize(topLayout, screenWidth, topSectionSize);

        this.bottomSectionDivider = findViewById(R.id.picture_adver_pos_bottom_divider);
        this.bottomLayout = findViewById(R.id.picture_adver_pos_bottom_layout);
        this.bottomImage5 = findViewById(R.id.picture_adver_pos_5);
        this.bottomRightImage = findViewById(R.id.picture_adver_pos_6);
        setViewSize(bottomLayout, screenWidth, bottomSectionSize);

        this.bottomDivider = findViewById(R.id.picture_adver_bottom_divider);
    }

    private void setViewSize(View view, int width, int height) {
        if (view != null && width > 0 && height > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
            }
        }
    }


    /**
     * A null ad or view returns at once and leaves the view as it was, not hidden. The mask is
     * enabled before Glide sets the image, so the loaded drawable gets tinted. defaultResId serves
     * as both the placeholder and the error image, and pos only feeds the logged event name.
     */
    private void bindAdImage(final MaskableImageView imageView, final SelectAd ad, final int pos, int defaultResId) {
        if (ad == null || imageView == null) {
            return;
        }

        imageView.setColorMaskEnable(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(VISIBLE);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.open(context);

                StatisticsHelper.logEvent(context, "图文位_位置_" + pos + "_点击");
            }
        });
        Glide.with(this)
                .load(ad.getIcon())
                .apply(RequestOptions.placeholderOf(defaultResId).error(defaultResId)).into(imageView);
    }

    private void showPagerAds(List<SelectAd> ads) {
        List<SelectAd> pagerAds = filterAds(ads, "1");
        if (pagerAds == null || pagerAds.size() <= 0) {
            // With no pager ads, the bottom divider is hidden only when the charged tool grid is
            // also empty; otherwise its visibility is left alone.
            if (toolsAdapter.getCount() == 0) {
                bottomDivider.setVisibility(GONE);
            }
            pagerDivider.setVisibility(GONE);
            pager.setVisibility(GONE);
            indicator.setVisibility(GONE);
            return;
        }
        bottomDivider.setVisibility(VISIBLE);
        pageCount = pagerAds.size();

        pagerDivider.setVisibility(VISIBLE);
        pager.setVisibility(VISIBLE);
        List<MaskableImageView> items = new ArrayList<>();
        // A single ad gets one page and no indicator, and no auto-scroll is started here.
        if (pagerAds.size() == 1) {
            MaskableImageView simpleImage = new MaskableImageView(context);
            bindAdImage(simpleImage, pagerAds.get(0), 1, R.drawable.calendar_img_ad_1);
            items.add(simpleImage);
            pageItems.setViews(items);
            pagerAdapter.notifyDataSetChanged();

            SelectAd ad = pagerAds.get(0);
            resizePager(ad.getWidth(), ad.getHeight());

            indicator.setVisibility(GONE);
        } else {
            // Two ads are built into four pages, A B A B, while pageCount stays 2, so the
            // indicator shows two circles.
            if (pagerAds.size() == 2) {
                int adSize = pagerAds.size();
                for (int i = 0; i < 2 * adSize; i++) {
                    MaskableImageView simpleImage = new MaskableImageView(context);
                    bindAdImage(simpleImage, pagerAds.get(i % adSize), 1, R.drawable.calendar_img_ad_1);
                    items.add(simpleImage);
                }
            } else {
                int adSize = pagerAds.size();
                for (int i = 0; i < adSize; i++) {
                    MaskableImageView simpleImage = new MaskableImageView(context);
                    // Every pager page logs its clicks as position 1.
                    bindAdImage(simpleImage, pagerAds.get(i), 1, R.drawable.calendar_img_ad_1);
                    items.add(simpleImage);
                }
            }

            SelectAd ad = pagerAds.get(0);
            // The pager is sized from the first ad only, and all pages share that size.
            resizePager(ad.getWidth(), ad.getHeight());

            autoScrollDelay = ad.getDuration();
            // A duration of zero or less falls back to 10 s, and anything under 3000 ms is raised
            // to 3000 ms: 0 gives 10000, 1500 gives 3000, and 5000 stays 5000.
            if (autoScrollDelay <= 0) {
                autoScrollDelay = 10 * 1000L;
            } else if (autoScrollDelay < 3000) {
                autoScrollDelay = 3000L;
            }

            pageItems.setViews(items);
            pagerAdapter.notifyDataSetChanged();
            // Each refresh resets the position to centerPage before moving the pager there.
            currentPage = centerPage;
            pager.setCurrentItem(currentPage);

            indicator.setVisibility(VISIBLE);
            // The circle count is the number of distinct ads, not the number of pages.
            navigator.setCircleCount(pagerAds.size());
            navigator.requestRelayout();

            startAutoScroll();
        }
    }

    /**
     * Returns the first active ad whose position equals flag. It returns null when there is no
     * match, the list is null or empty, or flag is empty.
     */
    private SelectAd findAd(List<SelectAd> ads, String flag) {
        if (ads != null && ads.size() > 0) {
            if (TextUtils.isEmpty(flag)) {
                return null;
            }

            for (SelectAd ad : ads) {
                if (ad.isActive() && flag.equals(ad.getPos())) {
                    return ad;
                }
            }
        }
        return null;
    }

    private void showFixedAds(List<SelectAd> ads) {
        SelectAd topAdver2 = findAd(ads, "2");
        SelectAd topAdver3 = findAd(ads, "3");
        SelectAd topAdver4 = findAd(ads, "4");
        SelectAd bottomAdver5 = findAd(ads, "5");
        SelectAd bottomAdver6 = findAd(ads, "6");

        // The top row shows only when slots 2, 3 and 4 all have ads, and the bottom row only when
        // slots 5 and 6 both do; a partly filled row stays hidden.
        if (topAdver2 != null && topAdver3 != null && topAdver4 != null) {
            topDivider.setVisibility(VISIBLE);
            topLayout.setVisibility(VISIBLE);
            bindAdImage(topImage2, topAdver2, 2, R.drawable.calendar_img_ad_2);
            bindAdImage(topImage3, topAdver3, 3, R.drawable.calendar_img_ad_3);
            bindAdImage(topImage4, topAdver4, 4, R.drawable.calendar_img_ad_3);
        } else {
            topDivider.setVisibility(GONE);
            topLayout.setVisibility(GONE);
        }

        if (bottomAdver5 != null && bottomAdver6 != null) {
            bottomSectionDivider.setVisibility(VISIBLE);
            bottomLayout.setVisibility(VISIBLE);
            bindAdImage(bottomImage5, bottomAdver5, 5, R.drawable.calendar_img_ad_3);
            bindAdImage(bottomRightImage, bottomAdver6, 6, R.drawable.calendar_img_ad_3);
        } else  {
            bottomSectionDivider.setVisibility(GONE);
            bottomLayout.setVisibility(GONE);
        }

        // The bottom divider is hidden here only when there are no ads at all; otherwise it keeps
        // the state showPagerAds gave it.
        if (ads == null || ads.size() == 0) {
            bottomDivider.setVisibility(GONE);
        }
    }

    public void startAutoScroll() {
        // Runs only when there is more than one page. Removing the task before posting keeps at
        // most one pending, since the idle state after each page turn calls this again.
        if (pagerAdapter.getCount() > 1) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, autoScrollDelay);
        }
    }

    public void stopAutoScroll() {
        // Clears every callback and message on this handler, which here means any pending
        // autoScrollTask.
        handler.removeCallbacksAndMessages(null);
    }

    public void refresh() {
        // Tools load first because showPagerAds reads the charged tool count to decide the bottom
        // divider. Fixed ads come last, so their divider rule is applied after the pager's.
        refreshTools();

        List<SelectAd> ads = AdManager.getPictureAdvers(context);
        showPagerAds(ads);
        showFixedAds(ads);
    }

    public void refreshTools() {
        List<AdItem> tools = MainToolsCache.loadTools(context);
        // Items of kind "charge" fill the main tool grid and items of kind "free" fill the free
        // grid. Each list is sorted by AdItem's natural ordering, and a null list is handed to its
        // adapter as it is.
        List<AdItem> allTools = MainToolsCache.filterByKind(tools, "charge");
        List<AdItem> freeTools = MainToolsCache.filterByKind(tools, "free");
        if (allTools != null) {
            Collections.sort(allTools);
        }
        if (freeTools != null) {
            Collections.sort(freeTools);
        }

        this.freeToolsAdapter.setItems(freeTools);
        if (freeTools != null && freeTools.size() > 0) {
            this.freeToolsLayout.setVisibility(VISIBLE);
            this.freeToolsDivider.setVisibility(VISIBLE);
        } else {
            this.freeToolsLayout.setVisibility(GONE);
            this.freeToolsDivider.setVisibility(GONE);
        }

        this.toolsAdapter.setItems(allTools);
        if (allTools != null && allTools.size() > 0) {
            this.toolsLayout.setVisibility(VISIBLE);
        } else {
            this.toolsLayout.setVisibility(GONE);
        }
    }

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Each run moves one page forward with animation and reposts itself, so scrolling
            // continues until stopAutoScroll removes it.
            currentPage += 1;
            pager.setCurrentItem(currentPage, true);
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, autoScrollDelay);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending page turns so autoScrollTask no longer runs once the view leaves the
        // window.
        stopAutoScroll();
    }
}
