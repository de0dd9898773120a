/*
 * Runs a four-step editor for a vertical strip of up to nine photos, each with optional
 * description text: arrange photos, pick a template and border, preview, then save one JPEG and
 * offer share targets. The field step holds the stage; goNext and goBack change it, then
 * updateToolsContent, updateToolsVisibility and updateNavigation redraw the bottom tools and the
 * navigation button. The contents list is shared by the thumbnail strip, the workspace and the
 * preview list, which use one BorderConfigAdapter cached per border name, and it is kept across
 * recreation through saved state. An open edit lives in editHolder, editPosition and editType;
 * onPhotoSelected and onTextSelected open one, releaseEditHolder and finishTextEdit close it, and
 * dispatchTouchEvent routes touches while one is open. Setup that needs measured views waits for
 * the first window focus.
 */
package com.evrarel.lonpic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.evrarel.lonpic.R;
import com.evrarel.lonpic.adapter.BorderAdapter;
import com.evrarel.lonpic.adapter.BorderConfigAdapter;
import com.evrarel.lonpic.adapter.BorderConfigAdapter.ConfigViewHolder;
import com.evrarel.lonpic.adapter.DesignAdapter;
import com.evrarel.lonpic.adapter.NavigationPagerAdapter;
import com.evrarel.lonpic.adapter.TemplateAdapter;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.bean.ShareInfo;
import com.evrarel.lonpic.bean.Template;
import com.evrarel.lonpic.listener.ItemStateListener;
import com.evrarel.lonpic.keyboard.KeyboardListener;
import com.evrarel.lonpic.keyboard.KeyboardWatcher;
import com.evrarel.lonpic.callback.ViewCallback;
import com.evrarel.lonpic.custom.DesignLinearLayoutManager;
import com.evrarel.lonpic.custom.editText.SizeChangedListener;
import com.evrarel.lonpic.custom.photo.PhotoView;
import com.evrarel.lonpic.custom.share.SharePopup;
import com.evrarel.lonpic.custom.share.ShareSelectListener;
import com.evrarel.lonpic.custom.touch.HolderSelectListener;
import com.evrarel.lonpic.custom.touch.ItemTouchCallback;
import com.evrarel.lonpic.custom.touch.ViewClearListener;
import com.evrarel.lonpic.custom.view.CustomViewPager;
import com.evrarel.lonpic.custom.view.DesignRecyclerView;
import com.evrarel.lonpic.database.manager.ShareFrequencyManager;
import com.evrarel.lonpic.util.AppUtils;
import com.evrarel.lonpic.util.DebugLog;
import com.evrarel.lonpic.util.StorageUtils;
import com.evrarel.lonpic.util.TemplateFactory;
import com.evrarel.lonpic.util.ThreadPoolManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DesignActivity extends BaseActivity implements View.OnClickListener, ItemStateListener, KeyboardListener, SizeChangedListener {
    /**
     * Request code for the picker opened from the add-image controls; onActivityResult appends
     * every returned photo to contents.
     */
    private static final int REQUEST_CODE_FROM_TOOLS_ADD_IMAGE = 111;
    /**
     * Request code for replacing the photo at editPosition with exactly one picked photo.
     */
    private static final int REQUEST_CODE_FROM_WORKSPACE_CHANGE_PHOTO = 222;
    /**
     * Request code for the storage permission request; a grant reopens the picker from
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;

    /**
     * Shown and hidden together with window focus in onWindowFocusChanged; it reports back through
     * onKeyboardShown and onKeyboardHidden.
     */
    private KeyboardWatcher keyboardWatcher;

    private View rootView;
    /**
     * Editable list of bordered photos, visible in steps 0 and 1 and hidden while the preview is
     * up.
     */
    private DesignRecyclerView workspaceView;
    /**
     * Scrolling container around previewList; goNext makes it visible on entering step 2 and
     * goBack hides it on leaving step 2, so it stays up through step 3.
     */
    private View previewLayout;
    /**
     * Gets the same photoAdapter as the workspace; saveImage draws this view into the bitmap that
     * becomes the JPEG.
     */
    private RecyclerView previewList;
    /**
     * Shown when contents is empty; tapping it opens the picker like the add buttons.
     */
    private View nullTipLayout;
    private View toolsLayout;
    private View toolsEditLayout;
    private RecyclerView toolsList;
    private RecyclerView toolsBorderList;
    /**
     * Add button shown next to the thumbnails when they all fit across the pager width.
     */
    private ImageView addImageButton1;
    /**
     * Add button shown at the edge when the thumbnails overflow and fewer than nine photos are
     * present.
     */
    private ImageView addImageButton2;
    /**
     * Paging by swipe is off, so its page only changes when the code sets it to step.
     */
    private CustomViewPager navigationPager;
    private NavigationPagerAdapter pagerAdapter;
    private ImageView navigationLeft;
    private ImageView navigationRight;

    /**
     * Built lazily by ensureSharePopup after the first focus, because its size comes from measured
     * views.
     */
    private SharePopup sharePopup;

    private DesignLinearLayoutManager workspaceLayoutManager;
    private LinearLayoutManager toolsLayoutManager;
    private LinearLayoutManager borderLayoutManager;
    private DesignAdapter toolsAdapter;
    private TemplateAdapter templateAdapter;
    private BorderAdapter borderAdapter;

    /**
     * The adapter currently attached to the workspace, always one of the values in adapterCache
     * once set; previewList is given it as well.
     */
    private BorderConfigAdapter photoAdapter;
    /**
     * One adapter per border name, so switching back to a border reuses the adapter built for it
     * earlier.
     */
    private HashMap<String, BorderConfigAdapter> adapterCache = new HashMap<>();

    /**
     * Built in updateToolsContent together with toolsAdapter and attached to toolsList;
     * dragListener starts drags through it.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Assigned only in onTextSelected; finishTextEdit uses it inside a try, so a failure there is
     * ignored.
     */
    private InputMethodManager inputMethodManager;
    /**
     * The workspace row being edited, or null when nothing is edited; editPosition is its index in
     * contents and both are reset when an edit closes.
     */
    private ConfigViewHolder editHolder;
    private int editPosition;
    // 0: editing the photo, 1: editing the description text
    private int editType;
    private DisplayMetrics displayMetrics;
    // 0: arrange photos, 1: template and border, 2: preview, 3: saved and sharing
    private int step = 0;
    /**
     * Which radio button of the template and border page is checked; in step 1 it decides whether
     * the template list or the border list is shown.
     */
    private int navigationCheckedId = R.id.item_navigation_template_border;
    /**
     * Current border, read from the intent or saved state and replaced when a template or border
     * is tapped; its templateName also chooses the empty-text background and the border list.
     */
    private Border border;
    /**
     * One ContentBean per photo, in display order; the add controls keep it at nine entries or
     * fewer.
     */
    private ArrayList<ContentBean> contents;
    /**
     * True until the first focus, when the views are measured and the one-time setup in
     * onWindowFocusChanged runs.
     */
    private boolean needInit = true;
    private AlertDialog exitDialog;
    private ProgressDialog saveDialog;

    /**
     * Records each share target the user picks.
     */
    private ShareFrequencyManager shareFrequencyManager = new ShareFrequencyManager();
    /**
     * Longest side, in pixels, a photo may have when loaded for editing; computeMaxSize sets it
     * from the screen width during onCreate.
     */
    public static float maxImageSize;
    /**
     * The template list given to TemplateAdapter.
     */
    ArrayList<Template> templates = TemplateFactory.createTemplates();
    /**
     * Created while the activity is constructed on the main thread, so work posted to it from pool
     * threads runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Passed to DesignAdapter; itemTouchHelper is built in the same block as that adapter, so it
     * exists whenever this is called.
     */
    private HolderSelectListener dragListener = new HolderSelectListener() {
        @Override
        public void onHolderSelected(RecyclerView.ViewHolder holder) {
            itemTouchHelper.startDrag(holder);
        }
    };
    /**
     * Runs when a thumbnail drag ends: rebinds the workspace adapter to the current border and
     * contents, then selects the dropped thumbnail and scrolls the workspace to it.
     */
    private ViewClearListener clearListener = new ViewClearListener() {
        @Override
        public void onViewCleared(View view) {
            photoAdapter.updateData(border, contents);
            int position = toolsList.getChildAdapterPosition(view);
            selectItem(position, false, true);
        }
    };
    /**
     * Handed to the navigation pager adapter; stores the checked id and rebuilds the tools so step
     * 1 swaps between template and border lists.
     */
    private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            navigationCheckedId = group.getCheckedRadioButtonId();
            updateToolsContent();
        }
    };

    /**
     * Target of the latest save; goNext clears it before each save, saveImage sets it, and the
     * share handler only sends it if the file exists.
     */
    private File saveFile;

    /**
     * requestCode, maxCount and autoBack are the arguments of the next pickPhoto call; every
     * caller sets all three first, because pickPhoto may stop to ask permission.
     */
    private int requestCode;
    private int maxCount;
    private boolean autoBack = false;

    /**
     * Short-tap detection on the text while the photo is being edited, used only in
     * dispatchTouchEvent.
     */
    private boolean touchPending = false;
    private long touchDownTime = -1;

    /**
     * Marks a thumbnail as selected and redraws both the row getPrevious reports and the new row,
     * optionally scrolling the strip and the workspace to it. With no photos it does nothing, so
     * callers may pass 0 on an empty list.
     */
    private void selectItem(int position, boolean smoothScroll, boolean isSmoothScrollWorkspace) {
        if (contents.size() <= 0) {
            return;
        }

        if (smoothScroll) {
            toolsList.smoothScrollToPosition(position);
        }

        toolsAdapter.setSelected(position);
        toolsAdapter.notifyItemChanged(toolsAdapter.getPrevious());
        toolsAdapter.notifyItemChanged(position);

        if (isSmoothScrollWorkspace) {
            scrollWorkspaceTo(position);
        }
    }

    /**
     * Loads the photo file into the edit view through Glide, downscaled when either side reaches
     * maxImageSize. When the bitmap is ready the listener swaps the progress bar for the rotate
     * and change buttons, hides the read-only image, resets the view, reapplies the stored
     * transform info or none, and sets editPhotoLoaded so releaseEditHolder may capture the view.
     * Returning false lets Glide still set the bitmap on the view.
     */
    private void loadPhoto(String photoPath, PhotoView photoView) {
        final File file = new File(photoPath);
        BitmapRequestBuilder<File, Bitmap> loader = Glide.with(this)
                .load(file)
                .asBitmap()
                .listener(new RequestListener<File, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, File file, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The bean is looked up by editPosition as it is when the bitmap arrives.
                        ContentBean contentBean = contents.get(editPosition);
                        editHolder.progressBar.setVisibility(View.GONE);
                        editHolder.rotateButton.setVisibility(View.VISIBLE);
                        editHolder.changeButton.setVisibility(View.VISIBLE);
                        editHolder.readOnlyImage.setVisibility(View.INVISIBLE);

                        editHolder.photoView.reset();
                        if (contentBean != null && contentBean.info != null) {
                            editHolder.photoView.setRestoreInfo(contentBean.info);
                        } else {
                            editHolder.photoView.setRestoreInfo(null);
                        }
                        editHolder.photoView.applyRestoreInfo();
                        contentBean.editPhotoLoaded = true;
                        return false;
                    }
                });

        // The image's bounds in outWidth and outHeight decide whether the load is downscaled.
        BitmapFactory.Options opt = AppUtils.getImageBounds(file);
        if (opt.outWidth >= maxImageSize || opt.outHeight >= maxImageSize) {
            float scale;
            // The scale comes from the longer side. Example: maxImageSize 3240 and a 4032x3024
            // photo give 3240/4032, about 0.803, cut to 0.8 below, so the load is 3225x2419.
            if (opt.outWidth >= opt.outHeight) {
                scale = maxImageSize / opt.outWidth;
            } else {
                scale = maxImageSize / opt.outHeight;
            }

            scale = (int)(scale * 10) / 10f;
            // Truncating to one decimal turns any scale under 0.1 into 0, for instance 4000 over a
            // 50000px side gives 0.08 and then 0; such scales become 0.05.
            scale = scale <= 0 ? 0.05f : scale;
            // If override throws, the exception is ignored and the load goes on without a size
            // limit.
            try {
                loader.override((int)(opt.outWidth * scale), (int)(opt.outHeight * scale));
            } catch (Exception ignored) {}
        }

        // dontAnimate shows the bitmap at once without Glide's fade.
        loader.dontAnimate().into(photoView);
    }

    private void scrollWorkspaceTo(int i) {
        workspaceView.smoothScrollToPosition(i);
    }

    /**
     * Draws the edit photo view, as it currently looks, into a new ARGB_8888 bitmap of the view's
     * size. Returns null when there is no holder or its photo view is not visible.
     */
    private Bitmap captureHolder(ConfigViewHolder holder) {
        Bitmap bitmap = null;
        if (holder != null && holder.photoView.getVisibility() == View.VISIBLE) {
            bitmap = Bitmap.createBitmap(holder.photoView.getWidth(), holder.photoView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            holder.photoView.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Screens wider than 4000px cap the size at 4000. Otherwise, for example, a 1080px width gives
     * 3 x 1080 = 3240; a 1440px width tries 4320, too big, then 2880; any width from 2001 to 4000
     * ends at one screen width.
     */
    private void computeMaxSize() {
        if (displayMetrics.widthPixels > 4000) {
            maxImageSize = 4000;
        } else {
            // Largest multiple (at most 3) of the screen width that stays within 4000px
            for (int i = 3; i > 0; i--) {
                maxImageSize = i * displayMetrics.widthPixels;
                if (maxImageSize <= 4000) {
                    break;
                }
            }
        }
    }

    /**
     * Shows the empty tip when there are no photos. Otherwise picks the adapter for border.name: a
     * new one is built, given this activity as item listener, cached and attached; a cached one
     * for a different border than the current adapter is attached as is; the same border just gets
     * the current data. The workspace then goes back to its old vertical offset.
     */
    private void refreshWorkspace() {
        if (contents.size() > 0) {
            nullTipLayout.setVisibility(View.GONE);
            // Read before the adapter change, which would reset the scroll position.
            int offset = workspaceView.computeVerticalScrollOffset();
            BorderConfigAdapter adapter = adapterCache.get(border.name);
            if (adapter == null) {
                adapter = new BorderConfigAdapter(this, border, contents);
                adapter.setItemStateListener(this);
                adapterCache.put(border.name, adapter);
                workspaceView.setAdapter(adapter);
                adapterCache.put(border.name, adapter);
                photoAdapter = adapter;
            } else if (!adapter.getBorder().name.equals(photoAdapter.getBorder().name)) {
                workspaceView.setAdapter(adapter);
                photoAdapter = adapter;
            } else {
                photoAdapter.updateData(border, contents);
            }
            // Scrolls item 0 so its top sits offset pixels above the list top, restoring the
            // earlier offset after a template or border switch.
            workspaceLayoutManager.scrollToPositionWithOffset(0, -offset);
        } else {
            nullTipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the tools that match step: the thumbnail strip and edit layout in step 0, the template
     * or border list in step 1, and nothing in steps 2 and 3.
     */
    private void updateToolsVisibility() {
        switch (step) {
            case 0: {
                toolsLayout.setVisibility(View.VISIBLE);
                toolsEditLayout.setVisibility(View.VISIBLE);
                toolsBorderList.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Each thumbnail is taken as 75dp wide. Example: at density 3, 75dp is 225px; with
                // a 1080px pager, four photos take 900px and fit, so the strip wraps content next
                // to add button 1, while five take 1125px and overflow.
                if (contents.size() * AppUtils.dpToPx(this, 75) > navigationPager.getWidth()) {
                    if (contents.size() < 9) {
                        addImageButton1.setVisibility(View.GONE);
                        addImageButton2.setVisibility(View.VISIBLE);
                    } else {
                        addImageButton1.setVisibility(View.GONE);
                        addImageButton2.setVisibility(View.GONE);
                    }
                    // When the strip overflows it fills the space left of add button 2, and at
                    // nine photos neither add button is shown.
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.addRule(RelativeLayout.LEFT_OF, R.id.activity_design_tools_add_image_2);
                } else {
                    addImageButton1.setVisibility(View.VISIBLE);
                    addImageButton2.setVisibility(View.GONE);
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                toolsList.setLayoutParams(params);

                break;
            }
            case 1: {
                toolsLayout.setVisibility(View.VISIBLE);
                toolsEditLayout.setVisibility(View.GONE);
                toolsBorderList.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                toolsLayout.setVisibility(View.GONE);
                break;
            }
            case 3: {
                toolsLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Refreshes visibility, then fills the tools for step. In step 0 the thumbnail adapter, its
     * click and delete handlers and the drag helper are built on first use, and later calls only
     * pass the current contents. In step 1 the template or border list is shown according to
     * navigationCheckedId, each adapter built on first use.
     */
    private void updateToolsContent() {
        updateToolsVisibility();
        switch (step) {
            case 0: {
                if (toolsAdapter == null) {
                    toolsAdapter = new DesignAdapter(this, contents, dragListener);
                    toolsAdapter.setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap on a thumbnail selects it and scrolls the workspace to that
                            // photo, leaving the strip where it is.
                            int position = toolsList.getChildAdapterPosition(view);
                            selectItem(position, false, true);
                        }
                    });
                    toolsAdapter.setOnDeleteListener(new ViewCallback() {
                        @Override
                        public void onViewEvent(View view) {
                            // The position is read before anything is removed. Both adapters are
                            // told of the removal, then removeContent recycles the cached bitmap
                            // and drops the bean.
                            int position = toolsList.getChildAdapterPosition(view);

                            toolsAdapter.notifyItemRemoved(position);
                            photoAdapter.notifyItemRemoved(position);

                            removeContent(position);
                            if (contents.size() < 1) {
                                nullTipLayout.setVisibility(View.VISIBLE);
                            }
                            updateToolsVisibility();

                            // Selection is repaired after a delete: deleting the selected item
                            // selects the one before it, or 0 when the first was deleted; deleting
                            // an item before the selection shifts it down, for example selected 3
                            // and deleted 1 gives 2. With no photos left, selectItem returns at
                            // once.
                            if (contents.size() > 0) {
                                if (toolsAdapter.getSelected() == position) {
                                    int i = position - 1;
                                    if (i < 0) {
                                        i = 0;
                                    }
                                    selectItem(i, false, false);
                                } else if (position <= toolsAdapter.getSelected()) {
                                    selectItem(toolsAdapter.getSelected() - 1, false, true);
                                }
                            } else {
                                selectItem(0, false, false);
                            }
                        }
                    });
                    toolsList.setAdapter(toolsAdapter);
                    // Dragging in the thumbnail strip reorders photos; when a drag ends,
                    // clearListener refreshes the workspace and selects the item that was dropped.
                    ItemTouchCallback callback = new ItemTouchCallback(false, true, toolsAdapter, clearListener);
                    itemTouchHelper = new ItemTouchHelper(callback);
                    itemTouchHelper.attachToRecyclerView(toolsList);
                } else {
                    toolsAdapter.setContents(contents);
                }
                break;
            }
            case 1: {
                if (navigationCheckedId == R.id.item_navigation_template_template) {
                    if (templateAdapter == null) {
                        // The template of the current border is passed in as the initial
                        // selection.
                        templateAdapter = new TemplateAdapter(DesignActivity.this,
                                templates,
                                TemplateFactory.createTemplateMap().get(border.templateName)
                        );
                        templateAdapter.setOnItemClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Choosing a template replaces border with the border
                                // templateAdapter reports as selected, and refreshWorkspace then
                                // reuses or builds the adapter for that border name.
                                int position = toolsBorderList.getChildAdapterPosition(view);
                                templateAdapter.selectTemplate(position);
                                border = templateAdapter.getSelectedBorder();
                                refreshWorkspace();
                            }
                        });
                    }
                    toolsBorderList.setAdapter(templateAdapter);
                } else if (navigationCheckedId == R.id.item_navigation_template_border) {
                    if (borderAdapter == null) {
                        borderAdapter = new BorderAdapter(
                                DesignActivity.this,
                                TemplateFactory.createTemplateMap().get(border.templateName).borders,
                                border
                        );
                        borderAdapter.setOnItemClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Choosing a border replaces border and refreshes the workspace
                                // the same way as a template change.
                                int position = toolsBorderList.getChildAdapterPosition(view);
                                borderAdapter.selectBorder(position);
                                border = borderAdapter.getSelectedBorder();
                                refreshWorkspace();
                            }
                        });
                    } else {
                        // The list is refilled from the current border's template each time, so
                        // after a template change it shows that template's borders.
                        borderAdapter.setData(TemplateFactory.createTemplateMap().get(border.templateName).borders, border);
                    }
                    toolsBorderList.setAdapter(borderAdapter);
                }
                break;
            }
        }
    }

    /**
     * Moves one step back: step 0 asks before leaving, 1 returns to arranging, 2 swaps the preview
     * back to the workspace, 3 closes the share popup. The navigation button is redrawn afterwards
     * for every step.
     */
    private void goBack() {
        switch (step) {
            case 0: {
                confirmExit();
                break;
            }
            case 1: {
                --step;
                navigationPager.setCurrentItem(step, true);

                updateToolsContent();
                break;
            }
            case 2: {
                // The preview's scroll position is carried back to the workspace, and the
                // watermark on the last item is turned off before the adapter rebinds.
                int scrollY = previewLayout.getScrollY();
                photoAdapter.setShowLastWatermark(false);
                previewLayout.setVisibility(View.INVISIBLE);
                workspaceView.setVisibility(View.VISIBLE);
                photoAdapter.updateData(border, contents);
                workspaceLayoutManager.scrollToPositionWithOffset(0, -scrollY);

                --step;
                navigationPager.setCurrentItem(step, true);

                updateToolsContent();
                break;
            }
            case 3: {
                --step;
                navigationPager.setCurrentItem(step, true);

                updateToolsContent();
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                break;
            }
        }
        updateNavigation();
    }

    /**
     * Moves one step forward: from 0 only when photos exist, from 1 to the preview, from 2 into
     * saving, and from 3 out of the activity.
     */
    private void goNext() {
        switch (step) {
            case 0: {
                if (contents.size() > 0) {
                    previewList.setAdapter(photoAdapter);
                    ++step;
                    navigationPager.setCurrentItem(step, true);

                    updateToolsContent();
                } else {
                    showToast(R.string.activity_design_add_first_tip);
                }
                break;
            }
            case 1: {
                // The workspace offset is copied to the preview container, and the last item's
                // watermark is turned on for the preview and the saved image.
                int scrollY = workspaceView.computeVerticalScrollOffset();
                photoAdapter.setShowLastWatermark(true);
                workspaceView.setVisibility(View.INVISIBLE);
                previewLayout.setVisibility(View.VISIBLE);
                previewList.setAdapter(photoAdapter);
                previewLayout.scrollTo(0, scrollY);

                ++step;
                navigationPager.setCurrentItem(step, true);

                updateToolsContent();
                break;
            }
            case 2: {
                // Resetting startTime makes saveImage's last log line the seconds since the save
                // was tapped.
                startTime = System.currentTimeMillis();
                showSaveProgress();
                // The save runs 1500 ms after the progress dialog appears. step is not changed
                // here, so updateNavigation below still draws step 2; saveImage's success callback
                // moves to step 3.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveFile = null;
                        saveImage();
                    }
                }, 1500);
                break;
            }

            case 3: {
                finish();
                break;
            }
        }

        updateNavigation();
    }

    /**
     * Leaves at once when there is no adapter or no item; otherwise asks for confirmation with a
     * dialog built once and reused.
     */
    private void confirmExit() {
        if (photoAdapter == null || photoAdapter.getItemCount() <= 0) {
            finish();
            return;
        }

        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.activity_design_exit_dialog_title)
                    .setMessage(R.string.activity_design_exit_dialog_message)
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
        }

        exitDialog.show();
    }

    /**
     * Non-cancelable spinner built once; title and message are set again on each show.
     */
    private void showSaveProgress() {
        if (saveDialog == null) {
            saveDialog = new ProgressDialog(this);
            saveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            saveDialog.setIndeterminate(false);
            saveDialog.setCancelable(false);
        }

        saveDialog.setTitle(getString(R.string.activity_design_save_dialog_title));
        saveDialog.setMessage(getString(R.string.activity_design_save_dialog_message));
        saveDialog.show();
    }

    /**
     * Creates the popup on the UI thread, then calls its showPages on a pool thread; saveImage
     * calls showPages again if that did not populate it.
     */
    private void showSharePopup() {
        ensureSharePopup();

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                sharePopup.showPages();
            }
        });
    }

    private void ensureSharePopup() {
        if (sharePopup == null) {
            // The popup is as wide as the content root and as tall as the root minus the
            // navigation bar, so it can only be built after layout, which is why the first call
            // waits for window focus.
            sharePopup = new SharePopup(this, rootView.getWidth(), rootView.getHeight() - findViewById(R.id.activity_design_navigation_layout).getHeight(), new ShareSelectListener() {
                @Override
                public void onShareSelected(ShareInfo info) {
                    // Each pick is recorded and the popup is flagged for refresh, then the saved
                    // JPEG is sent with ACTION_SEND straight to the chosen package and activity,
                    // or an error toast is shown when no saved file exists.
                    shareFrequencyManager.recordUsage(info);
                    sharePopup.setRefreshPending(true);
                    if (saveFile != null && saveFile.exists()) {
                        Uri uri = Uri.fromFile(saveFile);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(new ComponentName(info.packageName, info.activityName));
                        intent.setType("image/jpg");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        DesignActivity.this.startActivity(intent);
                    } else {
                        showToast(R.string.toast_error_save_photo);
                    }
                }
            });
        }
    }

    /**
     * Steps 0 and 1 show next, step 2 shows save on a solid background color, and step 3 shows
     * back to home.
     */
    private void updateNavigation() {
        switch (step) {
            case 0: {
                navigationRight.setBackgroundResource(R.drawable.selector_normol_button_background);
                navigationRight.setImageResource(R.drawable.icon_navigation_next);
                break;
            }
            case 1: {
                navigationRight.setBackgroundResource(R.drawable.selector_normol_button_background);
                navigationRight.setImageResource(R.drawable.icon_navigation_next);
                break;
            }
            case 2: {
                navigationRight.setBackgroundColor(Color.argb(0xff, 0xe2, 0xb2, 0x70));
                navigationRight.setImageResource(R.drawable.icon_navigation_save);
                break;
            }
            case 3: {
                navigationRight.setBackgroundResource(R.drawable.selector_normol_button_background);
                navigationRight.setImageResource(R.drawable.icon_navigation_back_home);
                break;
            }
        }
    }

    /**
     * Without storage permission it asks for it and stops; a grant comes back through
     * onRequestPermissionsResult, which calls this again. The picker gets the slot count and
     * auto-back flag, and its result arrives under requestCode.
     */
    private void pickPhoto() {
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return;
        }

        Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("params_max_count", maxCount);
        intent.putExtra("params_auto_back", autoBack);
        startActivityForResult(intent, requestCode);
    }

    private boolean hasStoragePermission() {
        // Below Android M permissions are granted at install, so this is true there; from M on
        // only the write permission is checked.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                ;
    }

    private void requestStoragePermission() {
        final String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Read and write are requested together; only the first result, read, is checked when the
        // answer comes back.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_SETTING);
    }

    /**
     * Closes the current edit. If the photo finished loading, the edited view is captured and
     * replaces the bean's cached bitmap, and the view's transform info is saved. The photo view is
     * released and hidden, and the row shows the cached bitmap or, when there is none, the
     * original file. Does nothing when no edit is open.
     */
    private void releaseEditHolder() {
        if (editHolder == null) {
            return;
        }

        ContentBean contentBean = contents.get(editPosition);
        editHolder.editLayout.setVisibility(View.GONE);
        editHolder.photoView.finishEdit();

        if (contentBean.editPhotoLoaded) {
            Bitmap bitmap = captureHolder(editHolder);
            if (bitmap != null) {
                // The previous bitmap is recycled only when a new capture exists, and the bean
                // takes the new one right away.
                if (contentBean.readOnlyImage != null && !contentBean.readOnlyImage.isRecycled()) {
                    contentBean.readOnlyImage.recycle();
                    contentBean.readOnlyImage = null;
                }
                contentBean.readOnlyImage = bitmap;
                contentBean.info = editHolder.photoView.getInfo();
            }
        }

        editHolder.photoView.release();
        editHolder.photoView.setVisibility(View.GONE);
        editHolder.readOnlyImage.setVisibility(View.VISIBLE);

        // Clearing Glide's request for the photo view stops a pending load from landing after the
        // view was released.
        Glide.clear(editHolder.photoView);
        if (contentBean.readOnlyImage != null && !contentBean.readOnlyImage.isRecycled()) {
            editHolder.readOnlyImage.setImageBitmap(contentBean.readOnlyImage);
        } else {
            File file = new File(contentBean.imagePath);
            Glide.with(this).load(file).asBitmap().into(editHolder.readOnlyImage);
        }

        editHolder = null;
        editPosition = 0;
        editType = 0;
    }

    /**
     * Closes text editing: the keyboard is hidden, the typed text is stored on the bean, and the
     * field returns to read-only. Fling is re-enabled before the null check because onTextSelected
     * turned it off.
     */
    private void finishTextEdit() {
        workspaceView.setFlingEnable(true);
        if (editHolder == null) {
            return;
        }

        editHolder.textEdit.setEditTextCallBack(null);
        try {
            // A failure while hiding the keyboard or reading the text is ignored, and the bean
            // keeps its previous text.
            inputMethodManager.hideSoftInputFromWindow(editHolder.textEdit.getWindowToken(), 0);
            contents.get(editPosition).descText = editHolder.textEdit.getText().toString();
        } catch (Exception ignored) {}

        // Filled text gets a transparent background; empty text gets the placeholder background,
        // gray for template_below_words and white for the other templates.
        if (!TextUtils.isEmpty(contents.get(editPosition).descText)) {
            editHolder.textEdit.setText(contents.get(editPosition).descText);
            editHolder.textEdit.setBackgroundColor(Color.argb(0, 0, 0, 0));
        } else {
            editHolder.textEdit.setText(null);
            if (border.templateName.equals("template_below_words")) {
                editHolder.textEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_gray_background);
            } else {
                editHolder.textEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_white_background);
            }
        }

        editHolder.textEdit.setEditable(false);
        editHolder.textEditMarginBottom.setVisibility(View.GONE);

        editHolder = null;
        editPosition = 0;
        editType = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_design_null_tip_layout:
            case R.id.activity_design_tools_add_image_1:
            case R.id.activity_design_tools_add_image_2: {
                // Only free slots are offered, so six photos give maxCount 3, and with nine a
                // toast is shown instead.
                if (contents.size() < 9) {
                    requestCode = REQUEST_CODE_FROM_TOOLS_ADD_IMAGE;
                    maxCount = 9 - contents.size();
                    autoBack = false;
                    pickPhoto();
                } else {
                    showToast(R.string.activity_design_photo_count_limit_tip);
                }
                break;
            }
            case R.id.activity_design_navigation_left: {
                goBack();
                break;
            }
            case R.id.activity_design_navigation_right: {
                goNext();
                break;
            }
        }
    }

    /**
     * Only for the last item a spacer under the text is shown, and 50 ms later the workspace
     * scrolls down by the spacer's height so the text can sit above the keyboard; failures in that
     * delayed scroll are ignored.
     */
    @Override
    public void onKeyboardShown() {
        if (editHolder == null) {
            return;
        }

        if (editPosition == contents.size() - 1) {
            editHolder.textEditMarginBottom.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        workspaceView.smoothScrollBy(0, editHolder.textEditMarginBottom.getHeight());
                    } catch (Exception ignored) {
                    }
                }
            }, 50);
        } else {
            editHolder.textEditMarginBottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_design);

        keyboardWatcher = new KeyboardWatcher(this, this);

        displayMetrics = getResources().getDisplayMetrics();
        computeMaxSize();
        // The launching intent must carry extras with param_border; a missing content list becomes
        // an empty one.
        border = (Border) getIntent().getExtras().getSerializable("param_border");
        contents = getIntent().getExtras().getParcelableArrayList("param_content_mapping_list");
        if (contents == null) {
            contents = new ArrayList<>();
        }

        workspaceView = (DesignRecyclerView) findViewById(R.id.activity_design_workspace);

        previewLayout = findViewById(R.id.activity_design_preview_layout);
        previewList = (RecyclerView) findViewById(R.id.activity_design_preview);

        nullTipLayout = findViewById(R.id.activity_design_null_tip_layout);

        toolsLayout = findViewById(R.id.activity_design_tools_layout);
        toolsEditLayout = findViewById(R.id.activity_design_tools_edit_layout);
        toolsList = (RecyclerView) findViewById(R.id.activity_design_tools_list);
        toolsBorderList = (RecyclerView) findViewById(R.id.activity_design_tools_border_list);
        addImageButton1 = (ImageView) findViewById(R.id.activity_design_tools_add_image_1);
        addImageButton2 = (ImageView) findViewById(R.id.activity_design_tools_add_image_2);

        navigationPager = (CustomViewPager) findViewById(R.id.activity_design_navigation_page);
        navigationLeft = (ImageView) findViewById(R.id.activity_design_navigation_left);
        navigationRight = (ImageView) findViewById(R.id.activity_design_navigation_right);

        workspaceLayoutManager = new DesignLinearLayoutManager(this);
        workspaceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        workspaceLayoutManager.setExtraLayoutSpace(displayMetrics.heightPixels);
        workspaceView.setLayoutManager(workspaceLayoutManager);

        previewList.setLayoutManager(new LinearLayoutManager(this));
        // The preview list does not scroll itself; the outer previewLayout's scroll position is
        // what goNext sets and goBack reads.
        previewList.setNestedScrollingEnabled(false);
        previewLayout.setVisibility(View.INVISIBLE);

        toolsLayoutManager = new LinearLayoutManager(this);
        toolsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        toolsList.setLayoutManager(toolsLayoutManager);
        toolsList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        borderLayoutManager = new LinearLayoutManager(this);
        borderLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        toolsBorderList.setLayoutManager(borderLayoutManager);
        toolsBorderList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Only goNext and goBack move the pager, always to the page numbered step.
        navigationPager.setPagingEnabled(false);
        pagerAdapter = new NavigationPagerAdapter(this, radioListener);
        navigationPager.setAdapter(pagerAdapter);
        navigationPager.setCurrentItem(step);

        nullTipLayout.setOnClickListener(this);
        addImageButton1.setOnClickListener(this);
        addImageButton2.setOnClickListener(this);

        navigationLeft.setOnClickListener(this);
        navigationRight.setOnClickListener(this);

        needInit = true;
    }

    /**
     * Closes the popup, then on a pool thread drops each bean's transform info and recycles its
     * cached bitmap before asking for garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (contents != null && contents.size() > 0) {
                    for (ContentBean item : contents) {
                        item.info = null;
                        if (item.readOnlyImage != null && !item.readOnlyImage.isRecycled()) {
                            item.readOnlyImage.recycle();
                            item.readOnlyImage = null;
                        }
                    }
                    System.gc();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only the first back event of a press goes to goBack and is consumed; repeats and other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    /**
     * Recycles the bean's cached bitmap before removing it from contents; callers notify the
     * adapters themselves.
     */
    public void removeContent(int i) {
        ContentBean temp = contents.get(i);
        if (temp.readOnlyImage != null && !temp.readOnlyImage.isRecycled()) {
            temp.readOnlyImage.recycle();
            temp.readOnlyImage = null;
        }

        contents.remove(i);
    }

    /**
     * Set when the activity is created and reset in goNext just before a save; only used in
     * saveImage's timing log.
     */
    long startTime = System.currentTimeMillis();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request with a grant continues; the picker then opens with the remaining
        // slots, as when the add button is tapped.
        if (requestCode == REQUEST_PERMISSION_SETTING && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.requestCode = REQUEST_CODE_FROM_TOOLS_ADD_IMAGE;
            maxCount = 9 - contents.size();
            autoBack = false;
            pickPhoto();
        }
    }

    /**
     * Android calls this after onCreate, so the saved photos and border replace those from the
     * intent; needInit is still true, so the first focus builds the adapters from the restored
     * data.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys must match those written in onSaveInstanceState.
        contents = savedInstanceState.getParcelableArrayList("content_been_list");
        border = (Border) savedInstanceState.getSerializable("_border");
        DebugLog.log("onRestoreInstanceState : ", contents.size(), ", ", border.name);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("content_been_list", contents);
        outState.putSerializable("_border", border);
        DebugLog.log("onSaveInstanceState : ", contents.size(), ", ", border.name);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Open dialogs are dismissed; callbacks that dismiss the save dialog check isShowing first.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            keyboardWatcher.show();
        } else {
            keyboardWatcher.hide();
        }

        // The first focus comes after layout, so the root, pager and navigation sizes used by the
        // share popup and the tools strip are measured by then.
        if (needInit && hasFocus) {
            rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            showSharePopup();

            refreshWorkspace();

            updateToolsContent();
            needInit = false;
        }
    }

    /**
     * When the text field's height changes, the workspace scrolls by the difference, so a field
     * growing from 120px to 180px scrolls it 60px down.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldh != h) {
            workspaceView.smoothScrollBy(0, h - oldh);
        }
    }


    /**
     * Opens photo editing on a row, only in steps 0 and 1; a repeat tap on the photo already being
     * edited is ignored. Any open edit is closed first, the row is scrolled into view, the
     * thumbnail is selected, and the photo loads with a progress bar while the rotate and change
     * buttons stay hidden.
     */
    @Override
    public void onPhotoSelected(ConfigViewHolder holder) {
        if (step > 1) {
            return;
        }

        if (editHolder != null && holder == editHolder && editType == 0) {
            return;
        }

        releaseEditHolder();
        finishTextEdit();

        int position = workspaceView.getChildAdapterPosition(holder.itemView);
        Rect r = AppUtils.getViewScreenRect(holder.readOnlyImage);
        // If the photo's top is above the screen the workspace scrolls to its position. If its
        // bottom is below the workspace, it scrolls until the top is at 20% of the screen height:
        // with a 2000px screen and a top at 1500, it scrolls 1100px and the top ends at 400.
        if (r.top < 0) {
            workspaceView.smoothScrollToPosition(position);
        } else if (r.bottom > workspaceView.getHeight()) {
            int dy = (int) (displayMetrics.heightPixels * 0.2f);
            workspaceView.smoothScrollBy(0, r.top - dy);
        }

        selectItem(position, true, false);

        editPosition = position;
        editType = 0;
        editHolder = holder;

        holder.photoView.setVisibility(View.VISIBLE);
        // Cleared so releaseEditHolder does not capture the view before the new bitmap arrives.
        contents.get(position).editPhotoLoaded = false;
        editHolder.editLayout.setVisibility(View.VISIBLE);
        editHolder.progressBar.setVisibility(View.VISIBLE);
        editHolder.rotateButton.setVisibility(View.GONE);
        editHolder.changeButton.setVisibility(View.GONE);
        loadPhoto(contents.get(position).imagePath, holder.photoView);
    }

    @Override
    public void onKeyboardHidden() {
        if (editHolder != null) {
            editHolder.textEditMarginBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Opens text editing on a row, only in steps 0 and 1, unless that row's text is already being
     * edited. Any open edit is closed first, the field becomes editable with this activity as size
     * callback, the stored text is shown, the row is scrolled, the keyboard is requested and fling
     * is turned off until finishTextEdit.
     */
    @Override
    public void onTextSelected(final ConfigViewHolder holder) {
        if (step > 1) {
            return;
        }

        if (editHolder != null && holder == editHolder && editType == 1) {
            return;
        }

        releaseEditHolder();
        finishTextEdit();

        int position = workspaceView.getChildAdapterPosition(holder.itemView);
        // The last row gets a spacer under the text, as onKeyboardShown also does.
        if (position == contents.size() - 1) {
            holder.textEditMarginBottom.setVisibility(View.VISIBLE);
        } else {
            holder.textEditMarginBottom.setVisibility(View.GONE);
        }

        selectItem(position, true, false);

        editPosition = position;
        editType = 1;
        editHolder = holder;

        holder.textEdit.setEditTextCallBack(this);
        holder.textEdit.setEditable(true);
        if (border.templateName.equals("template_below_words")) {
            holder.textEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_gray_background);
        } else {
            holder.textEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_white_background);
        }

        if (!TextUtils.isEmpty(contents.get(position).descText)) {
            holder.textEdit.setText(contents.get(position).descText);
        } else {
            holder.textEdit.setText(null);
        }

        // After 50 ms the field's top is scrolled to 35% of the screen height; with a 2000px
        // screen and a top at 1400, it scrolls 700px and the top ends at 700.
        workspaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect r = AppUtils.getViewScreenRect(holder.textEdit);
                workspaceView.smoothScrollBy(0, r.top - (int) (displayMetrics.heightPixels * 0.35f));
            }
        }, 50);

        try {
            inputMethodManager = (InputMethodManager) holder.textEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(holder.textEdit, 0);
        } catch (Exception ignored) {}

        workspaceView.setFlingEnable(false);
    }

    /**
     * Draws previewList into a bitmap of its own size on the UI thread, then on a pool thread
     * writes it as a JPEG at quality 85 under a millisecond-timestamp name in the storage folder.
     * On success the dialog closes, the path is shown, step moves to 3 and the share popup opens
     * at the top of the root view.
     */
    public void saveImage() {
        File storageFile = StorageUtils.getStorageDir(this);
        saveFile = new File(storageFile.getAbsoluteFile() + File.separator + System.currentTimeMillis() + ".jpg");

        final Bitmap bitmap = Bitmap.createBitmap(previewList.getWidth(), previewList.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        previewList.draw(canvas);

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("saveToBitmap start");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(saveFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                    bos.flush();
                    bos.close();

                    Uri uri = Uri.fromFile(saveFile);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    // The media scanner broadcast makes the new file visible to gallery apps.
                    sendBroadcast(intent);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (saveDialog != null && saveDialog.isShowing()) {
                                saveDialog.dismiss();
                            }
                            showToast(String.format(getString(R.string.activity_design_save_ok_tip), saveFile.getAbsoluteFile()));
                            ++step;
                            navigationPager.setCurrentItem(step, true);
                            updateNavigation();
                            // The popup's pages are built here only if the background call from
                            // the first focus did not populate them.
                            if (!sharePopup.isPopulated()) {
                                sharePopup.showPages();
                            }
                            if (!sharePopup.isShowing()) {
                                sharePopup.loadAd();
                                sharePopup.showAtLocation(rootView, Gravity.TOP, 0, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (saveDialog != null && saveDialog.isShowing()) {
                                saveDialog.dismiss();
                            }
                            showToast(R.string.toast_error_save_photo);
                        }
                    });
                } finally {
                    // The file and the bitmap are released whether or not the write worked. On
                    // failure the dialog closes with a message and step does not change.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {}
                    }
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                DebugLog.log("saveToBitmap end");

                DebugLog.log((System.currentTimeMillis() - startTime) / 1000f);
            }
        });
    }

    /**
     * Asks the picker for exactly one photo with auto-back; onActivityResult puts it at
     * editPosition.
     */
    @Override
    public void onChangePhoto(ConfigViewHolder holder) {
        requestCode = REQUEST_CODE_FROM_WORKSPACE_CHANGE_PHOTO;
        maxCount = 1;
        autoBack = true;
        pickPhoto();
    }

    /**
     * Without an open edit touches are dispatched as usual. With one, a finger-up always reaches
     * the photo view's onTouchUp in photo mode, and touches inside the workspace go to the edit
     * controls: in photo mode the change button, rotate button, text and photo view; in text mode
     * the text field.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (editHolder == null) {
            return super.dispatchTouchEvent(event);
        }

        if (editType == 0 && event.getAction() == MotionEvent.ACTION_UP) {
            editHolder.photoView.onTouchUp();
        }

        boolean inflingView = AppUtils.isPointInView(workspaceView, (int)event.getX(), (int)event.getY());
        if (inflingView) {
            if (editType == 0) {
                if (AppUtils.isPointInView(editHolder.changeButton, (int)event.getX(), (int)event.getY())) {
                    return super.dispatchTouchEvent(event);
                }

                if (AppUtils.isPointInView(editHolder.rotateButton, (int)event.getX(), (int)event.getY())) {
                    // Only the finger-up on the rotate button clicks it, so a tap rotates once.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        editHolder.rotateButton.performClick();
                    }

                    return true;
                }

                // A short tap on the text while editing the photo is treated as a click on it
                if (AppUtils.isPointInView(editHolder.textEdit, (int)event.getX(), (int)event.getY())) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchPending = true;
                        touchDownTime = System.currentTimeMillis();
                    } else if (touchPending) {
                        // A tap counts when the up comes within 250 ms of its down: down at t and
                        // up at t + 180 clicks the text, an up at t + 300 does not.
                        if (System.currentTimeMillis() - touchDownTime < 250 && event.getAction() == MotionEvent.ACTION_UP) {
                            touchPending = false;
                            editHolder.textEdit.performClick();
                        }
                    }
                }

                // Touches on the photo view go straight to it instead of through the list, so the
                // list does not also react to them.
                inflingView = AppUtils.isPointInView(editHolder.photoView, (int)event.getX(), (int)event.getY());
                if (inflingView) {
                    return editHolder.photoView.dispatchTouchEvent(event);
                }
            } else if (editType == 1) {
                inflingView = AppUtils.isPointInView(editHolder.textEdit, (int)event.getX(), (int)event.getY());
                if (inflingView) {
                    return super.dispatchTouchEvent(event);
                }
            }
        }

        // Reaching here means the touch hit none of the edit controls: moves and ups are
        // swallowed, and a down closes the open edit before normal dispatch, so that tap both ends
        // the edit and acts on what it hit.
        if (inflingView || event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }

        if (editType == 0) {
            releaseEditHolder();
        } else if (editType == 1) {
            finishTextEdit();
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked photos become beans for the current border, are appended to contents, and the
        // strip, its add buttons and the workspace are refreshed.
        if (requestCode == REQUEST_CODE_FROM_TOOLS_ADD_IMAGE && resultCode == RESULT_OK) {
            ArrayList<PhotoBean> selected = (ArrayList<PhotoBean>) data.getSerializableExtra("result_photo_picker");
            contents.addAll(TemplateFactory.buildContents(border, selected));
            updateToolsVisibility();
            toolsAdapter.setContents(contents);
            refreshWorkspace();
        } else if (requestCode == REQUEST_CODE_FROM_WORKSPACE_CHANGE_PHOTO && resultCode == RESULT_OK) {
            ArrayList<PhotoBean> selected = (ArrayList<PhotoBean>) data.getSerializableExtra("result_photo_picker");
            if (selected != null && selected.size() > 0) {
                // The new path replaces the old one and the stored transform info is cleared, so
                // the old rotation and zoom are not applied to the new photo.
                contents.get(editPosition).imagePath = selected.get(0).data;
                contents.get(editPosition).info = null;

                editHolder.photoView.reset();
                toolsAdapter.notifyItemChanged(editPosition);

                final File file = new File(selected.get(0).data);
                // Unlike loadPhoto, no listener is attached here, so the edit buttons and
                // editPhotoLoaded keep their current state.
                BitmapRequestBuilder<File, Bitmap> loader = Glide.with(this)
                    .load(file)
                    .asBitmap();

                BitmapFactory.Options opt = AppUtils.getImageBounds(file);
                if (opt.outWidth >= maxImageSize || opt.outHeight >= maxImageSize) {
                    float scale;
                    if (opt.outWidth >= opt.outHeight) {
                        scale = maxImageSize / opt.outWidth;
                    } else {
                        scale = maxImageSize / opt.outHeight;
                    }

                    // Same one-decimal truncation as loadPhoto: a 3000x4500 photo with
                    // maxImageSize 2880 gives 2880/4500 = 0.64, cut to 0.6, so it loads at
                    // 1800x2700.
                    scale = (int)(scale * 10) / 10f;
                    scale = scale <= 0 ? 0.05f : scale;

                    try {
                        loader.override((int)(opt.outWidth * scale), (int)(opt.outHeight * scale));
                    } catch (Exception ignored) {

                    }
                }

                loader.dontAnimate().into(editHolder.photoView);
            }
        }
    }
}
