package com.calnenia.lcelectric.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A meeting or activity; begin_time is in epoch seconds, locx the longitude and locy the latitude. */
public class ActivityBean implements Parcelable {
    private String id;
    private String title;
    private String begin_time;
    private String location;
    private String locx;
    private String locy;
    private String yaoqiu;
    private String contact_name;
    private String contact_mobile;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getLocation() {
        return location;
    }

    public String getLocx() {
        return locx;
    }

    public String getLocy() {
        return locy;
    }

    public String getYaoqiu() {
        return yaoqiu;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(begin_time);
        dest.writeString(location);
        dest.writeString(locx);
        dest.writeString(locy);
        dest.writeString(yaoqiu);
        dest.writeString(contact_name);
        dest.writeString(contact_mobile);
    }

    protected ActivityBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        begin_time = in.readString();
        location = in.readString();
        locx = in.readString();
        locy = in.readString();
        yaoqiu = in.readString();
        contact_name = in.readString();
        contact_mobile = in.readString();
    }

    public static final Creator<ActivityBean> CREATOR = new Creator<ActivityBean>() {
        @Override
        public ActivityBean createFromParcel(Parcel in) {
            return new ActivityBean(in);
        }

        @Override
        public ActivityBean[] newArray(int size) {
            return new ActivityBean[size];
        }
    };
}
