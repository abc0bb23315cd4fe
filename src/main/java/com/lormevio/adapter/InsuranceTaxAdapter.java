/*
 * Fills single-text rows with each InsuranceTaxData item's city, relying on BaseListAdapter for
 * the item list and view recycling.
 */
package com.lormevio.adapter;

import android.content.Context;

import com.lormevio.data.InsuranceTaxData;
import com.lormevio.fundcd.R;

public class InsuranceTaxAdapter extends BaseListAdapter<InsuranceTaxData> {

    public InsuranceTaxAdapter(Context context, int layoutId) {
        super(context, layoutId);

    }

    @Override
    public void bindItem(int index, ViewHolder vh, InsuranceTaxData item) {
        //Attached data to views
        vh.setText(R.id.tv_simple_text_item, item.city);

    }


}
