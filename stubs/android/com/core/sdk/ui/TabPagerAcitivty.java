// Stands in for the maker's core SDK class com.core.sdk.ui.TabPagerAcitivty.
package com.core.sdk.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.R;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;

/**
 * A page whose content layout sits on top, then a row of tabs (one getItemLayout view per page:
 * a TextView, or a view holding a TextView with id title), then the ViewPager of createAdapter.
 */
public abstract class TabPagerAcitivty<V extends BaseTabPagerAdapter> extends BaseActivity {

    private ViewPager viewPager;

    protected abstract int getItemLayout();

    protected abstract V createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final V adapter = createAdapter();
        for (int i = 0; i < mGlobalView.getChildCount(); i++) {
            mGlobalView.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        }
        final LinearLayout tabs = new LinearLayout(this);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        mGlobalView.addView(tabs, new LinearLayout.LayoutParams(-1, -2));
        mGlobalView.addView(viewPager, new LinearLayout.LayoutParams(-1, 0, 1f));
        int[] size = adapter.getImageViewSize();
        ColorStateList colors = adapter.getTextColorStateList();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = getLayoutInflater().inflate(getItemLayout(), tabs, false);
            TextView text = tab instanceof TextView ? (TextView) tab : (TextView) tab.findViewById(R.id.title);
            if (text != null) {
                text.setText(adapter.getPageTitle(i));
                if (colors != null) text.setTextColor(colors);
                if (adapter.getPageImageResourceId(i) != 0) {
                    Drawable icon = getResources().getDrawable(adapter.getPageImageResourceId(i));
                    icon.setBounds(0, 0, size[0], size[1]);
                    text.setCompoundDrawables(null, icon, null, null);
                }
            }
            if (adapter.getPageBackgroupResourceId(i) != 0) tab.setBackgroundResource(adapter.getPageBackgroupResourceId(i));
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tab.setSelected(i == 0);
            tabs.addView(tab, new LinearLayout.LayoutParams(0, -2, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.getChildCount(); i++) tabs.getChildAt(i).setSelected(i == position);
            }
        });
        viewPager.setAdapter(adapter);
    }
}
