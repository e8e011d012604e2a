/*
 * Shows a row of banners in a pager sized to a fixed share of the screen width, auto-advancing
 * every 3 seconds when there is more than one. setBanners stores the list, and setupBanners builds
 * a BannerAdapter that pads it with a copy of the last item in front and a copy of the first at
 * the end. The page-change listener set up in initViews watches for those copies: it jumps without
 * animation to the opposite-end copy, then animates onto the real neighbour, so swiping loops.
 * Each real page shown logs a show event, and tapping a page logs a click and dispatches the
 * banner's scheme.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.framework.web.router.CommandDispatcher;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.BannerEntity;
import com.renvozo.meitupic.modularmaterialcenter.widget.banner.AutoScrollViewPager;
import com.renvozo.meitupic.modularmaterialcenter.widget.banner.BaseBannerAdapter;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 物料中心横幅控制类
 *
 */
public class BannerController<ActivityAsCentralController extends Activity & OverlayHost> extends BaseActivityView {

    /**
     * Host activity, used for resources and to build the adapter.
     */
    private Context activity;
    private AutoScrollViewPager viewPager;
    private LinearLayout dotsLayout;
    private BannerAdapter adapter;
    private int dotSize;
    private int dotPadding;
    private BaseActivityView.Listener listener;
    /**
     * The unpadded list last passed to setBanners. The adapter holds its own padded copy, so with
     * more than one banner an adapter position is the index here plus one.
     */
    private List<BannerEntity> banners;
    private View rootView = null;

    /**
     * rootView must already carry layout params, since initViews rewrites its height.
     */
    public BannerController(@NonNull Activity activity, @LayoutRes int rootViewId, View rootView, @NonNull BaseActivityView.Listener listener) {
        super(activity);
        this.activity = activity;
        this.rootView = rootView;

        wrapUi(rootViewId, rootView, true);
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        int screenWidth = DensityUtils.getScreenWidth();
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Height is 48% of the screen width, truncated: a screen 1080 px wide gives 518 px.
        layoutParams.height = (int) (screenWidth * 0.48);
        rootView.setLayoutParams(layoutParams);

        viewPager = (AutoScrollViewPager) rootView.findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.dots_ll);

        Resources resources = activity.getResources();
        dotSize = resources.getDimensionPixelSize(R.dimen.meitu_material_center__banner_dot_size);
        dotPadding = resources.getDimensionPixelOffset(R.dimen.meitu_material_center__banner_dot_padding);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The listener clears this while it makes its own silent jump, so the nested
            // onPageSelected call that the jump triggers is ignored.
            private boolean pageSelectEnabled = true;

