package com.calnenia.lcelectric.model;

import java.util.List;

/** A list of meetings and activities. */
public class ResponseActivity {
    private int status;
    private List<ActivityBean> data;

    public int getStatus() {
        return status;
    }

    public List<ActivityBean> getData() {
        return data;
    }
}
