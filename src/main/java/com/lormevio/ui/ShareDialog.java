/*
 * A two-button dialog: the link button dismisses it and hands the activity, the app title and the
 * service domain to ShareHelper, while cancel only dismisses. The title and address are static and
 * filled once, either by preload or lazily on the first showShare.
 */
package com.lormevio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lormevio.fundcd.R;
import com.lormevio.utils.UrlConfig;
import com.youyu.yysharelib.ShareHelper;

/**
 * Offers to share the app. The share's result comes back to the activity's onActivityResult
 * (ShareHelper.handleResult).
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Shared by every dialog and kept after the first fill; calling preload again refreshes them.
     */
    private static String shareTitle;
    private static String shareUrl;

    /**
     * Set by showShare, so showShare must run before a button can be pressed.
     */
    private Activity activity;

    public ShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.tv_share_link).setOnClickListener(this);
        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
    }

    /** Prepares what is shared, ahead of the first share. */
    public static void preload(Context context) {
        shareTitle = context.getString(R.string.share_app_title);
        shareUrl = UrlConfig.getInstance().getDomain();
    }

    public void showShare(Activity activity) {
        this.activity = activity;
        // Only the title is tested, because preload always sets both fields together.
        if (shareTitle == null) {
            preload(activity);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Dismissed first, so the dialog closes whichever button was pressed.
        if (v.getId() == R.id.tv_share_link) {
            ShareHelper.share(activity, shareTitle, shareUrl);
        }
    }
}