            @Override
            public void onPageSelected(int position) {
                if (pageSelectEnabled) {
                    if (banners != null && banners.size() > 1) {
                        // With n banners the adapter holds n + 2 pages, so maxIndex is n, the last
                        // real page; the real pages are 1..n.
                        int maxIndex = adapter.getCount() - 2;
                        // 处理位置
                        if (maxIndex > 0) {
                            if (position <= maxIndex) {
                                // 最前面
                                if (position < 1) {
                                    // Page 0 is the copy of the last banner. The pager jumps
                                    // without animation to page n + 1, then animates back one page
                                    // to the real last banner at n, and that selection is logged.
                                    pageSelectEnabled = false;
                                    viewPager.setCurrentItem(maxIndex + 1, false);
                                    pageSelectEnabled = true;
                                    viewPager.setCurrentItem(maxIndex, true);
                                } else {
                                    // Adapter page p shows banners.get(p - 1) because of the
                                    // leading copy.
                                    EventLogger.logEventWithParams(AnalyticsConfig.MATERIAL_CENTER_BANNER_SHOW, "素材中心首页banner", String.valueOf(
                                            banners.get(position - 1).getId()));

                                }
                            } else {
                                // Page n + 1 is the copy of the first banner. With [A, B, C] the
                                // adapter holds [C, A, B, C, A]; landing on page 4 jumps silently
                                // to 0 and then animates to page 1, the real A.
                                pageSelectEnabled = false;
                                viewPager.setCurrentItem(0, false);
                                pageSelectEnabled = true;
                                viewPager.setCurrentItem(1, true);
                            }
                        }
                    } else if (banners != null && banners.size() == 1) {
                        // A single banner has no padding, so the position indexes banners
                        // directly.
                        EventLogger.logEventWithParams(AnalyticsConfig.MATERIAL_CENTER_BANNER_SHOW, "素材中心首页banner", String.valueOf(
                                banners.get(position).getId()));

                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupBanners() {
        // A null or empty list leaves the pager's current adapter and scrolling as they were.
        if (banners != null) {

            int size = banners.size();
            if (size > 0) {
                // setup banners
                adapter = new BannerAdapter(activity, banners, listener);
                viewPager.setAdapter(adapter);
                if (size > 1) {
                    // The pager starts on page 1, the first real banner, so a backward swipe can
                    // reach the padded copy at 0.
                    viewPager.setCurrentItem(1);
                    viewPager.setInterval(3000L);
                    viewPager.startAutoScroll();
                } else {
                    // With one banner no page change fires, so its show event is logged here
                    // instead.
                    EventLogger.logEventWithParams(AnalyticsConfig.MATERIAL_CENTER_BANNER_SHOW, "素材中心首页banner", String.valueOf(
                            banners.get(0).getId()));

                }
            }
        }
    }

    public void pauseAutoScroll() {
        // Acts only when there is more than one banner, matching setupBanners, which starts
        // auto-scroll only in that case.
        if (viewPager != null && banners != null && banners.size() > 1) {
            viewPager.stopAutoScroll();
        }
    }

    public void setBanners(List<BannerEntity> banners) {
        this.banners = banners;
        setupBanners();
    }

    public void resumeAutoScroll() {
        // Same guard as pauseAutoScroll; the scroll restarts on the interval set in setupBanners.
        if (viewPager != null && banners != null && banners.size() > 1) {
            viewPager.startAutoScroll();
        }
    }

    /**
     * Rebuilds the adapter from the current list rather than notifying the old one.
     */
    public void refresh() {
        setupBanners();
    }

    public List<BannerEntity> getBanners() {
        return banners;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Pager adapter over a padded copy of the list. It is an inner class so that its click handler
     * can reach the outer getActivity.
     */
    public class BannerAdapter extends BaseBannerAdapter {

        private Context context;
        private List<BannerEntity> banners;
        private int count;
        private BaseActivityView.Listener listener;

        public BannerAdapter(Context context, List<BannerEntity> banners, BaseActivityView.Listener listener) {
            this.context = context;
            int size = banners.size();
            // For more than one banner it builds [last, all..., first] in a new list and leaves
            // the caller's list unchanged: [A, B] becomes [B, A, B, A], with count 4. A single
            // banner's list is used as it is.
            if (size > 1) {
                this.banners = new ArrayList<>();
                this.banners.add(banners.get(size - 1));
                this.banners.addAll(banners);
                this.banners.add(banners.get(0));
            } else {
                this.banners = banners;
            }
            this.count = this.banners.size();
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            BannerViewHolder holder;
            // The holder is stored on the ImageView under a tag id, so a recycled view gets its
            // holder back.
            if (convertView == null) {
                holder = new BannerViewHolder(context);
                convertView = holder.image;
                convertView.setTag(R.id.tag_material_center_banner, holder);
            } else {
                holder = (BannerViewHolder) convertView.getTag(R.id.tag_material_center_banner);
            }

            // holder.banner is reassigned on every bind, so the click handler acts on the page now
            // shown.
            holder.banner = banners.get(position);
            if (listener != null) {
                // Image loading is left to the listener; with no listener no image is requested.
                listener.load(holder.banner.getThumbUrl(), holder.image);
            }
            return convertView;
        }

        private class BannerViewHolder {
            ImageView image;
            BannerEntity banner;

            public BannerViewHolder(Context context) {
                image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setOnClickListener(new BannerClickListener());
            }

            private class BannerClickListener implements View.OnClickListener {
                @Override
                public void onClick(View v) {
                    // banner stays null until the holder's first bind in getView.
                    if (banner != null) {
                        EventLogger.logEventWithParams(AnalyticsConfig.MATERIAL_CENTER_CLICK, "素材中心首页banner", String.valueOf(
                                banner.getId()));

                        // The banner's scheme is routed through the command dispatcher with the
                        // outer view's activity.
                        CommandDispatcher.dispatchUrlSimple(getActivity(), banner.getScheme());
                    }
                }
            }
        }
    }
}
