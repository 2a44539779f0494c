/*
 * Shows one book of the reading history: cover, name, last chapter read and the formatted time of
 * the last reading. One action button changes its label by isExitSelf. A tap on the button goes to
 * the row item's dispatchClick with the holder's position, and the listener decides what the tap
 * does.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.ReadingHistoryItem;
import com.pelverix.util.ImageLoaderUtil;

/** A book of the reading record: cover, name, the chapter last read and when; its button (read on, or add to the shelf when the book is not there) tells the row's listener. */
public class Comment extends BaseItemHolder2 implements View.OnClickListener {

    private ImageView coverImage;

    private TextView nameView;

    private TextView chapterView;

    private TextView timeView;

    private TextView actionButton;

    public Comment(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        coverImage = findView(R.id.item_reading_record_cover);
        nameView = findView(R.id.item_reading_record_name);
        chapterView = findView(R.id.item_reading_record_chapter);
        timeView = findView(R.id.item_reading_record_time);
        actionButton = findView(R.id.item_reading_record_action);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        ReadingHistoryItem d = (ReadingHistoryItem) getItem().getData();
        // The default picture is set first, so a reused row shows it instead of the previous
        // book's cover.
        coverImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getBookCover(), coverImage, R.drawable.ic_book_default);
        nameView.setText(d.getBookName());
        chapterView.setText(d.getChapterTitle());
        // DateUtil2 turns the stored last reading time into the displayed text.
        timeView.setText(kit.DateUtil2.formatDate(d.getLastReadingTime()));
        // The same button serves both actions, so the listener must check isExitSelf itself to
        // tell them apart.
        actionButton.setText(d.isExitSelf() ? "继续阅读" : "加入书架");
    }

    @Override
    public void onClick(View v) {
        // The position is read when the tap happens, so it matches the row that is bound now.
        getItem().dispatchClick(v, getItemPosition());
    }
}
