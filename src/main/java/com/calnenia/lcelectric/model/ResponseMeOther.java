/*
 * Holds a status and one DataBean of the user's own figures. Some of those figures can be changed
 * after loading.
 */
package com.calnenia.lcelectric.model;

/** The user's sign-in days, month points, rank and today's sign-in (user/myscore_info). */
public class ResponseMeOther {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * signin_days, score and is_signed have setters, so a screen can update them locally without
     * reloading. rank has only a getter. score is a float, so fractional points keep their
     * decimals. is_signed is an int flag that callers compare themselves.
     */
    public static class DataBean {
        private int signin_days;
        private float score;
        private int rank;
        private int is_signed;

        public int getSignin_days() {
            return signin_days;
        }

        public void setSignin_days(int signin_days) {
            this.signin_days = signin_days;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public int getRank() {
            return rank;
        }

        public int getIs_signed() {
            return is_signed;
        }

        public void setIs_signed(int is_signed) {
            this.is_signed = is_signed;
        }
    }
}
