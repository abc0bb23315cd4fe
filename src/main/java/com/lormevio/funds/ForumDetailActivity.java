/*
 * Builds the intent for one forum post through WebActivity's newIntent. The title is the forum
 * detail string, and the address is the detail path with the article id appended, e.g. id 42 gives
 * domain + "h5/forum/detail?id=42".
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;

import com.lormevio.fundcd.R;
import com.lormevio.utils.UrlConfig;

/**
 * One forum post, a page of the fund service.
 */
public class ForumDetailActivity extends WebActivity {

    public static Intent newIntent(Context context, String articleId) {
        return newIntent(context, ForumDetailActivity.class, context.getString(R.string.service_forum_detail_title),
                UrlConfig.getInstance().getDomain() + "h5/forum/detail?id=" + articleId, false);
    }
}
