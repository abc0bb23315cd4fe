/*
 * Binds post rows: the author avatar, name, time and post text, with the quoted-origin line always
 * hidden. The avatar placeholder comes from a drawable named in preferences and is applied to
 * every row, whoever wrote the post.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.lormevio.data.ForumMinePostInfo;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.fundcd.R;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ForumMinePostAdapter extends BaseListAdapter<ForumMinePostInfo> {

    public ForumMinePostAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindItem(int index, ViewHolder vh, ForumMinePostInfo item) {
        SimpleDraweeView sdvAvatar = (SimpleDraweeView) vh.getView(R.id.user_photo);
        String id = PrefsUtils.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
        // The drawable is looked up by the name stored in preferences. getIdentifier returns 0
        // when no drawable has that name, and the forum default avatar stands in.
        int resId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
        sdvAvatar.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context,
                resId != 0 ? resId : R.drawable.forum_default_avatar));
        // The placeholder shows until the image at articleAuthorThumbnailURL20 loads.
        sdvAvatar.setImageURI(Uri.parse(item.articleAuthorThumbnailURL20));
        // emptyIfNull turns null or empty fields into "" before they reach the views.
        vh.setText(R.id.tv_nickname, emptyIfNull(item.articleAuthorName));
        vh.setText(R.id.tv_time, emptyIfNull(item.timeAgo));
        EmojiconTextView tvComment = (EmojiconTextView) vh.getView(R.id.tv_comment_message);
        tvComment.setText(emptyIfNull(item.articleContent));
        // The row layout has an origin line, but post rows never show it.
        vh.setVisible(R.id.tv_origin_message, false);
    }

    private String emptyIfNull(String s) {
        return StringUtils.isEmpty(s) ? "" : s;
    }

}
