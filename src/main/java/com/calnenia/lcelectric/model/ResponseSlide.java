/*
 * Holds a status and the list of SlideBean items for the banner.
 */
package com.calnenia.lcelectric.model;

import java.util.List;

/** The home banner slides. */
public class ResponseSlide {
    private int status;
    private List<SlideBean> data;

    public int getStatus() {
        return status;
    }

    public List<SlideBean> getData() {
        return data;
    }
}
