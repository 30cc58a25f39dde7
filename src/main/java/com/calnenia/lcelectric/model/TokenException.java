package com.calnenia.lcelectric.model;

import java.io.IOException;

/** An unknown or expired token (status 4101); the message is the server's. */
public class TokenException extends IOException {
    public TokenException(String code, String message) {
        super(message);
    }
}
