/*
 * ButterKnife binding for ServiceFragment: the constructor finds each required view in the
 * inflated layout and assigns it to the fragment's field. unbind nulls those fields and then drops
 * its own reference, so a second unbind throws.
 */
package com.lormevio.funds;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.fundcd.R;
import com.lormevio.ui.RefreshLayout;

public class ServiceFragment_ViewBinding<T extends ServiceFragment> implements Unbinder {
  protected T target;

  public ServiceFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the layout lacks that view or its
    // type does not match.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mPolicyNewsContainer = Utils.findRequiredViewAsType(source, R.id.ll_policy_news, "field 'mPolicyNewsContainer'", LinearLayout.class);
    target.mforumContainer = Utils.findRequiredViewAsType(source, R.id.ll_forum, "field 'mforumContainer'", LinearLayout.class);
    target.mEntryContainer = Utils.findRequiredViewAsType(source, R.id.ll_entry_layout, "field 'mEntryContainer'", LinearLayout.class);
    target.entryList = Utils.findRequiredViewAsType(source, R.id.gjj_service_entry, "field 'entryList'", RecyclerView.class);
    target.llAroundContainer = Utils.findRequiredViewAsType(source, R.id.ll_ambitus_service, "field 'llAroundContainer'", LinearLayout.class);
    target.mServiceTitle = Utils.findRequiredViewAsType(source, R.id.tv_aroundService, "field 'mServiceTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRefreshLayout = null;
    target.mPolicyNewsContainer = null;
    target.mforumContainer = null;
    target.mEntryContainer = null;
    target.entryList = null;
    target.llAroundContainer = null;
    target.mServiceTitle = null;

    // Dropping the fragment reference means this binding no longer holds on to the fragment after
    // its view is destroyed.
    this.target = null;
  }
}
