/*
 * Holds a status, a message and the branch's groups, each carrying its list of members with their
 * points. Groups and members are both Parcelable, and a group writes its members as a typed list.
 * A whole group with its members can therefore go through one Parcel and be rebuilt nested as
 * before.
 */
package com.calnenia.lcelectric.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A branch's party groups with their members' points (score/dang/members). */
public class ResponseDzb {
    private int status;
    private String message;
    private List<Dzb_dxz_DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Dzb_dxz_DataBean> getData() {
        return data;
    }

    /**
     * One group: its id, its name and its members. Its Parcel form embeds the member objects, so
     * both classes' Parcel code must stay in step.
     */
    public static class Dzb_dxz_DataBean implements Parcelable {
        private String id;
        private String name;
        private List<MembersBean> members;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<MembersBean> getMembers() {
            return members;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeTypedList(members);
        }

        protected Dzb_dxz_DataBean(Parcel in) {
            id = in.readString();
            name = in.readString();
            // Rebuilds the members through MembersBean.CREATOR in the order they were written. A
            // different creator here would misread the bytes that follow.
            members = in.createTypedArrayList(MembersBean.CREATOR);
        }

        public static final Creator<Dzb_dxz_DataBean> CREATOR = new Creator<Dzb_dxz_DataBean>() {
            @Override
            public Dzb_dxz_DataBean createFromParcel(Parcel in) {
                return new Dzb_dxz_DataBean(in);
            }

            @Override
            public Dzb_dxz_DataBean[] newArray(int size) {
                return new Dzb_dxz_DataBean[size];
            }
        };
    }

    /**
     * One member's uid, name, mobile and total points. total_score is a string, so summing or
     * ranking by it needs parsing.
     */
    public static class MembersBean implements Parcelable {
        private String uid;
        private String truename;
        private String mobile;
        private String total_score;

        public String getUid() {
            return uid;
        }

        public String getTruename() {
            return truename;
        }

        public String getMobile() {
            return mobile;
        }

        public String getTotal_score() {
            return total_score;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(truename);
            dest.writeString(mobile);
            dest.writeString(total_score);
        }

        /**
         * A reordering here that is not matched in writeToParcel would silently swap fields such
         * as mobile and total_score, since all four are strings.
         */
        protected MembersBean(Parcel in) {
            uid = in.readString();
            truename = in.readString();
            mobile = in.readString();
            total_score = in.readString();
        }

        public static final Creator<MembersBean> CREATOR = new Creator<MembersBean>() {
            @Override
            public MembersBean createFromParcel(Parcel in) {
                return new MembersBean(in);
            }

            @Override
            public MembersBean[] newArray(int size) {
                return new MembersBean[size];
            }
        };
    }
}
