/*
 * Binds entry items into a recycler grid through BaseRecyclerAdapter. Each bind loads the item's
 * image via EntryNavigator.getImageUri and picks its title. A HomeTabUpdateEvent stored by
 * updateHomeTab overrides the title of any item whose target equals the event's url. Clicks reach
 * an OnEntryClickListener by wrapping it as the base adapter's item listener.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundcd.R;
import com.lormevio.funds.FundMainEntrysFragment;
import com.lormevio.ui.recycler.BaseRecyclerAdapter;
import com.lormevio.ui.recycler.RecyclerViewHolder;
import com.lormevio.utils.EntryNavigator;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The entry grid: an icon and a title per entry. The entry that opens the loan page carries the
 * loan tab's title once a tab update has been handed in.
 */
public class EntryAdapter extends BaseRecyclerAdapter<GjjHomeEntryItemData> {

    public interface OnEntryClickListener {
        void onEntryClick(GjjHomeEntryItemData item);
    }

    private final Context context;
    /**
     * Null until updateHomeTab is called. It is read only in bindItem, so rows already bound keep
     * their old title until they are bound again.
     */
    private HomeTabUpdateEvent homeTab;

    /**
     * Only the service grid (EntryType.SerEntry) exists, and its clicks go to the listener, so the
     * fragment manager and the type choose nothing yet.
     */
    public EntryAdapter(Context context, FragmentManager fragmentManager, List<GjjHomeEntryItemData> items, FundMainEntrysFragment.EntryType type) {
        super(R.layout.layout_home_entry_item, items);
        this.context = context;
    }

    public void setOnEntryClickListener(final OnEntryClickListener listener) {
        // Adapts the base adapter's generic item callback to this adapter's own listener type by
        // forwarding each clicked item unchanged.
        setOnItemClickListener(new OnItemClickListener<GjjHomeEntryItemData>() {
            @Override
            public void onItemClick(GjjHomeEntryItemData item) {
                listener.onEntryClick(item);
            }
        });
    }

    public void updateHomeTab(HomeTabUpdateEvent event) {
        homeTab = event;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, GjjHomeEntryItemData item, int position) {
        SimpleDraweeView sdvImg = (SimpleDraweeView) holder.getView(R.id.sdv_chanel_image);
        sdvImg.setImageURI(EntryNavigator.getImageUri(context, item.img));
        // Example: with homeTab.url "x" and item.target "x", the row shows homeTab.title. A null
        // target, another target, or no event keeps item.title.
        boolean loanEntry = homeTab != null && item.target != null && item.target.equals(homeTab.url);
        holder.setText(R.id.tv_chanel_title, loanEntry ? homeTab.title : item.title);
    }
}
