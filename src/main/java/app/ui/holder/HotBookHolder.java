/*
 * Fills a hot list row with a book's title, author and description, and loads no images.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;
import kit.StringUtil;

public class HotBookHolder extends HotItemHolder<Book>
{
    TextView titleView;
    TextView authorView;
    TextView descView;

    @Override
    public void bindViews(View view)
    {
        titleView = (TextView) view.findViewById(R.id.item_hot_1_title);
        authorView = (TextView) view.findViewById(R.id.item_hot_1_author);
        descView = (TextView) view.findViewById(R.id.item_hot_1_desc);
    }

    @Override
    public void loadImages()
    {
    }

    @Override
    public void onBind()
    {
        Book book = getData();
        titleView.setText(book.getBookTitle());
        String author = book.getBookAuthor();
        authorView.setText(author);

        String desc = book.getBookIntre();
        // The intro is used when non-empty. Otherwise the first part from splitBookDesc is used,
        // and if that is null or empty, descView keeps the text it held before.
        if (StringUtil.isNotEmpty(desc))
        {
            descView.setText(desc);
        } else
        {
            String[] descParts = book.splitBookDesc();
            if (descParts != null && descParts.length > 0)
                descView.setText(descParts[0]);
        }
    }
}
