/*
 * Shows a Welfare task and turns taps on its action view into a state-change notice on the row's
 * list item. bindViews finds the four views and makes the holder the action view's click listener;
 * bindData fills the texts and the icon from the item's Welfare.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.model.Welfare;
import com.pelverix.util.ImageLoaderUtil;

/** A welfare task of the sign-in page: icon, title, intro and its action button, whose tap tells the row's listener. */
public class SignDetailTaskHolder extends BaseListHolder implements View.OnClickListener {

    private ImageView iconView;

    private TextView titleView;

    private TextView introView;

    private TextView actionView;

    public SignDetailTaskHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void bindViews(View rootView) {
        iconView = findView(R.id.layout_sign_detail_task_icon);
        titleView = findView(R.id.layout_sign_detail_task_title);
        introView = findView(R.id.layout_sign_detail_task_intro);
        actionView = findView(R.id.layout_sign_detail_task_action);
        // The listener is set once, and the same one serves every row bound later, because onClick
        // reads the current list item when tapped.
        actionView.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        Welfare welfare = (Welfare) getListItem().getData();
        titleView.setText(welfare.getTitle());
        introView.setText(welfare.getIntro());
        actionView.setText(welfare.getPerformDesc());
        ImageLoaderUtil.displayPublicImage(welfare.getIcon(), iconView, R.drawable.ic_book_default);
    }

    @Override
    public void onClick(View v) {
        // The clicked view and the position are passed on, so the listener can tell which row and
        // which view were tapped; both are read at click time.
        getListItem().notifyStateChanged(v, getAdapterPosition());
    }
}
