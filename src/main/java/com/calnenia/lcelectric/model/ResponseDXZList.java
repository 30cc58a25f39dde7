/*
 * Holds a status and a branch's groups, each reduced to an id and a name. This fits a picker that
 * shows names and sends back ids.
 */
package com.calnenia.lcelectric.model;

import java.util.List;

/** A branch's party groups (dangzhibu/dang_zu). */
public class ResponseDXZList {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Both id and name are strings, and there are getters only.
     */
    public static class DataBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
