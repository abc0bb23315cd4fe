/*
 * Binds each LoanModel into a recycler row built from the given layoutId. The supplier logo goes
 * through EntryNavigator.getImageUri into a SimpleDraweeView, and the supplier name goes into a
 * text view.
 */
package com.lormevio.adapter;

import android.content.Context;

import com.lormevio.data.LoanModel;
import com.lormevio.fundcd.R;
import com.lormevio.ui.recycler.BaseRecyclerAdapter;
import com.lormevio.ui.recycler.RecyclerViewHolder;
import com.lormevio.utils.EntryNavigator;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Recommended loans, two to a row: the supplier's logo and name.
 */
public class RecommendLoanAdapter extends BaseRecyclerAdapter<LoanModel> {

    private Context context;

    public RecommendLoanAdapter(Context context, int layoutId) {
        // No initial items are passed. The caller's layout must contain sdv_loan_logo and
        // tv_loan_name, because bindItem looks both up.
        super(layoutId);
        this.context = context;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, LoanModel item, int position) {
        SimpleDraweeView sdvLogo = (SimpleDraweeView) holder.getView(R.id.sdv_loan_logo);
        sdvLogo.setImageURI(EntryNavigator.getImageUri(context, item.supplierLogo));
        holder.setText(R.id.tv_loan_name, item.supplierName);
    }
}
