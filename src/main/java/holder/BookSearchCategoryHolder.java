package holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder;

/** The category tag row of the search page; its layout holds what it shows. */
public class BookSearchCategoryHolder extends BaseItemHolder {

    public BookSearchCategoryHolder(View view, Context context) {
        super(view, context);
    }
}
