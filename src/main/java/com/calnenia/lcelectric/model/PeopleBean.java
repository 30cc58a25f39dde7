/*
 * Holds one member as read-only data plus a select flag that can be changed after loading. It can
 * be written to and rebuilt from an Android Parcel with that flag included, so a picked state
 * survives being passed in a Parcel. getIndexName turns the member's name into one A–Z letter, or
 * '#'.
 */
package com.calnenia.lcelectric.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnenia.lcelectric.tools.StringTools;

/** A party member to pick; select is the picked flag and travels with the member. */
public class PeopleBean implements Parcelable {
    private String uid;
    private String truename;
    private String dang_zid;
    private boolean select;

    public String getUid() {
        return uid;
    }

    public String getTruename() {
        return truename;
    }

    public String getDang_zid() {
        return dang_zid;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Upper-cases the first character of StringTools.getPinYin(truename). An empty result, or any
     * character outside A–Z, gives '#'. For example "wang" gives 'W', while "3a" gives '#'.
     */
    public char getIndexName() {
        String pinyin = StringTools.getPinYin(truename);
        char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        return first >= 'A' && first <= 'Z' ? first : '#';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(truename);
        dest.writeString(dang_zid);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    protected PeopleBean(Parcel in) {
        uid = in.readString();
        truename = in.readString();
        dang_zid = in.readString();
        // Any nonzero byte reads back as true, matching the 1 written for a picked member.
        select = in.readByte() != 0;
    }

    public static final Creator<PeopleBean> CREATOR = new Creator<PeopleBean>() {
        @Override
        public PeopleBean createFromParcel(Parcel in) {
            return new PeopleBean(in);
        }

        @Override
        public PeopleBean[] newArray(int size) {
            return new PeopleBean[size];
        }
    };
}
