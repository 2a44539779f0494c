/*
 * Lists country names loaded from a string-array resource, with an alphabet letter shown above the
 * first row of each letter run. Each row's letter comes from getInitialLetter, which converts the
 * name's first character through PinyinUtil. The constructor also records where each run starts.
 * getView redoes the same neighbour comparison to decide whether a row shows its letter.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.util.PinyinUtil;

import java.util.HashMap;

public class CountryCodeListAdapter extends BaseAdapter {

    private String []countryNames;
    /**
     * Maps a letter to the index where a run of that letter begins. A letter that appears in two
     * separate runs keeps the later start, because put overwrites the earlier entry.
     */
    private HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();
    private LayoutInflater inflater;

    public CountryCodeListAdapter(Context context) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        countryNames = context.getResources().getStringArray(R.array.country_code_arrays);
        // Each name is compared with the one before it, and the first name is compared against
        // "#". If the letters are A, A, B, the map ends up as A→0 and B→2.
        for (int i = 0; i < countryNames.length; i++) {
            String letter = getInitialLetter(countryNames[i]);
            String preLetter = i-1<0 ? "#" : getInitialLetter(countryNames[i - 1]);
            if (!letter.equals(preLetter)) {
                this.letterIndex.put(letter, i);
            }
        }
    }

    public int getCount() {
        return countryNames.length;

    }

    public Object getItem(int position) {
        return getCountryName(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public String getCountryName(int position) {
        String country = null;
        // An empty array yields null here. Any other position outside the array throws an index
        // exception.
        if (countryNames.length > 0) {
            country = countryNames[position];
        }
        return country;
    }

    private static class CountryViewHolder {

        TextView alphaView;
        TextView countryView;

    }

    public View getView(int position, View contentView, final ViewGroup parent) {

        View view = null;
        CountryViewHolder holder = null;
        // A new row is inflated and its two text views are cached in the tag. Recycled rows reuse
        // that holder and skip the lookups.
        if (contentView == null) {
            holder = new CountryViewHolder();
            view = inflater.inflate(R.layout.item_login_choose_country_list,null);
            holder.alphaView = (TextView)view.findViewById(R.id.item_login_choose_country_list_alpha);
            holder.countryView = (TextView)view.findViewById(R.id.item_login_choose_country_list_country);
            view.setTag(holder);
        } else {
            holder = (CountryViewHolder)contentView.getTag();
            view = contentView;
        }

        holder.countryView.setText(countryNames[position]);

        String currentLetter = getInitialLetter(countryNames[position]);
        // This matches the constructor's rule. Row 0 compares against "#", so it shows its letter
        // unless its own letter is "#".
        String preLetter = position-1<0 ? "#" : getInitialLetter(countryNames[position-1]);
        if (currentLetter.equals(preLetter)) {
            holder.alphaView.setVisibility(View.GONE);
        } else {
            holder.alphaView.setVisibility(View.VISIBLE);
            holder.alphaView.setText(currentLetter);
        }
        return view;
    }

    public String getInitialLetter(String str) {
        // Null and whitespace-only names both map to "#" so that they group together. Other names
        // are converted from their first character and upper-cased.
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        return PinyinUtil.toPinyin(str.substring(0, 1)).toUpperCase();
    }
}
