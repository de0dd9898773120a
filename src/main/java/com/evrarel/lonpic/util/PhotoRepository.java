/*
 * Reads JPEG and PNG images from the external media store into PhotoBean objects, groups them into
 * PhotoBucketBean folders, and asks the media scanner to index a file. queryAllPhotos produces the
 * flat list that groupPhotosByBucket takes; grouping uses the bucket path derived for each photo
 * during the query. The single instance is created on first use and holds no state of its own.
 */
package com.evrarel.lonpic.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.bean.PhotoBucketBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Usage : read the photos from the EXTERNAL_CONTENT_URI
 */
public class PhotoRepository {

    private static PhotoRepository instance;

    /**
     * Columns requested from the media store; only the data path, both dates and the bucket name
     * are read back.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    /**
     * Bound in order to the two placeholders of the selection in queryAllPhotos.
     */
    private static final String[] MIME_TYPES = {"image/jpeg","image/png"};

    private PhotoRepository(){}

    public static PhotoRepository getInstance(){
        // Created on the first call and returned on every later one.
        if(instance == null){
            instance = new PhotoRepository();
        }
        return instance;
    }


    /**
     * query all photos
     */
    public ArrayList<PhotoBean> queryAllPhotos(final Context context){
        ArrayList<PhotoBean> tmpResult = new ArrayList<PhotoBean>();
        ContentResolver resolver = context.getContentResolver();
        String selection = MediaStore.Images.Media.MIME_TYPE +"= ? OR "+ MediaStore.Images.Media.MIME_TYPE +"= ?";
        // Rows arrive newest-modified first, but the list is sorted again by PhotoBean's own
        // ordering before it is returned.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, MIME_TYPES, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        try{
            while(cursor.moveToNext()){
                PhotoBean photo =new PhotoBean();
                photo.data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                photo.dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                photo.dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                photo.bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // Derived from the bucket name and the file path; groupPhotosByBucket uses it as
                // the grouping key.
                photo.bucketPath = PhotoBucketBean.buildPathFromSubFile(photo.bucketDisplayName , photo.data);
                tmpResult.add(photo);
            }
        } catch (Exception ex){
            // Any failure while reading rows is rethrown unchecked; the finally block still closes
            // the cursor as the exception leaves.
            throw new RuntimeException(ex);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Collections.sort(tmpResult);
        return tmpResult;
    }

    /**
     * Group photos by bucketPath
     */
    public ArrayList<PhotoBucketBean> groupPhotosByBucket(ArrayList<PhotoBean> allPhotos){
        HashMap<String,PhotoBucketBean> photosGroup = new HashMap<String, PhotoBucketBean>();
        if(allPhotos != null && allPhotos.size() > 0){
            for(PhotoBean photo : allPhotos){
                PhotoBucketBean bucket = null;
                // Photos with the same bucket path share one bucket, created when the path is
                // first seen with that photo's display name; a null path also works as a HashMap
                // key.
                if(photosGroup.containsKey(photo.bucketPath)){
                    bucket = photosGroup.get(photo.bucketPath);
                }else{
                    bucket = new PhotoBucketBean(photo.bucketDisplayName , photo.bucketPath);
                    photosGroup.put(photo.bucketPath , bucket);
                }
                bucket.photo_list.add(photo);
            }
        }
        ArrayList<PhotoBucketBean> list = new ArrayList<PhotoBucketBean>();
        if(photosGroup.size() > 0){
            list.addAll(photosGroup.values());
            for(PhotoBucketBean bucket : list){
                if( bucket.photo_list != null && bucket.photo_list.size() > 0){
                    Collections.sort(bucket.photo_list);
                    // After sorting, the first photo by PhotoBean's ordering becomes the bucket's
                    // icon.
                    bucket.iconPhoto = bucket.photo_list.get(0);
                }
            }
            // Buckets are ordered by PhotoBucketBean's own comparison; a null or empty input skips
            // all of this and returns an empty list.
            Collections.sort(list);
        }
        return list;
    }

    /**
     * Notify MediaScanner to scan file
     */
    public void notifyMediaScanner(Context context , PhotoBean selectedPhoto){
        File file = new File(selectedPhoto.data);
        // Only an existing regular file is broadcast; directories and missing paths are skipped
        // without error.
        if (file.exists() && file.isFile()) {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
        }
    }
}
