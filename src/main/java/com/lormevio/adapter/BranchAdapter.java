/*
 * Backs a list of branches with one growing list of GjjLocData. setData either replaces that list
 * or extends it, then tells the list to redraw. getView fills a recycled or newly inflated row
 * with the branch's name, address, phone and distance. Positions also serve as item ids, so ids
 * shift whenever the list is replaced.
 */
package com.lormevio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormevio.data.GjjLocData;
import com.lormevio.fundcd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Branches of the city, nearest first as the server orders them.
 */
public class BranchAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Owned by the adapter: setData adds the given elements into this list rather than keeping the
     * caller's list, so later changes to the caller's list are not seen.
     */
    private final List<GjjLocData> branches = new ArrayList<>();

    public BranchAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * With append the branches go after the shown ones; otherwise they replace them.
     */
    public void setData(List<GjjLocData> list, boolean append) {
        if (!append) {
            branches.clear();
        }
        // With a null list, a call without append only clears the rows and a call with append
        // leaves them as they are; either way the list still redraws.
        if (list != null) {
            branches.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return branches.size();
    }

    @Override
    public GjjLocData getItem(int position) {
        return branches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching it, so the row gets the list's layout
            // params while the list itself adds the row.
            convertView = inflater.inflate(R.layout.list_branch_item, parent, false);
        }
        GjjLocData data = branches.get(position);
        ((TextView) convertView.findViewById(R.id.tv_branch_name)).setText(data.cname);
        ((TextView) convertView.findViewById(R.id.tv_branch_address)).setText(data.caddress);
        ((TextView) convertView.findViewById(R.id.tv_branch_phone)).setText(inflater.getContext().getString(R.string.branch_phone, data.ctel));
        ((TextView) convertView.findViewById(R.id.tv_branch_distance)).setText(inflater.getContext().getString(R.string.branch_distance, data.cdistance));
        return convertView;
    }
}
