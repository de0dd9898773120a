/*
 * Describes a share target by package, activity, label, icon and usage frequency, ordered from
 * most to least frequent.
 */
package com.evrarel.lonpic.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ShareInfo implements Serializable, Comparable<ShareInfo> {
    /**
     * 应用包名
     **/
    public String packageName;
    /**
     * Activity 类名
     **/
    public String activityName;
    /**
     * 应用名
     **/
    public String label;
    public int frequency;
    public Drawable icon;

    public static String getKey(ShareInfo info) {
        // Joins package and activity with four underscores into one lookup key, so package "p" and
        // activity "A" give "p____A".
        return new StringBuilder().append(info.packageName).append("____").append(info.activityName).toString();
    }


    @Override
    public int compareTo(ShareInfo another) {
        return another.frequency - this.frequency;
    }
}
