package com.aldatia.toollist_three.data;

/**
 * A question detail of the report form; isAnswer tells whether the server holds an answer for it.
 */
public class NPQuestionDetailData {
    private String detailID;
    private String detailName;
    private boolean isAnswer;

    public NPQuestionDetailData(String detailID, String detailName, boolean isAnswer) {
        this.detailID = detailID;
        this.detailName = detailName;
        this.isAnswer = isAnswer;
    }

    public String getDetailID() {
        return detailID;
    }

    public String getDetailName() {
        return detailName;
    }

    public boolean isAnswer() {
        return isAnswer;
    }
}
