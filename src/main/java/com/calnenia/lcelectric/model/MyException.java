package com.calnenia.lcelectric.model;

import java.io.IOException;

/** A failed call (status other than 1 and 4101); the message is the server's. */
public class MyException extends IOException {
    public MyException(String code, String message) {
        super(message);
    }
}
