// Stand-in for the youyu share SDK (not served by any registry): a share is the system's send
// chooser, and its finished activity result maps to a state (0 done, 1 cancelled, 2 failed).
package com.youyu.yysharelib;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {

    public static final int REQUEST_SHARE = 0x5348;

    public interface ShareCallback {
        void onShareResult(int requestCode, int state);
    }

    /** Opens the system's share chooser for a title and a link; the result comes back to handleResult. */
    public static void share(Activity activity, String title, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title == null ? url : title + " " + url);
        activity.startActivityForResult(Intent.createChooser(send, title), REQUEST_SHARE);
    }

    /** Reports the state of a finished share; results of other requests are not shares and are left alone. */
    public static void handleResult(int requestCode, int resultCode, Intent data, ShareCallback callback) {
        if (requestCode != REQUEST_SHARE || callback == null) return;
        int state = resultCode == Activity.RESULT_OK ? 0 : resultCode == Activity.RESULT_CANCELED ? 1 : 2;
        callback.onShareResult(requestCode, state);
    }
}
