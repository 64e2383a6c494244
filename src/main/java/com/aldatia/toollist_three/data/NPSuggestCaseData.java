/*
 * A mutable holder for one report case and its replies. The reply list starts empty, so it is
 * never null, and it only grows through addNpSuggestCaseReplyDataList. status and statusName are
 * set on their own, and nothing keeps them in step.
 */
package com.aldatia.toollist_three.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One report case of the user's report list, with its replies.
 */
public class NPSuggestCaseData {
    private String number;
    private String preview;
    private String type;
    private String statusName;
    private String time;
    private int status;
    /**
     * Replies are kept in the order they were added, and duplicates are allowed.
     */
    private List<NPSuggestCaseReplyData> npSuggestCaseReplyDataList = new ArrayList<NPSuggestCaseReplyData>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show up in this case.
     */
    public List<NPSuggestCaseReplyData> getNpSuggestCaseReplyDataList() {
        return npSuggestCaseReplyDataList;
    }

    public void addNpSuggestCaseReplyDataList(NPSuggestCaseReplyData npSuggestCaseReplyData) {
        npSuggestCaseReplyDataList.add(npSuggestCaseReplyData);
    }
}
