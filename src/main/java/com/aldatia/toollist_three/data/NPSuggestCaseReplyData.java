/*
 * An immutable reply: the type and the content are fixed in the constructor and have no setters.
 */
package com.aldatia.toollist_three.data;

/**
 * One reply of a report case.
 */
public class NPSuggestCaseReplyData {
    private int replyType;
    private String replyContent;

    public NPSuggestCaseReplyData(int replyType, String replyContent) {
        this.replyType = replyType;
        this.replyContent = replyContent;
    }

    public int getReplyType() {
        return replyType;
    }

    public String getReplyContent() {
        return replyContent;
    }
}
