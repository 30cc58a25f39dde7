package com.calnenia.lcelectric.model;

import java.util.List;

/** The URLs of a contest entry's evidence images (contend/contend_pics). */
public class ResponseImages {
    private int status;
    private List<String> data;

    public int getStatus() {
        return status;
    }

    public List<String> getData() {
        return data;
    }
}
