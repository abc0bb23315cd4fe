/*
 * Gives every screen shared helpers and lifecycle wiring. It registers with the event bus in
 * onCreate and unregisters in onDestroy, after first dismissing any loading dialog so that no
 * dialog outlives the window. The loading dialog is built once per activity and then reused, and
 * subclasses can switch it off through isLoadingEnabled. Views passed to setTabClickListeners send
 * their clicks to onClick, which does nothing unless a subclass overrides it.
 */
package com.lormevio.funds;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.lormevio.common.EventBusHolder;
import com.lormevio.fundcd.R;
import com.lormevio.utils.NetworkUtils;
import com.lormevio.utils.StringUtils;

/**
 * Base of every screen: toasts, a loading dialog, the network check, opening screens, click
 * routing to onClick, and registration on the event bus while the activity lives.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHolder.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        EventBusHolder.getInstance().unregister(this);
        super.onDestroy();
    }

    /** Screens that never show the loading dialog return false. */
    protected boolean isLoadingEnabled() {
        return true;
    }

    public void showLoadingDialog() {
        // Skipped while the activity is finishing, so no dialog opens on a closing window.
        if (!isLoadingEnabled() || isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
            // A touch outside does not close it; the back key still can, since setCancelable is
            // left unchanged.
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Calling again while the dialog shows does nothing, so a single dismiss closes it for
        // every caller.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /** Shows the server's message, or the given string when it sent none. */
    public void showErrorToast(String msg, int defaultResId) {
        showToast(StringUtils.isNotEmpty(msg) ? msg : getString(defaultResId));
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isAvailable();
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** Routes clicks on the views with these ids to onClick. */
    protected void setTabClickListeners(int[] ids) {
        for (int id : ids) {
            View view = findViewById(id);
            // Ids that are missing from the current layout are skipped.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
