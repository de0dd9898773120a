/*
 * RecyclerView adapter showing one share target per row as an icon and a label, read from a list
 * of ShareInfo. onCreateViewHolder and onBindViewHolder only delegate to createHolder and
 * bindHolder, which inflate the item layout and copy ShareInfo.icon and ShareInfo.label into it. A
 * single click listener, set before the views are created, is attached to every item view so the
 * owner can map a tapped view back to a position.
 */
package com.evrarel.lonpic.custom.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.bean.ShareInfo;

import java.util.ArrayList;

public class ShareAdapter extends RecyclerView.Adapter {

    private View.OnClickListener clickListener;
    private ArrayList<ShareInfo> shares;

    public ShareAdapter(ArrayList<ShareInfo> shares) {
        this.shares = shares;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        if (this.shares == null) this.shares = new ArrayList<>();
    }


    class ShareHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public ShareHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.item_page_list_share_photo_image);
            this.label = (TextView) view.findViewById(R.id.item_page_list_share_photo_text);
        }
    }

    public ShareHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_list_share_photo, parent, false);
        // The listener is read only when a view is created, so it must be set before the
        // RecyclerView creates holders. Views that already exist keep whatever listener they got.
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
        ShareHolder holder = new ShareHolder(view);
        return  holder;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindHolder(ShareHolder holder, int position) {
        // The position indexes straight into the shares list given to the constructor.
        ShareInfo info = shares.get(position);
        holder.icon.setImageDrawable(info.icon);
        holder.label.setText(info.label);
    }

    @Override
    public int getItemCount() {
        return shares.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ShareHolder instances.
        bindHolder((ShareHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
