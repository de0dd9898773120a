/*
 * Shows a list of Border entries, drawing each with its selected or normal icon depending on
 * whether its name matches the current selection. The selection is kept as a Border reference.
 * selectBorder replaces it by index and rebinds every row, so the old row goes back to its normal
 * icon. Icons load through Glide from a file path first, then a URL, then a resource id. The click
 * listener only reaches rows inflated after it is set.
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
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evrarel.lonpic.R;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.Icon;

import java.io.File;
import java.util.ArrayList;

public class BorderAdapter extends RecyclerView.Adapter {
    private BaseActivity activity;
    private ArrayList<Border> borders = new ArrayList<>();
    /**
     * Compared by name rather than by reference in bindHolder, so a Border from a different list
     * with the same name still counts as selected.
     */
    private Border selectedBorder;
    private View.OnClickListener itemClickListener;

    public BorderAdapter(BaseActivity activity, ArrayList<Border> borders, Border selectedBorder) {
        super();

        this.activity = activity;
        this.borders = borders;
        if (selectedBorder != null) {
            this.selectedBorder = selectedBorder;
        }
        else {
            // With no selection given, the list must hold at least one item, since get(0) throws
            // on an empty list.
            this.selectedBorder = borders.get(0);
        }
    }

    public BorderHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tools_template, parent, false);
        // The listener is attached only at inflation, so rows created before
        // setOnItemClickListener keep none.
        if (itemClickListener != null) {
            view.setOnClickListener(itemClickListener);
        }

        return new BorderHolder(view);
    }

    class BorderHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View selectedView;

        public BorderHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.item_tools_template_image);
            selectedView = itemView.findViewById(R.id.item_tools_template_selected);
            // This adapter never shows the marker; bindHolder marks the selected row by its icon
            // and scaling instead.
            selectedView.setVisibility(View.GONE);
        }
    }

    public Border getSelectedBorder() {
        return selectedBorder;
    }

    public void selectBorder(int index) {
        // The index must lie within borders. The full rebind is needed because the previously
        // selected row, wherever it sits, must switch back to its normal icon.
        selectedBorder = borders.get(index);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void bindHolder(BorderHolder holder, int position) {
        Border border = borders.get(position);
        // Needs a non-null selectedBorder and a non-null name on each border, or equals throws.
        if (border.name.equals(selectedBorder.name)) {
            Icon selectedIcon = border.selectedIcon;
            // An empty or null filePath falls through to url, and then to resId. The selected icon
            // uses FitCenter so the whole image shows, while normal icons use CenterCrop to fill
            // the view.
            if (!TextUtils.isEmpty(selectedIcon.filePath)) {
                Glide.with(activity)
                        .load(new File(selectedIcon.filePath))
                        .transform(new FitCenter(activity))
                        .into(holder.imageView);
            } else if (!TextUtils.isEmpty(selectedIcon.url)) {
                Glide.with(activity)
                        .load(selectedIcon.url)
                        .transform(new FitCenter(activity))
                        .into(holder.imageView);
            } else {
                Glide.with(activity)
                        .load(selectedIcon.resId)
                        .transform(new FitCenter(activity))
                        .into(holder.imageView);
            }
        }
        else {
            // Same three-source fallback as the selected branch, but cropped to fill the image
            // view.
            Icon normalIcon = border.normalIcon;
            if (!TextUtils.isEmpty(normalIcon.filePath)) {
                Glide.with(activity)
                        .load(new File(normalIcon.filePath))
                        .transform(new CenterCrop(activity))
                        .into(holder.imageView);
            } else if (!TextUtils.isEmpty(normalIcon.url)) {
                Glide.with(activity)
                        .load(normalIcon.url)
                        .transform(new CenterCrop(activity))
                        .into(holder.imageView);
            } else {
                Glide.with(activity)
                        .load(normalIcon.resId)
                        .transform(new CenterCrop(activity))
                        .into(holder.imageView);
            }
        }
    }

    /**
     * Unlike selectBorder, this makes no notify call, so the caller must refresh the list itself.
     * A null selection falls back to the first border, which needs a non-empty list.
     */
    public void setData(ArrayList<Border> borders, Border selectedBorder) {
        this.borders = borders;
        if (selectedBorder != null) {
            this.selectedBorder = selectedBorder;
        }
        else {
            this.selectedBorder = borders.get(0);
        }
    }

    @Override
    public int getItemCount() {
        return borders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a BorderHolder from
        // createHolder.
        bindHolder((BorderHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
