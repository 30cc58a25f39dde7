/*
 * Holds a status, a message and a list of image URL strings. An empty list means the meeting has
 * no images.
 */
package com.calnenia.lcelectric.model;

import java.util.List;

/** The URLs of a meeting's images (activity/activity_pic). */
public class ResponseRequestImages {
    private int status;
    private String message;
    private List<String> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getData() {
        return data;
    }
}
