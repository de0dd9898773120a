/*
 * Shows Template thumbnails with a marker on the selected one. The selection is held as a Template
 * reference, replaced by index in selectTemplate, which redraws every row so only one marker stays
 * visible. Every row draws its template's selectIcon from a file path, URL or resource id, cropped
 * and given rounded corners. getSelectedBorder hands callers the selected template's first border.
 */
package com.evrarel.lonpic.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evrarel.lonpic.R;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.transform.RoundedCornersTransformation;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.Icon;
import com.evrarel.lonpic.bean.Template;

import java.io.File;
import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter {
    private BaseActivity activity;
    private ArrayList<Template> templates = new ArrayList<>();
    private Template selectedTemplate;
    private View.OnClickListener itemClickListener;

    public TemplateAdapter(BaseActivity activity, ArrayList<Template> templates, Template selectedTemplate) {
        super();

        this.activity = activity;
        this.templates = templates;
        if (selectedTemplate != null) {
            this.selectedTemplate = selectedTemplate;
        }
        else {
            // Without a selection, the first template is used, so the list must not be empty.
            this.selectedTemplate = templates.get(0);
        }
    }

    public TemplateHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tools_template, parent, false);
        // Attached only at inflation, so the listener must be set before rows are first created.
        if (itemClickListener != null) {
            view.setOnClickListener(itemClickListener);
        }

        return new TemplateHolder(view);
    }

    class TemplateHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View selectedView;

        public TemplateHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.item_tools_template_image);
            selectedView = itemView.findViewById(R.id.item_tools_template_selected);
            // Starts hidden. bindHolder then sets it on every bind, so recycled rows never keep a
            // stale marker.
            selectedView.setVisibility(View.GONE);
        }
    }

    public Border getSelectedBorder() {
        // The selected template must have at least one border, or get(0) throws.
        return selectedTemplate.borders.get(0);
    }

    public void selectTemplate(int index) {
        selectedTemplate = templates.get(index);
        // The full rebind clears the marker on the old row and shows it on the new one.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void bindHolder(TemplateHolder holder, int position) {
        Template template = templates.get(position);

        // The same icon field is used whether or not the row is selected, so the selection shows
        // only through selectedView.
        Icon selectIcon = template.selectIcon;

        // Uses Template.equals, which compares template names.
        if (selectedTemplate.equals(template)) {
            holder.selectedView.setVisibility(View.VISIBLE);
        }
        else {
            holder.selectedView.setVisibility(View.GONE);
        }

        // Falls back from a non-empty filePath to url to resId, applying the same crop and
        // rounding in every case.
        if (!TextUtils.isEmpty(selectIcon.filePath)) {
            Glide.with(activity)
                    .load(new File(selectIcon.filePath))
                    .transform(new CenterCrop(activity),
                            new RoundedCornersTransformation(activity, 5))
                    .into(holder.imageView);
        }
        else if (!TextUtils.isEmpty(selectIcon.url)) {
            Glide.with(activity)
                    .load(selectIcon.url)
                    .transform(new CenterCrop(activity),
                            new RoundedCornersTransformation(activity, 5))
                    .into(holder.imageView);
        }
        else {
            Glide.with(activity)
                    .load(selectIcon.resId)
                    .transform(new CenterCrop(activity),
                            new RoundedCornersTransformation(activity, 5))
                    .into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TemplateHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
