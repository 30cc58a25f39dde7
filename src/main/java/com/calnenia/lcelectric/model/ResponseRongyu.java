/*
 * Holds a status and one page of honours. Each honour carries its details, a status string and a
 * list of picture URLs. Honours are Parcelable, so one can be handed on through a Parcel with its
 * pictures included.
 */
package com.calnenia.lcelectric.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** One page of honours (user/myhonor, user/audit_honor); status "0" pending, "1" approved. */
public class ResponseRongyu {
    private int status;
    private List<RongyuBean> data;

    public int getStatus() {
        return status;
    }

    public List<RongyuBean> getData() {
        return data;
    }

    /**
     * One honour: id, holder name, type, title, level, a note, status, creation time and pictures.
     * All of its scalar fields are kept as strings.
     */
    public static class RongyuBean implements Parcelable {
        private String id;
        private String uname;
        private String type;
        private String title;
        private String level;
        private String beizhu;
        private String status;
        private String create_time;
        private List<String> pics;

        public String getId() {
            return id;
        }

        public String getUname() {
            return uname;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getLevel() {
            return level;
        }

        public String getBeizhu() {
            return beizhu;
        }

        public String getStatus() {
            return status;
        }

        public String getCreate_time() {
            return create_time;
        }

        public List<String> getPics() {
            return pics;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(uname);
            dest.writeString(type);
            dest.writeString(title);
            dest.writeString(level);
            dest.writeString(beizhu);
            dest.writeString(status);
            dest.writeString(create_time);
            dest.writeStringList(pics);
        }

        /**
         * Reads in the order writeToParcel writes, with pics last. Reading them in a different
         * order would shift every later field.
         */
        protected RongyuBean(Parcel in) {
            id = in.readString();
            uname = in.readString();
            type = in.readString();
            title = in.readString();
            level = in.readString();
            beizhu = in.readString();
            status = in.readString();
            create_time = in.readString();
            pics = in.createStringArrayList();
        }

        public static final Creator<RongyuBean> CREATOR = new Creator<RongyuBean>() {
            @Override
            public RongyuBean createFromParcel(Parcel in) {
                return new RongyuBean(in);
            }

            @Override
            public RongyuBean[] newArray(int size) {
                return new RongyuBean[size];
            }
        };
    }
}
