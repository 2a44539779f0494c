/*
 * Shows one balance record of a gold-bean ledger: its name, creation date and amount text. The
 * amount's color depends on the record's isProfit flag. Data of any other type leaves the row
 * unchanged, and the refresh, recycle and destroy hooks do nothing.
 */
package app.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.BalanceRecord;

public class GoldBeansHolder extends com.pelverix.base.BaseItemHolder2 {
    private TextView contentText;

    private TextView timeText;

    private TextView countText;

    /**
     * Resolved from the holder's context in the field initializer, which runs after the base
     * constructor. getMyContext must therefore return a context by then.
     */
    private int normalColor = ContextCompat.getColor(getMyContext(), R.color.col_353C46);

    private int profitColor = Color.parseColor("#FF5A37");

    public GoldBeansHolder(View itemView, Context myContext) {
        super(itemView, myContext);
    }

    @Override
    protected void onInitViews(View root) {
        this.contentText = (TextView) findView(R.id.item_my_gold_beans_content);
        this.timeText = (TextView) findView(R.id.item_my_gold_beans_time);
        this.countText = (TextView) findView(R.id.item_my_gold_beans_count_detail);
    }

    @Override
    protected void onBindItem() {
        Object target = getItem().getData();
        if (target instanceof BalanceRecord) {
            BalanceRecord record = (BalanceRecord) target;
            this.contentText.setText(record.name);
            this.timeText.setText(record.createDate);
            this.countText.setText(record.getNumInfo());
            // Records with isProfit true use normalColor, and all others use the fixed
            // profitColor.
            this.countText.setTextColor(record.isProfit() ? normalColor : profitColor);
        }
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onRefreshView() {
    }

    @Override
    protected void onDestroy() {
    }
}
