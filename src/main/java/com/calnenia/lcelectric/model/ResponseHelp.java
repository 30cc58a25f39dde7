/*
 * Holds a status, a message and one help document as a title and body.
 */
package com.calnenia.lcelectric.model;

/** A help document (user/help_document). */
public class ResponseHelp {
    private int status;
    private String message;
    private HelpBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public HelpBean getData() {
        return data;
    }

    /**
     * content is kept as raw text exactly as received, and nothing here formats or escapes it.
     */
    public static class HelpBean {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
