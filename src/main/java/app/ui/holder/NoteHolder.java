/*
 * Binds one reading note or highlight record: chapter title, quoted text, creation time, an
 * optional remark and a divider. Stored "##p#" markers in the quoted text are turned into line
 * breaks. Action type 1 shows the remark with a "注:" prefix, and under the night theme it also
 * shows a separate night remark view; any other type hides the remark. Refresh reruns the full
 * bind.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.util.TimeUtil;

import com.pelverix.core.ThemeManager;

public class NoteHolder extends BaseItemHolder
{
    TextView chapterTitleTv;
    TextView originalTextTv, remarksTv,createTimeTv;
    TextView remarksNightTv, dividerTv;
    public NoteHolder(View view, Context context)
    {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view)
    {
        chapterTitleTv = (TextView) this.findView(R.id.item_note_chapter_title);
        createTimeTv = (TextView) this.findView(R.id.item_note_create_time);
        originalTextTv = (TextView) this.findView(R.id.item_note_original_text);
        remarksTv = (TextView) this.findView(R.id.item_note_remarks_text);
        remarksNightTv = (TextView) this.findView(R.id.item_note_remarks_text_night);
        dividerTv = (TextView) this.findView(R.id.item_note_divider);
    }

    @Override
    protected void onBindItem()
    {
        // There is no null check here: the model must be a PagePositionRecord whose original text
        // is not null, or the replace call throws.
        PagePositionRecord positionRecord = (PagePositionRecord) this.getItem().getModel();
        chapterTitleTv.setText(positionRecord.getChapterTitle());
        originalTextTv.setText(positionRecord.getOriginalText().replace("##p#","\n"));

        long createTime = positionRecord.getCreateTime();

        // Only a positive timestamp is written. Otherwise the time view is cleared.
        if (createTime>0)
        {
            createTimeTv.setText(TimeUtil.formatTime(createTime));
        } else
        {
            createTimeTv.setText("");
        }

        // The night view is hidden on every bind, so a reused row does not keep it showing from an
        // earlier note.
        remarksNightTv.setVisibility(View.GONE);
        if (positionRecord.getActionType() == 1)
        {
            remarksTv.setVisibility(View.VISIBLE);
            remarksTv.setText("注:  " + positionRecord.getRemarksText());
            // Compares the current theme name with "night"; only in that case does the night
            // remark view appear next to the remark.
            if(ThemeManager.getInstance().getThemeName().equals("night")){
                remarksNightTv.setVisibility(View.VISIBLE);
            }
        } else
        {
            remarksTv.setVisibility(View.GONE);
        }

        // The divider is hidden or shown according to the record.
        if (!positionRecord.isShowDivider())
        {
            dividerTv.setVisibility(View.GONE);
        } else
        {
            dividerTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {
        onBindItem();
    }

    @Override
    protected void onDestroy()
    {
        // Releases these view references when the holder is destroyed.
        chapterTitleTv = null;
        originalTextTv = null;
        remarksTv = null;
        createTimeTv = null;
    }
}
