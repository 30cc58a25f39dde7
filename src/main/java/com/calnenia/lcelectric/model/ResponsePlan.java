package com.calnenia.lcelectric.model;

import java.util.List;

/** One page of a month's committee plan. */
public class ResponsePlan {
    private List<PlanBean> data;

    public List<PlanBean> getData() {
        return data;
    }
}
