/*
 * Binds credit card rows in a recycler list: a card image loaded from its URL, an optional name,
 * the largest amount text and a panel of star-marked description tags. fillTags rebuilds the tag
 * panel on every bind because the row views are recycled.
 */
package com.lormevio.adapter;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lormevio.data.CreditCardModel;
import com.lormevio.fundcd.R;
import com.lormevio.funds.LormevioFund;
import com.lormevio.ui.recycler.BaseRecyclerAdapter;
import com.lormevio.ui.recycler.RecyclerViewHolder;
import com.lormevio.utils.CollectionUtils;
import com.lormevio.utils.ConvertUtils;
import com.lormevio.utils.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CreditCardAdapter extends BaseRecyclerAdapter<CreditCardModel> {

    public CreditCardAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, CreditCardModel item, int position) {
        SimpleDraweeView sdvImg = (SimpleDraweeView) holder.getView(R.id.sdv_card_image);
        sdvImg.setImageURI(Uri.parse(item.cardUrl));
        if (StringUtils.isEmpty(item.cardName)) {
            // INVISIBLE rather than GONE keeps the name's space in the layout.
            holder.setVisibility(R.id.tv_card_name, View.INVISIBLE);
        } else {
            holder.setVisibility(R.id.tv_card_name, View.VISIBLE);
            holder.setText(R.id.tv_card_name, item.cardName);
        }
        holder.setText(R.id.tv_largest_amount, item.largestAmount);
        LinearLayout llTags = (LinearLayout) holder.getView(R.id.description_panel);
        fillTags(llTags, item.cydescription);
    }


    private TextView createTagView(String tag) {
        if (StringUtils.isEmpty(tag)) {
            return null;
        }
        // Zero height with weight 1 makes a vertical panel split its height equally among the
        // tags.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        params.weight = 1;
        TextView textView = new TextView(LormevioFund.getInstance());
        textView.setLayoutParams(params);
        // Size 13 is in sp, the TextView default unit; a single ellipsized line keeps a long tag
        // inside its share of the panel.
        textView.setTextSize(13);
        textView.setText(tag);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(ContextCompat.getColor(LormevioFund.getInstance(), R.color.gray_a5a5a5));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star, 0, 0, 0);
        // 12 dp is converted to pixels for the gap between the star and the text.
        textView.setCompoundDrawablePadding(ConvertUtils.dp2px(LormevioFund.getInstance(), 12f));
        return textView;
    }

    private void fillTags(LinearLayout llTags, List<String> tags) {
        // Tags left from the recycled row are removed first, so they do not pile up across binds.
        if (llTags.getChildCount() > 0) {
            llTags.removeAllViews();
        }
        // A null or empty list hides the panel but keeps its space; empty strings inside the list
        // are skipped, e.g. ["a", "", "b"] adds two tags.
        if (CollectionUtils.isEmpty(tags)) {
            llTags.setVisibility(View.INVISIBLE);
            return;
        }
        llTags.setVisibility(View.VISIBLE);
        TextView textView;
        for (String tag : tags) {
            textView = createTagView(tag);
            if (textView != null) {
                llTags.addView(textView);
            }
        }
    }
}
