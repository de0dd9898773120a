/*
 * Drives PhotoPickerAdapter.selectRange as a drag does, with the pressed position fixed and the
 * finger's position changing, and reads the selection back as a string of positions. Position 0
 * holds null rather than a photo, and no assert ever finds it selected.
 */
package com.evrarel.lonpic.adapter;

import com.evrarel.lonpic.activity.PhotoPickerActivity;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.bean.PhotoBucketBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Range rules of a drag: PhotoPickerAdapter.selectRange(pressed position, position under the finger). */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerAdapterTest {

    /** A grid of the camera tile (position 0) and photos 1..6, with the given cap. */
    private static PhotoPickerAdapter adapter(int max) {
        PhotoBucketBean bucket = new PhotoBucketBean("Camera", "/sd/Camera");
        bucket.photo_list.add(null);
        for (int i = 1; i <= 6; i++) {
            bucket.photo_list.add(new PhotoBean("/sd/Camera/" + i + ".jpg", 100 - i, 100 - i, "/sd/Camera", "Camera"));
        }
        PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class).create().get();
        return new PhotoPickerAdapter(activity, bucket, max);
    }

    private static String selected(PhotoPickerAdapter adapter) {
        StringBuilder positions = new StringBuilder();
        // Positions 0 to 6 are single digits, so joining them gives an unambiguous string such as
        // 3456.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.isSelected(i)) {
                positions.append(i);
            }
        }
        return positions.toString();
    }

    @Test
    public void draggingBackShrinksTheRangeAndCrossingThePressedCellTurnsIt() {
        PhotoPickerAdapter adapter = adapter(9);
        adapter.selectRange(3, 3);
        adapter.selectRange(3, 6);
        assertEquals("3456", selected(adapter));
        adapter.selectRange(3, 4);
        assertEquals("34", selected(adapter));
        // Crossing below 3 turns the range downward: 4 is dropped, and 0, holding no photo, is not
        // selected, which leaves 123.
        adapter.selectRange(3, 0);
        assertEquals("123", selected(adapter));
        assertEquals(3, adapter.getSelectedCount());
    }

    @Test
    public void capKeepsTheCellsNearestThePressedOne() {
        PhotoPickerAdapter adapter = adapter(3);
        // The range 1 to 6 holds six photos, over the cap of 3, so only 4, 5 and 6, nearest the
        // pressed 6, are kept.
        adapter.selectRange(6, 1);
        assertEquals("456", selected(adapter));
        adapter.selectRange(6, 5);
        assertEquals("56", selected(adapter));
        // Widening the range again to 2 brings 4 back, and the cap still cuts off 3 and 2.
        adapter.selectRange(6, 2);
        assertEquals("456", selected(adapter));
    }
}
