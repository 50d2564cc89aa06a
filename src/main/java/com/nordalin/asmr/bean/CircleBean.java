/*
 * A parcelable holder for one circle's title, description, id and icon resource, so it can be
 * passed between screens in an intent or bundle.
 */
package com.nordalin.asmr.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 社区里的一个圈子：objectId 为对应 CircleTag 的 id，bitmap 为图标资源 id
 */
public class CircleBean implements Parcelable {
    private String title;
    private String content;
    private String objectId;
    private int bitmap;

    public CircleBean() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected CircleBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        objectId = in.readString();
        bitmap = in.readInt();
    }

    public static final Creator<CircleBean> CREATOR = new Creator<CircleBean>() {
        @Override
        public CircleBean createFromParcel(Parcel in) {
            return new CircleBean(in);
        }

        @Override
        public CircleBean[] newArray(int size) {
            return new CircleBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(objectId);
        dest.writeInt(bitmap);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getBitmap() {
        return bitmap;
    }

    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }
}
