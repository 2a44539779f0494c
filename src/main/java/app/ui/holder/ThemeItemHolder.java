/*
 * Renders one reader theme choice: a circular background image, a VIP badge when the theme is
 * VIP-only, and a selection overlay when the item's state is a selected ThemeSelectState. Refresh
 * rebinds. Recycle and destroy clear the circle image and release any held bitmap.
 */
package app.ui.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import com.pelverix.R;
import com.pelverix.model.FontThemeItem;

public class ThemeItemHolder extends com.pelverix.base.BaseItemHolder2 {

    ImageView themeTextImage;

    AppCompatTextView vipFlagText;

    ImageView themeCircleImage = null;

    /**
     * Released in onRecycleItem, which calls recycle only when this field holds a bitmap.
     */
    Bitmap bitmap = null;

    public ThemeItemHolder(View itemView, Context myContext) {
        super(itemView, myContext);
    }

    @Override
    protected void onInitViews(View root) {
        this.themeCircleImage = (ImageView) findView(R.id.item_fotn_theme_circle_image_view);
        this.themeTextImage = (ImageView) findView(R.id.item_fotn_theme_circle_text_view);
        this.vipFlagText = (AppCompatTextView) findView(R.id.item_fotn_theme_vip_flag_tv);
    }

    @Override
    protected void onBindItem() {
        Object target = getItem().getData();
        if (target instanceof FontThemeItem) {
            FontThemeItem fontThemeItem = (FontThemeItem) target;
            this.themeCircleImage.setImageResource(fontThemeItem.getBgRes());
            // The badge is shown only for VIP themes and hidden otherwise, so reused rows are
            // reset.
            this.vipFlagText.setVisibility(fontThemeItem.isVipTheme() ? View.VISIBLE : View.GONE);
        }

        // The state is type-checked, so an item with another state type keeps whatever overlay
        // visibility the view already had.
        if (getItem().getState() instanceof ThemeSelectState) {
            ThemeSelectState themeSelectState = (ThemeSelectState) getItem().getState();
            if (themeSelectState.isSelected()) {
                themeTextImage.setVisibility(View.VISIBLE);
            } else {
                themeTextImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRecycleItem() {
        // The image is cleared before recycling, so the view no longer draws a bitmap that is
        // being released.
        themeCircleImage.setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onDestroy() {
        this.onRecycleItem();
        this.themeCircleImage = null;
    }
}
