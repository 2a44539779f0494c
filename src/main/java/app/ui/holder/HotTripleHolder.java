/*
 * Shows three books side by side, each with a cover, a title and two extra text rows that stay
 * hidden. bindData stores the list and attaches a click listener to each used cover. onBind sets
 * titles and loadImages sets covers, each for at most the first three books. A click sends the
 * book, the section's StatInfo, the holder index and the list type to the ItemCallback of the
 * section given to setCallback.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.ListItem;
import com.pelverix.model.StatInfo;
import com.pelverix.util.ImageLoaderUtil;
import kit.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class HotTripleHolder extends HotItemHolder
{
    ImageView imageView0;
    TextView titleView0;
    TextView subtitleView0;
    TextView extraView0;
    ImageView imageView1;
    TextView titleView1;
    TextView subtitleView1;
    TextView extraView1;
    ImageView imageView2;
    TextView titleView2;
    TextView subtitleView2;
    TextView extraView2;

    private int listType;
    private int pageSize;

    @Override
    public void bindViews(View view)
    {
        imageView0 = (ImageView) view.findViewById(R.id.item_hot_0_iv_1);
        imageView1 = (ImageView) view.findViewById(R.id.item_hot_0_iv_2);
        imageView2 = (ImageView) view.findViewById(R.id.item_hot_0_iv_3);
        titleView0 = (TextView) view.findViewById(R.id.item_hot_0_title_1);
        titleView1 = (TextView) view.findViewById(R.id.item_hot_0_title_2);
        titleView2 = (TextView) view.findViewById(R.id.item_hot_0_title_3);
        subtitleView0 = (TextView) view.findViewById(R.id.item_hot_0_row_a);
        subtitleView1 = (TextView) view.findViewById(R.id.item_hot_0_row_b);
        subtitleView2 = (TextView) view.findViewById(R.id.item_hot_0_row_c);
        extraView0 = (TextView) view.findViewById(R.id.item_hot_0_row_1);
        extraView1 = (TextView) view.findViewById(R.id.item_hot_0_row_2);
        extraView2 = (TextView) view.findViewById(R.id.item_hot_0_row_3);
    }

    public HotTripleHolder(int listType, int pageSize)
    {
        this.listType = listType;
        this.pageSize = pageSize;
    }

    @Override
    public void bindData(Object data)
    {
        // The value must be a List of Book or null, or this cast fails.
        setBookList((List<Book>) data);
    }

    public void setBookList(List<Book> books)
    {
        super.bindData(books);

        // Stat info comes from the section when one is set, and is null otherwise.
        StatInfo stat = section != null ? section.getStat() : null;
        List<Book> bookList = (List<Book>) getData();

        ImageView[] imageViews = new ImageView[] { imageView0, imageView1, imageView2 };
        // Every cover loses its listener first, so a cover with no book behind it stays
        // unclickable when the holder is reused for a shorter list.
        for (ImageView imageView : imageViews)
            imageView.setOnClickListener(null);

        if (bookList != null && bookList.size() > 0)
        {
            // Each listener captures the book, the section's callback and getIndex() as they are
            // at this moment, so later changes do not reach listeners already attached.
            for (int i = 0; i < 3 && i < bookList.size(); i++)
                imageViews[i].setOnClickListener(new RowClickListener(
                    stat, bookList.get(i), listType, section.getCcb(), getIndex()
                ));
        }
    }

    @Override
    public void setCallback(ListItem section)
    {
        // The section is read by setBookList for stat info and callback, so it has to be set
        // before data is bound for new listeners to see it.
        this.section = section;
    }

    @Override
    public void onBind()
    {
        List<Book> bookList = (List<Book>) getData();

        TextView[] titleViews = new TextView[] { titleView0, titleView1, titleView2 };
        TextView[] subtitleViews = new TextView[] { subtitleView0, subtitleView1, subtitleView2 };
        TextView[] extraViews = new TextView[] { extraView0, extraView1, extraView2 };

        if (bookList != null && bookList.size() > 0)
        {
            for (int i = 0; i < 3 && i < bookList.size(); i++)
            {
                Book book = bookList.get(i);
                titleViews[i].setText(book.getBookTitle());
                subtitleViews[i].setVisibility(View.GONE);
                extraViews[i].setVisibility(View.GONE);
            }
        }
    }

    private void setOptionalText(TextView textView, String text)
    {
        if (StringUtil.isNotEmpty(text))
        {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else
        {
            textView.setVisibility(View.GONE);
        }
    }


    @Override
    public void loadImages()
    {
        List<Book> bookList = (List<Book>) getData();

        ImageView[] imageViews = new ImageView[] { imageView0, imageView1, imageView2 };

        if (bookList != null && bookList.size() > 0)
        {
            for (int i = 0; i < 3 && i < bookList.size(); i++)
            {
                Book book = bookList.get(i);
                // The placeholder goes in first, so a blank cover URL leaves the default cover
                // instead of a recycled image.
                imageViews[i].setImageResource(R.drawable.ic_book_default);

                if (book.getBookCoverURL() == null || book.getBookCoverURL().trim().length() == 0)
                    continue;

                String coverUrl = null;
                try
                {
                    // If building the cover URL throws, the trace is printed and null goes to the
                    // loader.
                    coverUrl = book.getGenericBookCoverURL();
                } 
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                ImageLoaderUtil.displayBookImage(coverUrl, book, imageViews[i]);
            }
        }
    }

    public static class RowClickListener implements View.OnClickListener
    {
        private StatInfo statInfo;
        private Book book;
        private final int listType;
        /**
         * Held weakly so the listener does not keep the callback alive. Once the callback is
         * collected, clicks do nothing.
         */
        WeakReference<ListItem.ItemCallback> callbackRef;
        int index;

        public RowClickListener(StatInfo statInfo, Book book, int listType, ListItem.ItemCallback callback, int index)
        {
            this.statInfo = statInfo;
            this.book = book;
            this.listType = listType;
            this.callbackRef = new WeakReference<>(callback);
            this.index = index;
        }

        @Override
        public void onClick(View v)
        {
            if (this.callbackRef.get() != null)
                try
                {
                    // Exceptions from the callback are printed rather than thrown out of the
                    // click.
                    this.callbackRef.get().callback(this.book, this.index, this.listType, this.statInfo);
                } 
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
    }
}
