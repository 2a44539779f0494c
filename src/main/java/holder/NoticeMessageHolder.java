/*
 * Shows one notice from a Message2 on the BaseItemHolder base. The views are found once, and each
 * bind writes the title, content and time, then loads the image over a default picture.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.Message2;
import com.pelverix.util.ImageLoaderUtil;

/** A notice: its title, content, time and (with an image) its image. */
public class NoticeMessageHolder extends BaseItemHolder {

    private TextView titleView;

    private TextView contentView;

    private TextView timeView;

    private ImageView imgImage;

    public NoticeMessageHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_msg_center_list_new_title);
        contentView = findView(R.id.item_msg_center_list_new_content);
        timeView = findView(R.id.item_msg_center_list_new_time);
        imgImage = findView(R.id.item_msg_center_list_new_img);
    }

    @Override
    protected void onBindItem() {
        // The item's data is untyped, so this cast throws ClassCastException if the list puts
        // anything but a Message2 in this row type.
        Message2 d = (Message2) getItem().getData();
        titleView.setText(d.getTitle());
        contentView.setText(d.getContent());
        // The time string is shown as the model gives it, with no formatting here.
        timeView.setText(d.getDateTime());
        // Resetting to the default first keeps a reused row from showing the last notice's image
        // while the new one loads.
        imgImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getImg(), imgImage, R.drawable.ic_book_default);
    }
}
