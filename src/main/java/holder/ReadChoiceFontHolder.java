package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.DividerItem2;
import com.pelverix.model.TaskState;

/**
 * A font of the font choice list: its name, its size and what may be done with it by its state
 * (1 in use, 0 downloaded, 3 downloading with its progress, otherwise to download). A tap on the
 * download button tells the row's listener; a rebind of the same row shows its state again.
 */
public class ReadChoiceFontHolder extends BaseItemHolder implements View.OnClickListener {

    private TextView nameView;

    private TextView sizeView;

    private TextView actionButton;

    public ReadChoiceFontHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        nameView = findView(R.id.item_read_choice_font_name);
        sizeView = findView(R.id.item_read_choice_font_size);
        actionButton = findView(R.id.item_read_choice_font_action);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        onRefreshView();
    }

    @Override
    protected void onRefreshView() {
        DividerItem2 font = (DividerItem2) getItem().getData();
        TaskState state = (TaskState) getItem().getState();
        nameView.setText(font.getNameCN().length() == 0 ? "系统默认" : font.getNameCN());
        sizeView.setText(font.getSize() > 0 ? String.format("%.1fM", font.getSize() / 1024f / 1024f) : "");
        int ui = state == null ? 0 : state.getStateUI();
        if (ui == 1) {
            actionButton.setText("使用中");
        } else if (ui == 0) {
            actionButton.setText("使用");
        } else if (ui == 3) {
            actionButton.setText(state.getProgress() + "%");
        } else {
            actionButton.setText("下载");
        }
    }

    @Override
    public void onClick(View v) {
        TaskState state = (TaskState) getItem().getState();
        int ui = state == null ? 0 : state.getStateUI();
        if (ui != 0 && ui != 1 && ui != 3) getItem().dispatchClick(v, getItemPosition());
    }
}
