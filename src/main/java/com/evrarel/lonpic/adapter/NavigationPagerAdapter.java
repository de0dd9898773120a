/*
 * Supplies a fixed set of four ViewPager pages: positions 0, 2 and 3 are white 14 sp text labels
 * for edit, save and share, and position 1 is a template chooser built around a RadioGroup.
 * instantiateItem inflates the page, adds it to the container and returns the view itself as the
 * page key. isViewFromObject matches that key by identity, and destroyItem removes the same view.
 */
package com.evrarel.lonpic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrarel.lonpic.R;

public class NavigationPagerAdapter extends PagerAdapter {

    private Context context;
    private RadioGroup.OnCheckedChangeListener checkListener;

    public NavigationPagerAdapter(Context context, RadioGroup.OnCheckedChangeListener listener) {
        this.context = context;
        this.checkListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases in instantiateItem's switch, which has no default
        // branch.
        return 4;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        TextView textView;
        RadioGroup radioGroup;
        switch (position) {
            case 0:
                v = LayoutInflater.from(context).inflate(R.layout.item_text, null);
                textView = (TextView) v.findViewById(R.id.item_text_view);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(14f);
                textView.setText(R.string.navigation_page_title_edit);
                break;
            case 3:
                v = LayoutInflater.from(context).inflate(R.layout.item_text, null);
                textView = (TextView) v.findViewById(R.id.item_text_view);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(14f);
                textView.setText(R.string.navigation_page_title_share);
                break;
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.item_text, null);
                textView = (TextView) v.findViewById(R.id.item_text_view);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(14f);
                textView.setText(R.string.navigation_page_title_save);
                break;
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.item_navigation_template, null);
                radioGroup = (RadioGroup) v.findViewById(R.id.item_navigation_template_group);
                // The template page forwards radio selection changes to the listener given at
                // construction; without one, a check changes nothing outside the page.
                if (checkListener != null) {
                    radioGroup.setOnCheckedChangeListener(checkListener);
                }
                break;
        }
        // The view doubles as the page key that isViewFromObject and destroyItem receive back.
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
