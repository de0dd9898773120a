package com.evrarel.lonpic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evrarel.lonpic.activity.DesignActivity;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.util.TemplateFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the tests: photo files, the media store stand-in, the looper, the editor. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Writes a solid-colour JPEG (or PNG for a .png name) and sets its modified time in seconds. */
    public static File writePhoto(File dir, String name, int color, int width, int height, long modifiedSeconds) throws Exception {
        // The result is ignored, so an existing folder is fine.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies only to JPEG; PNG is lossless and ignores it.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // setLastModified takes milliseconds and the argument is in seconds, so 1000 becomes
        // 1,000,000 ms. photoBeans divides by 1000 again, so the bean gets back the same 1000.
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    /** The phone's photos are the image files under this folder. */
    public static void useMediaFolder(File folder) {
        MediaStoreProvider.setFolder(folder);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Runs posted work, waiting for Glide's and the app's worker threads to post back. */
    public static void idle() {
        // Idling the main looper only runs what is already posted. Worker threads post their
        // results later, so idling alternates with 25 ms sleeps, giving them up to 20 × 25 = 500
        // ms.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever the last sleep let a worker thread post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch event with one x, y pair per finger, pointer ids from 0. */
    public static MotionEvent touchEvent(long downTime, int action, float... xy) {
        // Integer division drops an odd trailing value, e.g. five values give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        return event;
    }

    /** An Intent as the phone delivers it: written to a Parcel and read back. */
    public static Intent throughParcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Reading must restart at the beginning; otherwise it would start where writing ended.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // Runs even if createFromParcel throws, so the Parcel always goes back to the pool.
            parcel.recycle();
        }
    }

    /** PhotoBeans for files, as the picker returns them. */
    public static ArrayList<PhotoBean> photoBeans(File... files) {
        ArrayList<PhotoBean> photos = new ArrayList<>();
        for (File file : files) {
            // getParentFile is non-null here because every file is created inside a folder.
            photos.add(new PhotoBean(file.getAbsolutePath(), file.lastModified() / 1000, file.lastModified() / 1000,
                    file.getParent(), file.getParentFile().getName()));
        }
        return photos;
    }

    /**
     * Starts the editor as the home screen does (extras through a Parcel), then gives it window
     * focus as the phone does once it is shown.
     */
    public static ActivityController<DesignActivity> startEditor(Border border, ArrayList<PhotoBean> photos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignActivity.class);
        intent.putParcelableArrayListExtra("param_content_mapping_list", TemplateFactory.buildContents(border, photos));
        intent.putExtra("param_border", border);
        // The extras go through a Parcel, so the editor gets rebuilt Border and content objects
        // rather than the test's own.
        ActivityController<DesignActivity> controller = Robolectric.buildActivity(DesignActivity.class, throughParcel(intent));
        controller.setup();
        // Focus is given only after the window is visible, in the order a device reports them.
        controller.visible().windowFocusChanged(true);
        idle();
        return controller;
    }
}
