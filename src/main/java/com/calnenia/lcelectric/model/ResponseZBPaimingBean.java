/*
 * Maps each key string to that key's list of branch entries. Each entry repeats its own year,
 * month and quarter, so a row can be placed without its key. There is no status field.
 */
package com.calnenia.lcelectric.model;

import java.util.List;
import java.util.Map;

/** A year's branch contest entries, grouped by month in the server's order. */
public class ResponseZBPaimingBean {
    /**
     * Iterating over this map follows the order of the Map implementation that fills it. That
     * order may not match the order of the keys as numbers, so a caller needing months in order
     * should sort the keys.
     */
    private Map<String, List<PaiMingBean>> data;

    public Map<String, List<PaiMingBean>> getData() {
        return data;
    }

    /**
     * One branch's entry: ids, name, period fields, score and status, all kept as strings.
     */
    public static class PaiMingBean {
        private String dang_zid;
        private String dzbname;
        private String year;
        private String month;
        private String quarter;
        private String score;
        private String status;

        public String getDang_zid() {
            return dang_zid;
        }

        public String getDzbname() {
            return dzbname;
        }

        public String getYear() {
            return year;
        }

        public String getMonth() {
            return month;
        }

        public String getQuarter() {
            return quarter;
        }

        public String getScore() {
            return score;
        }

        public String getStatus() {
            return status;
        }
    }
}
