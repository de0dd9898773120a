/*
 * PopupWindow that lists the apps able to receive an image share as a swipeable grid of pages,
 * with a native ad below them. The constructor inflates the layout, styles the page indicator, and
 * creates and loads the ad view. showPages calls buildPages, which splits the share targets into
 * pages of 4 columns by 2 rows. It then gives each page a RecyclerView grid inside a ViewPager and
 * reports taps to the ShareSelectListener. The caller can set refreshPending, and then the pages
 * are rebuilt when the popup is dismissed. The populated flag records whether showPages has
 * produced at least one page.
 */
package com.evrarel.lonpic.custom.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.bean.ShareInfo;
import com.evrarel.lonpic.database.manager.ShareFrequencyManager;
import com.evrarel.lonpic.util.AppUtils;
import com.evrarel.viewpagerindicator.CirclePageIndicator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SharePopup extends PopupWindow {
    private final static int APP_COLUMN_COUNT = 4;
    private final static int APP_ROW_COUNT = 2;
    /**
     * 8 targets per page: 4 columns by 2 rows.
     */
    private final static int APP_PAGE_SIZE = APP_COLUMN_COUNT * APP_ROW_COUNT;

    private Context context;
    private ShareFrequencyManager shareInfoQuery = new ShareFrequencyManager();
    private NativeExpressAdView adView;
    private DisplayMetrics metrics;
    private View contentView;
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private FrameLayout adLayout;
    private ShareSelectListener listener;
    private ArrayList<ShareInfo> shareList;
    private ArrayList<ArrayList<ShareInfo>> pages;
    private ArrayList<RecyclerView> pageViews;
    private boolean refreshPending = false;
    private boolean populated = false;
    private boolean adLoaded = false;

    public SharePopup(Context context, int width, int height, ShareSelectListener listener) {
        super(context);

        this.context = context;
        this.metrics = this.context.getResources().getDisplayMetrics();

        this.contentView = LayoutInflater.from(context).inflate(R.layout.popup_share_photo, null);

        this.pager = (ViewPager) this.contentView.findViewById(R.id.popup_share_photo_pager);
        this.indicator = (CirclePageIndicator) this.contentView.findViewById(R.id.popup_share_photo_indicator);
        this.adLayout = (FrameLayout) this.contentView.findViewById(R.id.popup_share_photo_ad_layout);

        this.setContentView(this.contentView);
        this.setWidth(width);
        this.setHeight(height);

        // A transparent drawable is set as the popup background, so only the inflated layout is
        // visible.
        int transparentColor = ResourcesCompat.getColor(context.getResources(), android.R.color.transparent, null);
        this.setBackgroundDrawable(new ColorDrawable(transparentColor));
        this.setOutsideTouchable(false);
        this.indicator.setRadius(AppUtils.dpToPx(this.context, 4f));
        this.indicator.setPageColor(0xffd4dae1);
        this.indicator.setFillColor(0xff9aaebe);
        this.indicator.setStrokeWidth(0f);

        this.listener = listener;

        initAd();
        loadAd();
    }

    private void buildPages() {
        // The app query only runs while the list is null or empty. Later calls re-sort the
        // existing list instead, which requires ShareInfo to be Comparable.
        if (this.shareList == null || this.shareList.size() < 1) {
            Intent send = new Intent(Intent.ACTION_SEND, null);
            send.addCategory(Intent.CATEGORY_DEFAULT);
            send.setType("image/jpg");

            List<ResolveInfo> activities = this.context.getPackageManager().queryIntentActivities(send, 0);
            this.shareList = this.shareInfoQuery.getShareTargets(this.context, activities);
        } else {
            Collections.sort(this.shareList);
        }

        this.pages = new ArrayList<>();

        // Ceiling division. For example, 19 targets give 19 / 8 = 2 full pages plus remainder 3,
        // so 3 pages hold 8, 8 and 3 entries.
        int remain = this.shareList.size() % APP_PAGE_SIZE;
        int pageCount = this.shareList.size() / APP_PAGE_SIZE;
        if (remain != 0) {
            pageCount += 1;
        }

        for (int x = 0; x < pageCount; x += 1) {
            ArrayList<ShareInfo> page = new ArrayList<>();

            for (int y = 0; y < APP_PAGE_SIZE; y += 1) {
                int index = (x * APP_PAGE_SIZE) + y;

                // This stops filling the last, partial page once the list runs out. With 19
                // targets, page 2 stops after index 18.
                if (index > (this.shareList.size() - 1)) {
                    break;
                }

                page.add(this.shareList.get(index));
            }

            this.pages.add(page);
        }
    }

    private void initAd() {
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.CENTER;

        // The ad size is worked out in dp. For example, a 360dp screen gives width 328 and height
        // 246, and the height is then raised to 250. The height is taken from the width before the
        // width is clamped, so a 300dp screen gives 268 → 280 wide and 201 → 250 high.
        int screenWidth = AppUtils.pxToDp(this.context, this.metrics.widthPixels);
        int marginLR = 32;
        int adWidth = screenWidth - marginLR;
        int adHeight = (int)((adWidth * 3) / 4f);

        if (adWidth < 280) {
            adWidth = 280;
        }

        if (adHeight < 250) {
            adHeight = 250;
        }

        this.adView = new NativeExpressAdView(this.context);
        this.adView.setLayoutParams(adParams);
        this.adView.setAdUnitId(this.context.getString(R.string.ad_unit_id));
        this.adView.setAdSize(new AdSize(adWidth, adHeight));

        this.adLayout.addView(this.adView);
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    public boolean isPopulated() {
        return populated;
    }

    public void showPages() {
        this.buildPages();

        // With no share targets there are no pages, so the pager keeps its old adapter and
        // populated is left unchanged.
        if (this.pages != null && this.pages.size() > 0) {
            pageViews = new ArrayList<>();

            for (int x = 0; x < this.pages.size(); x += 1) {
                // Each listener captures its own page index, and the adapter position is local to
                // that page's list.
                final int pageIndex = x;

                final RecyclerView pageList = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.item_page_share_photo, null);
                GridLayoutManager layoutManager = new GridLayoutManager(this.context, APP_COLUMN_COUNT);
                pageList.setLayoutManager(layoutManager);
                ShareAdapter adapter = new ShareAdapter(this.pages.get(pageIndex));
                adapter.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position comes from the clicked view within this page's
                        // RecyclerView, and it indexes into the entries of the same page.
                        int position = pageList.getChildAdapterPosition(v);
                        ShareInfo shareInfo = pages.get(pageIndex).get(position);
                        if (listener != null) {
                            listener.onShareSelected(shareInfo);
                        }
                    }
                });
                pageList.setAdapter(adapter);
                pageViews.add(pageList);
            }

            SharePagerAdapter pagerAdapter = new SharePagerAdapter(pageViews);

            this.pager.setAdapter(pagerAdapter);
            this.indicator.setViewPager(this.pager);

            this.populated = true;
        }
    }

    public void loadAd() {
        // The guard makes repeated calls, including the one from the constructor, send at most one
        // ad request per popup.
        if (!this.adLoaded) {
            AdRequest adRequest = new AdRequest.Builder().build();
            this.adView.loadAd(adRequest);
            this.adLoaded = true;
        }
    }

    @Override
    public void dismiss() {
        // The flag is cleared before the rebuild, so the next dismiss does not rebuild again
        // unless it is set anew.
        if (this.refreshPending) {
            this.refreshPending = false;
            this.showPages();
        }

        super.dismiss();
    }
}
