package com.calnenia.lcelectric.model;

import io.realm.RealmObject;

/** One item of the committee's monthly plan. */
public class PlanBean extends RealmObject {
    private String content;

    public String getContent() {
        return content;
    }
}
