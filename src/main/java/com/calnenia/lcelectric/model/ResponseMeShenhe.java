/*
 * Holds a status and one page of score entries. Each entry nests an ActInfoBean and a list of
 * picture URLs. Entries and their nested info are Parcelable, so one entry can be passed on
 * through a Parcel and rebuilt whole. setStatus lets the status of an entry be changed in place
 * once it has been acted on.
 */
package com.calnenia.lcelectric.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** One page of meeting score entries to audit (user/audit_activity); status "0", "1" or "-1". */
public class ResponseMeShenhe {
    private int status;
    private List<DafenBean> data;

    public int getStatus() {
        return status;
    }

    public List<DafenBean> getData() {
        return data;
    }

    /**
     * One score entry: who it is for, the points and reason, who entered it, its status, the
     * meeting info and the picture URLs. Every scalar is a string.
     */
    public static class DafenBean implements Parcelable {
        private String id;
        private String uname;
        private String score;
        private String reason;
        private String operator_name;
        private String status;
        private ActInfoBean actInfo;
        private List<String> pics;

        public String getId() {
            return id;
        }

        public String getUname() {
            return uname;
        }

        public String getScore() {
            return score;
        }

        public String getReason() {
            return reason;
        }

        public String getOperator_name() {
            return operator_name;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Lets a caller overwrite the status string in place, so a list can show the new state
         * without reloading the page.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public ActInfoBean getActInfo() {
            return actInfo;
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
            dest.writeString(score);
            dest.writeString(reason);
            dest.writeString(operator_name);
            dest.writeString(status);
            dest.writeParcelable(actInfo, flags);
            dest.writeStringList(pics);
        }

        protected DafenBean(Parcel in) {
            id = in.readString();
            uname = in.readString();
            score = in.readString();
            reason = in.readString();
            operator_name = in.readString();
            status = in.readString();
            // Passes ActInfoBean's class loader so the nested Parcelable class can be found when
            // rebuilding. The default loader may not reach app classes.
            actInfo = in.readParcelable(ActInfoBean.class.getClassLoader());
            // Rebuilds pics as a new ArrayList of the written strings. It must stay last, because
            // it follows actInfo in writeToParcel.
            pics = in.createStringArrayList();
        }

        public static final Creator<DafenBean> CREATOR = new Creator<DafenBean>() {
            @Override
            public DafenBean createFromParcel(Parcel in) {
                return new DafenBean(in);
            }

            @Override
            public DafenBean[] newArray(int size) {
                return new DafenBean[size];
            }
        };
    }

    /**
     * The part of a meeting carried with each entry, which here is only its title. It is
     * Parcelable so that DafenBean can embed it.
     */
    public static class ActInfoBean implements Parcelable {
        private String title;

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
        }

        protected ActInfoBean(Parcel in) {
            title = in.readString();
        }

        public static final Creator<ActInfoBean> CREATOR = new Creator<ActInfoBean>() {
            @Override
            public ActInfoBean createFromParcel(Parcel in) {
                return new ActInfoBean(in);
            }

            @Override
            public ActInfoBean[] newArray(int size) {
                return new ActInfoBean[size];
            }
        };
    }
}
