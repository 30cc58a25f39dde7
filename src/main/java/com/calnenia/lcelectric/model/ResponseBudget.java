/*
 * Holds a status and one DataBean of five integer counts, one for each badge. There are getters
 * only, so the counts are read-only once loaded.
 */
package com.calnenia.lcelectric.model;

/** The counts behind the badges (index/notifyres). */
public class ResponseBudget {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Each count is a plain int, so a count that is missing from the data stays 0. A badge driven
     * by that count therefore reads as empty rather than failing.
     */
    public static class DataBean {
        private int need_in_act1;
        private int need_in_act2;
        private int honnor_audit;
        private int need_audit_honnor;
        private int need_audit_hdfree;

        public int getNeed_in_act1() {
            return need_in_act1;
        }

        public int getNeed_in_act2() {
            return need_in_act2;
        }

        public int getHonnor_audit() {
            return honnor_audit;
        }

        public int getNeed_audit_honnor() {
            return need_audit_honnor;
        }

        public int getNeed_audit_hdfree() {
            return need_audit_hdfree;
        }
    }
}
