/*
 * Describes one photo by its data path, added and modified times, and folder path and name, with
 * JSON conversion, newest-first ordering and equality by data alone.
 */
package com.evrarel.lonpic.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBean implements Serializable, Comparable<PhotoBean> {
    /**
     * Serves as the photo's identity in equals.
     */
    public String data;
    public long dateAdded;
    public long dateModified;
    public String bucketPath;
    public String bucketDisplayName;


    public PhotoBean() {

    }


    public PhotoBean(String data, long dateAdded, long dateModified, String bucketPath, String bucketDisplayName) {
        this.data = data;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
        this.bucketPath = bucketPath;
        this.bucketDisplayName = bucketDisplayName;
    }

    private static final String prop_data = "data";
    private static final String prop_dateAdded = "dateAdded";
    private static final String prop_dateModified = "dateModified";
    private static final String prop_bucketPath = "bucketPath";
    private static final String prop_bucketDisplayName = "bucketDisplayName";

    /**
     * Parses text into a PhotoBean; missing keys become empty strings or 0, and malformed JSON
     * prints the stack trace and returns null.
     */
    public static PhotoBean fromJson(String text) {
        PhotoBean m = null;
        try {

            m = new PhotoBean();
            JSONObject root = new JSONObject(text);

            m.data = root.optString(prop_data);
            m.dateAdded = root.optLong(prop_dateAdded);
            m.dateModified = root.optLong(prop_dateModified);
            m.bucketPath = root.optString(prop_bucketPath);
            m.bucketDisplayName = root.optString(prop_bucketDisplayName);


        } catch (JSONException e) {
            e.printStackTrace();
            m = null;
        }
        return m;
    }

    /**
     * Writes the same keys that fromJson reads; s stays null if a JSONException is thrown.
     */
    public static String toJson(PhotoBean m) {

        String s = null;
        try {

            JSONObject root = new JSONObject();
            root.put(prop_data, m.data);
            root.put(prop_dateAdded, m.dateAdded);
            root.put(prop_dateModified, m.dateModified);
            root.put(prop_bucketPath, m.bucketPath);
            root.put(prop_bucketDisplayName, m.bucketDisplayName);
            s = root.toString();


        } catch (JSONException e) {
            e.printStackTrace();

        }
        return s;
    }

    @Override
    public int compareTo(PhotoBean another) {
        // Newest first: modified times are compared, and added times only break ties. For example,
        // this modified 100 and the other 300 gives 200, which puts the other first. The long
        // difference is cast to int.
        return another.dateModified != this.dateModified
                ? (int) (another.dateModified - this.dateModified)
                : (int) (another.dateAdded - this.dateAdded);
    }

    @Override
    public boolean equals(Object o) {
        // Two beans match when their data strings are equal, whatever their dates; this bean's
        // data must be non-null.
        if (o instanceof PhotoBean) {
            PhotoBean temp = (PhotoBean) o;
            return this.data.equals(temp.data);
        }
        return false;
    }
}
