/*
 * Robolectric tests for the app's list adapters and row holders, run against BaseApplication. Each
 * test fills an adapter with model objects and gets rows either through getView on a ListView
 * parent or through createViewHolder and bindViewHolder. It then reads the inflated views to check
 * which holder and layout a row got, the text and marks it shows, and how reused rows and the
 * WrapRecyclerView's header and footer positions behave.
 */
package com.pelverix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.ah3.RecyclerViewAdapter;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.Book;
import com.pelverix.model.BookHitItem;
import com.pelverix.model.CheckableItem;
import com.pelverix.model.FontThemeItem;
import com.pelverix.model.PlaceholderModelOne;
import com.pelverix.model.SimpleItem;
import com.pelverix.model.SpecialSeries;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.widget.MyToggleButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.ui.holder.ThemeSelectState;
import holder.SettingDefaultHolder;
import holder.ShelfState;
import holder.SettingLineBHolder;
import holder.SettingToggleHolder;
import kit.GsonUtil;

/** The rules the app's lists rest on, through the project's own adapters and holders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ListRowsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingRowsGetTheHolderOfTheirDataAndShowItsText() {
        // Three different model classes are added, so each getView call with a null convertView
        // inflates a fresh row, and its tag holds the holder picked for that data.
        SettingAdapter adapter = new SettingAdapter(context);
        adapter.addItem(new SimpleItem("帮助与反馈", 1), null);
        adapter.addItem(new CheckableItem("护眼模式", 2, true), null);
        adapter.addItem(new PlaceholderModelOne(), null);
        ListView parent = new ListView(context);

        View help = adapter.getView(0, null, parent);
        View eye = adapter.getView(1, null, parent);
        View line = adapter.getView(2, null, parent);

        assertTrue(help.getTag() instanceof SettingDefaultHolder);
        assertEquals("帮助与反馈", ((TextView) help.findViewById(R.id.item_setting_title)).getText().toString());
        assertTrue(eye.getTag() instanceof SettingToggleHolder);
        assertEquals("护眼模式", ((TextView) eye.findViewById(R.id.item_setting_toggle_title)).getText().toString());
        assertTrue(line.getTag() instanceof SettingLineBHolder);
        // Only the plain item and the checkable item are compared, which shows that a different
        // holder also means a different view type.
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
    }

    @Test
    public void toggleRowKeepsItsCheckAcrossRebindsAndTellsWhichViewWasTapped() {
        SettingAdapter adapter = new SettingAdapter(context);
        // The item starts checked, so a single tap must leave it unchecked.
        CheckableItem item = new CheckableItem("音量键翻页", 7, true, true);
        List<View> tapped = new ArrayList<>();
        // The listener records only the view it is given; the holder and the varargs are ignored,
        // so tapped.get(n) is the view of the n-th reported tap.
        adapter.addItem(item, null, (ItemHolder row, View view, int... args) -> tapped.add(view));
        ListView parent = new ListView(context);
        View row = adapter.getView(0, null, parent);
        MyToggleButton toggle = row.findViewById(R.id.item_setting_toggle_btn);

        // Tapping the switch itself both flips the model's check from true to false and reports
        // the switch as the tapped view.
        toggle.performClick();
        assertFalse(item.isCheck());
        assertSame(toggle, tapped.get(0));

        adapter.notifyDataSetChanged();
        // Passing the old row as convertView must return that same view. The switch still shows
        // unchecked because the rebind reads the item's check, not a stale value.
        View again = adapter.getView(0, row, parent);
        assertSame(row, again);
        assertFalse(toggle.isChecked());

        // A locked switch: a tap on the row is reported with the row, the check stays.
        item.setEnabled(false);
        // The rebind is needed so the holder sees the disabled item before the row is tapped.
        adapter.getView(0, row, parent);
        row.performClick();
        assertSame(row, tapped.get(1));
        assertFalse(item.isCheck());
        assertFalse(toggle.isEnabled());
    }

    /**
     * Measures and lays out the list at an exact 480 by 4000 so RecyclerView creates child views
     * for every position. It is called again after data changes because the adapter's updates only
     * reach the children on the next layout pass.
     */
    private WrapRecyclerView laidOut(WrapRecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void wrapRecyclerViewPutsHeadersFirstFootersLastAndCountsClicksInRows() {
        // One theme is added per loop pass; only the first starts selected, because its state is
        // built from i == 0.
        FontThemeAdapter adapter = new FontThemeAdapter(context);
        for (int i = 0; i < 3; i++) {
            adapter.addItem(new FontThemeItem("t" + i, "主题" + i, "#333333", R.drawable.ic_book_default, "#ffffff"), new ThemeSelectState(i == 0));
        }
        WrapRecyclerView list = new WrapRecyclerView(context);
        View header = new View(context);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        View footer = new View(context);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        // The header is added before setAdapter and the footer after it, so both orders of
        // attachment are exercised.
        list.addHeaderView(header);
        list.setAdapter(adapter);
        list.addFooterView(footer);
        List<Integer> clicks = new ArrayList<>();
        list.setOnItemClickListener((view, position) -> clicks.add(position));
        laidOut(list);

        // Five is one header, three themes and one footer, so getAdapter returns a wrapper that
        // counts the header and footer too.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(1, list.getHeaderViewCount());
        assertSame(header, list.getChildAt(0));
        assertSame(footer, list.getChildAt(4));
        // Child 2 is the second theme, with the header at child 0. The listener gets 1, so click
        // positions are counted in data rows and skip the header.
        list.getChildAt(2).performClick();
        assertEquals(1, (int) clicks.get(0));

        // The selection moves to the last theme; a rebind shows the mark on that row only.
        ((ThemeSelectState) adapter.getItem(0).getState()).setSelected(false);
        ((ThemeSelectState) adapter.getItem(2).getState()).setSelected(true);
        // The notify plus the fresh layout rebinds all three theme rows. Children 1 and 3 are data
        // rows 0 and 2, offset by the single header.
        adapter.notifyItemRangeChanged(0, 3);
        laidOut(list);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_fotn_theme_circle_text_view).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.item_fotn_theme_circle_text_view).getVisibility());
    }

    /** A list's first page is its screen's to load: load-more asks only once rows show, at their end. */
    @Test
    public void wrapRecyclerViewAsksForMoreOnlyAtTheEndOfRowsItHas() {
        FontThemeAdapter adapter = new FontThemeAdapter(context);
        WrapRecyclerView list = new WrapRecyclerView(context);
        View header = new View(context);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        list.addHeaderView(header);
        list.setAdapter(adapter);
        int[] asked = {0};
        // The lambda counts each call; because asked[0] is incremented before the comparison, it
        // also returns true every time.
        list.setOnLoadMoreListener(() -> ++asked[0] > 0);
        laidOut(list);
        // With only a header and no data rows, laying out must not ask for more.
        assertEquals(0, asked[0]);

        adapter.addItem(new FontThemeItem("t", "主题", "#333333", R.drawable.ic_book_default, "#ffffff"), new ThemeSelectState(true));
        adapter.notifyDataSetChanged();
        laidOut(list);
        // Exactly one row was added and laid out once, so a count of 1 shows one request at the
        // end of the rows.
        assertEquals(1, asked[0]);
    }

    /**
     * Builds a minimal book with only an id and a title made from that id.
     */
    private static Book book(String id) {
        Book b = new Book();
        b.setBookID(id);
        b.setBookTitle("书" + id);
        return b;
    }

    /** The check mark a shelf row shows: GONE, or the drawable it was set from. */
    private static int checkShown(BaseListHolder row) {
        ImageView check = row.itemView.findViewById(R.id.item_bs_normal_check);
        // A hidden mark maps to View.GONE; a visible mark maps to the drawable resource id
        // Robolectric's shadow recorded when the image was set.
        return check.getVisibility() != View.VISIBLE ? View.GONE : Shadows.shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shelfRowShowsTheEditAndSelectionStateOfTheItemItIsReboundTo() {
        ImageLoaderUtil.init3(context); // as the start-up's InitImageLoaderTask does
        // The second argument is passed through unchanged; the test does not depend on it.
        BookShelfAdapter adapter = new BookShelfAdapter(context, 120);
        adapter.addItem(book("DEFAULT"), new ShelfState(true, false));
        adapter.addItem(book("1"), new ShelfState(true, true));
        adapter.addItem(book("2"), new ShelfState(true, false));
        // One holder, made for row 1's view type, is rebound in turn to each position. This checks
        // that every bind overwrites the last one: checked, then normal, then hidden, then checked
        // again.
        BaseListHolder row = adapter.createViewHolder(new FrameLayout(context), adapter.getItemViewType(1));

        adapter.bindViewHolder(row, 1);
        assertEquals(R.drawable.cb_checked, checkShown(row));
        adapter.bindViewHolder(row, 2);
        assertEquals(R.drawable.cb_normal, checkShown(row));
        adapter.bindViewHolder(row, 0);
        // The book with id DEFAULT shows no mark even though its state carries the same first flag
        // as the others.
        assertEquals(View.GONE, checkShown(row));
        adapter.bindViewHolder(row, 1);
        assertEquals(R.drawable.cb_checked, checkShown(row));

        // Leaving edit mode hides the mark on the next rebind.
        ((ShelfState) adapter.getItem(1).getState()).setEditMode(false);
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, checkShown(row));
    }

    /** A reused series row loads the covers of the series it shows now, and nothing in its unused covers. */
    @Test
    public void seriesRowLoadsOnlyTheCoversOfTheSeriesItIsReboundTo() {
        ImageLoaderUtil.init3(context);
        SpecialListAdapterNew adapter = new SpecialListAdapterNew(context);
        String cover = "{\"bookID\":\"%1$s\",\"bookCoverURL\":\"file:///covers/%1$s.jpg\"}";
        adapter.addItem(GsonUtil.getGson().fromJson("{\"bookInfos\":[" + String.format(cover, 1) + ","
                + String.format(cover, 2) + "," + String.format(cover, 3) + "]}", SpecialSeries.class), null);
        adapter.addItem(GsonUtil.getGson().fromJson("{\"bookInfos\":[" + String.format(cover, 3) + "]}", SpecialSeries.class), null);
        ListView parent = new ListView(context);
        View row = adapter.getView(0, null, parent);
        // The row first built for the three-cover series is reused for the one-cover series.
        adapter.getView(1, row, parent);

        ImageLoader loader = ImageLoader.getInstance();
        // getLoadingUriForView gives the URI the loader has pending for that image view. The large
        // view now points at cover 3, and the middle and small views must have no pending load
        // left over from the first series.
        assertTrue(loader.getLoadingUriForView((ImageView) row.findViewById(R.id.item_book_special_new_large_iv)).contains("/3.jpg"));
        assertNull(loader.getLoadingUriForView((ImageView) row.findViewById(R.id.item_book_special_new_middle_iv)));
        assertNull(loader.getLoadingUriForView((ImageView) row.findViewById(R.id.item_book_special_new_small_iv)));
    }

    /** A recommended book whose user has set no nickname still shows its row. */
    @Test
    public void friendRecommendRowShowsAUserWithoutNickname() {
        ImageLoaderUtil.init3(context);
        BookFriendRecommendListAdapter adapter = new BookFriendRecommendListAdapter(context);
        // The user object is empty JSON, so the user has no nickname field at all.
        adapter.addItem(GsonUtil.getGson().fromJson("{\"book\":{\"bookID\":\"1\",\"bookTitle\":\"书1\"},\"user\":{},\"hits\":12}", BookHitItem.class), null);
        BaseItemHolder2 row = (BaseItemHolder2) adapter.createViewHolder(new FrameLayout(context), adapter.getItemViewType(0));

        adapter.bindViewHolder(row, 0);
        assertEquals("书1", ((TextView) row.itemView.findViewById(R.id.item_book_friend_recommend_list_title)).getText().toString());
        // A missing nickname shows as empty text rather than keeping any earlier value.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.item_book_friend_recommend_list_nick_name)).getText().toString());
    }

    /** The popup's search list shows the countries it is given. */
    @Test
    public void popupCountryListShowsTheCountriesItIsGiven() {
        PopSearchCountryAdapter adapter = new PopSearchCountryAdapter(context, Arrays.asList("中国", "美国"));
        // Position 1 is the second entry of the given list.
        View row = adapter.getView(1, null, new ListView(context));

        assertEquals(2, adapter.getCount());
        assertEquals("美国", ((TextView) row.findViewById(R.id.item_login_choose_country_list_country)).getText().toString());
    }

    /** Rows of two classes without a layout of their own each take the default layout given for theirs. */
    @Test
    public void rowsWithoutARegisteredLayoutTakeTheDefaultOfTheirOwnClass() {
        // An anonymous adapter whose default layout depends only on the data's class. Its holders
        // bind nothing, so only the inflated layout is tested.
        RecyclerViewAdapter<BaseListHolder> adapter = new RecyclerViewAdapter<BaseListHolder>(context) {
            @Override
            protected int getDefaultLayoutId(Object data, Set<Integer> layouts) {
                return data instanceof String ? R.layout.item_bs_adv : R.layout.item_bs_normal;
            }

            @Override
            protected BaseListHolder createItemHolder(View view, Context context, int viewType) {
                return new BaseListHolder(view, context) {
                    @Override
                    protected void bindViews(View rootView) {
                    }

                    @Override
                    protected void bindData() {
                    }
                };
            }
        };
        // A String and an Integer are added, so each row falls back to a different default layout.
        adapter.addItem("广告", null);
        adapter.addItem(1, null);
        FrameLayout parent = new FrameLayout(context);

        // Each lookup succeeds only if that holder's view was inflated from the layout chosen for
        // its item's class.
        assertNotNull(adapter.createViewHolder(parent, adapter.getItemViewType(0)).findView(R.id.item_bs_adv_iv));
        assertNotNull(adapter.createViewHolder(parent, adapter.getItemViewType(1)).findView(R.id.item_bs_normal_check));
    }
}
