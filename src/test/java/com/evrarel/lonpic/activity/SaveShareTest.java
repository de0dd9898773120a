/*
 * Runs the editor's save-and-share flow with native graphics. Before each test the share table is
 * reset, two share targets for an image/jpg ACTION_SEND are registered with the package manager
 * shadow, an editor with a red and a blue photo is stepped forward three times, and the save is
 * waited out until one file sits in the app's folder under the public Pictures directory. The
 * tests check the saved pixels against the preview rows, the media-scan broadcast, the toast and
 * the share popup; that picking a target sends the file and raises its stored use count so it
 * comes first next time; and that a write into a blocked folder closes the dialog and reports the
 * failure.
 */
package com.evrarel.lonpic.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.TestSupport;
import com.evrarel.lonpic.database.DbManager;
import com.evrarel.lonpic.database.table.ShareInfoTable;
import com.evrarel.lonpic.util.TemplateFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: save the preview as one picture, then share it from the popup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaveShareTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private DesignActivity activity;
    private File saved;

    /** Two apps take an image; the editor with a red and a blue photo goes next until it saves. */
    @Before
    public void saveFromPreview() throws Exception {
        // The database outlives a test (DbManager is a static singleton): start from the seeded rows.
        DbManager.getDatabase().delete("share_info_tb", null, null);
        ShareInfoTable.createTable(DbManager.getDatabase());
        // Notes is registered second, so before any use it is the second entry on the first popup
        // page.
        addShareTarget("com.example.chat", "com.example.chat.SendActivity", "Chat");
        addShareTarget("com.example.notes", "com.example.notes.ImportActivity", "Notes");
        File dir = temp.newFolder("photos");
        // Red and blue become rows 0 and 1 of the preview, which the colour checks rely on.
        activity = TestSupport.startEditor(TemplateFactory.createTemplates().get(0).borders.get(0),
                TestSupport.photoBeans(TestSupport.writePhoto(dir, "red.jpg", 0xffff0000, 400, 300, 1000),
                        TestSupport.writePhoto(dir, "blue.jpg", 0xff0000ff, 400, 300, 2000))).get();
        View next = activity.findViewById(R.id.activity_design_navigation_right);
        // Three next clicks reach the last step and start the save, shown by the dialog asserted
        // below.
        for (int step = 0; step < 3; step++) {
            next.performClick();
            TestSupport.idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        saveAfterDelay();
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lonpic").listFiles();
        // Exactly one file proves a single save happened; its path is the one every test then
        // checks.
        assertEquals(1, files.length);
        saved = files[0];
    }

    @Test
    public void saveWritesThePreviewTellsTheScannerAndOpensSharing() throws Exception {
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The file name is passed as the message so a failure shows the unexpected name.
        assertTrue(saved.getName(), saved.getName().matches("\\d+\\.jpg"));
        RecyclerView preview = (RecyclerView) activity.findViewById(R.id.activity_design_preview);
        Bitmap image;
        try (FileInputStream in = new FileInputStream(saved)) {
            image = BitmapFactory.decodeStream(in);
        }
        // The saved picture has the same pixel size as the preview list, so row offsets in the
        // list are pixel rows in the file.
        assertEquals(preview.getWidth(), image.getWidth());
        assertEquals(preview.getHeight(), image.getHeight());
        assertColour(0xff0000, image, preview.getChildAt(0));
        assertColour(0x0000ff, image, preview.getChildAt(1));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The scan request is the newest broadcast, sent after the file was written.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertEquals("Saved to " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void tapTargetSendsTheFileAndCountsTheUse() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.popup_share_photo_pager);
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        // Child 1 of the first page, the second registered target while no use has been counted.
        View notes = page.getChildAt(1);
        assertEquals("Notes", ((TextView) notes.findViewById(R.id.item_page_list_share_photo_text)).getText().toString());
        notes.performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.ImportActivity"), sent.getComponent());
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Use counts are keyed by package and activity joined with four underscores; one tap gives
        // 1.
        assertEquals(Integer.valueOf(1), new ShareInfoTable().getFrequencies(DbManager.getDatabase())
                .get("com.example.notes____com.example.notes.ImportActivity"));

        // Next time (back to the preview, save again) the popup lists Notes first.
        activity.findViewById(R.id.activity_design_navigation_left).performClick();
        // Going back a step and forward again saves a second time, which rebuilds the share popup.
        activity.findViewById(R.id.activity_design_navigation_right).performClick();
        saveAfterDelay();
        // The page view is fetched again, since the popup's list is rebuilt by the second save.
        page = (RecyclerView) pager.getChildAt(0);
        assertEquals("Notes", ((TextView) page.getChildAt(0).findViewById(R.id.item_page_list_share_photo_text)).getText().toString());
    }

    /** A write that fails (the folder is taken by a file) closes the dialog, says so and stays at the preview. */
    @Test
    public void failedWriteClosesTheDialogAndSaysSo() throws Exception {
        File folder = saved.getParentFile();
        // The folder can be deleted only because it holds just the one saved file; a plain file
        // with the folder's name then blocks the next write.
        assertTrue(saved.delete() && folder.delete() && folder.createNewFile());
        activity.findViewById(R.id.activity_design_navigation_left).performClick();
        activity.findViewById(R.id.activity_design_navigation_right).performClick();
        saveAfterDelay();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.toast_error_save_photo), ShadowToast.getTextOfLatestToast());
        // Page 2 is the preview step, where the editor stays after the failure.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.activity_design_navigation_page)).getCurrentItem());
    }

    /**
     * Lets the 1.5 s delay pass, then waits for the worker thread's write to close the dialog (a
     * written file opens the popup in the same step).
     */
    private void saveAfterDelay() {
        // 1600 ms is 100 ms past the delay, enough for it to fire on the main looper.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Idles at most 40 times and stops as soon as the dialog closes, so a dialog that never
        // closes ends the loop and the caller's asserts report it.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            TestSupport.idle();
        }
    }

    /** The centre of a row's photo in the saved picture has the photo's colour (JPEG, so nearly). */
    private static void assertColour(int rgb, Bitmap image, View row) {
        View photo = row.findViewById(R.id.item_config_image_content_read_only);
        // x is the picture's centre; y is the row's top in the preview plus the middle of the
        // photo view inside the row.
        int pixel = image.getPixel(image.getWidth() / 2, row.getTop() + (photo.getTop() + photo.getBottom()) / 2);
        // Shifts 0, 8 and 16 pick blue, green and red; each channel may differ by up to 12, so
        // 0xff0000 expects red near 255 and green and blue near 0.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals((rgb >> shift) & 0xff, (pixel >> shift) & 0xff, 12);
        }
    }

    private void addShareTarget(String packageName, String activityName, String label) {
        // A resolve entry with its own label and no app resources behind it, enough for the
        // popup's text and component.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/jpg"), info);
    }
}
