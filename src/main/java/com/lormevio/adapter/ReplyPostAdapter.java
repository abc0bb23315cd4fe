/*
 * Binds reply rows: the latest comment's avatar, author, time and text, with the original being
 * replied to beneath, coloured by buildOriginText according to the comment type. Without a latest
 * comment, the text views are blanked and the avatar image is cleared, so a recycled row keeps
 * nothing from its previous item.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;

import com.lormevio.data.ReplyPostInfo;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.fundcd.R;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ReplyPostAdapter extends BaseListAdapter<ReplyPostInfo> {

    public ReplyPostAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindItem(int index, ViewHolder vh, ReplyPostInfo item) {
        if (item.articleLatestCmt != null) {
            // The placeholder drawable comes from preferences for every comment, whoever wrote it.
            SimpleDraweeView sdvAvatar = (SimpleDraweeView) vh.getView(R.id.user_photo);
            String id = PrefsUtils.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
            // getIdentifier returns 0 when no drawable has the stored name; the forum default avatar
            // stands in then.
            int resId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
            sdvAvatar.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context,
                    resId != 0 ? resId : R.drawable.forum_default_avatar));
            sdvAvatar.setImageURI(Uri.parse(item.articleLatestCmt.commentAuthorThumbnailURL));
            vh.setText(R.id.tv_nickname, item.articleLatestCmt.commentAuthorName);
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
        // Type 0 allows 2 lines and type 1 allows 3; other types keep the recycled view's setting.
        // The origin line is never hidden here, even when its content is empty.
        if (item.commentType == 0) {
            tvOrigin.setMaxLines(2);
        } else if (item.commentType == 1) {
            tvOrigin.setMaxLines(3);
        }
        tvOrigin.setText(buildOriginText(item));
    }

    private SpannableStringBuilder buildOriginText(ReplyPostInfo item) {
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
     * Maps null and empty alike to "".
     */
    private String emptyIfNull(String s) {
        return StringUtils.isEmpty(s) ? "" : s;
    }

}
