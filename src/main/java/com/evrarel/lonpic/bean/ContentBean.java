/*
 * Parcelable holder for one content item: description text, image path, photo Info, an optional
 * read-only bitmap and a flag for whether the edit photo is loaded.
 */
package com.evrarel.lonpic.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrarel.lonpic.custom.photo.Info;

public class ContentBean implements Parcelable {

    public Info info;
    public String descText;
    public String imagePath;
    public Bitmap readOnlyImage;
    public boolean editPhotoLoaded;

    public ContentBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on one side
     * alone corrupts every unparcelled instance.
     */
    protected ContentBean(Parcel in) {
        descText = in.readString();
        imagePath  = in.readString();
        info=in.readParcelable(Info.class.getClassLoader());
        readOnlyImage=in.readParcelable(Bitmap.class.getClassLoader());
        // The boolean travels as a byte, and any nonzero value reads back as true.
        editPhotoLoaded=(in.readByte()!=0);
    }

    public static final Creator<ContentBean> CREATOR = new Creator<ContentBean>() {
        @Override
        public ContentBean createFromParcel(Parcel in) {
            return new ContentBean(in);
        }

        @Override
        public ContentBean[] newArray(int size) {
            return new ContentBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(descText);
        dest.writeString(imagePath);
        dest.writeParcelable(info,flags);
        dest.writeParcelable(readOnlyImage,flags);
        dest.writeByte((byte) (editPhotoLoaded ? 1 : 0));
    }
}
