/*
 * Hosts the home screen: a paged carousel of templates, a side drawer of settings actions, and the
 * way into photo picking. The right button checks storage permission and asks for it if needed,
 * and a grant reopens the picker. Otherwise it starts PhotoPickerActivity with a cap of nine
 * photos. Photos returned by the picker are paired with the first border of the template on screen
 * and handed to DesignActivity. The pager sizes itself from the screen width and fades side pages
 * through transformPage, and the back key needs two presses within two seconds to close every
 * activity.
 */
package com.evrarel.lonpic.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.adapter.SettingAdapter;
import com.evrarel.lonpic.adapter.TemplatePagerAdapter;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.bean.Template;
import com.evrarel.lonpic.util.AppUtils;
import com.evrarel.lonpic.util.TemplateFactory;
import com.evrarel.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.PageTransformer {

    public DrawerLayout drawerLayout;
    public RecyclerView drawerRecyclerView;
    private View pagerLayout;
    private ViewPager viewPager;
    private ImageView leftButton;
    private ImageView rightButton;
    private CirclePageIndicator pageIndicator;

    private DisplayMetrics displayMetrics;
    private SettingAdapter settingMenuAdapter;
    private Handler handler = new Handler();

    /**
     * Built once per activity instance; the pager adapter and onActivityResult both index this
     * list by pager position, so the two stay aligned.
     */
    ArrayList<Template> templates = TemplateFactory.createTemplates();
    private TemplatePagerAdapter templatePagerAdapter;

    /**
     * Set by the first back press and cleared two seconds later by a posted Runnable; a second
     * press while it is set closes the app.
     */
    private boolean backPressed = false;

    private boolean hasStoragePermission() {

        // Runtime permissions exist only from API 23 (M); below that the install-time grant
        // applies, so true is returned without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // From M onward the answer depends only on whether write access to external storage is
        // granted.
        int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Request code 101 is the value onRequestPermissionsResult matches before retrying the picker.
     */
    private void requestStoragePermission() {

        ActivityCompat.requestPermissions(
                this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);

    }

    public void openPhotoPicker() {

        // Without permission this call only asks for it; the picker opens later from
        // onRequestPermissionsResult if the first result is a grant.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        } else {

            Intent photoPickerIntent = new Intent(this, PhotoPickerActivity.class);
            // The extra caps the selection at nine, and request code 111 routes the picker's
            // result back to onActivityResult.
            photoPickerIntent.putExtra("params_max_count", 9);
            startActivityForResult(photoPickerIntent, 111);
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's result is handled here; a cancelled picker, which returns no
        // selection, does nothing.
        if (requestCode == 111) {

            if (resultCode == Activity.RESULT_OK) {

                // 得到选中的图片列表
                @SuppressWarnings("unchecked")
                ArrayList<PhotoBean> selectedPhotos = (ArrayList<PhotoBean>) data.getSerializableExtra("result_photo_picker");
                // The template is whichever page the pager shows when the result arrives, and only
                // its first border is used; buildContents maps the selected photos onto that
                // border for the design screen.
                Template currentTemplate = templates.get(viewPager.getCurrentItem());
                Border border = currentTemplate.borders.get(0);

                Intent intent = new Intent(this, DesignActivity.class);

                intent.putParcelableArrayListExtra("param_content_mapping_list", TemplateFactory.buildContents(border, selectedPhotos));
                intent.putExtra("param_border", border);
                startActivity(intent);

            }
        }

    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_main_bt_left:
                // The one button both opens and closes the left drawer, depending on its current
                // state.
                if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;

            case R.id.activity_main_bt_right:
                this.openPhotoPicker();
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_drawer);
        drawerRecyclerView = (RecyclerView) findViewById(R.id.activity_setting_left_recyclerview);

        pagerLayout = findViewById(R.id.activity_main_pager_layout);
        viewPager = (ViewPager) findViewById(R.id.activity_main_viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.activity_main_indicator);

        leftButton = (ImageView) findViewById(R.id.activity_main_bt_left);
        rightButton = (ImageView) findViewById(R.id.activity_main_bt_right);


        displayMetrics = this.getResources().getDisplayMetrics();

        // The pager takes 80% of the screen width, and its height follows a 384:304 ratio.
        // Example: a 1080 px wide screen gives width 1080 - 216 = 864 and height 864 * 384 / 304,
        // about 1091.4, truncated to 1091 px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.width = (int) (displayMetrics.widthPixels - displayMetrics.widthPixels * 0.2f);
        layoutParams.height = (int) (layoutParams.width * 384 / 304f);
        viewPager.setLayoutParams(layoutParams);

        // The computed height goes to the adapter so its pages can match the pager.
        templatePagerAdapter = new TemplatePagerAdapter(this, templates, layoutParams.height);

        // Keeps up to two pages on each side attached, so neighbouring templates are already laid
        // out when they scroll into view.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The true flag makes the pager draw pages in reverse order; this activity supplies the
        // fading transform.
        viewPager.setPageTransformer(true, this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Invalidates the enclosing layout on every scroll step so it repaints along with
                // the moving pages.
                pagerLayout.invalidate();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(templatePagerAdapter);

        pageIndicator.setRadius(AppUtils.dpToPx(this,5));
        pageIndicator.setPageColor(0xFFB9C5D1);
        pageIndicator.setFillColor(0xFFFFFFFF);
        pageIndicator.setStrokeWidth(0);
        // Binding after setAdapter means the pager already has its adapter when the indicator
        // attaches.
        pageIndicator.setViewPager(viewPager);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Touches on the layout around the pager are passed to the pager, so swiping beside the
        // visible page also scrolls it.
        pagerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.onTouchEvent(event);
            }
        });

        settingMenuAdapter = new SettingAdapter();
        settingMenuAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The drawer item is identified by adapter position: 0 opens the market, 1 sends
                // feedback, 2 shares, 3 opens a community page, 4 the about screen, and 5 a photo
                // page.
                int item = drawerRecyclerView.getChildAdapterPosition(view);
                switch (item) {

                    case 0:
                        AppUtils.openMarket(getApplicationContext(), null);
                        break;
                    case 1:
                        AppUtils.sendFeedbackEmail(getApplicationContext(), null);
                        break;
                    case 2: {
                        try {
                            // The share text is filled from package info, with the app label twice
                            // and the version name and package name between them; any exception
                            // leaves the share unsent.
                            PackageManager packageManager = getPackageManager();
                            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                            String title = getString(R.string.domo_share_message_title);
                            String shareMessage = getString(R.string.domo_share_message,
                                    packageInfo.applicationInfo.loadLabel(packageManager),
                                    packageInfo.versionName,
                                    packageInfo.packageName, packageInfo.applicationInfo.loadLabel(packageManager));
                            AppUtils.shareContent(getApplicationContext(), title, shareMessage, null);

                        } catch (Exception e) {
                        }
                        break;
                    }
                    case 3: {
                        // The adapter's isUseGoogle flag decides which of the two community links
                        // opens.
                        if(settingMenuAdapter.isUseGoogle()) {
                            AppUtils.openUrl(getApplicationContext(), "https://plus.google.com/u/0/communities/example-community");
                        } else {
                            String webUrl = "https://www.facebook.com/example-page/";
                            String activityUrl = webUrl;
                            try {
                                // If the app under the package named here is installed and
                                // enabled, the page URL is wrapped in that app's own scheme so it
                                // opens there; if the package is missing, the plain web URL is
                                // kept.
                                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                                if(applicationInfo.enabled) {
                                    activityUrl = AppUtils.concat("fb://facewebmodal/f?href=", webUrl);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            try {
                                AppUtils.openUrl(getApplicationContext(), activityUrl);
                            } catch (Exception e) {
                            }
                        }
                        break;
                    }
                    case 4:
                        Intent intent = new Intent(getApplicationContext(), SettingAboutActivity.class);
                        startActivity(intent);
                        break;
                    // Uses the same app-or-web choice as case 3, here for a single photo page.
                    case 5: {
                        String webUrl = "https://www.facebook.com/example-page/photos/example-photo/?type=3&theater";
                        String activityUrl = webUrl;
                        try {
                            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                            if (applicationInfo.enabled) {
                                activityUrl = AppUtils.concat("fb://facewebmodal/f?href=", webUrl);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        try {
                            AppUtils.openUrl(getApplicationContext(), activityUrl);
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            }
        });

        drawerRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        drawerRecyclerView.setAdapter(settingMenuAdapter);

        // The update check runs on each creation of this activity, after the screen is fully
        // wired.
        AppUtils.checkAppUpdate(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;
        // Repeats of a held back key (repeat count above zero) go to the default handling instead
        // of counting as a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (backPressed) {
                // A second press inside the window closes every activity, not just this one.
                AppUtils.finishAllActivities();
            } else {
                showToast(R.string.toast_exit_app);

                backPressed = true;

                // The window is 2000 ms; the Runnable runs on the handler created with this
                // activity's field, on the thread that built it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 2000);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 101: {
                // grantResults follow the requested order, so index 0 is the read permission; a
                // grant reopens the picker, which checks permission again before starting.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPhotoPicker();
                }
            }
        }

    }

    /**
     * Fades pages by distance from the centre: fully opaque at 0, and never below 0.5. For
     * example, at position 0.3 alpha is 0.7, and at 0.8 it is clamped to 0.5.
     */
    @Override
    public void transformPage(View view, float position) {

        // Pages more than one page width away are set straight to the minimum alpha.
        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(0.5f);
        } else if (position <= 1) { // [-1,1]

            final float minAlpha = 0.5f;
            view.setAlpha(Math.max(minAlpha, 1 - Math.abs(position)));

        } else { // (1,+Infinity]
            view.setAlpha(0.5f);
        }

    }
}
