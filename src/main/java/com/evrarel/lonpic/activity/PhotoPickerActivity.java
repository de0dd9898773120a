/*
 * Lets the user choose photos from storage, grouped by folder, or take a new one with the camera,
 * and returns them under the result_photo_picker extra. Each onStart reloads every photo, rebuilds
 * the buckets with an all-photos bucket first, puts a null camera slot at the head of each
 * bucket's list, and refreshes both adapters. A drop-down bucket list chooses which bucket the
 * four-column grid shows. Taps, drag selection and the done button act on the selection kept in
 * PhotoPickerAdapter.
 */
package com.evrarel.lonpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.adapter.PhotoBucketAdapter;
import com.evrarel.lonpic.adapter.PhotoPickerAdapter;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.bean.PhotoBucketBean;
import com.evrarel.lonpic.touch.PhotoDragSelector;
import com.evrarel.lonpic.util.AppUtils;
import com.evrarel.lonpic.util.PhotoRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private View dirSelectLayout;
    private TextView dirSelectTitle;
    private ImageView dirSelectIcon;
    private TextView countText;
    private ImageView doneButton;
    private View dirLayout;
    private RecyclerView dirList;
    private RecyclerView photoList;
    private View emptyView;


    private PhotoBucketAdapter bucketAdapter;
    private PhotoPickerAdapter photoAdapter;
    private PhotoDragSelector dragSelector;

    /**
     * Selection cap, read from the launching intent with a default of 9.
     */
    private int maxCount;
    /**
     * When true, each photo tap ends the picker with the current selection.
     */
    private boolean autoBack;
    /**
     * Set by capturePhoto and read in onActivityResult to build the returned photo.
     */
    private File captureFile;

    private ArrayList<PhotoBucketBean> buckets = new ArrayList<>();
    /**
     * Bucket whose photos the grid shows; null until the first load that finds photos.
     */
    private PhotoBucketBean currentBucket;
    private Handler handler = new Handler();

    private void loadPhotos() {

        // This local list shadows the grid field of the same name.
        ArrayList<PhotoBean> photoList = PhotoRepository.getInstance().queryAllPhotos(this);
        if (photoList != null && photoList.size() > 0) {

            buckets = PhotoRepository.getInstance().groupPhotosByBucket(photoList);
            // The all-photos bucket borrows the first photo's bucket path and icon and holds the
            // query list itself, so the null slot added below goes into that same list.
            PhotoBucketBean allBucket = new PhotoBucketBean(getString(R.string.photo_bucket_all_name), photoList.get(0).bucketPath);
            allBucket.iconPhoto = photoList.get(0);
            allBucket.photo_list = photoList;
            buckets.add(0, allBucket);

            // Because of this slot, grid position 0 is the camera tile and photos start at
            // position 1, which the tap handler relies on.
            for (PhotoBucketBean bean : buckets) {
                bean.photo_list.add(0, null); // 第一张预留显示拍照图标
            }

            // On a reload, the current bucket is matched by path and name (the all-photos bucket
            // shares a folder's path) to the newly built object, and selections whose files no
            // longer exist are dropped. If none matches, currentBucket stays on the old object.
            if(currentBucket != null) {

                // 指向同一个新的对象
                for (PhotoBucketBean bean : buckets) {
                    if(bean.path.equals(currentBucket.path) && bean.bucketDisplayName.equals(currentBucket.bucketDisplayName)) {
                        currentBucket = bean;
                        break;
                    }
                }

                // 移除列表中Buckets不存在的记录
                Iterator<PhotoBean> iter = photoAdapter.getSelectedPhotos().iterator();
                while (iter.hasNext()) {
                    PhotoBean photoBean = iter.next();
                    if(new File(photoBean.data).exists() == false) {
                        iter.remove();
                    }
                }

            } else {
                // On the first load the all-photos bucket is shown and any earlier selection is
                // cleared.
                currentBucket = buckets.get(0);
                photoAdapter.getSelectedPhotos().clear();
            }

            // Photos may have arrived since an empty load hid these controls. In autoBack mode,
            // the first tap returns at once, so the count and done controls stay hidden.
            dirSelectIcon.setVisibility(View.VISIBLE);
            countText.setVisibility(autoBack ? View.GONE : View.VISIBLE);
            doneButton.setVisibility(autoBack ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            updateTitleAndCount();
            refreshBucketAdapter();
            refreshPhotoAdapter();

        } else {
            // With no photos the title shows the empty-state name, and the full-screen empty view
            // becomes the tap target that launches the camera.
            dirSelectTitle.setText(R.string.photo_bucket_null_name);
            dirSelectIcon.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    private void capturePhoto() {

        // The camera is told to write to this file's URI; request code 100 is matched in
        // onActivityResult.
        captureFile = AppUtils.createPictureFile();
        Uri outputUri = Uri.fromFile(captureFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        startActivityForResult(intent, 100);
    }
    /**
     * A null or empty selection returns RESULT_CANCELED with no data, so the caller sees a cancel
     * instead of an empty list.
     */
    private void finishWithSelection() {

        ArrayList<PhotoBean> selectedPhotos = photoAdapter.getSelectedPhotos();
        if(selectedPhotos != null && selectedPhotos.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("result_photo_picker", selectedPhotos);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    private void showDirList() {

        dirLayout.setVisibility(View.VISIBLE);
        // The list starts at y equal to minus its height, slides to translation 0 over 300 ms, and
        // the arrow turns to -180 degrees at the same pace.
        dirList.setY(-dirList.getHeight());

        ViewCompat.animate(dirList)
                .setDuration(300)
                .translationY(0)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                    }
                })
                .start();

        ViewCompat.animate(dirSelectIcon).setDuration(300)
                .rotation(-180)
                .start();

    }

    private void hideDirList() {

        // The layout stays visible while the list slides up and is hidden only in onAnimationEnd,
        // so the slide can be seen.
        dirLayout.setVisibility(View.VISIBLE);
        dirList.setY(0);

        ViewCompat.animate(dirList)
                .setDuration(300)
                .translationY(-dirList.getHeight())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        dirLayout.setVisibility(View.GONE);
                    }
                })
                .start();

        ViewCompat.animate(dirSelectIcon)
                .setDuration(300)
                .rotation(0)
                .start();
    }


    private void refreshBucketAdapter() {
        bucketAdapter.setBuckets(buckets);
    }

    private void refreshPhotoAdapter() {
        photoAdapter.setBucket(currentBucket);
    }

    private void updateTitleAndCount() {

        // The count is shown in parentheses; for example, three selected photos give " (3)".
        dirSelectTitle.setText(currentBucket.bucketDisplayName);

        int selectedCount = photoAdapter.getSelectedCount();
        countText.setText(" (" + selectedCount + ")");

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While the bucket list is open, a touch that starts outside it closes the list and is
        // consumed, so it never reaches the grid or buttons beneath.
        if (dirLayout.getVisibility() == View.VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN) {

            if(!AppUtils.isPointInView(dirList, (int) ev.getX(), (int) ev.getY())) {

                hideDirList();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (100 == requestCode && resultCode == Activity.RESULT_OK) {

            // Only a successful capture whose file exists becomes the result; it returns just the
            // new photo, whatever the grid selection was, and tells the media scanner about it.
            if (captureFile.exists() && captureFile.isFile()) {

                ArrayList<PhotoBean> result = new ArrayList<>();
                // Both timestamps use the current time, and the bucket path is derived from the
                // pictures directory and the file path.
                PhotoBean bean = new PhotoBean(
                        captureFile.getAbsolutePath(),
                        System.currentTimeMillis(),
                        System.currentTimeMillis(),
                        PhotoBucketBean.buildPathFromSubFile(Environment.DIRECTORY_PICTURES, captureFile.getAbsolutePath()),
                        Environment.DIRECTORY_PICTURES);

                result.add(bean);

                PhotoRepository.getInstance().notifyMediaScanner(this, bean);

                Intent intent = new Intent();
                intent.putExtra("result_photo_picker", result);
                setResult(RESULT_OK, intent);

                finish();

            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_photo_picker_back:
                // Back returns an explicit cancel, discarding any selection.
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.activity_photo_picker_dir_select_layout:
                // The drop-down toggles only once buckets exist.
                if(buckets != null && buckets.size() > 0) {
                    if (dirLayout.getVisibility() == View.VISIBLE) {
                        hideDirList();
                    } else {
                        showDirList();
                    }
                }
                break;

            case R.id.activity_photo_picker_done:
                finishWithSelection();
                break;

            // The empty view doubles as the camera button.
            case R.id.activity_photo_picker_null_view:
                capturePhoto();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);

        // Defaults are nine photos with auto-back off when the extras are absent.
        maxCount = getIntent().getIntExtra("params_max_count", 9);
        autoBack = getIntent().getBooleanExtra("params_auto_back", false);
        if (savedInstanceState != null) {
            // Read back from the key written in onSaveInstanceState.
            captureFile = (File) savedInstanceState.getSerializable("capture_file");
        }

        backButton = (ImageView) findViewById(R.id.activity_photo_picker_back);
        dirSelectLayout = findViewById(R.id.activity_photo_picker_dir_select_layout);
        dirSelectTitle = (TextView) findViewById(R.id.activity_photo_picker_dir_select_title);
        dirSelectIcon = (ImageView) findViewById(R.id.activity_photo_picker_dir_select_icon);
        countText = (TextView) findViewById(R.id.activity_photo_picker_count);
        doneButton = (ImageView) findViewById(R.id.activity_photo_picker_done);
        dirLayout = findViewById(R.id.activity_photo_picker_dir_layout);
        dirList = (RecyclerView) findViewById(R.id.activity_photo_picker_dir_list);
        photoList = (RecyclerView) findViewById(R.id.activity_photo_picker_photo_list);
        emptyView = findViewById(R.id.activity_photo_picker_null_view);


        backButton.setOnClickListener(this);
        dirSelectLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        dirList.setLayoutManager(new LinearLayoutManager(this));
        // The grid has four columns.
        photoList.setLayoutManager(new GridLayoutManager(this, 4));

        // Here buckets is still empty and currentBucket null; loadPhotos in onStart fills them and
        // pushes them to both adapters.
        bucketAdapter = new PhotoBucketAdapter(this, buckets);
        bucketAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The adapter position indexes buckets directly, so it relies on the list order
                // passed in refreshBucketAdapter.
                int index = dirList.getChildAdapterPosition(view);
                currentBucket = buckets.get(index);

                refreshPhotoAdapter();
                updateTitleAndCount();
                hideDirList();
            }
        });
        dirList.setAdapter(bucketAdapter);

        photoAdapter = new PhotoPickerAdapter(this, currentBucket, maxCount);
        photoAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int index = photoList.getChildAdapterPosition(view);
                // Position 0 is the camera slot. Deselecting is always allowed, but selecting only
                // below maxCount; with maxCount 9 and nine selected, a tenth tap shows the limit
                // toast.
                if (index > 0) {
                    int selectedCount = photoAdapter.getSelectedCount();
                    if (photoAdapter.isSelected(index)) {
                        photoAdapter.toggleSelect(index, false);
                    } else {
                        if (selectedCount < maxCount) {
                            photoAdapter.toggleSelect(index, true);
                        } else {
                            showToast(R.string.activity_design_photo_count_limit_tip);
                        }
                    }
                    updateTitleAndCount();

                    // In auto-back mode the picker closes after this tap even when the limit
                    // refused it.
                    if(autoBack) {
                        finishWithSelection();
                    }

                } else {
                    capturePhoto();
                }

            }
        });

        dragSelector = new PhotoDragSelector();
        photoList.addOnItemTouchListener(dragSelector);
        dragSelector.setDragSelectListener(new PhotoDragSelector.DragSelectListener() {
            @Override
            public void onDragStart() {

                // A drag starts a fresh selection and discards earlier taps.
                photoAdapter.resetSelection();

            }

            @Override
            public void onSelectChange(int firstIndex, int lastIndex) {

                photoAdapter.selectRange(firstIndex, lastIndex);

                updateTitleAndCount();

                if (photoAdapter.getSelectedCount() >= maxCount)
                    showToast(R.string.activity_design_photo_count_limit_tip);

                // Edge auto-scroll stays on while the count is from 1 to maxCount - 1. At zero or
                // at the limit it is switched off 500 ms later, unless a later change back into
                // range removes the pending stopper.
                if(photoAdapter.getSelectedCount() < maxCount && photoAdapter.getSelectedCount() > 0) {
                    handler.removeCallbacks(autoScrollStopper);
                    dragSelector.setScrollTopEnabled(true);
                    dragSelector.setScrollBottomEnabled(true);
                } else {
                    handler.postDelayed(autoScrollStopper, 500);
                }

            }
        });
        photoList.setAdapter(photoAdapter);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this instance; its result needs the file it was told to write.
        outState.putSerializable("capture_file", captureFile);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloading on every start picks up photos added while away, and loadPhotos keeps the
        // chosen bucket and drops selections whose files are gone.
        loadPhotos();

    }


    /**
     * Turns off edge auto-scroll in both directions; posted with a delay and removed again if the
     * selection returns within range.
     */
    private Runnable autoScrollStopper = new Runnable() {
        @Override
        public void run() {
            dragSelector.setScrollTopEnabled(false);
            dragSelector.setScrollBottomEnabled(false);

        }
    };
}
