package com.calnenia.lcelectric.model;

/** The envelope of a failed call, read by GsonResponseBodyConverter. */
public class ErrorResponse {
    private int status;
    private int errno;
    private String message;

    public int getStatus() {
        return status;
    }

    public int getErrno() {
        return errno;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
