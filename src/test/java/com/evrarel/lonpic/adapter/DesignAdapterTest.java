/*
 * Checks that DesignAdapter.onItemMove moves the item in the shared list and keeps the selection
 * on the same photo, recording the old position as previous.
 */
package com.evrarel.lonpic.adapter;

import com.evrarel.lonpic.bean.ContentBean;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class DesignAdapterTest {

    @Test
    public void selectionFollowsTheSelectedPhotoThroughMoves() {
        ArrayList<ContentBean> contents = new ArrayList<>();
        for (String path : new String[] {"a", "b", "c", "d"}) {
            ContentBean content = new ContentBean();
            content.imagePath = path;
            contents.add(content);
        }
        DesignAdapter adapter = new DesignAdapter(null, contents, null);
        adapter.setSelected(1);

        adapter.onItemMove(1, 2);
        assertEquals("b", contents.get(2).imagePath);
        assertEquals(2, adapter.getSelected());

        // Moving d from 3 to 2 turns a, c, b, d into a, c, d, b, so b, still selected, is now at
        // 3.
        adapter.onItemMove(3, 2);
        assertEquals("b", contents.get(3).imagePath);
        assertEquals(3, adapter.getSelected());
        assertEquals(2, adapter.getPrevious());

        // Neither 0 nor 1 is the selected position, so the selection stays at 3.
        adapter.onItemMove(0, 1);
        assertEquals(3, adapter.getSelected());
    }
}
