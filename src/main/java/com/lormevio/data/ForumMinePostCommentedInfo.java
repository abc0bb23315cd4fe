/*
 * Pairs the latest comment on one of the user's posts, kept in the nested LatestComment, with the
 * original text and author that the comment answers.
 */
package com.lormevio.data;

/**
 * A comment on one of the user's posts, with the text it answers.
 */
public class ForumMinePostCommentedInfo {
    public LatestComment articleLatestCmt;
    /** 0 a comment on the post, 1 a reply to another comment. */
    public int commentType;
    public String originContent;
    public String originAuthorName;

    public static class LatestComment {
        public String commentAuthorName;
        public String commentAuthorThumbnailURL;
        public String commentContent;
        public String timeAgo;
    }
}
