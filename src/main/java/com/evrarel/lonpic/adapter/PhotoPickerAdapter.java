/*
 * Backs a four-column photo grid for one PhotoBucketBean, where position 0 is a camera entry and
 * the remaining positions are photos loaded with Glide. Selection is kept as a list of PhotoBean
 * objects; selectPhoto caps it at maxSelect, and each bound cell shows it through a mask and a
 * check view. Drag selection runs through selectRange, which remembers the first pressed cell and
 * the positions touched so far, so resetSelection must be called between drags. Click and
 * long-click listeners are attached to each cell when it is created.
 */
package com.evrarel.lonpic.adapter;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrarel.lonpic.R;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.bean.PhotoBucketBean;
import com.evrarel.lonpic.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class PhotoPickerAdapter extends RecyclerView.Adapter {

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        public View maskView;
        public ImageView imageView;
        public View selectView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            maskView = itemView.findViewById(R.id.item_photo_mask);
            selectView = itemView.findViewById(R.id.item_photo_select);
            imageView = (ImageView) itemView.findViewById(R.id.item_photo_image);
        }
    }

    private BaseActivity context;
    private PhotoBucketBean bucket;
    /**
     * Selected photos in the order they were added; membership is tested with contains, so
     * PhotoBean equality decides what counts as a duplicate.
     */
    private ArrayList<PhotoBean> selectedPhotos = new ArrayList<>();
    private int maxSelect;
    private View.OnClickListener clickListener;
    private DisplayMetrics metrics;
    private View.OnLongClickListener longClickListener;
    /**
     * Positions touched by the current drag, used to undo any cell the drag range no longer
     * covers.
     */
    private HashSet<Integer> selectedPositions = new HashSet<>();
    private ArrayList<Integer> changedPositions = new ArrayList<>();
    /**
     * Positions this drag has deselected in deselect mode, so that shrinking the range can
     * reselect them; only resetSelection clears it.
     */
    private ArrayList<Integer> pendingPositions = new ArrayList<>();
    /**
     * Stays -1 until the first selectRange call after resetSelection, which fixes both the anchor
     * and the mode.
     */
    private int selectStart;
    private int selectEnd;
    // 0: 范围选择, 1: 范围取消选择
    private int selectMode;

    public PhotoPickerAdapter(BaseActivity activity, PhotoBucketBean bucket, int max) {
        this.context = activity;
        this.bucket = bucket;
        this.maxSelect = max;
        metrics = this.context.getResources().getDisplayMetrics();
        resetSelection();
    }

    private void selectPhoto(int position) {
        // Position 0 is the camera entry and is never selected here.
        if (position == 0) {
            return;
        }
        // Adds nothing once the cap is reached: with maxSelect 9 and nine photos already selected,
        // further cells in a drag stay unselected.
        if (selectedPhotos == null || selectedPhotos.size() < maxSelect) {
            PhotoBean bean = bucket.photo_list.get(position);
            if (bean != null && ! selectedPhotos.contains(bean)) {
                selectedPhotos.add(bean);
                notifyItemChanged(position);
            }
        }
    }

    private void deselectPhoto(int position) {
        PhotoBean bean = bucket.photo_list.get(position);
        if (bean != null && selectedPhotos.contains(bean)) {
            selectedPhotos.remove(bean);
            notifyItemChanged(position);
            // Only deselect-mode drags record positions to restore; selectRange reselects from
            // this list when the range shrinks.
            if (selectMode == 1) {
                pendingPositions.add(position);
            }
        }
    }

    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating against the parent without attaching gives the view GridLayoutManager params,
        // which the cast below requires.
        View v = inflater.inflate(R.layout.item_photo, parent, false);
        // Listeners are read only here, so they must be set before cells are created.
        v.setOnLongClickListener(longClickListener);
        v.setOnClickListener(clickListener);
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) v.getLayoutParams();
        // Four square cells per row, each 2 dp smaller: on a 1080-pixel screen at density 3, that
        // is 270 - 6 = 264 px.
        layoutParams.width = metrics.widthPixels / 4 - AppUtils.dpToPx(context, 2);
        layoutParams.height = metrics.widthPixels / 4 - AppUtils.dpToPx(context, 2);
        v.setLayoutParams(layoutParams);

        PhotoViewHolder holder = new PhotoViewHolder(v);
        return holder;
    }

    /**
     * Applies a drag from start to end in either direction; a -1 at either end is ignored. For
     * example, pressing unselected cell 5 sets select mode, and (5, 9) selects cells 5 to 9. A
     * later call with (5, 7) leaves 8 and 9 outside the range, so they are deselected and dropped
     * from selectedPositions, and 5 to 7 are applied again, which changes nothing.
     */
    public void selectRange(int start, int end) {
        if (start == -1 || end == -1) {
            return;
        }
        if (selectStart == -1) {
            // The pressed cell sets the mode: a drag from a selected photo deselects the range.
            selectStart = start;
            selectMode = isSelected(start) ? 1 : 0;
        }
        int realStart = Math.min(start, end);
        int realEnd = Math.max(start, end);
        changedPositions.clear();
        if (selectedPositions.size() > 0) {
            // 移出范围的位置需要恢复原来的状态
            Iterator<Integer> it = selectedPositions.iterator();
            while (it.hasNext()) {
                Integer currentPosition = it.next();
                if (currentPosition <= realEnd && currentPosition >= realStart) {
                } else {
                    changedPositions.add(currentPosition);
                    it.remove();
                }
            }
        }
        if (changedPositions.size() > 0) {
            // Ascending order means lower positions are reselected first when maxSelect cuts the
            // list short.
            Collections.sort(changedPositions);
            if (selectMode == 0) {
                for (Integer p : changedPositions) {
                    deselectPhoto(p);
                }
            } else {
                for (Integer p : changedPositions) {
                    if (pendingPositions.contains(p)) {
                        selectPhoto(p);
                    }
                }
            }
        }
        // Walks from start toward end, applying the mode to each cell and recording it as touched;
        // in select mode the walk order decides which cells are left out once the cap is reached.
        if (start <= end) {
            int i = start;
            while (i <= end) {
                if (selectMode == 0) {
                    selectPhoto(i);
                } else {
                    deselectPhoto(i);
                }
                selectedPositions.add(i);
                i ++;
            }
        } else {
            int i = start;
            while (i >= end) {
                if (selectMode == 0) {
                    selectPhoto(i);
                } else {
                    deselectPhoto(i);
                }
                selectedPositions.add(i);
                i --;
            }
        }
    }

    public void toggleSelect(int position, boolean preSelected) {
        // Flips one photo's membership in the selection and refreshes its cell.
        PhotoBean bean = bucket.photo_list.get(position);
        if (bean != null) {
            if (selectedPhotos.contains(bean)) {
                selectedPhotos.remove(bean);
            } else {
                selectedPhotos.add(bean);
            }
            notifyItemChanged(position);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void bindPhoto(PhotoViewHolder holder, int position) {
        PhotoBean bean = bucket.photo_list.get(position);
        boolean selected = false;
        if (position > 0) {
            // Clears the camera background that a recycled cell may still carry from position 0.
            holder.imageView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            File file = new File(bean.data);
            Glide.with(context).load(file).asBitmap().dontAnimate().into(holder.imageView);
            selected = selectedPhotos.contains(bean);
            if (selected) {
                holder.maskView.setVisibility(View.VISIBLE);
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.maskView.setVisibility(View.GONE);
                holder.selectView.setVisibility(View.GONE);
            }
        } else {
            // 第一个位置是拍照入口
            holder.maskView.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.GONE);
            // Both image setters clear whatever a previous photo left, so only the camera
            // background shows.
            holder.imageView.setImageBitmap(null);
            holder.imageView.setImageDrawable(null);
            holder.imageView.setBackgroundResource(R.drawable.selector_photo_picker_camera);
        }
    }

    public void setBucket(PhotoBucketBean bucket) {
        // The bucket is replaced only by a different non-null object, but the grid is rebound in
        // every case.
        if (bucket != null && bucket != this.bucket) {
            this.bucket = bucket;
        }
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        boolean selected = false;
        // Any runtime failure, such as a position outside the list or a missing bucket, counts as
        // not selected.
        try {
            PhotoBean bean = bucket.photo_list.get(position);
            if (bean != null) {
                selected = selectedPhotos.contains(bean);
            } else {
                selected = false;
            }
        } catch (RuntimeException e) {
            selected = false;
            e.printStackTrace();
        }
        return selected;
    }

    public ArrayList<PhotoBean> getSelectedPhotos() {
        // Returns the adapter's own list rather than a copy, so changes made by the caller alter
        // the selection.
        return this.selectedPhotos;
    }

    /**
     * Clears drag state so the next selectRange picks a new anchor and mode; photos that are
     * already selected stay selected.
     */
    public void resetSelection() {
        selectStart = -1;
        selectEnd = -1;
        selectedPositions.clear();
        pendingPositions.clear();
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // A missing bucket or photo list counts as an empty grid.
        try {
            size = bucket.photo_list.size();
        } catch (Exception e) {
            size = 0;
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }
}
