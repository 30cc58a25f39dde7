package com.calnenia.lcelectric.model;

import java.util.Map;

/** The plain answer of a call: status, message and an optional data object. */
public class ResponseBean {
    private int status;
    private String message;
    private String errmsg;
    private Map<String, Object> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
