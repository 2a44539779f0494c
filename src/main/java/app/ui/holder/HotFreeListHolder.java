package app.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelverix.R;
import com.pelverix.model.Book;

import java.util.List;

/** The books of the limited-time free section side by side; a tap on one reports it to the row's callback (type 19). */
public class HotFreeListHolder extends HotItemHolder<List<Book>> {

    private LinearLayout container;

    @Override
    public void bindViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.item_free_limit_list_container);
    }

    @Override
    public void onBind() {
        container.removeAllViews();
        List<Book> books = getData();
        if (books == null) return;
        for (int i = 0; i < books.size(); i++) {
            View cell = HotPairHolder.bookCell(container, books.get(i));
            if (section != null) {
                cell.setOnClickListener(new HotTripleHolder.RowClickListener(section.getStat(), books.get(i), 0, section.getCcb(), i));
            }
            container.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
