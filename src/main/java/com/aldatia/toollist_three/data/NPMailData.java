/*
 * A mutable holder for one mail, with four string fields that stay null until set. isRead is kept
 * as a String, so callers compare its text rather than test a boolean.
 */
package com.aldatia.toollist_three.data;

/**
 * One mail of the mail list.
 */
public class NPMailData {
    private String mailBoxID;
    private String mailTitle;
    private String isRead;
    private String sendDate;

    public String getMailBoxID() {
        return mailBoxID;
    }

    public void setMailBoxID(String mailBoxID) {
        this.mailBoxID = mailBoxID;
    }

    public String getMailTitle() {
        return mailTitle;
    }

    public void setMailTitle(String mailTitle) {
        this.mailTitle = mailTitle;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }
}
