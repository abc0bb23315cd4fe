/*
 * Feeds an expandable list of history records grouped under string keys, with the groups in the
 * map's insertion order. setData copies the caller's mappings into dataMap, and rebuildGroups
 * mirrors the keys into groupKeys so positions index groups; only then is the view notified. Group
 * rows show the key and an up or down arrow. Child rows show a reformatted date, a title and an
 * amount, using one of two layouts picked by layoutType.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.data.GjjHisData;
import com.lormevio.fundcd.R;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GjjHistoryAdapter extends BaseExpandableListAdapter {

    private Context context;

    private class GroupHolder {

        TextView titleView;
        ImageView arrowView;
    }

    private class ChildHolder {

        TextView timeView;
        TextView titleView;
        TextView moneyView;
    }

    /**
     * Group positions index this list, which must follow dataMap's key order; rebuildGroups
     * restores that.
     */
    private List<String> groupKeys = new ArrayList<>();
    /**
     * LinkedHashMap keeps the group order the caller inserted.
     */
    private LinkedHashMap<String, ArrayList<GjjHisData>> dataMap = new LinkedHashMap<>();
    private int layoutType = 0;//0为gjj， 1为社保

    private static final boolean debug = LormevioFund.DEBUG;

    public GjjHistoryAdapter(Context context, int layoutType) {
        this.context = context;
        this.layoutType = layoutType;
    }

    public void setData(LinkedHashMap<String, ArrayList<GjjHisData>> list) {
        if (debug) {
            Log.i("GjjqueryAdapter", "reset data");
        }

        // putAll copies the mappings only; the record lists stay shared with the caller.
        dataMap.clear();
        if (list != null) {
            dataMap.putAll(list);
        }
        // Groups are rebuilt before the notify, so the list never reads stale keys.
        rebuildGroups();
        notifyDataSetChanged();
    }

    public void rebuildGroups() {
        groupKeys.clear();
        for (String key : dataMap.keySet()) {
            groupKeys.add(key);
        }
    }

    @Override
    public int getGroupCount() {
        return groupKeys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the last group, or a key without a list, counts as no children.
        if (groupKeys.size() <= groupPosition) {
            return 0;
        }
        ArrayList<GjjHisData> list = dataMap.get(groupKeys.get(groupPosition));
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupKeys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dataMap.get(groupKeys.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are positions, which fits hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gjj_accout_data_title, parent, false);
            holder = new GroupHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.gjj_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        String title = groupKeys.get(groupPosition);

        holder.titleView.setText(title);
        if (isExpanded) {
            holder.arrowView.setImageResource(R.drawable.gjj_detail_arrow_up);
        } else {
            holder.arrowView.setImageResource(R.drawable.gjj_detail_arrow_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        ChildHolder holder;
        if (convertView == null) {
            // layoutType is fixed per adapter, so a recycled child view always has the layout this
            // adapter inflates.
            if (layoutType == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.gjj_account_data_item, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.ss_account_data_item, null);
            }
            holder = new ChildHolder();
            holder.timeView = (TextView) view.findViewById(R.id.item_time);
            holder.titleView = (TextView) view.findViewById(R.id.item_title);
            holder.moneyView = (TextView) view.findViewById(R.id.item_money);
            view.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        ArrayList<GjjHisData> list = dataMap.get(groupKeys.get(groupPosition));
        GjjHisData data = list.get(childPosition);
        // An empty date shows nothing. The 年 check runs before the length checks, so an
        // 8-character value containing 年 takes the first branch. Values of any other length show
        // unchanged.
        if (TextUtils.isEmpty(data.getItem1())) {
            holder.timeView.setText("");
        } else if (data.getItem1().contains("年")) {//处理有些日期格式为yyyy年MM月dd日的
            holder.timeView.setText(ConvertUtils.convertDate("yyyy年MM月dd日", "MM月dd日", data.getItem1()));
        } else if (data.getItem1().length() == 8) {//处理有些日期格式位yyyyMMdd的
            holder.timeView.setText(ConvertUtils.convertDate("yyyyMMdd", "MM月dd日", data.getItem1()));
        } else if (data.getItem1().length() == 6) {//处理有些日期格式位yyyyMM的
            holder.timeView.setText(ConvertUtils.convertDate("yyyyMM", "yy年MM月", data.getItem1()));
        } else {
            holder.timeView.setText(data.getItem1());
        }
        if (layoutType == 0) {
            holder.titleView.setText(data.getItem2());
        } else {
            // For layout types other than 0, any 元 in the title is stripped and one is appended,
            // so "100元" and "100" both become "100元"; empty gives "".
            holder.titleView.setText(TextUtils.isEmpty(data.getItem2()) ? "" : data.getItem2().replace("元", "") + "元");
        }

        // The amount gets the same 元 handling for both layouts.
        holder.moneyView.setText(TextUtils.isEmpty(data.getItem3()) ? "" : data.getItem3().replace("元", "") + "元");

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children do not respond to selection or clicks.
        return false;
    }
}
