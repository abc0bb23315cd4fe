/*
 * Calls go in this order: hasPermissions, then requestPermissions when something is missing, then
 * the split callbacks, then showSettingsDialog after a denial. The receiver passed to
 * onRequestPermissionsResult must implement PermissionCallbacks, or the cast there throws
 * ClassCastException. host is typed Object so one set of calls serves both kinds of host, and each
 * branch picks the Fragment or the Activity form.
 */
package com.lormevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for an Activity or a support Fragment host. Results come back through the
 * host's onRequestPermissionsResult, which hands them to onRequestPermissionsResult here.
 */
public class PermissionUtils {

    /** Request code of the system settings page opened by showSettingsDialog. */
    public static final int SETTINGS_REQUEST_CODE = 16061;

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Returns true only if every permission is granted; with no permissions given it returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /** Asks the host (Activity or Fragment) for the permissions it lacks. */
    public static void requestPermissions(Object host, int requestCode, String... perms) {
        // A Fragment must request through itself so the result reaches its own
        // onRequestPermissionsResult. Any host that is not a support Fragment is cast to Activity.
        if (host instanceof Fragment)
            ((Fragment) host).requestPermissions(perms, requestCode);
        else
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
    }

    /** Splits the results into granted and denied and tells the receiver of each non-empty list. */
    public static void onRequestPermissionsResult(Object receiver, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read in step with permissions; an empty pair of arrays calls neither
        // callback.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                granted.add(permissions[i]);
            else
                denied.add(permissions[i]);
        }
        // Granted is reported before denied, so with a mixed answer both callbacks run in that
        // order.
        PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
        if (!granted.isEmpty())
            callbacks.onPermissionsGranted(requestCode, granted);
        if (!denied.isEmpty())
            callbacks.onPermissionsDenied(requestCode, denied);
    }

    /**
     * Explains why the denied permissions are needed; the positive button opens the app's system
     * settings, whose return reaches the host's onActivityResult with SETTINGS_REQUEST_CODE.
     */
    public static void showSettingsDialog(final Object host, String rationale, int positiveButton, int negativeButton,
                                          DialogInterface.OnClickListener negativeListener, List<String> perms) {
        // A Fragment with no Activity gets no dialog.
        final Activity activity = host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
        if (activity == null)
            return;
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package Uri opens this app's own details page in system settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // Starting from the Fragment sends the result to the Fragment's
                        // onActivityResult rather than its Activity's.
                        if (host instanceof Fragment)
                            ((Fragment) host).startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                        else
                            activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                    }
                })
                .setNegativeButton(negativeButton, negativeListener)
                .show();
    }
}
