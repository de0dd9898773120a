/*
 * Builds a fixed six-row side menu in which each position maps to one icon and one string in
 * bindHolder. Row 3 shows either a Google or a Facebook entry, chosen from a preference read once
 * when the adapter is built. isUseGoogle lets a click handler tell which of the two row 3 stands
 * for. As in the other adapters, the click listener only reaches rows inflated after it is set.
 */
package com.evrarel.lonpic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.basic.BasicApplication;
import com.evrarel.lonpic.util.AppUtils;

public class SettingAdapter extends RecyclerView.Adapter {
    private View.OnClickListener itemClickListener;
    private boolean useGoogle = false;

    public SettingAdapter() {
        super();

        // The preference is read only here, so a later change does not show until a new adapter is
        // built.
        useGoogle = AppUtils.isGooglePlusPreferred(BasicApplication.getInstance());
    }

    public SettingHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_setting, parent, false);
        view.setOnClickListener(itemClickListener);
        return new SettingHolder(view);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void bindHolder(SettingHolder holder, int position) {
        // Only positions 0 to 5 are handled. A position outside that range would leave a recycled
        // holder showing its old icon and text, so this switch must stay in step with
        // getItemCount.
        switch (position) {
            case 0: {
                holder.iconView.setImageResource(R.drawable.icon_left_rate);
                holder.titleView.setText(R.string.icon_left_rate);
            }
            break;
            case 1: {
                holder.iconView.setImageResource(R.drawable.icon_left_contentus);
                holder.titleView.setText(R.string.icon_left_contentus);
            }
            break;
            case 2: {
                holder.iconView.setImageResource(R.drawable.icon_left_share);
                holder.titleView.setText(R.string.icon_left_share);
            }
            break;
            case 3: {
                // Row 3 is the only row whose content depends on state, and useGoogle is fixed for
                // the adapter's lifetime.
                if (useGoogle) {
                    holder.iconView.setImageResource(R.drawable.icon_left_google);
                    holder.titleView.setText(R.string.icon_left_google);
                }
                else {
                    holder.iconView.setImageResource(R.drawable.icon_left_facebook);
                    holder.titleView.setText(R.string.icon_left_facebook);
                }
            }
            break;
            case 4: {
                holder.iconView.setImageResource(R.drawable.icon_left_about);
                holder.titleView.setText(R.string.icon_left_about);
            }
            break;
            case 5: {
                holder.iconView.setImageResource(R.drawable.icon_left_help);
                holder.titleView.setText(R.string.icon_left_help);
            }
            break;
        }
    }

    public boolean isUseGoogle() {
        return  useGoogle;
    }

    @Override
    public int getItemCount() {
        // Must match the number of cases in bindHolder.
        return 6;
    }

    class SettingHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public SettingHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.item_left_setting_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_left_setting_text);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SettingHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
