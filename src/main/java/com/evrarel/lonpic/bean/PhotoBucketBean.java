/*
 * Groups the photos of one folder under a display name and path, with a cover photo whose dates
 * order buckets newest first, plus a helper that derives a bucket path from a file path.
 */
package com.evrarel.lonpic.bean;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class PhotoBucketBean implements Serializable, Comparable<PhotoBucketBean> {
    public String bucketDisplayName;
    public String path;
    public PhotoBean iconPhoto;
    /**
     * Starts empty, so photos can be added without a null check.
     */
    public ArrayList<PhotoBean> photo_list = new ArrayList<PhotoBean>();

    public PhotoBucketBean() {
    }


    public PhotoBucketBean(String bucketDisplayName, String path) {
        this.bucketDisplayName = bucketDisplayName;
        this.path = path;
    }

    @Override
    public int compareTo(PhotoBucketBean another) {


        // Same newest-first rule as PhotoBean, applied to iconPhoto, which must be set on both
        // buckets.
        return another.iconPhoto.dateModified != this.iconPhoto.dateModified
                ? (int) (another.iconPhoto.dateModified - this.iconPhoto.dateModified)
                : (int) (another.iconPhoto.dateAdded - this.iconPhoto.dateAdded);
    }

    public static String buildPathFromSubFile(String key, String file) {
        if (!TextUtils.isEmpty(file) && !TextUtils.isEmpty(key)) {
            // Cuts file just after the first occurrence of key, e.g. key "DCIM" in
            // "/sd/DCIM/a.jpg" gives "/sd/DCIM". If key is absent, the file's own folder is used.
            int index = file.indexOf(key);
            if (index < 0) {
                return new File(file).getParent();
            }
            return file.substring(0, index + key.length());
        }

        // An empty file or key returns an empty string rather than null.
        return "";
    }
}
