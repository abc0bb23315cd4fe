/*
 * Links NewMainFragment's view fields to the views of its inflated layout and clears them again.
 * The constructor looks up each id in source and assigns the result straight to the fragment's
 * field, so those fields must stay accessible from this class. unbind nulls the same fields and
 * drops target, which makes a second call throw. A field that is set in the constructor but not
 * cleared in unbind keeps the destroyed view tree reachable from the fragment.
 */
package com.lormevio.funds;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.fundcd.R;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.banner.SimpleBanner;
import com.lormevio.ui.customview.NoticeView;

public class NewMainFragment_ViewBinding<T extends NewMainFragment> implements Unbinder {
  /**
   * The bound fragment; it becomes null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Every lookup is required: a view missing from fragment_main_new, or of another type, throws.
   */
  public NewMainFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted string names the field in the exception raised when the id is missing or the view
    // has another type.
    target.mHomeCityTv = Utils.findRequiredViewAsType(source, R.id.tv_home_city, "field 'mHomeCityTv'", TextView.class);
    target.mHomeMessageIv = Utils.findRequiredViewAsType(source, R.id.iv_home_message, "field 'mHomeMessageIv'", ImageView.class);
    target.mNoticeView = Utils.findRequiredViewAsType(source, R.id.notice_view, "field 'mNoticeView'", NoticeView.class);
    target.mRefreshHomeLayout = Utils.findRequiredViewAsType(source, R.id.refresh_home_layout, "field 'mRefreshHomeLayout'", RefreshLayout.class);
    target.mEntryViewRv = Utils.findRequiredViewAsType(source, R.id.rv_chanel, "field 'mEntryViewRv'", RecyclerView.class);
    target.mSimpleBanner = Utils.findRequiredViewAsType(source, R.id.simple_banner, "field 'mSimpleBanner'", SimpleBanner.class);
    target.mQueryFoundTv = Utils.findRequiredViewAsType(source, R.id.tv_query_found, "field 'mQueryFoundTv'", TextView.class);
    // Looked up without a type check, so a view of any type with this id is accepted.
    target.mBalancePanel = Utils.findRequiredView(source, R.id.include_balance_panel, "field 'mBalancePanel'");
    target.mBalancePager = Utils.findRequiredViewAsType(source, R.id.pager_balance, "field 'mBalancePager'", ViewPager.class);
    target.mRecommendLoanTv = Utils.findRequiredViewAsType(source, R.id.tv_recommend_loan_title, "field 'mRecommendLoanTv'", TextView.class);
    target.mRecommendLoanRv = Utils.findRequiredViewAsType(source, R.id.rv_recommend_loan, "field 'mRecommendLoanRv'", RecyclerView.class);
    // Like mBalancePanel, the two "more" links are kept as plain Views.
    target.mRecommendLoanMore = Utils.findRequiredView(source, R.id.tv_loan_more, "field 'mRecommendLoanMore'");
    target.mCreditCardTv = Utils.findRequiredViewAsType(source, R.id.tv_credit_card_title, "field 'mCreditCardTv'", TextView.class);
    target.mCreditCardRv = Utils.findRequiredViewAsType(source, R.id.rv_credit_card, "field 'mCreditCardRv'", RecyclerView.class);
    target.mCreditCardMore = Utils.findRequiredView(source, R.id.tv_credit_card_more, "field 'mCreditCardMore'");
    target.mIndicatorPanel = Utils.findRequiredViewAsType(source, R.id.indicator_panel, "field 'mIndicatorPanel'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Drops the fragment's references to the destroyed view tree.
    target.mHomeCityTv = null;
    target.mHomeMessageIv = null;
    target.mNoticeView = null;
    target.mRefreshHomeLayout = null;
    target.mEntryViewRv = null;
    target.mSimpleBanner = null;
    target.mQueryFoundTv = null;
    target.mBalancePanel = null;
    target.mBalancePager = null;
    target.mRecommendLoanTv = null;
    target.mRecommendLoanRv = null;
    target.mRecommendLoanMore = null;
    target.mCreditCardTv = null;
    target.mCreditCardRv = null;
    target.mCreditCardMore = null;
    target.mIndicatorPanel = null;

    // Clearing target last makes each binding instance usable for only one unbind.
    this.target = null;
  }
}
