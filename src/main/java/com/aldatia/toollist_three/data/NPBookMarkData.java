/*
 * A mutable holder for one bookmark. NPToolListActivity reads it to build the tab and pick the
 * page. The type is matched exactly and case-sensitively against "Banner", "9sGroup", "9sCs",
 * "VIP" and "Account". Any other type, or a null one, leaves the page area empty.
 */
package com.aldatia.toollist_three.data;

import android.graphics.Bitmap;

/**
 * One bookmark (tab) of the tool list: its type picks the page the tool list shows for it.
 */
public class NPBookMarkData {
    private int bookmarkID;
    private String bookmarkTitle;
    private int bookmarkStatus;
    /**
     * When the type is "9sCs", a memo of "2" picks NPSuggestFragmentV2; any other memo picks
     * NPSuggestFragment.
     */
    private String bookmarkMemo;
    private String bookmarkLogdate;
    private String bookmarkType;
    private String bookmarkWebViewUrl;
    /**
     * The picture URLs and the bitmaps are set on their own: nothing here checks that a bitmap
     * came from its URL.
     */
    private String bookmarkPicUrlRelease;
    private String bookmarkPicUrlPressed;
    /**
     * NPToolListActivity shows the release bitmap on tabs that are not selected and the pressed
     * bitmap on the selected tab.
     */
    private Bitmap bookmarkBitmapRelease;
    private Bitmap bookmarkBitmapPressed;

    public void setBookmarkID(int bookmarkID) {
        this.bookmarkID = bookmarkID;
    }

    public String getBookmarkTitle() {
        return bookmarkTitle;
    }

    public void setBookmarkTitle(String bookmarkTitle) {
        this.bookmarkTitle = bookmarkTitle;
    }

    public void setBookmarkStatus(int bookmarkStatus) {
        this.bookmarkStatus = bookmarkStatus;
    }

    public String getBookmarkMemo() {
        return bookmarkMemo;
    }

    public void setBookmarkMemo(String bookmarkMemo) {
        this.bookmarkMemo = bookmarkMemo;
    }

    public void setBookmarkLogdate(String bookmarkLogdate) {
        this.bookmarkLogdate = bookmarkLogdate;
    }

    public String getBookmarkType() {
        return bookmarkType;
    }

    public void setBookmarkType(String bookmarkType) {
        this.bookmarkType = bookmarkType;
    }

    public String getBookmarkWebViewUrl() {
        return bookmarkWebViewUrl;
    }

    public void setBookmarkWebViewUrl(String bookmarkWebViewUrl) {
        this.bookmarkWebViewUrl = bookmarkWebViewUrl;
    }

    public String getBookmarkPicUrlRelease() {
        return bookmarkPicUrlRelease;
    }

    public void setBookmarkPicUrlRelease(String bookmarkPicUrlRelease) {
        this.bookmarkPicUrlRelease = bookmarkPicUrlRelease;
    }

    public String getBookmarkPicUrlPressed() {
        return bookmarkPicUrlPressed;
    }

    public void setBookmarkPicUrlPressed(String bookmarkPicUrlPressed) {
        this.bookmarkPicUrlPressed = bookmarkPicUrlPressed;
    }

    public Bitmap getBookmarkBitmapRelease() {
        return bookmarkBitmapRelease;
    }

    public void setBookmarkBitmapRelease(Bitmap bookmarkBitmapRelease) {
        this.bookmarkBitmapRelease = bookmarkBitmapRelease;
    }

    public Bitmap getBookmarkBitmapPressed() {
        return bookmarkBitmapPressed;
    }

    public void setBookmarkBitmapPressed(Bitmap bookmarkBitmapPressed) {
        this.bookmarkBitmapPressed = bookmarkBitmapPressed;
    }
}
