/*
 * Shows a search-page card from a BannerCard: a title, an optional description and an optional
 * horizontal row of images. onInitViews builds the row's adapter and listeners once. onBindItem
 * refills the adapter with the card's EntranceIcons and restores the scroll place stored in the
 * card. The scroll listener writes the first visible position and its left offset back into that
 * same card, so the card, not the holder, keeps the place across rebinds. Both scrolling and
 * binding report the visible range to the Listener.
 */
package holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.adapter.SearchFragmentCardAdapter;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.BannerCard;
import com.pelverix.model.EntranceIcon;

/**
 * A card of the search page: its title, and either its description or a row of entrance images.
 * A tapped image and the images scrolled into sight go to the Listener; the row's scroll place is
 * kept in the card, so a rebound row shows the same images.
 */
public class SearchBannerCardHolder extends BaseItemHolder2 {

    /**
     * Callbacks to the owner of the list; the listener may be null, and then nothing is reported.
     */
    public interface Listener {
        void onContentItemClick(String title, EntranceIcon entrance);

        void onCardImagesVisible(int startPos, int endPos, BannerCard card);
    }

    private final Listener listener;

    private TextView titleView;

    private TextView descView;

    private RecyclerView imagesView;

    private SearchFragmentCardAdapter imagesAdapter;

    private LinearLayoutManager layoutManager;

    /**
     * The card bound last; the click and scroll callbacks read it, so they act on whichever card
     * the holder shows at that moment.
     */
    private BannerCard card;

    public SearchBannerCardHolder(View view, Context context, Listener listener) {
        super(view, context);
        this.listener = listener;
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_search_fg_title);
        descView = findView(R.id.item_search_fg_desc);
        imagesView = findView(R.id.item_search_fg_images);
        // Layouts without an image row stop here and leave the adapter and the layout manager
        // null; onBindItem checks imagesView before it uses them.
        if (imagesView == null) {
            return;
        }
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        imagesView.setLayoutManager(layoutManager);
        imagesAdapter = new SearchFragmentCardAdapter(getContext());
        imagesView.setAdapter(imagesAdapter);
        imagesView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Click listeners are set as children attach and cleared as they detach, so each
                // visible child turns a tap into its current adapter position.
                child.setOnClickListener(v -> {
                    int pos = imagesView.getChildAdapterPosition(v);
                    // The position is checked against the card's list because a child that is
                    // being removed can report -1.
                    if (card != null && listener != null && pos >= 0 && pos < card.getImgs().size()) {
                        listener.onContentItemClick(card.getTitle(), card.getImgs().get(pos));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                child.setOnClickListener(null);
            }
        });
        imagesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (card == null) {
                    return;
                }
                int first = layoutManager.findFirstVisibleItemPosition();
                View firstView = layoutManager.findViewByPosition(first);
                // findFirstVisibleItemPosition gives -1 when nothing is shown, and it is stored as
                // 0.
                card.setScrollCount(Math.max(first, 0));
                // Once the first child is partly scrolled off, its left edge is negative, for
                // example -40; given back as the offset, it places that child 40 pixels off the
                // left edge again.
                card.setxOffsetValue(firstView == null ? 0 : firstView.getLeft());
                reportVisible();
            }
        });
    }

    @Override
    protected void onBindItem() {
        card = (BannerCard) getItem().getData();
        titleView.setText(card.getTitle());
        if (descView != null) {
            descView.setText(card.getDesc());
        }
        // Cards without an image list skip the refill and the scroll restore.
        if (imagesView == null || card.getImgs() == null) {
            return;
        }
        imagesAdapter.clearItems();
        for (EntranceIcon icon : card.getImgs()) {
            imagesAdapter.addItem(icon, null);
        }
        imagesAdapter.notifyDataSetChanged();
        // Restores the stored place: a scroll count of 3 with an offset of -40 puts image 3 at 40
        // pixels left of the edge.
        layoutManager.scrollToPositionWithOffset(card.getScrollCount(), card.getxOffsetValue());
        // Posted so that the visible range is read after the row has laid out the new items.
        imagesView.post(this::reportVisible);
    }

    private void reportVisible() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // Nothing is reported while no image is laid out, since the first position is then -1.
        if (listener != null && card != null && first >= 0 && last >= first) {
            listener.onCardImagesVisible(first, last, card);
        }
    }
}
