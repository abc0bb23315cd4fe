package com.lormevio.data;

/**
 * A reply to the user, shaped like a comment on the user's post.
 */
public class ReplyPostInfo extends ForumMinePostCommentedInfo {
}
