/*
 * Holds a status and the list of months that have a plan, each as a year and month pair.
 */
package com.calnenia.lcelectric.model;

import java.util.List;

/** The months that have a plan. */
public class PlanMonthBean {
    private int status;
    private List<MonthBean> data;

    public int getStatus() {
        return status;
    }

    public List<MonthBean> getData() {
        return data;
    }

    /**
     * Year and month are kept as strings, so a caller that compares or sorts them numerically must
     * parse them first.
     */
    public static class MonthBean {
        private String year;
        private String month;

        public String getYear() {
            return year;
        }

        public String getMonth() {
            return month;
        }
    }
}
