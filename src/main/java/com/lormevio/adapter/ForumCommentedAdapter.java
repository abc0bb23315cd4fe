/*
 * Binds forum comment rows: the latest comment's author avatar, name, time and text, plus a quoted
 * original shown either as a prefixed excerpt or as an @-reply. The avatar placeholder depends on
 * nicknames stored in preferences, and buildOriginText picks the origin's colouring by comment
 * type.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.lormevio.data.ForumMinePostCommentedInfo;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.fundcd.R;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ForumCommentedAdapter extends BaseListAdapter<ForumMinePostCommentedInfo> {

    public ForumCommentedAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindItem(int index, ViewHolder vh, ForumMinePostCommentedInfo item) {
        // Without a latest comment, the avatar, name, time and comment views are cleared.
        if (item.articleLatestCmt != null) {
            SimpleDraweeView sdvAvatar = (SimpleDraweeView) vh.getView(R.id.user_photo);
            // The nickname is read on every bind, so a changed nickname applies when the rows next
            // rebind.
            String myNickName = PrefsUtils.getString("LOCAL_USER_NICKNAME");
            // The drawable named in preferences is used only when the commenter's name equals the
            // stored nickname and a drawable has that name. Otherwise the forum default avatar is used.
            if (!StringUtils.isEmpty(myNickName) && myNickName.equals(item.articleLatestCmt.commentAuthorName)) {
                String key = PrefsUtils.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
                int resId = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
                sdvAvatar.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context,
                        resId != 0 ? resId : R.drawable.forum_default_avatar));
            } else {
                sdvAvatar.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.forum_default_avatar));
            }
            // The placeholder set above shows until this thumbnail loads.
            sdvAvatar.setImageURI(Uri.parse(item.articleLatestCmt.commentAuthorThumbnailURL));
            vh.setText(R.id.tv_nickname, emptyIfNull(item.articleLatestCmt.commentAuthorName));
            vh.setText(R.id.tv_time, emptyIfNull(item.articleLatestCmt.timeAgo));
            EmojiconTextView tvComment = (EmojiconTextView) vh.getView(R.id.tv_comment_message);
            tvComment.setText(emptyIfNull(item.articleLatestCmt.commentContent));
        } else {
            vh.setText(R.id.tv_nickname, "");
            vh.setText(R.id.tv_time, "");
            vh.setText(R.id.tv_comment_message, "");
            ((SimpleDraweeView) vh.getView(R.id.user_photo)).setImageURI((Uri) null);
        }
        EmojiconTextView tvOrigin = (EmojiconTextView) vh.getView(R.id.tv_origin_message);
        // An empty original hides the quote line entirely.
        if (StringUtils.isEmpty(item.originContent)) {
            tvOrigin.setVisibility(View.GONE);
        } else {
            tvOrigin.setVisibility(View.VISIBLE);
            // Type 0 allows 2 lines and type 1 allows 3; any other type keeps the max lines the
            // recycled view already had.
            if (item.commentType == 0) {
                tvOrigin.setMaxLines(2);
            } else if (item.commentType == 1) {
                tvOrigin.setMaxLines(3);
            }
            tvOrigin.setText(buildOriginText(item));
        }
    }

    /**
     * Type 0 prefixes the content with a three-character label and colours only that label, range
     * 0 to 3. Type 1 puts "@" and the author name on a line above the content and colours that
     * part, e.g. author "abc" gives range 0 to 4. Other types return null, which the TextView
     * shows as empty text.
     */
    private SpannableStringBuilder buildOriginText(ForumMinePostCommentedInfo item) {
        SpannableStringBuilder originSsb = null;
        switch (item.commentType) {
            case 0:
                String originStr = "原文：" + item.originContent;
                originSsb = StringUtils.colorRange(context, originStr,
                        0, "原文：".length(), R.color.gjj_text_second_2, -1);
                break;
            case 1:
                String replyStr = "@" + item.originAuthorName;
                originStr = replyStr + "\n" + item.originContent;
                originSsb = StringUtils.colorRange(context, originStr,
                        0, replyStr.length(), R.color.gjj_text_blue_3, -1);
                break;
        }
        return originSsb;
    }

    /**
     * Null and empty both become "", so these fields never reach setText as null.
     */
    private String emptyIfNull(String s) {
        return StringUtils.isEmpty(s) ? "" : s;
    }

}
