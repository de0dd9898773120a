/*
 * Lists photo buckets, giving each row a display name, a count and a cover thumbnail. bindHolder
 * reads the bucket at the row position, shows its list size minus one as the count, and loads the
 * cover file as a still bitmap. The Glide cache key includes the cover file's length, so a cover
 * whose size changes is loaded again rather than taken from cache.
 */
package com.evrarel.lonpic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.evrarel.lonpic.R;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.bean.PhotoBucketBean;

import java.io.File;
import java.util.ArrayList;

public class PhotoBucketAdapter extends RecyclerView.Adapter {
    private BaseActivity activity;
    private ArrayList<PhotoBucketBean> buckets = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    public PhotoBucketAdapter(BaseActivity activity, ArrayList<PhotoBucketBean> buckets) {
        super();

        this.activity = activity;
        // Must be non-null, since getItemCount reads its size and the constructor does not guard
        // it the way setBuckets does.
        this.buckets = buckets;
    }

    public PhotoBucketHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout parameters declared on the layout's root,
        // so the row gets its parent's defaults.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_bucket, null);
        // Set even when null. Only rows inflated after setOnItemClickListener get the listener.
        view.setOnClickListener(itemClickListener);
        return new PhotoBucketHolder(view);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void bindHolder(PhotoBucketHolder holder, int position) {
        PhotoBucketBean bucket = buckets.get(position);
        holder.nameView.setText(bucket.bucketDisplayName);
        // The count is one less than the list size. For example, a bucket whose photo_list holds 5
        // entries shows "(4)".
        holder.countView.setText("(" + ((bucket.photo_list.size()) - 1) + ")");
        File file = new File(bucket.iconPhoto.data);
        // asBitmap and dontAnimate draw the first frame with no fade, so a recycled row's image
        // switches at once.
        Glide.with(activity)
                .load(file)
                .asBitmap()
                .dontAnimate()
                .signature(new StringSignature("" + file.length()))
                .into(holder.imageView);
    }

    public void setBuckets(ArrayList<PhotoBucketBean> buckets) {
        // A null argument keeps the current list but still triggers a full rebind.
        if (buckets != null) {
            this.buckets = buckets;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    class PhotoBucketHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView imageView;

        public PhotoBucketHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.item_photo_bucket_name);
            countView = (TextView) itemView.findViewById(R.id.item_photo_bucket_count);
            imageView = (ImageView) itemView.findViewById(R.id.item_photo_bucket_image);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoBucketHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
