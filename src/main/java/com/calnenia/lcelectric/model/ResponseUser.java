/*
 * Holds a status and one member's profile. The profile is Parcelable, so it can be handed on whole
 * through a Parcel. Every profile field is a string with a getter and no setter, so a profile is
 * read-only after loading.
 */
package com.calnenia.lcelectric.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A member's profile (user/profile_detail). */
public class ResponseUser {
    private int status;
    private User data;

    public int getStatus() {
        return status;
    }

    public User getData() {
        return data;
    }

    /**
     * The profile: identity, contact and avatar, origin and ethnicity, party joining time, level,
     * branch and group ids with group title, and work details. All are strings, so dates and ids
     * are kept as received, and any comparison or arithmetic needs parsing.
     */
    public static class User implements Parcelable {
        private String uid;
        private String avatar;
        private String truename;
        private String mobile;
        private String sex;
        private String jiguan;
        private String mingzu;
        private String dang_jointime;
        private String dang_level;
        private String dang_zid;
        private String dang_gid;
        private String zu_title;
        private String work_date;
        private String work_gangwei;
        private String work_xueli;
        private String work_zhicheng;
        private String is_cyjf;

        public String getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getTruename() {
            return truename;
        }

        public String getMobile() {
            return mobile;
        }

        public String getSex() {
            return sex;
        }

        public String getJiguan() {
            return jiguan;
        }

        public String getMingzu() {
            return mingzu;
        }

        public String getDang_jointime() {
            return dang_jointime;
        }

        public String getDang_level() {
            return dang_level;
        }

        public String getDang_zid() {
            return dang_zid;
        }

        public String getDang_gid() {
            return dang_gid;
        }

        public String getZu_title() {
            return zu_title;
        }

        public String getWork_date() {
            return work_date;
        }

        public String getWork_gangwei() {
            return work_gangwei;
        }

        public String getWork_xueli() {
            return work_xueli;
        }

        public String getWork_zhicheng() {
            return work_zhicheng;
        }

        public String getIs_cyjf() {
            return is_cyjf;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(avatar);
            dest.writeString(truename);
            dest.writeString(mobile);
            dest.writeString(sex);
            dest.writeString(jiguan);
            dest.writeString(mingzu);
            dest.writeString(dang_jointime);
            dest.writeString(dang_level);
            dest.writeString(dang_zid);
            dest.writeString(dang_gid);
            dest.writeString(zu_title);
            dest.writeString(work_date);
            dest.writeString(work_gangwei);
            dest.writeString(work_xueli);
            dest.writeString(work_zhicheng);
            dest.writeString(is_cyjf);
        }

        /**
         * Each read must match the write at the same position. Because all values are strings, a
         * mistake such as swapping mobile and sex still parses and only shows up as wrong data on
         * screen.
         */
        protected User(Parcel in) {
            uid = in.readString();
            avatar = in.readString();
            truename = in.readString();
            mobile = in.readString();
            sex = in.readString();
            jiguan = in.readString();
            mingzu = in.readString();
            dang_jointime = in.readString();
            dang_level = in.readString();
            dang_zid = in.readString();
            dang_gid = in.readString();
            zu_title = in.readString();
            work_date = in.readString();
            work_gangwei = in.readString();
            work_xueli = in.readString();
            work_zhicheng = in.readString();
            is_cyjf = in.readString();
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
            // Rebuilds a profile from a Parcel through the protected constructor. newArray
            // supplies arrays of the right type.
            @Override
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };
    }
}
