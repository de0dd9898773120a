/*
 * Exercises the photo picker under Robolectric: setUp makes a temporary folder the media root
 * through TestSupport.useMediaFolder, photos are written into it, the picker is started through an
 * ActivityController, grid cells are clicked or touched, and the returned intent is read after
 * TestSupport.throughParcel. Cases cover the home screen's permission request leading to the
 * editor, folder switching, the selection cap and its toast, back, the empty view and camera,
 * automatic return and long-press drag selection. The controller and picker fields are set by
 * startPicker and used by every helper, so each test must start the picker before tap, count, done
 * or returned.
 */
package com.evrarel.lonpic.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.TestSupport;
import com.evrarel.lonpic.adapter.BorderConfigAdapter;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.util.TemplateFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoPickerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final int GRID = R.id.activity_photo_picker_photo_list;
    private File root;
    /**
     * Kept so tests can stop, restart or recreate the picker; picker is refreshed from it after
     * recreate.
     */
    private ActivityController<PhotoPickerActivity> controller;
    private PhotoPickerActivity picker;

    @Before
    public void setUp() throws Exception {
        // A new folder per test, so each picker sees only the photos that test writes.
        root = tmp.newFolder("photos");
        TestSupport.useMediaFolder(root);
    }

    /** Photos p1 (newest) .. pN in DCIM/Camera: the grid shows pK at position K. */
    private void writePhotos(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            // The last argument falls as i rises (p1 gets 999, p3 gets 997), which makes p1
            // newest; each photo gets its own opaque colour 0xFF000000 + i.
            TestSupport.writePhoto(new File(root, "DCIM/Camera"), "p" + i + ".jpg", 0xFF000000 + i, 8, 8, 1000 - i);
        }
    }

    private void startPicker(Intent intent) {
        controller = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup();
        picker = controller.get();
        // Idling lets the photo query and grid layout finish before any cell is looked up.
        TestSupport.idle();
    }

    private void startPicker(int max, boolean autoBack) {
        startPicker(new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class)
                .putExtra("params_max_count", max).putExtra("params_auto_back", autoBack));
    }

    private View cell(int listId, int position) {
        // Works only for positions that are laid out; findViewHolderForAdapterPosition returns
        // null for others, which would throw here.
        return ((RecyclerView) picker.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int... positions) {
        for (int position : positions) {
            cell(GRID, position).performClick();
        }
        // One idle after all clicks, so taps in a single call are applied back to back before
        // anything is checked.
        TestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    private String count() {
        return text(R.id.activity_photo_picker_count);
    }

    private void assertCapToast() {
        // The cap message is the editor's string resource, read from the picker so the same locale
        // is used.
        assertEquals(picker.getString(R.string.activity_design_photo_count_limit_tip), ShadowToast.getTextOfLatestToast());
    }

    /** File names of the photos the finished picker returned. */
    @SuppressWarnings("unchecked")
    private String returned() {
        // Precondition: the picker has already finished with RESULT_OK; a cancelled picker fails
        // here.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = TestSupport.throughParcel(shadowOf(picker).getResultIntent());
        StringBuilder names = new StringBuilder();
        // Names come in the returned list's order, joined by single spaces, with the trailing
        // space trimmed off.
        for (PhotoBean photo : (ArrayList<PhotoBean>) result.getSerializableExtra("result_photo_picker")) {
            names.append(new File(photo.data).getName()).append(' ');
        }
        return names.toString().trim();
    }

    private void done() {
        picker.findViewById(R.id.activity_photo_picker_done).performClick();
    }

    @Test
    public void homeAsksForStorageThenPickedPhotosOpenEditorOnCurrentTemplate() throws Exception {
        writePhotos(3);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).setCurrentItem(1);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        main.findViewById(R.id.activity_main_bt_right).performClick();
        // The right button asks for storage with request code 101 instead of opening the picker
        // directly.
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        // Clearing first lets the null check below see only activities started after the denial.
        shadowOf(main).clearNextStartedActivities();
        main.onRequestPermissionsResult(101, storage, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());

        // The grant is recorded in the shadow before the granted result arrives, so a check of the
        // permission at that point also succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        main.onRequestPermissionsResult(101, storage, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        Intent pickerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        // From home the picker may return up to 9 photos.
        assertEquals(9, pickerIntent.getIntExtra("params_max_count", 0));

        startPicker(TestSupport.throughParcel(pickerIntent));
        // Tapping p2 before p1 gives rows in tap order, not grid order.
        tap(2, 1);
        done();
        // The picker's result goes back to the home activity through a parcel round trip, as it
        // would between real activities.
        shadowOf(main).receiveResult(pickerIntent, Activity.RESULT_OK, TestSupport.throughParcel(shadowOf(picker).getResultIntent()));

        Intent editorIntent = TestSupport.throughParcel(shadowOf(main).getNextStartedActivity());
        ArrayList<ContentBean> rows = editorIntent.getExtras().getParcelableArrayList("param_content_mapping_list");
        assertEquals(2, rows.size());
        assertEquals("p2.jpg", new File(rows.get(0).imagePath).getName());
        assertEquals("p1.jpg", new File(rows.get(1).imagePath).getName());
        DesignActivity editor = Robolectric.buildActivity(DesignActivity.class, editorIntent).setup().windowFocusChanged(true).get();
        TestSupport.idle();
        RecyclerView workspace = (RecyclerView) editor.findViewById(R.id.activity_design_workspace);
        assertEquals(2, workspace.getAdapter().getItemCount());
        // The editor's border is the first border of the template that was current on the home
        // pager.
        assertEquals(TemplateFactory.createTemplates().get(1).borders.get(0).name, ((BorderConfigAdapter) workspace.getAdapter()).getBorder().name);
    }

    @Test
    public void pickerShowsNewestFirstAndSwitchesFolders() throws Exception {
        TestSupport.writePhoto(new File(root, "DCIM/Camera"), "old.jpg", 0xFF0000FF, 8, 8, 100);
        TestSupport.writePhoto(new File(root, "DCIM/Camera"), "new.jpg", 0xFF00FF00, 8, 8, 300);
        TestSupport.writePhoto(new File(root, "Download"), "mid.png", 0xFFFF0000, 8, 8, 200);
        // The GIF is newest of all but is not listed: the grid counts four cells and the folders
        // three photos.
        TestSupport.writePhoto(new File(root, "Download"), "anim.gif", 0xFFFF0000, 8, 8, 400);
        startPicker(9, false);
        assertEquals("All photos", text(R.id.activity_photo_picker_dir_select_title));
        RecyclerView grid = (RecyclerView) picker.findViewById(GRID);
        // Four cells: position 0 is the camera tile, then new, mid and old, newest first.
        assertEquals(4, grid.getAdapter().getItemCount());
        // Selects new, mid and old; these stay selected across the folder switch below.
        tap(1, 2, 3);

        View dirSelect = picker.findViewById(R.id.activity_photo_picker_dir_select_layout);
        View dirLayout = picker.findViewById(R.id.activity_photo_picker_dir_layout);
        dirSelect.performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, dirLayout.getVisibility());
        StringBuilder folders = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View row = cell(R.id.activity_photo_picker_dir_list, i);
            folders.append(((TextView) row.findViewById(R.id.item_photo_bucket_name)).getText())
                    .append(((TextView) row.findViewById(R.id.item_photo_bucket_count)).getText()).append(' ');
        }
        // Each row is name followed by count; All photos comes first and the GIF is left out of
        // every count.
        assertEquals("All photos(3) Camera(2) Download(1) ", folders.toString());

        cell(R.id.activity_photo_picker_dir_list, 2).performClick();
        // Moves the looper clock on a second so delayed work from the folder click runs before the
        // panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idle();
        assertEquals(View.GONE, dirLayout.getVisibility());
        assertEquals("Download", text(R.id.activity_photo_picker_dir_select_title));
        // Camera tile plus mid.png; the selection made in All photos is still returned in full.
        assertEquals(2, grid.getAdapter().getItemCount());
        done();
        assertEquals("new.jpg mid.png old.jpg", returned());
    }

    @Test
    public void tapsSelectAndDeselectUpToTheCap() throws Exception {
        writePhotos(3);
        startPicker(2, false);
        // With a cap of 2, p1 and p3 fill it.
        tap(1, 3);
        assertEquals(" (2)", count());
        assertEquals(View.VISIBLE, cell(GRID, 3).findViewById(R.id.item_photo_select).getVisibility());

        // A third tap is refused: the toast shows and the count stays at 2.
        tap(2);
        assertCapToast();
        assertEquals(" (2)", count());

        // Tapping a selected photo deselects it, freeing one place under the cap.
        tap(1);
        assertEquals(" (1)", count());
        assertEquals(View.GONE, cell(GRID, 1).findViewById(R.id.item_photo_select).getVisibility());
        tap(2);
        done();
        // p3 was kept from the first pair and p2 added last, so the result lists p3 before p2.
        assertEquals("p3.jpg p2.jpg", returned());
    }

    @Test
    public void backReturnsNothing() throws Exception {
        writePhotos(2);
        startPicker(9, false);
        // The selection is ignored on back: no result intent is set.
        tap(1);
        picker.findViewById(R.id.activity_photo_picker_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void withoutPhotosTheEmptyViewOpensTheCamera() throws Exception {
        startPicker(9, false);
        View empty = picker.findViewById(R.id.activity_photo_picker_null_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no photos the done control is hidden and the empty view takes its place.
        assertEquals(View.GONE, picker.findViewById(R.id.activity_photo_picker_done).getVisibility());
        empty.performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(picker).getNextStartedActivityForResult().intent.getAction());

        // Photos added while the picker was away show on return, with the count and done controls.
        controller.stop();
        writePhotos(2);
        controller.restart();
        TestSupport.idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.activity_photo_picker_done).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.activity_photo_picker_count).getVisibility());
        // Camera tile plus the two new photos.
        assertEquals(3, ((RecyclerView) picker.findViewById(GRID)).getAdapter().getItemCount());
    }

    /** The phone may recreate the picker while the camera is in front. */
    @Test
    public void cameraTileReturnsTheTakenPhotoAlone() throws Exception {
        writePhotos(2);
        startPicker(9, false);
        // p1 is selected first; tapping position 0 opens the camera instead of selecting.
        tap(1, 0);
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output URI comes from the capture intent; the photo is written there because no
        // camera app runs.
        File output = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        TestSupport.writePhoto(output.getParentFile(), output.getName(), 0xFFFFFFFF, 8, 8, 2000);
        picker = controller.recreate().get();
        // The result carries no data intent, so the picker has to use the output path it chose
        // before being recreated.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        // Only the camera photo is returned; the earlier selection of p1 is dropped.
        assertEquals(output.getName(), returned());
    }

    @Test
    public void autoBackReturnsTheFirstTapAtOnce() throws Exception {
        writePhotos(3);
        startPicker(1, true);
        // Done is hidden when the picker returns on the first tap.
        assertEquals(View.GONE, picker.findViewById(R.id.activity_photo_picker_done).getVisibility());
        tap(2);
        assertEquals("p2.jpg", returned());
    }

    /** A touch at the centre of the grid cell at position, in the grid's coordinates. */
    private void touch(long downTime, int action, int position) {
        View target = cell(GRID, position);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f, 0);
        picker.findViewById(GRID).dispatchTouchEvent(event);
        event.recycle();
    }

    private long longPress(int position) {
        long downTime = SystemClock.uptimeMillis();
        touch(downTime, MotionEvent.ACTION_DOWN, position);
        // Advances the looper 50 ms past the long-press timeout so the pending long press fires
        // while the finger is still down; the down time is returned for the rest of the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        return downTime;
    }

    @Test
    public void longPressAndDragSelectsTheRangeUpToTheCap() throws Exception {
        writePhotos(6);
        startPicker(3, false);
        // A long press lifted in place selects just the pressed photo, p1.
        touch(longPress(1), MotionEvent.ACTION_UP, 1);
        TestSupport.idle();
        assertEquals(" (1)", count());
        long downTime = longPress(2);
        // The long press selects p2 at once, before any movement.
        assertEquals(" (2)", count());
        // Dragging to position 6 would cover p2 to p6, but the cap of 3 stops the range after p3
        // and shows the cap toast.
        touch(downTime, MotionEvent.ACTION_MOVE, 6);
        assertEquals(" (3)", count());
        assertCapToast();
        touch(downTime, MotionEvent.ACTION_UP, 6);
        TestSupport.idle();
        done();
        assertEquals("p1.jpg p2.jpg p3.jpg", returned());
    }
}
