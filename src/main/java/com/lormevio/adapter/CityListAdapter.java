/*
 * Feeds an expandable list with sections of support orgs. setCities swaps the whole group list.
 * Group rows show the section title, and child rows show the org name plus a centre suffix chosen
 * by businessType. Each child row gets a fresh click listener bound to the org it currently shows,
 * so the listener always receives the org of the row as bound, even after recycling.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lormevio.data.SupportOrgs;
import com.lormevio.fundcd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Orgs under their section titles; a tap on an org goes to the listener.
 */
public class CityListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final OnCitySelectListener listener;
    /**
     * The value 0 picks the housing-fund centre suffix for child rows; any other value picks the
     * social-security one.
     */
    private final int businessType;
    private final List<SupportOrgs.GroupEntity> groups = new ArrayList<>();

    public CityListAdapter(Context context, OnCitySelectListener listener, int businessType) {
        this.context = context;
        this.listener = listener;
        this.businessType = businessType;
    }

    public void setCities(List<SupportOrgs.GroupEntity> list) {
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section without an org list counts as having no children, so it can be drawn without
        // failing.
        List<SupportOrgs.ListEntity> orgs = groups.get(groupPosition).getSectionorgs();
        return orgs == null ? 0 : orgs.size();
    }

    @Override
    public SupportOrgs.GroupEntity getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public SupportOrgs.ListEntity getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getSectionorgs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group; hasStableIds returning false tells the list not to rely on
        // these ids across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The root of both row layouts must be a TextView, because the recycled or inflated view
        // is cast directly.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_city_choose_group, parent, false));
        view.setText(getGroup(groupPosition).getSectiontitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_city_choose_item, parent, false));
        final SupportOrgs.ListEntity org = getChild(groupPosition, childPosition);
        view.setText(org.getCorgname() + (businessType == 0 ? "公积金中心" : "社保中心"));
        // Set on every bind because convertView may have been showing another org; the new
        // listener replaces the old one on the view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCitySelected(org);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets the list treat child rows as selectable; the tap itself is handled by the row's own
        // click listener set in getChildView.
        return true;
    }

    public interface OnCitySelectListener {

        void onCitySelected(SupportOrgs.ListEntity entity);
    }
}
