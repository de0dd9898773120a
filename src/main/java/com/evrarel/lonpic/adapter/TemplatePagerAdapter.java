/*
 * Builds one ViewPager page per Template, holding a sample image and a caption. The caption's
 * text, colour and bottom margin are chosen by matching the template name. Tapping a page starts
 * DesignActivity with the template's first border and the contents TemplateFactory builds from it.
 * Pages are inflated on demand in instantiateItem, which returns the page view itself as the key,
 * so destroyItem removes that view and isViewFromObject compares by identity.
 */
package com.evrarel.lonpic.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrarel.lonpic.R;
import com.evrarel.lonpic.activity.DesignActivity;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.Icon;
import com.evrarel.lonpic.bean.Template;
import com.evrarel.lonpic.util.TemplateFactory;

import java.io.File;
import java.util.ArrayList;

public class TemplatePagerAdapter extends PagerAdapter {
    private BaseActivity activity;
    private ArrayList<Template> templates;
    /**
     * Pager width in pixels, used to scale the caption's bottom margin.
     */
    private int pagerWidth;

    public TemplatePagerAdapter(BaseActivity activity, ArrayList<Template> templates, int pagerWidth) {
        super();

        this.activity = activity;
        this.templates = templates;
        this.pagerWidth = pagerWidth;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, so it can be removed from the container
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_template_pager, null);
        ImageView iconView = (ImageView) view.findViewById(R.id.item_template_pager_image);
        TextView textView = (TextView) view.findViewById(R.id.item_template_pager_text);

        final Template template = templates.get(position);

        Icon sampleIcon = template.sampleIcon;
        // File path comes first, then URL, both loaded as a still bitmap. Otherwise the resource
        // id is set directly without Glide.
        if (!TextUtils.isEmpty(sampleIcon.filePath)) {
            Glide.with(activity)
                    .load(new File(sampleIcon.filePath))
                    .asBitmap()
                    .dontAnimate()
                    .into(iconView);
        }
        else if (!TextUtils.isEmpty(sampleIcon.url)) {
            Glide.with(activity)
                    .load(sampleIcon.url)
                    .asBitmap()
                    .dontAnimate()
                    .into(iconView);
        }
        else {
            iconView.setImageResource(sampleIcon.resId);
        }

        // The caption's existing params are edited in place before the page is attached, so its
        // first layout picks up the margin.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();

        // Template names other than these three keep the caption's layout defaults for margin,
        // colour and text.
        if (template.name.equals("template_below_words")) {
            // The margin is a sixth of the pager width, so a 600 px pager gives (int)(600 / 6.0f)
            // = 100 px. The film template uses a fifth, giving 120 px.
            lp.setMargins(0, 0, 0, (int) (pagerWidth * 1 / 6.0f));
            textView.setTextColor(0xff333333);
            textView.setText(R.string.template_name_below_words);
        }
        else if (template.name.equals("template_words_in_bottom")) {
            lp.setMargins(0, 0, 0, (int) (pagerWidth * 1 / 6.0f));
            textView.setTextColor(0xffffffff);
            textView.setText(R.string.template_name_words_in_bottom);
        }
        else if (template.name.equals("template_film")) {
            lp.setMargins(0, 0, 0, (int) (pagerWidth * 1 / 5.0f));
            textView.setTextColor(0xffffffff);
            textView.setText(R.string.template_name_film);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A template with a null or empty border list makes the tap do nothing.
                if (template.borders != null && template.borders.size() > 0) {
                    final Border border = template.borders.get(0);
                    Intent intent = new Intent(activity, DesignActivity.class);
                    // Passes the first border together with the content list TemplateFactory
                    // builds for it, under the keys DesignActivity reads.
                    intent.putParcelableArrayListExtra("param_content_mapping_list", TemplateFactory.buildContents(border, null));
                    intent.putExtra("param_border", border);
                    activity.startActivity(intent);
                }
            }
        });
        // The page is attached to the container here and also returned as the key object that
        // PagerAdapter hands back to destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
