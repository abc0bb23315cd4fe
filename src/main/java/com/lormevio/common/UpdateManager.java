/*
 * Keeps one static pending flag between two calls. init sets it by comparing the model's
 * appversion with the installed versionName. onResume consumes it, clearing it before the dialog
 * shows so a later resume stays quiet. The positive button starts AppUpdateService with the model
 * as an Intent extra.
 */
package com.lormevio.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.lormevio.data.UpdateModel;
import com.lormevio.fundcd.R;
import com.lormevio.service.AppUpdateService;
import com.lormevio.utils.StringUtils;

/**
 * Offers the update stored as APP_UPDATE_INFO when its version is newer than the app's: init
 * (home created) decides, the next onResume (home shown) asks once. Accepting hands it to
 * AppUpdateService, which downloads it.
 */
public class UpdateManager {
    /**
     * Static, so it lasts for the life of the process across activities; it turns true again only
     * through another init.
     */
    private static boolean pending;

    public static void init(Context context, UpdateModel model) {
        pending = model != null && isNewer(model.appversion, getAppVersion(context));
    }

    public static void onResume(final Context context, final UpdateModel model) {
        // A null model also returns early here, but leaves pending set for the next resume.
        if (!pending || model == null) {
            return;
        }
        pending = false;
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_title)
                .setMessage(context.getString(R.string.update_message, model.appversion))
                .setNegativeButton(R.string.update_later, null)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, AppUpdateService.class);
                        intent.setAction("ACTION_DOWNLOAD_FILE");
                        intent.putExtra("APP_DOWNLOAD_UPDATE", model);
                        context.startService(intent);
                    }
                })
                .show();
    }

    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty current version makes isNewer treat every current part as 0, so any remote
            // version with a nonzero part counts as newer.
            return "";
        }
    }

    /**
     * Compares dotted versions number by number: "2.10" is newer than "2.9", and "2.1" than "2".
     */
    private static boolean isNewer(String version, String current) {
        if (StringUtils.isEmpty(version)) {
            return false;
        }
        String[] parts = version.split("\\.");
        String[] currentParts = StringUtils.isEmpty(current) ? new String[0] : current.split("\\.");
        // Missing parts count as 0. Example: "1.0" against "1" compares 1 with 1, then 0 with 0,
        // and returns false because the versions are equal.
        for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
            int a = i < parts.length ? toInt(parts[i]) : 0;
            int b = i < currentParts.length ? toInt(currentParts[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            // A part that is not a number counts as 0. Example: "1.3-beta" against "1.2" compares
            // 0 with 2, so it is not newer.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
