package com.calnenia.lcelectric.model;

import java.util.List;

/** The branches' summaries of a month; status 0 means not yet handed in. */
public class ResponseZBZP {
    private List<ZBZPBean> data;

    public List<ZBZPBean> getData() {
        return data;
    }

    public static class ZBZPBean {
        private String dang_zid;
        private String dang_zname;
        private int status;

        public String getDang_zid() {
            return dang_zid;
        }

        public String getDang_zname() {
            return dang_zname;
        }

        public int getStatus() {
            return status;
        }
    }
}
