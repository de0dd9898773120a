/*
 * Drives the photo editor through Robolectric as a user would: each test writes real JPEG files
 * into a temporary folder, starts the editor with them through TestSupport, then clicks, drags,
 * taps and presses back with dispatched events, idling the main looper after each so image loads
 * and posted work land before asserting. Results are read from visible state: adapter item counts,
 * which strip item shows its selection border, row heights in px, view visibilities and the centre
 * pixel colour of each row's photo. The helpers read the controller and activity fields, so start
 * must run before any of them.
 */
package com.evrarel.lonpic.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.TestSupport;
import com.evrarel.lonpic.adapter.BorderAdapter;
import com.evrarel.lonpic.adapter.BorderConfigAdapter.ConfigViewHolder;
import com.evrarel.lonpic.adapter.TemplateAdapter;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.custom.touch.ItemTouchCallback;
import com.evrarel.lonpic.util.TemplateFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's steps 0 to 2 on a 720 px wide phone, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignActivityTest {
    /**
     * Photo i gets COLORS[i % 4], so four photos give rows red, green, blue, yellow in that order;
     * photoAt rounds each pixel so it can be compared with these.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * A fresh folder for each test; photos() makes a new subfolder in it on every call, so the
     * names 0.jpg, 1.jpg and so on from two calls in one test never clash.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<DesignActivity> controller;
    private DesignActivity activity;

    @Before
    public void grantStorage() {
        // Storage permissions are granted before every test, since the editor and the picker work
        // on real image files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void stepZeroSelectsDragsAndDeletesRows() throws Exception {
        // Four photos give red, green, blue, yellow at positions 0 to 3.
        start(border(0, 0), 4);
        RecyclerView rows = list(R.id.activity_design_workspace);
        RecyclerView strip = list(R.id.activity_design_tools_list);
        assertEquals(4, rows.getAdapter().getItemCount());
        // Clicking strip item 3 both selects it and scrolls the workspace so that row 3 is the
        // last fully visible row.
        click(strip.getChildAt(3));
        assertEquals(3, ((LinearLayoutManager) rows.getLayoutManager()).findLastCompletelyVisibleItemPosition());
        assertSelected(strip, 3);

        // Deleting before the selection keeps the same photo selected.
        click(strip.getChildAt(0).findViewById(R.id.item_tools_design_delete));
        // Red at position 0 is gone, leaving green, blue, yellow; yellow has moved from 3 to 2 and
        // keeps the selection.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertSelected(strip, 2);

        // Green over blue; the dropped photo is selected.
        drag(strip.getChildAt(0), 1000, strip.getChildAt(0).getWidth() * 3 / 2);
        // The drag holds 1000 ms before moving, then shifts green right by one and a half item
        // widths, past blue, so the order becomes blue, green, yellow.
        assertEquals(Color.GREEN, photoAt(rows, 1));
        assertSelected(strip, 1);

        // Deleting the selected photo selects the one before it.
        click(strip.getChildAt(1).findViewById(R.id.item_tools_design_delete));
        // Green, the selected photo at position 1, is removed; blue and yellow remain and the
        // selection falls back to position 0.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(Color.BLUE, photoAt(rows, 0));
        assertEquals(Color.YELLOW, photoAt(rows, 1));
        assertSelected(strip, 0);
    }

    /** The strip's touch callback drags as dragEnabled asks and swipes as swipeEnabled asks. */
    @Test
    public void touchCallbackFollowsItsDragAndSwipeSwitches() {
        // An empty vertical list and a null view holder are enough to read the movement flags.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // The arguments (false, true) yield up and down dragging with no swipe, and (true, false)
        // yield left and right swiping with no drag.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0),
                new ItemTouchCallback(false, true, null, null).getMovementFlags(list, null));
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT),
                new ItemTouchCallback(true, false, null, null).getMovementFlags(list, null));
    }

    @Test
    public void stepZeroAddsPhotosUpToNine() throws Exception {
        // With no photos the tip layout shows, and the next-step arrow only shows a toast instead
        // of moving on.
        start(border(0, 0), 0);
        assertEquals(View.VISIBLE, view(R.id.activity_design_null_tip_layout).getVisibility());
        click(view(R.id.activity_design_navigation_right));
        assertEquals(activity.getString(R.string.activity_design_add_first_tip), ShadowToast.getTextOfLatestToast());

        // With no rows the picker is offered 9 slots; 8 photos come back and the tip layout is
        // hidden.
        click(view(R.id.activity_design_null_tip_layout));
        pick(9, photos(8));
        assertEquals(8, list(R.id.activity_design_workspace).getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.activity_design_null_tip_layout).getVisibility());

        // With 8 rows the second add button offers the one slot left; at 9 rows both add buttons
        // are hidden.
        click(view(R.id.activity_design_tools_add_image_2));
        pick(1, photos(1));
        assertEquals(9, list(R.id.activity_design_workspace).getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.activity_design_tools_add_image_1).getVisibility());
        assertEquals(View.GONE, view(R.id.activity_design_tools_add_image_2).getVisibility());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void addAtNinePhotosShowsToastOnWideScreen() throws Exception {
        // On a 1280 dp wide mdpi screen with nine photos already, the first add button shows the
        // limit toast and starts no picker activity.
        start(border(0, 0), 9);
        click(view(R.id.activity_design_tools_add_image_1));
        assertEquals(activity.getString(R.string.activity_design_photo_count_limit_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void captionTapEditsAndTapOutsideKeepsText() throws Exception {
        start(border(0, 0), 2);
        ConfigViewHolder row = (ConfigViewHolder) list(R.id.activity_design_workspace).findViewHolderForAdapterPosition(0);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // tap sends down and up events through the activity, so focus and the soft keyboard follow
        // the real touch path that performClick would skip.
        tap(row.textEdit);
        assertTrue(row.textEdit.isFocused());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Text is typed through an input connection, the way the soft keyboard sends it.
        row.textEdit.onCreateInputConnection(new EditorInfo()).commitText("Sea", 1);
        // Tapping the page title outside the field closes the keyboard; with text present the
        // field's background becomes a ColorDrawable of colour 0.
        tap(view(R.id.activity_design_navigation_page));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(0, ((ColorDrawable) row.textEdit.getBackground()).getColor());

        tap(row.textEdit);
        assertEquals("Sea", row.textEdit.getText().toString());
        // With the text cleared, leaving the field restores the gray background drawable, compared
        // by constant state because getDrawable returns a new instance each time.
        row.textEdit.getText().clear();
        tap(view(R.id.activity_design_navigation_page));
        assertSame(activity.getDrawable(R.drawable.shape_item_config_text_edit_gray_background).getConstantState(),
                row.textEdit.getBackground().getConstantState());
    }

    @Test
    public void stepOneRestylesRowsWithCachedAdapters() throws Exception {
        start(border(0, 0), 2);
        RecyclerView rows = list(R.id.activity_design_workspace);
        RecyclerView choices = list(R.id.activity_design_tools_border_list);
        // The workspace adapter from before step 1, kept to check that returning to template 0
        // reuses this same instance.
        RecyclerView.Adapter first = rows.getAdapter();
        click(view(R.id.activity_design_navigation_right));
        assertTrue(choices.getAdapter() instanceof BorderAdapter);
        assertEquals(3, choices.getChildCount());

        // Border 1 of template 0; every laid-out row then measures 671 px tall on this 720 px wide
        // screen.
        click(choices.getChildAt(1));
        assertRowHeights(rows, 671);

        click(view(R.id.item_navigation_template_template));
        assertTrue(choices.getAdapter() instanceof TemplateAdapter);
        assertEquals(3, choices.getChildCount());
        // Template 2 restyles the rows again, here to 544 px.
        click(choices.getChildAt(2));
        assertRowHeights(rows, 544);

        click(view(R.id.item_navigation_template_border));
        // Choosing a template also selects its first border, which the border tab then reports.
        assertEquals("border_film_1", ((BorderAdapter) choices.getAdapter()).getSelectedBorder().name);
        click(choices.getChildAt(1));
        assertRowHeights(rows, 553);

        click(view(R.id.item_navigation_template_template));
        click(choices.getChildAt(0));
        // Back on template 0 the very adapter from start is in use again, and the rows show that
        // template's first border at 732 px rather than the 671 px of the earlier border choice.
        assertSame(first, rows.getAdapter());
        assertRowHeights(rows, 732);
    }

    @Test
    public void stepTwoPreviewsWithWatermarkOnLastRow() throws Exception {
        start(border(0, 0), 2);
        click(view(R.id.activity_design_navigation_right));
        click(view(R.id.activity_design_navigation_right));
        RecyclerView preview = list(R.id.activity_design_preview);
        assertEquals(View.VISIBLE, view(R.id.activity_design_preview_layout).getVisibility());
        // In the preview only the last row, position 1 of two, shows the watermark.
        assertEquals(View.GONE, watermark(preview, 0));
        assertEquals(View.VISIBLE, watermark(preview, 1));

        // Stepping back shows the workspace again, and the preview's last row hides its watermark.
        click(view(R.id.activity_design_navigation_left));
        assertEquals(View.VISIBLE, view(R.id.activity_design_workspace).getVisibility());
        assertEquals(View.GONE, watermark(preview, 1));
    }

    @Test
    public void backStepsBackConfirmsLeavingAndRecreationKeepsRowsAndBorder() throws Exception {
        // With no photos, back at step 0 leaves at once with no dialog.
        start(border(0, 0), 0);
        pressBack();
        assertTrue(activity.isFinishing());

        start(border(0, 0), 3);
        // Deleting red leaves green and blue, so the count and order can be checked after
        // recreation.
        click(list(R.id.activity_design_tools_list).getChildAt(0).findViewById(R.id.item_tools_design_delete));
        click(view(R.id.activity_design_navigation_right));
        click(view(R.id.activity_design_navigation_right));
        // Back from step 2 returns to step 1, which hides the preview layout.
        pressBack();
        assertEquals(View.INVISIBLE, view(R.id.activity_design_preview_layout).getVisibility());
        // Border 1 chosen here must survive recreation, as the 671 px rows show later.
        click(list(R.id.activity_design_tools_border_list).getChildAt(1));
        pressBack();
        assertEquals(View.VISIBLE, view(R.id.activity_design_tools_edit_layout).getVisibility());

        // recreate replaces the activity, so the field is read again from the controller, and
        // window focus is given again as on first start.
        controller.recreate().windowFocusChanged(true);
        activity = controller.get();
        TestSupport.idle();
        RecyclerView rows = list(R.id.activity_design_workspace);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(Color.GREEN, photoAt(rows, 0));
        assertRowHeights(rows, 671);

        // At step 0 with photos, back opens a confirm dialog and only its positive button finishes
        // the activity.
        pressBack();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    private void start(Border border, int count) throws Exception {
        // Replaces both fields, so calling start twice in one test leaves the first editor out of
        // reach of the helpers.
        controller = TestSupport.startEditor(border, TestSupport.photoBeans(photos(count)));
        activity = controller.get();
    }

    private File[] photos(int count) throws Exception {
        File dir = folder.newFolder();
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            // Each photo is 80 by 60 px, named by its index, with modified time 1000 + i seconds
            // so later files are newer.
            files[i] = TestSupport.writePhoto(dir, i + ".jpg", COLORS[i % 4], 80, 60, 1000 + i);
        }
        return files;
    }

    private static Border border(int template, int index) {
        // Indexes the template list, then that template's border list; border(0, 0) is the first
        // border of the first template.
        return TemplateFactory.createTemplates().get(template).borders.get(index);
    }

    /** Answers the picker the editor just opened, checking the slots it offered. */
    private void pick(int slots, File[] chosen) {
        // getNextStartedActivity removes the intent it returns, so each pick consumes exactly one
        // started activity.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(slots, picker.getIntExtra("params_max_count", 0));
        // The result carries PhotoBeans built from the chosen files under the key the picker
        // returns them with.
        Intent result = new Intent().putExtra("result_photo_picker", TestSupport.photoBeans(chosen));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        TestSupport.idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private static void click(View target) {
        // performClick skips touch dispatch; the idle after it lets adapter updates and image
        // loads land before the caller asserts.
        target.performClick();
        TestSupport.idle();
    }

    /** A finger on the view's centre: pressed for holdMs, moved right by dx in four steps, lifted. */
    private void drag(View target, long holdMs, int dx) {
        int[] at = new int[2];
        // Window coordinates are taken because the events go to activity.dispatchTouchEvent, which
        // expects them relative to the window.
        target.getLocationInWindow(at);
        int x = at[0] + target.getWidth() / 2;
        int y = at[1] + target.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // idleFor advances the looper clock, so timed callbacks such as a long press can fire
        // during the hold.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // With dx 0 the loop makes no moves and the gesture is a plain tap; with dx 120 the moves
        // land at x + 30, 60, 90 and 120.
        for (int step = 1; dx != 0 && step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, x + dx * step / 4, y);
        }
        touch(MotionEvent.ACTION_UP, x + dx, y);
    }

    private void tap(View target) {
        drag(target, 0, 0);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the event is recycled after dispatch since obtain
        // takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        TestSupport.idle();
    }

    private void pressBack() {
        // Both halves are sent, as Activity handles the back key on its up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
    }

    private static void assertSelected(RecyclerView strip, int position) {
        // Only laid-out strip children are checked: the selection border must be VISIBLE on the
        // child at the given adapter position and GONE on every other one.
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            int expected = strip.getChildAdapterPosition(child) == position ? View.VISIBLE : View.GONE;
            assertEquals(expected, child.findViewById(R.id.item_tools_design_border).getVisibility());
        }
    }

    private static void assertRowHeights(RecyclerView rows, int height) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only rows on screen are checked, each against the same height in px.
            assertEquals(height, rows.getChildAt(i).getHeight());
        }
    }

    /** The row's photo colour, each channel rounded to full or none. */
    private static int photoAt(RecyclerView rows, int position) {
        ConfigViewHolder row = (ConfigViewHolder) rows.findViewHolderForAdapterPosition(position);
        Bitmap bitmap = ((BitmapDrawable) row.readOnlyImage.getDrawable()).getBitmap();
        // The centre pixel is rounded per channel at 127, so JPEG noise around a pure colour still
        // maps to it; for example (250, 3, 1) becomes red.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.rgb(Color.red(pixel) > 127 ? 255 : 0, Color.green(pixel) > 127 ? 255 : 0, Color.blue(pixel) > 127 ? 255 : 0);
    }

    private static int watermark(RecyclerView rows, int position) {
        // Needs the row at that position to be laid out, since the holder is cast and read
        // directly.
        return ((ConfigViewHolder) rows.findViewHolderForAdapterPosition(position)).watermarkLayout.getVisibility();
    }
}
