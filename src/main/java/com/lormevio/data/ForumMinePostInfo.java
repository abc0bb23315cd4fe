/*
 * Holds one of the user's own posts: author name, thumbnail, text and age.
 */
package com.lormevio.data;

/**
 * A post the user wrote.
 */
public class ForumMinePostInfo {
    public String articleAuthorName;
    public String articleAuthorThumbnailURL20;
    public String articleContent;
    public String timeAgo;
}
