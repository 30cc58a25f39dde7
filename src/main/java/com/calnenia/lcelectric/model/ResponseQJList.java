/*
 * Holds a status, a message and a meeting's leave requests. Each request carries its own status,
 * which setStatus can change after loading. The requests are Parcelable and kept in a concrete
 * ArrayList, so the list can be put into a Parcel as it stands.
 */
package com.calnenia.lcelectric.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A meeting's leave requests (activity/leave_list); status "1" pending, "2" approved, else refused. */
public class ResponseQJList {
    private int status;
    private String message;
    private ArrayList<QingjiaBean> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<QingjiaBean> getData() {
        return data;
    }

    /**
     * One leave request: the member's uid and name, the meeting id, the reason and the status
     * string. All fields are strings.
     */
    public static class QingjiaBean implements Parcelable {
        private String uid;
        private String act_id;
        private String truename;
        private String reason;
        private String status;

        public String getUid() {
            return uid;
        }

        public String getAct_id() {
            return act_id;
        }

        public String getTruename() {
            return truename;
        }

        public String getReason() {
            return reason;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Replaces the status in place. After approving or refusing a request, the row can then
         * show its new state without a reload.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(act_id);
            dest.writeString(truename);
            dest.writeString(reason);
            dest.writeString(status);
        }

        /**
         * Reads back in the order written, so a changed status survives being passed through a
         * Parcel.
         */
        protected QingjiaBean(Parcel in) {
            uid = in.readString();
            act_id = in.readString();
            truename = in.readString();
            reason = in.readString();
            status = in.readString();
        }

        public static final Creator<QingjiaBean> CREATOR = new Creator<QingjiaBean>() {
            @Override
            public QingjiaBean createFromParcel(Parcel in) {
                return new QingjiaBean(in);
            }

            @Override
            public QingjiaBean[] newArray(int size) {
                return new QingjiaBean[size];
            }
        };
    }
}
