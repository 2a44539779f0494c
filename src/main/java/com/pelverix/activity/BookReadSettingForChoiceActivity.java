/*
 * Builds a one-choice picker for a reading setting and returns the picked row. Each static factory
 * fills a list of CheckItems, each with a label, a value and whether it is the current one, and
 * passes it to create, which packs the title and the list into an Intent for this activity.
 * onCreate reads them back, shows the labels in a single-choice list and ticks the rows flagged as
 * checked. A tap puts the CheckItem at that position into the result and closes the screen.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.CheckItem;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Picks one value of a reading setting (page animation, page margin, line spacing, simplified or
 * traditional characters) from a list; the chosen CheckItem goes back as the "data" extra.
 */
public class BookReadSettingForChoiceActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_book_setting_choice_list)
    ListView listView;

    private ArrayList<CheckItem> items;

    public static Intent createFlipEffectIntent(Context context, int current) {
        ArrayList<CheckItem> items = new ArrayList<CheckItem>();
        // The no-animation row is checked for any value other than 2, 3 or 4, so an unknown value
        // such as 1 or 7 still leaves exactly one row ticked.
        items.add(new CheckItem("无动画", 0, current != 2 && current != 3 && current != 4));
        items.add(new CheckItem("3D", 2, current == 2));
        items.add(new CheckItem("左右滑动", 3, current == 3));
        items.add(new CheckItem("左右平移", 4, current == 4));
        return create(context, "翻页动画", items);
    }

    /** Margins from 20 to 110 px in steps of 10, labelled against the default of 60. */
    public static Intent createPageMarginIntent(Context context, int current, ReaderStyle style) {
        ArrayList<CheckItem> items = new ArrayList<CheckItem>();
        for (int margin = 20; margin <= 110; margin += 10) {
            // The row's value is the margin and its label is the offset from 60 in tens: 20 gives
            // (20 - 60) / 10 = -4, shown as "-4"; 60 gives 0, the default label; 110 gives "+5". A
            // current value that is not one of 20, 30 … 110 leaves no row checked.
            items.add(new CheckItem(label((margin - 60) / 10), margin, margin == current));
        }
        return create(context, "页边距", items);
    }

    /** Line spacing steps from -5 to +5 around the default. */
    public static Intent createLineSpaceIntent(Context context, int current, ReaderStyle style) {
        ArrayList<CheckItem> items = new ArrayList<CheckItem>();
        for (int step = -5; step <= 5; step++) {
            // The value is the step itself, from -5 to +5 (eleven rows); a current value outside
            // that range checks no row.
            items.add(new CheckItem(label(step), step, step == current));
        }
        return create(context, "行间距", items);
    }

    public static Intent createLanguageIntent(Context context, boolean simple) {
        ArrayList<CheckItem> items = new ArrayList<CheckItem>();
        items.add(new CheckItem("简体", 0, simple));
        items.add(new CheckItem("繁体", 1, !simple));
        return create(context, "简繁切换", items);
    }

    /**
     * Zero gets the default label; positive steps get an explicit "+" because int-to-string only
     * adds the minus sign, so 3 becomes "+3" and -2 becomes "-2".
     */
    private static String label(int step) {
        return step == 0 ? "默认" : (step > 0 ? "+" + step : "" + step);
    }

    private static Intent create(Context context, String title, ArrayList<CheckItem> items) {
        Intent intent = new Intent(context, BookReadSettingForChoiceActivity.class);
        intent.putExtra("title", title);
        // An ArrayList matches the Serializable overload of putExtra, so the list is serialized
        // into the Intent; onCreate reads it with getSerializableExtra.
        intent.putExtra("items", items);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_setting_choice;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        // The Intent must come from create(); without the "items" extra this is null and the loop
        // below throws.
        items = (ArrayList<CheckItem>) getIntent().getSerializableExtra("items");
        ArrayList<String> labels = new ArrayList<String>();
        for (CheckItem item : items) {
            labels.add(item.getItemTitle());
        }
        // Single-choice mode is set before setItemChecked so the list keeps one ticked row and
        // draws the radio marks.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isCheck()) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The position indexes items directly because labels were built from items in the same
        // order.
        data.putExtra("data", items.get(position));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
