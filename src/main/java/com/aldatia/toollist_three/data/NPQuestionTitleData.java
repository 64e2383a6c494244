package com.aldatia.toollist_three.data;

/**
 * A text field of the report form built from the server's titleData.
 */
public class NPQuestionTitleData {
    private int titleId;
    private String titleName;
    private String placeHolder;

    public NPQuestionTitleData(int titleId, String titleName, String placeHolder) {
        this.titleId = titleId;
        this.titleName = titleName;
        this.placeHolder = placeHolder;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }
}
