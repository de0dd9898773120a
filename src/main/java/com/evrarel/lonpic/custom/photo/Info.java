/*
 * Holds a snapshot of a photo view's geometry: image, view, clip and crop rectangles, focus point,
 * rotation, scale, scale type, view size and a reset flag. It carries this snapshot through a
 * Parcel. The public constructors copy every rectangle and the point into fresh objects, so later
 * edits to the source leave the snapshot unchanged. writeToParcel and the Parcel constructor must
 * write and read the fields in the same order.
 */
package com.evrarel.lonpic.custom.photo;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView.ScaleType;

public class Info implements Parcelable {

    public RectF imageRect;
    public RectF viewRect;
    public RectF clipRect;
    public float rotation;
    public ScaleType scaleType;
    public float scale;
    public RectF cropRect;
    public PointF focusPoint;
    public int viewWidth, viewHeight;

    public boolean reset;

    public Info(RectF imgRect, RectF viewRect, RectF clipRect, RectF cropRect, PointF focusPoint,
                float rotation, float scale, ScaleType scaleType, int viewWidth, int viewHeight, boolean reset) {
        // Fresh objects are allocated and then filled with set(), so the arguments are copied
        // rather than shared.
        this.imageRect = new RectF();
        this.viewRect = new RectF();
        this.clipRect = new RectF();
        this.cropRect = new RectF();
        this.focusPoint = new PointF();

        this.imageRect.set(imgRect);
        this.viewRect.set(viewRect);
        this.clipRect.set(clipRect);
        this.rotation = rotation;
        this.scaleType = scaleType;
        this.scale = scale;
        this.cropRect.set(cropRect);
        this.focusPoint.set(focusPoint);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.reset = reset;
    }

    /**
     * Reads in exactly the order writeToParcel writes; the rectangles and the point come back as
     * new objects from the parcel.
     */
    protected Info(Parcel in) {
        imageRect = in.readParcelable(RectF.class.getClassLoader());
        viewRect = in.readParcelable(RectF.class.getClassLoader());
        clipRect = in.readParcelable(RectF.class.getClassLoader());
        cropRect = in.readParcelable(RectF.class.getClassLoader());
        focusPoint = in.readParcelable(PointF.class.getClassLoader());
        rotation = in.readFloat();
        scale = in.readFloat();
        // The scale type travels as its enum name and is restored with valueOf.
        scaleType = ScaleType.valueOf(in.readString());
        viewWidth = in.readInt();
        viewHeight = in.readInt();
        reset = in.readByte() != 0;
    }

    /**
     * Deep copy: each rectangle and the point are new objects holding the same values as the
     * source.
     */
    public Info(Info info){
        imageRect = new RectF(); viewRect = new RectF(); clipRect = new RectF(); cropRect = new RectF(); focusPoint = new PointF();
        imageRect.set(info.imageRect);
        viewRect.set(info.viewRect);
        clipRect.set(info.clipRect);
        rotation = info.rotation;
        scaleType = info.scaleType;
        scale = info.scale;
        cropRect.set(info.cropRect);
        focusPoint.set(info.focusPoint);
        viewWidth = info.viewWidth;
        viewHeight = info.viewHeight;
        reset = info.reset;
    }

    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(imageRect,flags);
        parcel.writeParcelable(viewRect,flags);
        parcel.writeParcelable(clipRect,flags);
        parcel.writeParcelable(cropRect,flags);
        parcel.writeParcelable(focusPoint,flags);
        parcel.writeFloat(rotation);
        parcel.writeFloat(scale);
        // scaleType must be set before writing, because its name() is called here.
        parcel.writeString(scaleType.name());
        parcel.writeInt(viewWidth);
        parcel.writeInt(viewHeight);
        // The boolean is stored as a byte, 1 or 0, and is read back as true when nonzero.
        parcel.writeByte((byte) (reset ? 1 : 0));
    }
}
