/*
 * Shows the ad's filter words as a plain text list and, when one is tapped, hands the matching
 * FilterWord to the listener set through setOnDislikeItemClick, then closes. The list is built in
 * onCreate from the words given at construction.
 */
package com.yq.adt.impl;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own dislike dialog for TT template ads: lists the ad's reasons; picking one reports it
 * and closes the dialog.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord word);
    }

    private final List<FilterWord> words;
    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        // A null list becomes empty, so onCreate shows an empty list instead of failing in its
        // loop.
        this.words = words == null ? new ArrayList<FilterWord>() : words;
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names are added in the same order as words, so a tapped row's position indexes the
        // matching FilterWord.
        List<String> names = new ArrayList<>();
        for (FilterWord w : words) {
            names.add(w.getName());
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (onDislikeItemClick != null) {
                onDislikeItemClick.onItemClick(words.get(position));
            }
            // Dismissal happens whether or not a listener is set.
            dismiss();
        });
        setContentView(list);
    }
}
