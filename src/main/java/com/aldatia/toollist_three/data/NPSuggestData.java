/*
 * A mutable holder for one customer service row: an index, a title, a type and a URL. Each field
 * keeps its default, 0 or null, until its setter runs, and no setter checks its value.
 */
package com.aldatia.toollist_three.data;

/**
 * One row of the customer service page list.
 */
public class NPSuggestData {
    private int suggestIndex;
    private String suggestTitle;
    private String suggestType;
    private String suggestUrl;

    public int getSuggestIndex() {
        return suggestIndex;
    }

    public void setSuggestIndex(int suggestIndex) {
        this.suggestIndex = suggestIndex;
    }

    public String getSuggestTitle() {
        return suggestTitle;
    }

    public void setSuggestTitle(String suggestTitle) {
        this.suggestTitle = suggestTitle;
    }

    public String getSuggestType() {
        return suggestType;
    }

    public void setSuggestType(String suggestType) {
        this.suggestType = suggestType;
    }

    public String getSuggestUrl() {
        return suggestUrl;
    }

    public void setSuggestUrl(String suggestUrl) {
        this.suggestUrl = suggestUrl;
    }
}
