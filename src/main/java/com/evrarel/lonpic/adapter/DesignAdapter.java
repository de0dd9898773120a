/*
 * Backs a reorderable strip of ContentBean images, outlining the item at the selected index. It
 * implements ItemMoveListener, so onItemMove swaps list entries and shifts the selected index to
 * follow the moved item, keeping the previous index in lastSelected. Each holder wires a delete
 * button and a long-press that hands the holder to dragStarter to begin a drag. The delete button
 * is hidden while dragging. Both the delete listener and the item click listener are read when
 * holders are built, so they must be set before the list first lays out.
 */
package com.evrarel.lonpic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evrarel.lonpic.R;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.transform.RoundedCornersTransformation;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.callback.ViewCallback;
import com.evrarel.lonpic.custom.touch.DragStateListener;
import com.evrarel.lonpic.custom.touch.HolderSelectListener;
import com.evrarel.lonpic.custom.touch.ItemMoveListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DesignAdapter extends RecyclerView.Adapter implements ItemMoveListener {
    private BaseActivity activity;
    private ArrayList<ContentBean> contents = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    /**
     * Index of the outlined item. It starts at 0 and only moves through setSelected and
     * onItemMove.
     */
    private int selected;
    /**
     * Index selected before the latest change, returned by getPrevious so a caller can refresh the
     * old row.
     */
    private int lastSelected;
    private ViewCallback deleteListener;
    private final HolderSelectListener dragStarter;

    public DesignAdapter(BaseActivity activity, ArrayList<ContentBean> contents, HolderSelectListener dragStarter) {
        super();

        this.activity = activity;
        if (contents != null) {
            // A null argument keeps the empty list from the field initializer, so getItemCount
            // returns 0.
            this.contents = contents;
        }
        this.dragStarter = dragStarter;
    }

    public int getPrevious() {
        return lastSelected;
    }

    public DesignHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tools_design, parent, false);
        if (itemClickListener != null) {
            view.setOnClickListener(itemClickListener);
        }

        return new DesignHolder(view);
    }

    /**
     * No notify call is made here. For example, with selected 2, setSelected(4) leaves
     * lastSelected 2 and selected 4, and the caller must rebind both rows to move the outline.
     */
    public void setSelected(int position) {
        lastSelected = selected;
        selected = position;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDeleteListener(ViewCallback listener) {
        deleteListener = listener;
    }

    public void bindHolder(DesignHolder holder, int position) {
        // Visibility is set in both branches so a recycled holder never keeps an outline from an
        // earlier position.
        if (position == selected) {
            holder.borderView.setVisibility(View.VISIBLE);
        }
        else {
            holder.borderView.setVisibility(View.GONE);
        }

        ContentBean content = contents.get(position);
        // A null entry skips the image load. content.imagePath is read as a local file path.
        if (content != null) {
            Glide.with(activity)
                    .load(new File(content.imagePath))
                    .transform(new CenterCrop(activity),
                            new RoundedCornersTransformation(activity, 5))
                    .into(holder.imageView);
        }
    }

    public void setContents(ArrayList<ContentBean> contents) {
        if (contents != null) {
            this.contents = contents;
        }
        else {
            // Swapping in an empty list rather than null keeps getItemCount and bindHolder from
            // failing.
            this.contents = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DesignHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries and tells RecyclerView to animate the move without rebinding.
        Collections.swap(contents, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // If the selected item is dragged, the selection follows it: with selected 2, moving 2 to
        // 3 sets selected 3 and lastSelected 2. If another item lands on the selected slot, the
        // selected item is swapped into fromPosition: with selected 2, moving 1 to 2 sets selected
        // 1 and lastSelected 2.
        if (fromPosition == selected) {         // Drag selected item
            lastSelected = selected;
            selected = toPosition;
        }
        else if (toPosition == selected) {
            lastSelected = selected;
            selected = fromPosition;
        }

        return true;
    }

    @Override
    public void onItemSwipe(int index) {

    }

    class DesignHolder extends RecyclerView.ViewHolder
            implements DragStateListener {
        public ImageView imageView;
        public View borderView;
        public ImageView deleteView;

        public DesignHolder(final View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.item_tools_design_image);
            borderView = itemView.findViewById(R.id.item_tools_design_border);

            deleteView = (ImageView) itemView.findViewById(R.id.item_tools_design_delete);
            // deleteListener is captured when the holder is built, so holders created before
            // setOnDeleteListener have no delete action. It receives the row view, not a position,
            // so the listener must look up the position itself.
            if (deleteListener != null) {
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteListener.onViewEvent(itemView);
                    }
                });
            }

            // Returning false leaves the long click unconsumed, so other long-click handling on
            // the view still runs after the drag is requested.
            if (dragStarter != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        dragStarter.onHolderSelected(DesignHolder.this);
                        return false;
                    }
                });
            }
        }

        @Override
        public void onDragStarted() {
            // The delete button is hidden for the length of a drag and shown again in onDragEnded.
            deleteView.setVisibility(View.GONE);
        }

        @Override
        public void onDragEnded() {
            deleteView.setVisibility(View.VISIBLE);
        }

    }
}
