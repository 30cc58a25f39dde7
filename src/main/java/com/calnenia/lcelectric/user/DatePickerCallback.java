package com.calnenia.lcelectric.user;

import java.util.Date;

/**
 * Implemented by the activities that show SelectDateFragment / SelectTimeFragment; tag is the tag
 * the dialog was shown with.
 */
public interface DatePickerCallback {
    void selectedDate(Date date, String tag);
}
