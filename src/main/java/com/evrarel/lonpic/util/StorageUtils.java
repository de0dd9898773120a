package com.evrarel.lonpic.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    // Same as the app_name string; AppUtils.createPictureFile writes straight into Pictures.
    private static final String FOLDER_NAME = "Lonpic";

    /**
     * The app's folder under the public Pictures directory, made when missing. The context is not
     * used yet.
     */
    public static File getStorageDir(Context context) {
        // The same path on every call: a Lonpic folder inside the shared public Pictures
        // directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_NAME);
        if (!dir.exists()) {
            // A failed mkdirs is noticed later, when writing into the folder fails.
            dir.mkdirs();
        }
        return dir;
    }
}
