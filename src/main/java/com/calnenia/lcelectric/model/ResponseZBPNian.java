/*
 * Holds a status and a list of rows, one per branch, each with the branch name and its total.
 */
package com.calnenia.lcelectric.model;

import java.util.List;

/** The branches ranked by their year's total (contend/year_rank). */
public class ResponseZBPNian {
    private int status;
    private List<PaiMingBean> data;

    public int getStatus() {
        return status;
    }

    public List<PaiMingBean> getData() {
        return data;
    }

    /**
     * total is a string, so this class gives no numeric order. The list keeps whatever order it
     * was filled in.
     */
    public static class PaiMingBean {
        private String dzbname;
        private String total;

        public String getDzbname() {
            return dzbname;
        }

        public String getTotal() {
            return total;
        }
    }
}
