/*
 * Draws a hobby choice card with a title, a description, up to three book covers and a rounded
 * background styled by tag type and selection. updateViews does all the work and runs both when
 * the data changes and on resume. It takes the card content from the item's data when that is a
 * TagBookGroup. It takes the selection from the item's state when that is BatchBuyData. Covers
 * load through loadBookCover, and createBackground builds a new background drawable on each
 * update.
 */
package app.ui.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.util.ImageLoaderUtil;

import com.pelverix.model.Book;
import app.api.ApiClient;
import app.response.TagBookGroup;
import kit.DensityUtil;
import kit.StringUtil;
import shape.RoundedBackground;

import java.util.List;

public class HobbyChoiceHolder extends BaseItemHolder2
{
    TextView titleView;
    TextView descView;
    LinearLayout booksLayout;

    /**
     * Packed ARGB color ints in the form setTextColor takes; the first colors a selected card's
     * text, the second an unselected one's.
     */
    private final int colorSelected = -13288378;
    private final int colorUnselected = -7237231;

    public HobbyChoiceHolder(View convertView, Context context)
    {
        super(convertView, context);
    }

    @Override
    protected void bindViews(View convertView)
    {
        titleView = (TextView) findView(R.id.item_hobby_choice_title);
        descView = (TextView) findView(R.id.item_hobby_choice_desc);
        booksLayout = (LinearLayout) findView(R.id.item_hobby_choice_books);
    }

    @Override
    protected void onDataChanged()
    {
        updateViews();
    }

    @Override
    protected void onResume()
    {
        updateViews();
    }

    private void updateViews()
    {
        Object entityData = getItem().getData();
        boolean hasBooks = false;
        // Kept when the data is not a TagBookGroup, so a selected card of that kind gets the case
        // 2 background.
        int tagType = 2;

        if (entityData instanceof TagBookGroup)
        {
            TagBookGroup group = (TagBookGroup) entityData;
            tagType = group.getTagType();
            titleView.setText(group.getTitle());
            descView.setText(group.getDesc());

            List<Book> books = group.getBooks();
            // The slots are touched only when showBooks is set and the list is non-empty.
            // Otherwise they keep what an earlier bind left, and hasBooks stays false so the row
            // is hidden below.
            if (group.isShowBooks() && books != null && books.size() > 0)
            {
                hasBooks = true;
                // Caps the shown books at the three slots: five books give 3, two give 2.
                int bookCount = (books.size() > 3) ? 3 : books.size();

                for (int i = 0; i < 3; i++)
                {
                    LinearLayout bookItem = null;
                    if (i == 0)
                        bookItem = (LinearLayout) booksLayout.findViewById(R.id.item_hobby_choice_book0);
                    if (i == 1)
                        bookItem = (LinearLayout) booksLayout.findViewById(R.id.item_hobby_choice_book1);
                    if (i == 2)
                        bookItem = (LinearLayout) booksLayout.findViewById(R.id.item_hobby_choice_book2);

                    if (bookItem != null)
                    {
                        // Unused slots become INVISIBLE rather than GONE, so they keep their
                        // space. With two books slot 2 is hidden while slots 0 and 1 stay where
                        // they are.
                        if (i >= bookCount)
                        {
                            bookItem.setVisibility(View.INVISIBLE);
                            continue;
                        }
                        bookItem.setVisibility(View.VISIBLE);
                        Book book = books.get(i);
                        // Each slot layout must hold the cover ImageView as child 0 and the title
                        // TextView as child 1, or these casts fail.
                        ImageView bookImg = (ImageView) bookItem.getChildAt(0);
                        TextView bookTitle = (TextView) bookItem.getChildAt(1);

                        bookTitle.setText(book.getTitle());
                        loadBookCover(book.getImg(), bookImg);
                    }
                }
            }
        }

        Object selectionData = getItem().getState();
        // When the state is not BatchBuyData, text colors, row visibility and background stay as
        // they were last set.
        if (selectionData instanceof BatchBuyData)
        {
            BatchBuyData buyData = (BatchBuyData) selectionData;
            if (buyData.isSelected())
            {
                descView.setTextColor(colorSelected);
                titleView.setTextColor(colorSelected);

                if (hasBooks)
                    booksLayout.setVisibility(View.VISIBLE);
                else
                    booksLayout.setVisibility(View.GONE);

                getConvertView().setBackgroundDrawable(createBackground(tagType));
            } 
            else
            {
                descView.setTextColor(colorUnselected);
                titleView.setTextColor(colorUnselected);
                booksLayout.setVisibility(View.GONE);
                getConvertView().setBackgroundDrawable(createBackground(-1));
            }
        }
    }

    private void loadBookCover(String imgPath, ImageView imageView)
    {
        // An empty path shows the default cover without calling the loader, and a loader exception
        // falls back to the same drawable.
        if (StringUtil.isEmpty(imgPath))
        {
            imageView.setImageResource(R.drawable.ic_book_default);
        } 
        else
        {
            try
            {
                ImageLoaderUtil.displayDefaultImage(
                    ApiClient.getCdnUrl(imgPath),
                    imgPath,
                    imageView,
                    R.drawable.ic_book_default
                );
            } 
            catch (Exception e)
            {
                imageView.setImageResource(R.drawable.ic_book_default);
            }
        }
    }

    private Drawable createBackground(int tagType)
    {
        // Corner and stroke sizes are given in dp and converted to pixels for the current screen.
        int cornerRadius = DensityUtil.dip2px(getContext(), 14.0F);
        int borderRadius = DensityUtil.dip2px(getContext(), 7.0F);
        int strokeWidth = DensityUtil.dip2px(getContext(), 1.3F);
        int strokeWidth2 = DensityUtil.dip2px(getContext(), 0.7F);

        RoundedBackground bg;
        // Tag types 1, 2 and 22 each get their own fill and stroke colors with the 1.3 dp stroke.
        // Any other value, including the -1 passed for an unselected card, gets the default colors
        // with the 0.7 dp stroke.
        switch (tagType)
        {
            case 1:
                bg = new RoundedBackground(
                    2140389631,
                    16777215,
                    cornerRadius, borderRadius,
                    strokeWidth,
                    -7094017
                );
                break;

            case 2:
                bg = new RoundedBackground(
                    2147452858,
                    16777215,
                    cornerRadius, borderRadius,
                    strokeWidth,
                    -30790
                );
                break;

            case 22:
                bg = new RoundedBackground(
                    2130760573,
                    16777215,
                    cornerRadius, borderRadius,
                    strokeWidth,
                    -16723075
                );
                break;

            default:
                bg = new RoundedBackground(
                    1722987186,
                    16777215,
                    cornerRadius, borderRadius,
                    strokeWidth2,
                    -1842205
                );
                break;
        }

        // 16842908 is android.R.attr.state_focused
        int[][] states = new int[][]{ { 16842908 } };
        int[] colors = new int[]{ -1 };
        bg.setColorStateList(new ColorStateList(states, colors));

        return bg;
    }

    @Override
    protected void onRecycle()
    {
    }

    @Override
    protected void onDetach()
    {
    }
}
