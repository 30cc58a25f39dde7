/*
 * Holds a list of branch score rows with no status field. Each row carries the branch id, its
 * name, its score and a status text.
 */
package com.calnenia.lcelectric.model;

import java.util.List;

/** The branches' committee scores of a quarter. */
public class ResponseDWdf {
    private List<DFZbBean> data;

    public List<DFZbBean> getData() {
        return data;
    }

    /**
     * score and statusString are strings, so any arithmetic or ordering by score needs a parse
     * step first. That parse has to cope with empty or non-numeric text.
     */
    public static class DFZbBean {
        private String dang_zid;
        private String dzbname;
        private String score;
        private String statusString;

        public String getDang_zid() {
            return dang_zid;
        }

        public String getDzbname() {
            return dzbname;
        }

        public String getScore() {
            return score;
        }

        public String getStatusString() {
            return statusString;
        }
    }
}
