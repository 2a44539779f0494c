/*
 * Base for tabbed pager activities. It keeps the root view registered with ThemeManager from
 * onCreate until onDestroy and styles the shared action bar. Both registration and unregistration
 * build the key from this instance with the same expression, so onDestroy removes the entry that
 * onCreate added.
 */
package com.pelverix.base;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.ui.TabPagerAcitivty;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.pelverix.R;

import com.pelverix.core.ThemeManager;
import kit.DensityUtil;

public abstract class SuperTablePagerActivity<V extends BaseTabPagerAdapter> extends TabPagerAcitivty<V> {
    /**
     * Pixel value of 10dp, computed once from the first context passed and shared by every
     * instance; 0 means not yet computed.
     */
    private static int iconPadding = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().register(ThemeManager.getKey((Object) this), getGlobalView());
        applyActionBarStyle(getActionBarMenu(), this);
    }

    /**
     * Unlike the fragment version, this shows the white back arrow only when getIcon() is zero or
     * below; a positive icon leaves the icon view as configured. No tint or title colour is
     * applied. The title size is 18dp in every case.
     */
    public static void applyActionBarStyle(ActionBarConfig actionBarMenu, Context context) {
        if (actionBarMenu == null) return;
        if (actionBarMenu.getIcon() <= 0) {
            ImageView view = actionBarMenu.getIconView();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.back_arrow_ffffff);
                if (iconPadding == 0) {
                    iconPadding = DensityUtil.dip2px(context, 10.0f);
                }
                view.setPadding(0, iconPadding, 0, iconPadding);
            }
        }
        actionBarMenu.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        actionBarMenu.getLeftLayout().setBackgroundResource(R.drawable.sl_back_bg);
    }

    @Override
    protected View inflateActionBarView() {
        // Every subclass inflates this same action bar layout, which onCreate then styles.
        return LayoutInflater.from(this).inflate(R.layout.layout_actionbar_new, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().unregister(ThemeManager.getKey((Object) this));
    }
}
