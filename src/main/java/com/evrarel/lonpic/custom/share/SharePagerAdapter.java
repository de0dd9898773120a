/*
 * PagerAdapter over a fixed list of prebuilt views, where the object for each page is the view
 * itself. instantiateItem attaches the view at that position to the container, destroyItem
 * detaches it, and isViewFromObject therefore compares by identity.
 */
package com.evrarel.lonpic.custom.share;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SharePagerAdapter extends PagerAdapter {
    private ArrayList<? extends View> views;

    public SharePagerAdapter(ArrayList<? extends View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page's view, so removing it undoes the matching addView in
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        // Returning the view itself is what lets isViewFromObject use ==.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
