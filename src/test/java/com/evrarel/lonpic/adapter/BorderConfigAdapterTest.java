/*
 * Measures one configuration row from BorderConfigAdapter for each border of each TemplateFactory
 * template, at a fixed width of 720 px and a free height, and compares the row's height and its
 * readOnlyImage's height with HEIGHTS. The index i runs across all templates in turn, so HEIGHTS
 * must list its rows in the order createTemplates returns the templates and each template's
 * borders.
 */
package com.evrarel.lonpic.adapter;

import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.evrarel.lonpic.adapter.BorderConfigAdapter.ConfigViewHolder;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.bean.Template;
import com.evrarel.lonpic.util.TemplateFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * 360dp at xhdpi, a density of 2, is 720 px, the same width the rows are measured at below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BorderConfigAdapterTest {
    /** Row and photo heights in px on a 720 px wide screen, borders in TemplateFactory order. */
    private static final int[][] HEIGHTS = {
            {732, 540}, {671, 467}, {671, 467},  // below words: photo 0.75 or 0.65 of the width, caption under it
            {720, 720}, {720, 672}, {720, 672},  // words in bottom: square, padded for borders 2 and 3
            {544, 540}, {553, 405}, {436, 432}}; // film: 4:3, 16:9 between bands, 0.6 inset; 2dp line below

    @Test
    public void rowAndPhotoHeightsFollowTheBorder() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ArrayList<ContentBean> contents = new ArrayList<>();
        int i = 0;
        for (Template template : TemplateFactory.createTemplates()) {
            for (Border border : template.borders) {
                BorderConfigAdapter adapter = new BorderConfigAdapter(activity, border, contents);
                ConfigViewHolder row = adapter.createConfigViewHolder(new FrameLayout(activity), 0);
                // UNSPECIFIED lets the row choose its own height from the border, and that height
                // is what the test reads back.
                row.itemView.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // The border's name is the failure message, so a failure names which row of
                // HEIGHTS is off.
                assertEquals(border.name, HEIGHTS[i][0], row.itemView.getMeasuredHeight());
                assertEquals(border.name, HEIGHTS[i][1], row.readOnlyImage.getMeasuredHeight());
                i++;
            }
        }
    }
}
