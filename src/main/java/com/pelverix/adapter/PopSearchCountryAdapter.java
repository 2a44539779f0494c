/*
 * Shows a plain list of country names in a ListView-style widget, one TextView row per string.
 * getCount and getItem read straight from the list supplied at construction. getView inflates a
 * row only when no recycled view is offered and otherwise reuses the holder stored in the view's
 * tag.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelverix.R;

import java.util.ArrayList;
import java.util.List;

/** pop搜索列表adapter */
public class PopSearchCountryAdapter extends BaseAdapter {

    private List<String> countries;
    private LayoutInflater inflater;

    public PopSearchCountryAdapter(Context context, List<String> countries) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The rows are the given list itself (a caller may change it and notify); null gives none.
        if (countries == null) {
            countries = new ArrayList<String>();
        }
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions and change whenever the
        // list's contents shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder;
        // A new row is inflated and its TextView is looked up once, then stored as the view's tag.
        // Recycled rows read that tag back instead of calling findViewById again.
        if (convertView == null) {
            holder = new CountryViewHolder();
            convertView = inflater.inflate(R.layout.item_login_choose_country_list, null);
            holder.countryText = (TextView) convertView.findViewById(R.id.item_login_choose_country_list_country);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }
        // The text is set on every call, new or recycled, because a recycled view still shows the
        // country from its previous position.
        holder.countryText.setText(countries.get(position));

        return convertView;
    }

    /**
     * Holds the single looked-up TextView of a row. It is created once per inflated row and
     * attached to it as the tag.
     */
    private static class CountryViewHolder {
        TextView countryText;
    }

}
