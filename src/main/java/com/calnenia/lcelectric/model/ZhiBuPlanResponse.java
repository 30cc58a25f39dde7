/*
 * Gson target for a plan response: data is a list of entries, each carrying only its content text.
 */
package com.calnenia.lcelectric.model;

import java.util.List;

/** A month's branch plan. */
public class ZhiBuPlanResponse {
    private List<ZhiBuPlan> data;

    public List<ZhiBuPlan> getData() {
        return data;
    }

    public static class ZhiBuPlan {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
