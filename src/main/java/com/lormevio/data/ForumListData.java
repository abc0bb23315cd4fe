/*
 * Holds one forum post as the service tab lists it: id, text, labels, pin flag, comment count and
 * time of the last comment, with getters for most fields.
 */
package com.lormevio.data;

/**
 * A forum post in the service tab.
 */
public class ForumListData {
    public String articleId;
    public String content;
    /** Comma-separated labels. */
    public String tags;
    public boolean stickFlag;
    public int commentCount;
    public String lastcmttime;

    public String getArticleId() {
        return articleId;
    }

    public String getContent() {
        return content;
    }

    public String getTags() {
        return tags;
    }

    public boolean isStickFlag() {
        return stickFlag;
    }

    public String getLastcmttime() {
        return lastcmttime;
    }
}
