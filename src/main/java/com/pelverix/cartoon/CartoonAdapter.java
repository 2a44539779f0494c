/*
 * Binds the comic reader's list: each BookPage item becomes a CartoonPageHolder sized to the
 * screen, and each ChapterInfo item becomes a BuyHolder showing the purchase panel. RecyclerView's
 * attach, detach and recycle callbacks reach each holder as onVisible, onHidden and onRecycle, so
 * a holder can start or stop work depending on whether it is on screen. The host context serves as
 * the buy click listener when it is a ChapterBuyListener, and supplies the book when it is a
 * CartoonReadingActivity.
 */
package com.pelverix.cartoon;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.pelverix.R;
import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.core.signlebuy.CartoonBuyView;
import com.pelverix.core.signlebuy.ChapterBuyListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.BookPage;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/**
 * Rows of the comic reader: a picture per BookPage, and a purchase panel for a ChapterInfo whose
 * pages can't be read yet. Pictures are cached in the book's own folder.
 */
public class CartoonAdapter extends NewRecyclerViewAdapter<CartoonBaseHolder> {

    /**
     * Handed unchanged to each CartoonPageHolder created in createItemHolder.
     */
    private final String bookId;

    public CartoonAdapter(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected void onInitViewType() {
        // The item's class picks the row type, and the layout id doubles as the view type number
        // that createItemHolder compares against.
        addViewType(BookPage.class, R.layout.item_cartoon_pager);
        addViewType(ChapterInfo.class, R.layout.item_cartoon_buy);
    }

    @Override
    protected BaseItemHolder2 createItemHolder(View view, Context context, int viewType) {
        // Any view type other than the buy layout gets a page holder, so a new type registered
        // above also needs its own branch here.
        if (viewType == R.layout.item_cartoon_buy) {
            return new BuyHolder(view, context);
        }
        // The full display size in pixels (for example 1080 by 1920) is read again for each new
        // holder, so holders created after a rotation get the new size.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new CartoonPageHolder(view, context, bookId, dm.widthPixels, dm.heightPixels);
    }

    public void clearItems() {
        // This clears only the backing item list; no notify call is made here.
        getItems().clear();
    }

    public void destroy() {
        onDestroy();
    }

    @Override
    public void onViewAttachedToWindow(CartoonBaseHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onVisible();
    }

    @Override
    public void onViewDetachedFromWindow(CartoonBaseHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onHidden();
    }

    @Override
    public void onViewRecycled(CartoonBaseHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycle();
    }

    /** The purchase panel of a chapter that has to be bought first. */
    static class BuyHolder extends CartoonBaseHolder {

        BuyHolder(View root, Context ctx) {
            super(root, ctx);
        }

        @Override
        public void updateItem(ItemHolder itemHolder) {
            // The buy layout's root view must be a CartoonBuyView, or this cast throws
            // ClassCastException.
            CartoonBuyView view = (CartoonBuyView) getRootView();
            Context ctx = getContext();
            // Both host hooks are optional: a context that is neither leaves the panel without a
            // click listener or a book.
            if (ctx instanceof ChapterBuyListener) {
                view.setClickListener((ChapterBuyListener) ctx);
            }
            if (ctx instanceof CartoonReadingActivity) {
                view.setBook(((CartoonReadingActivity) ctx).getBook());
            }
            view.setChapterInfo((ChapterInfo) itemHolder.getData());
            User user = UserManager.getUser();
            // When no user is signed in, the gold and coupon counts are not updated; the gold
            // number is cast to int.
            if (user != null) {
                view.updateUserGoldNubmer((int) user.getAndroidGoldNum(), user.getCoupon());
            }
            super.updateItem(itemHolder);
        }
    }
}
