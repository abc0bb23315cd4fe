/*
 * Shows cities whose names contain a search keyword, with the keyword highlighted in each row and
 * taps passed to an optional listener. filterCities builds the filtered rows from a full list and
 * stores the keyword that bindItem highlights.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lormevio.data.SupportCity;
import com.lormevio.fundcd.R;
import com.lormevio.utils.CollectionUtils;
import com.lormevio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CitySearchAdapter extends BaseListAdapter<SupportCity.ListEntity> {

    private OnCityClickListener listener;
    private String keyword;

    public CitySearchAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindItem(int index, ViewHolder vh, final SupportCity.ListEntity item) {
        // Gather views
        //Attached data to views
        TextView tv = (TextView) vh.getView(R.id.tv_simple_text_item);
        tv.setText(StringUtils.highlightKeyword(context, item.getCcityname(), keyword, R.color.gjj_city_color, -1));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCityClick(item);
                }
            }
        });
    }

    /**
     * An empty keyword leaves both the items and the stored keyword unchanged; an empty list
     * updates the keyword but keeps the current items.
     */
    public void filterCities(List<SupportCity.ListEntity> list, String keyword) {
        if (!StringUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            if (!CollectionUtils.isEmpty(list)) {
                List<SupportCity.ListEntity> tmp = new ArrayList<>();
                // Pattern.quote makes the keyword match literally, and find accepts it anywhere in
                // the name, case-sensitively, so "an" keeps "Nanjing" but not "Anqing".
                Pattern pattern = Pattern.compile(Pattern.quote(keyword));
                for (SupportCity.ListEntity entity : list) {
                    if (entity != null && pattern.matcher(entity.getCcityname()).find()) {
                        tmp.add(entity);
                    }
                }
                setItems(tmp);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the rows but keeps the stored keyword, and skips the notify when there was nothing
     * to clear.
     */
    public void clearCities() {
        if (!CollectionUtils.isEmpty(items)) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.listener = listener;
    }


    public interface OnCityClickListener {

        void onCityClick(SupportCity.ListEntity item);
    }

}
