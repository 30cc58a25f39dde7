package com.calnenia.lcelectric.model;

/** The status of any answer, read first by GsonResponseBodyConverter. */
public class ResponseModel {
    private int status;

    public int getStatus() {
        return status;
    }
}
