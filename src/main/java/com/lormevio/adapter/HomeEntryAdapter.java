/*
 * Binds home-screen entry tiles in a recycler list, each showing an image and a title from
 * GjjHomeEntryItemData; the item list is handed over at construction.
 */
package com.lormevio.adapter;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundcd.R;
import com.lormevio.funds.LormevioFund;
import com.lormevio.ui.recycler.BaseRecyclerAdapter;
import com.lormevio.ui.recycler.RecyclerViewHolder;
import com.lormevio.utils.EntryNavigator;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class HomeEntryAdapter extends BaseRecyclerAdapter<GjjHomeEntryItemData> {


    public HomeEntryAdapter(int layoutId, List<GjjHomeEntryItemData> items) {
        super(layoutId, items);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, GjjHomeEntryItemData item, int position) {
        SimpleDraweeView sdvImg = (SimpleDraweeView) holder.getView(R.id.sdv_chanel_image);
        // EntryNavigator.getImageUri turns the item's img value into a URI, with the application
        // instance as context.
        sdvImg.setImageURI(EntryNavigator.getImageUri(LormevioFund.getInstance(), item.img));
        holder.setText(R.id.tv_chanel_title, item.title);
    }


}
