/*
 * Styles and binds RecyclerView rows in which each ContentBean becomes one image with a caption
 * box, laid out according to the Border's templateName and name. Every size, padding and margin is
 * a fraction of the screen width in pixels, so rows scale with the display. Template styling
 * happens once per holder: the ConfigViewHolder constructor wires click callbacks and then calls
 * applyTemplate, which builds fresh RelativeLayout params in the shared layoutParams field before
 * styling each group of views. bindViewHolder then fills the per-item state: caption text and its
 * background, the watermark on the last row, the photo restore info and the bitmap.
 */
package com.evrarel.lonpic.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrarel.lonpic.R;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.listener.ItemStateListener;
import com.evrarel.lonpic.custom.editText.EditTextView;
import com.evrarel.lonpic.custom.photo.PhotoView;
import com.evrarel.lonpic.custom.view.RoundBorderView;
import com.evrarel.lonpic.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class BorderConfigAdapter extends  RecyclerView.Adapter {

    private BaseActivity activity;
    private Border border;
    private ArrayList<ContentBean> contents;
    private DisplayMetrics metrics;
    /**
     * Pixel width of the display, read once in the constructor; every fraction in applyTemplate is
     * multiplied by it, so 0.033333335f on a 1080-pixel screen gives 36 px.
     */
    private int screenWidth;
    private ItemStateListener listener;
    /**
     * When true, the last row shows the watermark and empty captions are hidden; only
     * bindViewHolder reads it, so a change shows after the next rebind.
     */
    private boolean showLastWatermark = false;
    /**
     * Scratch params that createLayoutParams replaces before each group of views; applyMargins
     * edits whichever instance is current, so it must run after createLayoutParams and before the
     * params are set on views.
     */
    RelativeLayout.LayoutParams layoutParams;

    /**
     * Holds the views of one item_config row; the public fields let code that receives the holder,
     * such as the ItemStateListener callbacks, reach its views.
     */
    public class ConfigViewHolder extends RecyclerView.ViewHolder {

        private View contentLayout;
        public PhotoView photoView;
        public ImageView readOnlyImage;
        public View maskView;
        public View editLayout;
        public RoundBorderView roundBorder;
        public ProgressBar progressBar;
        public ImageView rotateButton;
        public ImageView changeButton;
        public View textLayout;
        public EditTextView textEdit;
        public View bottomLine;
        public View watermarkLayout;
        public TextView watermarkText;
        public ImageView watermarkIcon;
        public View textEditMarginBottom;

        public ConfigViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.item_config_content_layout);
            photoView = (PhotoView) itemView.findViewById(R.id.item_config_image_content);
            readOnlyImage = (ImageView) itemView.findViewById(R.id.item_config_image_content_read_only);
            maskView = itemView.findViewById(R.id.item_config_image_mask);
            editLayout = itemView.findViewById(R.id.item_config_image_edit_layout);
            roundBorder = (RoundBorderView) itemView.findViewById(R.id.item_config_image_round_border);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_config_image_edit_progress);
            rotateButton = (ImageView) itemView.findViewById(R.id.item_config_image_edit_rotate);
            changeButton = (ImageView) itemView.findViewById(R.id.item_config_image_edit_change);
            textLayout = itemView.findViewById(R.id.item_config_text_layout);
            textEdit = (EditTextView) itemView.findViewById(R.id.item_config_text_edit);
            bottomLine = itemView.findViewById(R.id.item_config_bottom_line);
            watermarkLayout = itemView.findViewById(R.id.item_config_water_mark_layout);
            watermarkText = (TextView) itemView.findViewById(R.id.item_config_water_mark_text);
            watermarkIcon = (ImageView) itemView.findViewById(R.id.item_config_water_mark_icon);
            textEditMarginBottom = itemView.findViewById(R.id.item_config_text_edit_margin_bottom);

            // Callbacks are wired only if a listener is already set when the holder is built, so
            // setItemStateListener must come before holders are created; without a listener even
            // the rotate button does nothing.
            if (listener != null) {
                readOnlyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoSelected(ConfigViewHolder.this);
                    }
                });
                textEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTextSelected(ConfigViewHolder.this);
                    }
                });
                rotateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rotation is handled directly on the PhotoView, without going through the
                        // listener.
                        photoView.rotate();
                    }
                });
                changeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onChangePhoto(ConfigViewHolder.this);
                    }
                });
            }

            // Template styling runs here, once per holder, so it reflects the border that is
            // current when the holder is created; bindViewHolder does not repeat it.
            applyTemplate(this);
        }

    }

    public BorderConfigAdapter(BaseActivity activity, Border border, ArrayList<ContentBean> contents) {
        this.activity = activity;
        this.border = border;
        this.contents = contents;
        metrics = this.activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    /**
     * A new instance each time means later edits never alter params already handed to other views.
     */
    private void createLayoutParams() {
        this.layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Converts four screen-width fractions (left, top, right, bottom) into pixel margins on the
     * current layoutParams; an array of any other length, or no current params, is ignored. For
     * border_film_2 on a 1080-pixel screen, 0.10f gives 108 px top and bottom.
     */
    private void applyMargins(float[] margins) {
        if (layoutParams != null) {
            if (margins.length == 4) {
                int leftMargin = (int) (screenWidth * margins[0]);
                int topMargin = (int) (screenWidth * margins[1]);
                int rightMargin = (int) (screenWidth * margins[2]);
                int bottomMargin = (int) (screenWidth * margins[3]);
                layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            }
        }
    }

    /**
     * Same conversion as applyMargins, but written as padding directly onto the view; a null view
     * or a wrong-length array leaves the padding unchanged. On a 1080-pixel screen, 0.016666668f
     * gives 18 px.
     */
    private void applyPadding(View v, float[] padding) {
        if (v != null) {
            if (padding.length == 4) {
                int leftPadding = (int) (screenWidth * (padding[0]));
                int topPadding = (int) (screenWidth * (padding[1]));
                int rightPadding = (int) (screenWidth * (padding[2]));
                int bottomPadding = (int) (screenWidth * (padding[3]));
                v.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            }
        }
    }

    /**
     * Chooses the layout by templateName, then adjusts sizes by border name; names that match no
     * branch leave those views with their inflated defaults. The rounded border starts hidden and
     * is shown only for the _3 borders of the first two templates. Whichever template applies, the
     * method ends by hiding the PhotoView, the watermark and the edit controls, which leaves the
     * read-only image as the visible picture.
     */
    private void applyTemplate(final ConfigViewHolder holder) {
        holder.roundBorder.setVisibility(View.GONE);
        if (border.templateName.equals("template_below_words")) {
            // 布局参数: 宽 MATCH_PARENT, 高 WRAP_CONTENT
            createLayoutParams();
            holder.contentLayout.setBackgroundColor(Color.WHITE);
            // 不同的边框设置不同的padding值, 第一种没有padding
            if (border.name.equals("border_below_words_1")) {
            } else if (border.name.equals("border_below_words_2")) {
                applyPadding(holder.contentLayout, new float[]{
                        0.033333335f,
                        0.033333335f,
                        0.033333335f,
                        0.0f
                });
            } else if (border.name.equals("border_below_words_3")) {
                applyPadding(holder.contentLayout, new float[]{
                        0.033333335f,
                        0.033333335f,
                        0.033333335f,
                        0.0f
                });
            }

            // 图片部分及与图片有关的view, 高度根据屏幕宽度决定
            createLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // On a 1080-pixel screen the image is 810 px tall for the first border and 702 px for
            // the other two.
            if (border.name.equals("border_below_words_1")) {
                layoutParams.height = (int) (screenWidth * (0.75f));
            } else if (border.name.equals("border_below_words_2")) {
                layoutParams.height = (int) (screenWidth * (0.65f));
            } else if (border.name.equals("border_below_words_3")) {
                layoutParams.height = (int) (screenWidth * (0.65f));
                holder.roundBorder.setVisibility(View.VISIBLE);
                holder.roundBorder.setBorderRadius(10f);
            }
            holder.roundBorder.setBorderColor(Color.argb(255, 255, 255, 255));
            // The same params object goes to all four image-layer views, so they share one size
            // and position and stack on top of each other.
            holder.photoView.setLayoutParams(layoutParams);
            holder.readOnlyImage.setLayoutParams(layoutParams);
            holder.roundBorder.setLayoutParams(layoutParams);
            holder.editLayout.setLayoutParams(layoutParams);
            holder.maskView.setVisibility(View.GONE);

            // 文字布局放在图片的下方
            createLayoutParams();
            holder.textLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
            // The strip is anchored below readOnlyImage, which has just received the photo layer's
            // height, so the caption starts where the picture ends.
            layoutParams.addRule(RelativeLayout.BELOW, holder.readOnlyImage.getId());
            holder.textLayout.setLayoutParams(layoutParams);

            // 文本编辑框的高度根据当前的屏幕宽度动态设置
            createLayoutParams();
            holder.textEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_gray_background);
            // 对于文本编辑框的高度来说, 给的是最小高度, 这样高度可以随内容变化
            holder.textEdit.setMinHeight((int) (screenWidth * 0.2f));
            holder.textEdit.setGravity(Gravity.CENTER);
            holder.textEdit.setTextColor(Color.BLACK);
            holder.textEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            holder.textEdit.setLineSpacing(AppUtils.dpToPx(activity, 8f), 1.0f);
            holder.textEdit.setHintTextColor(0xFF999999);
            if (border.name.equals("border_below_words_1")) {
                applyPadding(holder.textLayout, new float[]{
                        0.033333335f,
                        0.033333335f,
                        0.033333335f,
                        0.033333335f
                });
            } else if (border.name.equals("border_below_words_2")) {
                applyPadding(holder.textLayout, new float[]{
                        0.0f,
                        0.033333335f,
                        0.0f,
                        0.016666668f
                });
            } else if (border.name.equals("border_below_words_3")) {
                applyPadding(holder.textLayout, new float[]{
                        0.0f,
                        0.033333335f,
                        0.0f,
                        0.016666668f
                });
            }
            holder.textEdit.setLayoutParams(layoutParams);

            // 水印布局在这里设置为白色背景
            holder.watermarkLayout.setBackgroundColor(Color.WHITE);
            // The alpha byte 0x80 makes the watermark text about half transparent; the other
            // templates use 0xC8 and 0x50.
            holder.watermarkText.setTextColor(0x80B8C5D0);
            holder.watermarkIcon.setAlpha(0.30f);

            // 底部的线不显示
            holder.bottomLine.setVisibility(View.GONE);
        } else if (border.templateName.equals("template_words_in_bottom")) {
            // 整体高度与屏幕宽度相同, 宽高比1:1
            createLayoutParams();
            holder.contentLayout.setBackgroundColor(Color.WHITE);
            // Square row: the content height equals the screen width, and the image layer below
            // fills it, so the caption strip overlays the photo.
            layoutParams.height = (int) (screenWidth * (1.0f));
            // 第一种没有padding
            if (border.name.equals("border_words_in_bottom_1")) {
            } else if (border.name.equals("border_words_in_bottom_2")) {
                applyPadding(holder.contentLayout, new float[]{
                        0.033333335f,
                        0.033333335f,
                        0.033333335f,
                        0.033333335f
                });
            } else if (border.name.equals("border_words_in_bottom_3")) {
                applyPadding(holder.contentLayout, new float[]{
                        0.033333335f,
                        0.033333335f,
                        0.033333335f,
                        0.033333335f
                });
            }
            holder.contentLayout.setLayoutParams(layoutParams);

            // 图片部分, 只有第三种显示圆角边框
            createLayoutParams();
            if (border.name.equals("border_words_in_bottom_1")) {
            } else if (border.name.equals("border_words_in_bottom_2")) {
            } else if (border.name.equals("border_words_in_bottom_3")) {
                holder.roundBorder.setVisibility(View.VISIBLE);
                holder.roundBorder.setBorderRadius(10f);
            }
            // LinearLayout's constant is the same MATCH_PARENT value inherited from
            // ViewGroup.LayoutParams, so the image layer fills the square row.
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            holder.roundBorder.setBorderColor(Color.argb(255, 255, 255, 255));
            holder.photoView.setLayoutParams(layoutParams);
            holder.readOnlyImage.setLayoutParams(layoutParams);
            holder.roundBorder.setLayoutParams(layoutParams);
            holder.editLayout.setLayoutParams(layoutParams);
            holder.maskView.setVisibility(View.GONE);

            // 文字部分布局, 放在底部
            createLayoutParams();
            // An alpha of 80 out of 255 darkens the photo behind the caption; bindViewHolder sets
            // this same color again for this template.
            holder.textLayout.setBackgroundColor(Color.argb(80, 0, 0, 0));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            holder.textLayout.setLayoutParams(layoutParams);

            // 文字编辑框
            createLayoutParams();
            holder.textEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_white_background);
            // 固定高度, 根据屏幕宽度计算
            holder.textEdit.setHeight((int) (screenWidth * 0.18f));
            holder.textEdit.setGravity(Gravity.CENTER);
            holder.textEdit.setTextColor(0xFFFFFFFF);
            holder.textEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            holder.textEdit.setLineSpacing(AppUtils.dpToPx(activity, 8f), 1.0f);
            holder.textEdit.setMaxLines(2);
            holder.textEdit.setHintTextColor(0xFFFFFFFF);
            applyPadding(holder.textLayout, new float[]{
                    0.033333335f,
                    0.033333335f,
                    0.033333335f,
                    0.033333335f
            });
            holder.textEdit.setLayoutParams(layoutParams);

            // 水印布局在这里设置为白色背景
            holder.watermarkLayout.setBackgroundColor(Color.WHITE);
            holder.watermarkText.setTextColor(0xC8B8C5D0);
            holder.watermarkIcon.setAlpha(0.80f);

            // 底部的线不显示
            holder.bottomLine.setVisibility(View.GONE);
        } else if (border.templateName.equals("template_film")) {
            createLayoutParams();
            // 胶片模板背景色为黑色
            holder.contentLayout.setBackgroundColor(Color.BLACK);
            if (border.name.equals("border_film_1")) {
                // On a 1080-pixel screen: film_1 is 810 px; film_2 is 607.5 + 216, cast to 823 px,
                // and its 216 px extra is taken by the 108 px top and bottom margins below, which
                // leaves a 16:9 photo area; film_3 is 648 px.
                layoutParams.height = (int) (screenWidth  * 3 / 4f);
            } else if (border.name.equals("border_film_2")) {
                layoutParams.height = (int) (screenWidth  * 9 / 16f + screenWidth * 2 / 10f);
            } else if (border.name.equals("border_film_3")) {
                layoutParams.height = (int) (screenWidth * 0.6f);
            }
            holder.contentLayout.setLayoutParams(layoutParams);

            // 图片部分, 第一种没有margin
            createLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            if (border.name.equals("border_film_1")) {
            } else if (border.name.equals("border_film_2")) {
                applyMargins(new float[] {
                        0.0f,
                        0.10f,
                        0.0f,
                        0.10f
                });
            } else if (border.name.equals("border_film_3")) {
                // About 72 px on each side of a 1080-pixel screen, which frames the photo left and
                // right inside the 648 px row.
                applyMargins(new float[] {
                        0.0666666667f,
                        0.0f,
                        0.0666666667f,
                        0.0f
                });
            }
            holder.photoView.setLayoutParams(layoutParams);
            holder.readOnlyImage.setLayoutParams(layoutParams);
            holder.roundBorder.setLayoutParams(layoutParams);
            holder.editLayout.setLayoutParams(layoutParams);
            holder.maskView.setVisibility(View.VISIBLE);
            // The mask gets the photo layer's params, so it covers exactly the picture area.
            holder.maskView.setLayoutParams(layoutParams);

            // 文字部分布局, 放在底部
            createLayoutParams();
            holder.textLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            holder.textLayout.setLayoutParams(layoutParams);

            // 文字编辑框
            createLayoutParams();
            holder.textEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_white_background);
            holder.textEdit.setGravity(Gravity.CENTER);
            // border_film_2 only caps the box's height instead of fixing it, so a short caption
            // can take less room.
            if (border.name.equals("border_film_2")) {
                holder.textEdit.setMaxHeight((int) (screenWidth * 0.18f));
            } else {
                holder.textEdit.setHeight((int) (screenWidth * 0.18f));
            }
            holder.textEdit.setTextColor(0xFFFFFFFF);
            holder.textEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            holder.textEdit.setLineSpacing(AppUtils.dpToPx(activity, 5F), 1.0f);
            holder.textEdit.setMaxLines(2);
            holder.textEdit.setHintTextColor(0xFFFFFFFF);
            applyPadding(holder.textLayout, new float[]{
                    0.016666668f,
                    0.016666668f,
                    0.016666668f,
                    0.016666668f
            });

            // 水印布局在这里设置为黑色背景
            holder.watermarkLayout.setBackgroundColor(Color.BLACK);
            holder.watermarkText.setTextColor(0x50B8C5D0);
            holder.watermarkIcon.setAlpha(0.30f);

            // 底部的线显示出来
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        holder.photoView.setVisibility(View.GONE);
        holder.watermarkLayout.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.GONE);
    }

    /**
     * Inflates one row and builds its holder, which also applies the current template; viewType is
     * not used.
     */
    public ConfigViewHolder createConfigViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_config, null);

        ConfigViewHolder holder = new ConfigViewHolder(v);
        return holder;
    }

    public Border getBorder() {
        return this.border;
    }

    /**
     * Refreshes everything that depends on the item rather than the template. Because holders are
     * recycled, each branch sets both the shown and the hidden state explicitly, so nothing
     * carries over from the previous item.
     */
    public void bindViewHolder(ConfigViewHolder holder, int position) {
        // With three items, only position 2 shows the watermark, and only while showLastWatermark
        // is true.
        if (showLastWatermark && position == contents.size() - 1) {
            holder.watermarkLayout.setVisibility(View.VISIBLE);
        } else {
            holder.watermarkLayout.setVisibility(View.GONE);
        }

        // The bottom padding is reduced by the edit box's extra line spacing once per
        // EditTextView; the paddingBottomFixed flag stops repeated binds of a recycled holder from
        // subtracting it again.
        if (EditTextView.paddingAdjusted && !holder.textEdit.isPaddingBottomFixed()) {
            holder.textEdit.setPadding(
                    holder.textEdit.getPaddingLeft(), holder.textEdit.getPaddingTop(), holder.textEdit.getPaddingRight(),
                    (int) (holder.textEdit.getPaddingBottom() - holder.textEdit.getCustomLineSpacingExtra()));
            holder.textEdit.setPaddingBottomFixed(true);
        }

        ContentBean content = contents.get(position);
        // A filled caption shows as plain text on a transparent box; only template_words_in_bottom
        // keeps the dark strip behind it.
        if (! TextUtils.isEmpty(content.descText)) {
            if (border.templateName.equals("template_words_in_bottom")) {
                holder.textLayout.setBackgroundColor(Color.argb(80, 0, 0, 0));
            } else {
                holder.textLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            holder.textEdit.setVisibility(View.VISIBLE);
            holder.textEdit.setBackgroundColor(Color.argb(0, 0, 0, 0));
            holder.textEdit.setText(content.descText);
        } else {
            holder.textEdit.setText(null);
            // In watermark mode an empty caption disappears together with its strip background;
            // otherwise the empty box stays visible with the template's gray or white shape.
            if (showLastWatermark) {
                holder.textEdit.setVisibility(View.GONE);
                holder.textLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
            } else {
                holder.textEdit.setVisibility(View.VISIBLE);
                if (border.templateName.equals("template_below_words")) {
                    holder.textEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_gray_background);
                } else {
                    holder.textEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_white_background);
                }
                if (border.templateName.equals("template_words_in_bottom")) {
                    holder.textLayout.setBackgroundColor(Color.argb(80, 0, 0, 0));
                } else {
                    holder.textLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
                }
            }
        }

        // Resetting before restoring drops any transform state left from the holder's previous
        // item.
        holder.photoView.reset();
        if (content != null && content.info != null) {
            holder.photoView.setRestoreInfo(content.info);
        } else {
            holder.photoView.setRestoreInfo(null);
        }

        // If the cached bitmap is missing or already recycled, the image is loaded from imagePath
        // through Glide instead.
        if (content == null || content.readOnlyImage == null || content.readOnlyImage.isRecycled()) {
            File file = new File(content.imagePath);
            Glide.with(activity).load(file).asBitmap().dontAnimate().into(holder.readOnlyImage);
        } else {
            // Clearing Glide first cancels any load still pending for this view, which could
            // otherwise replace the bitmap set on the next line.
            Glide.clear(holder.readOnlyImage);
            holder.readOnlyImage.setImageBitmap(content.readOnlyImage);
        }
    }

    /**
     * Swaps the border and the items, then rebinds every row; existing holders keep their template
     * styling, and only the per-item parts set in bindViewHolder follow the new border.
     */
    public void updateData(Border border, ArrayList<ContentBean> contents) {
        this.border = border;
        this.contents = contents;
        notifyDataSetChanged();
    }

    public void setItemStateListener(ItemStateListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next bind; no notify call is made here.
     */
    public void setShowLastWatermark(boolean show) {
        this.showLastWatermark = show;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ConfigViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createConfigViewHolder(parent, viewType);
    }
}
