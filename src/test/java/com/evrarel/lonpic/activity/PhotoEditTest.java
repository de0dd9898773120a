/*
 * Drives one editor row through a full photo edit under Robolectric with native graphics on a
 * fixed 360x640dp xhdpi screen. Tapping the read-only image loads an editable photo view, then
 * gestures and the rotate button change its transform. A tap outside the row ends the edit and
 * shows a rendered snapshot, a second tap brings the transform back, and the change button swaps
 * the photo through the picker's result. The helpers write a red-over-blue JPEG so turns show in
 * pixels, sort decoded colours into red, green or blue, and send multi-finger touches to the
 * activity; touch needs the activity field set by startEditor first.
 */
package com.evrarel.lonpic.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.TestSupport;
import com.evrarel.lonpic.adapter.BorderConfigAdapter.ConfigViewHolder;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.custom.photo.Info;
import com.evrarel.lonpic.util.TemplateFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoEditTest {

    /**
     * Pointer index 1 moved into the pointer-index bits; ORed with ACTION_POINTER_DOWN or
     * ACTION_POINTER_UP, it makes that event refer to the second finger rather than the first.
     */
    private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Assigned once the editor starts; touch dispatches through it, so it must be set before any
     * gesture is sent.
     */
    private DesignActivity activity;

    @Test
    public void editRowPhotoInPlace() throws Exception {
        // The landscape 400x300 photo has two different halves, so a half turn is visible in the
        // snapshot; the green photo is 300 wide, which later identifies it after the change.
        File photo = writeRedOverBlue(new File(folder.getRoot(), "red_blue.jpg"), 400, 300);
        File other = TestSupport.writePhoto(folder.getRoot(), "green.jpg", Color.GREEN, 300, 600, 2000);
        Border border = TemplateFactory.createTemplates().get(0).borders.get(0);
        activity = TestSupport.startEditor(border, TestSupport.photoBeans(photo)).get();
        RecyclerView workspace = (RecyclerView) activity.findViewById(R.id.activity_design_workspace);
        ConfigViewHolder row = (ConfigViewHolder) workspace.findViewHolderForAdapterPosition(0);

        // Tap the photo: the spinner shows until the photo has loaded, then the edit buttons.
        row.readOnlyImage.performClick();
        // Checked before idling: the photo loads only when the looper runs, so the spinner must
        // still be up here and gone just after.
        assertEquals(View.VISIBLE, row.progressBar.getVisibility());
        TestSupport.idle();
        assertEquals(View.GONE, row.progressBar.getVisibility());
        assertEquals(View.VISIBLE, row.rotateButton.getVisibility());
        assertEquals(View.VISIBLE, row.changeButton.getVisibility());
        assertUntransformed(row.photoView.getInfo());

        // Pinch out to twice the size, turn both fingers a quarter, then drag with one finger.
        int[] at = new int[2];
        row.photoView.getLocationOnScreen(at);
        // Centre of the photo view; every finger position below is an offset from this point.
        float x = at[0] + row.photoView.getWidth() / 2f, y = at[1] + row.photoView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x - 50, y);
        touch(down, MotionEvent.ACTION_POINTER_DOWN | POINTER_1, x - 50, y, x + 50, y);
        // A first move at the down positions fixes the starting finger distance (100 px) and angle
        // (horizontal) for the gesture.
        touch(down, MotionEvent.ACTION_MOVE, x - 50, y, x + 50, y);
        // The fingers spread from 100 to 200 px apart, so the scale doubles: 200 / 100 = 2.
        touch(down, MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y);
        // Same 200 px distance, but the line between the fingers turns from horizontal to
        // vertical, which is a 90 degree turn with no further scaling.
        touch(down, MotionEvent.ACTION_MOVE, x, y - 100, x, y + 100);
        // Lifts only the second finger, at (x, y + 100); the first stays down at (x, y - 100) for
        // the drag.
        touch(down, MotionEvent.ACTION_POINTER_UP | POINTER_1, x, y - 100, x, y + 100);
        touch(down, MotionEvent.ACTION_MOVE, x, y - 100);
        // One-finger drag of 40 px in x and 40 px in y; the expected image left of -140 is taken
        // after this drag on the doubled, turned image.
        touch(down, MotionEvent.ACTION_MOVE, x + 40, y - 60);
        touch(down, MotionEvent.ACTION_UP, x + 40, y - 60);
        Info moved = row.photoView.getInfo();
        assertEquals(2f, moved.scale, 0.001f);
        assertEquals(90f, moved.rotation, 0.1f);
        assertEquals(-140f, moved.imageRect.left, 0.5f);

        // A tap on the rotate button turns the photo once more by a quarter.
        row.rotateButton.getLocationOnScreen(at);
        down = SystemClock.uptimeMillis();
        // The tap lands 10 px inside the button's top-left corner and goes through the activity's
        // touch dispatch like the gestures did.
        touch(down, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        touch(down, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10);
        Info edited = row.photoView.getInfo();
        // 90 from the gesture plus 90 from the button.
        assertEquals(180f, edited.rotation, 0.1f);

        // A tap below the row ends the edit; the row shows the snapshot: upside down, blue on top.
        float below = row.itemView.getBottom() + 20;
        down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, below);
        touch(down, MotionEvent.ACTION_UP, x, below);
        TestSupport.idle();
        assertEquals(View.GONE, row.photoView.getVisibility());
        Bitmap shown = ((BitmapDrawable) row.readOnlyImage.getDrawable()).getBitmap();
        // After a 180 degree turn the blue half sits on top: a point near the top of the shown
        // bitmap must be blue and one lower down red.
        assertEquals(Color.BLUE, nearest(shown.getPixel(360, 100)));
        assertEquals(Color.RED, nearest(shown.getPixel(360, 500)));

        // Tapping the row again restores the same transform.
        row.readOnlyImage.performClick();
        TestSupport.idle();
        Info restored = row.photoView.getInfo();
        // The restored transform is compared with the values read after the rotate button, not
        // with fixed numbers.
        assertEquals(edited.rotation, restored.rotation, 0.1f);
        assertEquals(edited.scale, restored.scale, 0.001f);
        assertEquals(edited.imageRect.left, restored.imageRect.left, 0.5f);

        // Change: the picker for one photo, closing by itself; its photo replaces this one untransformed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row.changeButton.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // Defaults of 9 and false make the asserts fail if the extras are missing rather than pass
        // by accident.
        assertEquals(1, picker.getIntExtra("params_max_count", 9));
        assertTrue(picker.getBooleanExtra("params_auto_back", false));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("result_photo_picker", TestSupport.photoBeans(other)));
        TestSupport.idle();
        // 300 is the green photo's width; the red/blue one is 400 wide.
        assertEquals(300, row.photoView.getDrawable().getIntrinsicWidth());
        assertUntransformed(row.photoView.getInfo());
    }

    private static void assertUntransformed(Info info) {
        // Untransformed means no turn, scale 1 and the focus point at the centre, 0.5 on each
        // axis.
        assertEquals(0f, info.rotation, 0.01f);
        assertEquals(1f, info.scale, 0.001f);
        assertEquals(0.5f, info.focusPoint.x, 0.001f);
        assertEquals(0.5f, info.focusPoint.y, 0.001f);
    }

    /** Red, green or blue, whichever dominates (JPEG shifts colours a little). */
    private static int nearest(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        // Comparisons are strict, so ties fall through: (255, 0, 0) gives RED, (0, 200, 200) gives
        // BLUE because green is not greater than blue, and black gives BLUE.
        return r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE;
    }

    /** A JPEG whose top half is red and bottom half blue, so turns show in its pixels. */
    private static File writeRedOverBlue(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // After the full blue fill, the clip limits the red fill to rows 0 to height / 2 - 1, for
        // example 0 to 149 when height is 300.
        canvas.clipRect(0, 0, width, height / 2);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 is lossy, so decoded pixels are only close to pure colours, which is why
            // nearest is used on them.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Sends a touch to the activity in window coordinates, one x, y pair per finger. */
    private void touch(long downTime, int action, float... xy) {
        MotionEvent event = TestSupport.touchEvent(downTime, action, xy);
        activity.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and must not be used again.
        event.recycle();
    }
}
