/*
 * Tests the launcher screen under Robolectric: the template pager and its page fade, the circle
 * indicator, opening the editor from a page, the side drawer's rows and the intents they start,
 * the once-per-version update notice and the double back press to exit. start() builds the
 * activity and closes any showing update notice so each test sees the plain screen. settle()
 * advances the looper in 16 ms frames while drawing the window, since the drawer and pager only
 * move as frames are drawn. The indicator is read by rendering it into a bitmap, and installed
 * packages are edited through shadows to choose which community row and store link appear.
 */
package com.evrarel.lonpic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.TestSupport;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * This app's package id, used to build store links and to edit this app's installed package
     * info.
     */
    private static final String PACKAGE = "com.evrarel.lonpic";

    @Test
    public void launcherShowsThreeTemplatePages() {
        ViewPager pager = (ViewPager) start().findViewById(R.id.activity_main_viewpager);
        int[] samples = {R.drawable.sample_template_1, R.drawable.sample_template_2, R.drawable.sample_template_3};
        String[] names = {"Below words", "Words in bottom", "Film"};
        // Three pages are laid out at once; the first is at full alpha and the others at half, as
        // the page transformer dims by distance from the centre.
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < 3; i++) {
            View page = pager.getChildAt(i);
            ImageView image = (ImageView) page.findViewById(R.id.item_template_pager_image);
            assertEquals(samples[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(names[i], ((TextView) page.findViewById(R.id.item_template_pager_text)).getText().toString());
            assertEquals(i == 0 ? 1f : 0.5f, page.getAlpha(), 0.001f);
        }
    }

    @Test
    public void pageTransformerFadesByDistanceDownToHalf() {
        // transformPage is called directly on a bare view, with the activity built but not
        // created.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        View page = new View(RuntimeEnvironment.getApplication());
        // Alpha is 1 minus the distance with a floor of 0.5: -0.3 gives 0.7, 0.4 gives 0.6, and
        // any distance of 0.5 or more gives 0.5.
        float[][] cases = {{-2f, 0.5f}, {-1f, 0.5f}, {-0.3f, 0.7f}, {0f, 1f}, {0.4f, 0.6f}, {0.8f, 0.5f}, {3f, 0.5f}};
        for (float[] c : cases) {
            activity.transformPage(page, c[0]);
            assertEquals("position " + c[0], c[1], page.getAlpha(), 0.001f);
        }
    }

    @Test
    public void swipingThePagerMovesTheFilledCircle() {
        MainActivity activity = start();
        View indicator = activity.findViewById(R.id.activity_main_indicator);
        assertEquals(0, filledCircle(indicator));
        swipeLeft(activity.findViewById(R.id.activity_main_viewpager));
        assertEquals(1, filledCircle(indicator));
    }

    @Test
    public void tappingTemplatePageOpensEditorOnItsFirstBorder() {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_main_viewpager);
        // Two swipes reach page 2, whose click starts the editor.
        swipeLeft(pager);
        swipeLeft(pager);
        pager.getChildAt(pager.getCurrentItem()).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DesignActivity.class.getName(), intent.getComponent().getClassName());

        // The intent goes through a Parcel so its extras arrive rebuilt, as on a device, rather
        // than as the same objects.
        ActivityController<DesignActivity> controller =
                Robolectric.buildActivity(DesignActivity.class, TestSupport.throughParcel(intent)).setup();
        controller.visible().windowFocusChanged(true);
        TestSupport.idle();
        DesignActivity design = controller.get();
        // No photos come with the intent, so the editor shows its tip layout and an empty
        // workspace.
        assertEquals(View.VISIBLE, design.findViewById(R.id.activity_design_null_tip_layout).getVisibility());
        assertEquals(0, ((RecyclerView) design.findViewById(R.id.activity_design_workspace)).getChildCount());
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The saved state keeps the border under "_border"; border_film_1 is the first border of
        // the third template.
        assertEquals("border_film_1", ((Border) state.getSerializable("_border")).name);
    }

    @Test
    public void leftButtonTogglesDrawerWhoseRowsFireTheirIntents() {
        MainActivity activity = start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.activity_main_drawer);
        View left = activity.findViewById(R.id.activity_main_bt_left);
        // performClick starts the drawer moving; settle draws the frames that let it finish
        // opening.
        left.performClick();
        settle(left);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // Row 0 opens the store page for this package, row 1 composes mail with ACTION_SENDTO and
        // row 2 wraps a text share in a chooser.
        assertEquals("market://details?id=" + PACKAGE, clickRow(activity, 0).getDataString());
        Intent mail = clickRow(activity, 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        Intent chooser = clickRow(activity, 2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("I am using Lonpic 1.0 to make long pictures. Get it: https://play.google.com/store/apps/details?id="
                        + PACKAGE + " (Lonpic)",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Without the community apps installed, row 3 shows the page title and opens its web link.
        assertEquals("Facebook page", rowText(activity, 3));
        assertEquals("https://www.facebook.com/example-page/", clickRow(activity, 3).getDataString());
        assertEquals(SettingAboutActivity.class.getName(), clickRow(activity, 4).getComponent().getClassName());
        assertEquals("https://www.facebook.com/example-page/photos/example-photo/?type=3&theater",
                clickRow(activity, 5).getDataString());

        // A second click on the same button closes the drawer again.
        left.performClick();
        settle(left);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void rateRowFallsBackToWebLinkWithoutMarketApp() {
        MainActivity activity = start();
        // checkActivities(true) makes startActivity fail for intents nothing resolves, so the
        // market link has no handler and the row falls back to the web link registered here.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        assertEquals(web.getDataString(), clickRow(activity, 0).getDataString());
    }

    @Test
    public void communityRowIsGooglePlusOnlyWithoutFacebook() {
        // With only the first package installed, row 3 becomes that app's community row and link.
        install("com.google.android.apps.plus");
        MainActivity googleOnly = start();
        assertEquals("Google+ community", rowText(googleOnly, 3));
        assertEquals("https://plus.google.com/u/0/communities/example-community", clickRow(googleOnly, 3).getDataString());

        // Once the second package is installed too, a new launch shows the page row again, now
        // opened through a deep link into that app.
        install("com.facebook.katana");
        MainActivity both = start();
        assertEquals("Facebook page", rowText(both, 3));
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/example-page/", clickRow(both, 3).getDataString());
    }

    @Test
    public void updateNoticeOncePerVersionAndBackTwiceWithinTwoSecondsLeaves() {
        // The first launch shows the update notice; after its positive button, a second launch
        // shows no new dialog, so the latest dialog is still the same one.
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(first.getString(R.string.domo_update_content), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());

        pressBack(second);
        // The first back press only shows the exit toast.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // 2001 ms is just past the two-second window, so this press counts as a first press again:
        // a second toast, no finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        pressBack(second);
        assertFalse(second.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // 1900 ms is inside the window, so this press leaves, and the first activity is finishing
        // as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        pressBack(second);
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void updateNoticeShowsOnlyWhenTheVersionRisesAboveTheSavedOne() {
        MainActivity activity = start();
        // The installed version code is set to 3; a saved 2 yields a notice and a saved 4 yields
        // null.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).versionCode = 3;
        AppUtils.saveVersionCode(activity, 2);
        assertNotNull(AppUtils.checkAppUpdate(activity));
        AppUtils.saveVersionCode(activity, 4);
        assertNull(AppUtils.checkAppUpdate(activity));
    }

    /** The launcher activity with its update notice closed, as the user sees it. */
    private static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling lets image loads and posted work finish; the notice is closed only if showing,
        // since the latest dialog may be null or left over from an earlier launch in the same
        // test.
        TestSupport.idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        if (notice != null && notice.isShowing()) {
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return activity;
    }

    /** Lets one second pass, drawing the window every frame as the screen does (the drawer slides in draw). */
    private static void settle(View view) {
        View window = view.getRootView();
        // Sixty 16 ms frames, about 960 ms, each drawing the whole window into one reused bitmap.
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(new Canvas(frame));
        }
    }

    private static void install(String packageName) {
        // A bare PackageInfo with an empty ApplicationInfo is enough for the package manager to
        // report the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static View row(MainActivity activity, int position) {
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // sits at its top.
        return ((RecyclerView) activity.findViewById(R.id.activity_setting_left_recyclerview)).getChildAt(position);
    }

    private static String rowText(MainActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.item_left_setting_text)).getText().toString();
    }

    private static Intent clickRow(MainActivity activity, int position) {
        // Returns the next started intent, which is null if the row started nothing.
        row(activity, position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void pressBack(MainActivity activity) {
        // Only ACTION_DOWN is sent, and the test still sees the toast and the finish, so the
        // screen acts on the down event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** A finger sliding 70% of the pager's width to the left. */
    private static void swipeLeft(View pager) {
        // Starts at 90% of the width and moves 7% every 16 ms over ten moves, lifting at 20% after
        // 176 ms; a 720 px pager goes from 648 to 144 px.
        float x = pager.getWidth() * 0.9f;
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.07f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.7f, y, 0));
        settle(pager);
    }

    /** Index of the circle drawn white (the fill colour); the three circles are 15 dp apart, centred. */
    private static int filledCircle(View indicator) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        // Circle i is sampled at the centre plus (i - 1) steps; on xhdpi a step is 30 px, so
        // samples fall 30 px left of centre, at centre and 30 px right.
        float step = 15 * indicator.getResources().getDisplayMetrics().density;
        int filled = -1;
        for (int i = 0; i < 3; i++) {
            int pixel = bitmap.getPixel((int) (indicator.getWidth() / 2f + (i - 1) * step), indicator.getHeight() / 2);
            // Each sample must be one of the two exact colours and white may appear only once; the
            // index of the white one is returned, or -1 if none.
            assertTrue(pixel == 0xFFB9C5D1 || pixel == 0xFFFFFFFF && filled < 0);
            filled = pixel == 0xFFFFFFFF ? i : filled;
        }
        return filled;
    }
}
