/*
 * Holds one page of quizzes, each with an integer id and a title. There is no status field.
 */
package com.calnenia.lcelectric.model;

import java.util.List;

/** One page of quizzes (study/study_paper_list). */
public class RsKS {
    private List<KSBean> data;

    public List<KSBean> getData() {
        return data;
    }

    /**
     * id is an int, so it can be passed to later calls without parsing. An id missing from the
     * data reads as 0.
     */
    public static class KSBean {
        private int id;
        private String KSTitle;

        public int getId() {
            return id;
        }

        public String getKSTitle() {
            return KSTitle;
        }
    }
}
