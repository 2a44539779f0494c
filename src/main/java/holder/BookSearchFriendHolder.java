/*
 * Sums up a UserPage of found users: the count after a label, and the nicknames of the first three
 * users joined by the Chinese list comma.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.UserInfo2;
import com.pelverix.model.UserPage;

/** Users found by the search: how many, and the first ones' names. */
public class BookSearchFriendHolder extends BaseItemHolder {

    private TextView countView;

    private TextView namesView;

    public BookSearchFriendHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        countView = findView(R.id.item_book_search_friend_count);
        namesView = findView(R.id.item_book_search_friend_names);
    }

    @Override
    protected void onBindItem() {
        UserPage page = (UserPage) getItem().getData();
        countView.setText("书友 " + page.getCount());
        StringBuilder names = new StringBuilder();
        // A page with no item list leaves the names empty.
        if (page.getItems() != null) {
            // Worked example: five users A to E give "A、B、C". One user gives just that name,
            // because the separator is added only before the second name and after.
            for (int i = 0; i < page.getItems().size() && i < 3; i++) {
                UserInfo2 user = page.getItems().get(i);
                if (names.length() > 0) names.append("、");
                names.append(user.getNick());
            }
        }
        namesView.setText(names);
    }
}
