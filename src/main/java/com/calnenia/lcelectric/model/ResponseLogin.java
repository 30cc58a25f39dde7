/*
 * Holds the status, the message and a TokenBean as data. The data is read only through getData.
 */
package com.calnenia.lcelectric.model;

/** The answer of users/login. */
public class ResponseLogin {
    private int status;
    private String message;
    private TokenBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public TokenBean getData() {
        return data;
    }
}
