/*
 * Holds one page of articles with no status field. Each article has an id, title, description,
 * cover, creation time and a flag.
 */
package com.calnenia.lcelectric.model;

import java.util.List;

/** One page of articles (document/doc_list). */
public class ResponseWenzhang {
    private List<WenzhangBean> data;

    public List<WenzhangBean> getData() {
        return data;
    }

    /**
     * One article summary; create_time is the raw string as received.
     */
    public static class WenzhangBean {
        private String id;
        private String title;
        private String description;
        private String cover;
        private String create_time;
        private int is_alreadycomm;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCover() {
            return cover;
        }

        public String getCreate_time() {
            return create_time;
        }

        /**
         * Returns the flag as the raw int rather than a boolean, so callers do the comparison
         * themselves. A value missing from the data stays 0.
         */
        public int is_alreadycomm() {
            return is_alreadycomm;
        }
    }
}
