/*
 * Shared base for the app's page fragments: onAttach stores the host context that the toast and
 * screen-opening helpers use, and the view's lifetime decides when the fragment can receive
 * event-bus posts. setOnClickListeners sends clicks on the given child views to onClick, which
 * subclasses override.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.lormevio.common.EventBusHolder;
import com.lormevio.utils.NetworkUtils;

/**
 * Base of every page: the host context, toasts, the network check, opening screens, click routing
 * to onClick, and registration on the event bus while the view lives.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * context and mContext always hold the same host, and onAttach sets both together. Both stay
     * null until then, so showToast, openActivity and openActivityForResult need the fragment to
     * be attached first.
     */
    protected Context context;
    protected Context mContext;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
        mContext = ctx;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration starts once the view exists, and onDestroyView ends it before calling
        // super. A subclass that overrides either method must call super, or the
        // register/unregister pair breaks and its @Subscribe methods miss events or outlive the
        // view.
        EventBusHolder.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBusHolder.getInstance().unregister(this);
        super.onDestroyView();
    }

    /** True while the page is added and is the one its pager shows. */
    public boolean isVisibleToUser() {
        // A FragmentPagerAdapter sets getUserVisibleHint as pages change. Outside a pager the hint
        // stays at its default of true, so this then only tests isAdded.
        return isAdded() && getUserVisibleHint();
    }

    public void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isAvailable();
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(context, cls));
    }

    public void openActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(context, cls), requestCode);
    }

    /** Routes clicks on the views with these ids inside view to onClick. */
    protected void setOnClickListeners(View view, int[] ids) {
        for (int id : ids) {
            View child = view.findViewById(id);
            // An id that is not found inside view is skipped without an error.
            if (child != null) {
                child.setOnClickListener(this);
            }
        }
    }

    /**
     * Empty here; subclasses override it and branch on the ids they passed to setOnClickListeners.
     */
    @Override
    public void onClick(View v) {
    }
}
