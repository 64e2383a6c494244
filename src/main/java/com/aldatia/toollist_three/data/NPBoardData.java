/*
 * A mutable holder for one board row. Every field keeps its Java default, 0 for ints and null for
 * strings, until its setter runs. No setter checks its value, so a getter returns null for a
 * title, type or URL that was never set.
 */
package com.aldatia.toollist_three.data;

/**
 * One row of the announcement board list.
 */
public class NPBoardData {
    private int boardIndex;
    private String boardTitle;
    private String boardType;
    private int boardNewPost;
    private String boardUrl;
    private int boardSort;

    public int getBoardIndex() {
        return boardIndex;
    }

    public void setBoardIndex(int boardIndex) {
        this.boardIndex = boardIndex;
    }

    public String getBoardTitle() {
        return boardTitle;
    }

    public void setBoardTitle(String boardTitle) {
        this.boardTitle = boardTitle;
    }

    public String getBoardType() {
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public int getBoardNewPost() {
        return boardNewPost;
    }

    public void setBoardNewPost(int boardNewPost) {
        this.boardNewPost = boardNewPost;
    }

    public String getBoardUrl() {
        return boardUrl;
    }

    public void setBoardUrl(String boardUrl) {
        this.boardUrl = boardUrl;
    }

    public int getBoardSort() {
        return boardSort;
    }

    public void setBoardSort(int boardSort) {
        this.boardSort = boardSort;
    }
}
