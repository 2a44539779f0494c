/*
 * Renders a date group header in a comment list, labelling a DateItem's timestamp as 今天, 昨天 or a
 * full year-month-day string. setHidden collapses the header layout instead of labelling it.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.DateItem;

import viewholder.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommentGroupHolder extends BaseViewHolder<DateItem,Void>  {

    TextView groupView ;
    /**
     * Read in onInitViews, so it hides the layout only if it is set before the views are
     * initialised. When hidden, groupView is never looked up, and bindData returns before it would
     * use it.
     */
    private boolean hidden=false;

    public CommentGroupHolder(View itemView , Context context) {
        super( itemView,context );

    }

    public void setHidden(boolean v){
        this.hidden = v;
    }

    @Override
    protected void onInitViews(View itemView) {
        if(hidden) {
        	find(R.id.item_book_comment_group_layout).setVisibility(View.GONE);
        	return;
        }
        groupView = (TextView) find(R.id.item_book_comment_group_tv);
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onBindItem() {
        bindData();
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onRefreshView() {
        bindData();
    }

    @Override
    protected void onResetViews() {

    }

    private void bindData(){
    	
    	if(hidden) return;
    	
    	// A new formatter is made on each bind in the default time zone. Today, yesterday and the
    	// item date all go through it, so the three values compare consistently.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    	DateItem item = getItem().getData();

        // Dates are compared as yyyyMMdd integers. Yesterday is taken from the calendar,
        // so a day across a month or year end is still recognised.
        long agen = Integer.parseInt(sdf.format(new Date(System.currentTimeMillis())));
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        long yesterday = Integer.parseInt(sdf.format(cal.getTime()));
        String dateStr = sdf.format(new Date(item.getDate()));
        long source = Integer.parseInt(dateStr);

        String groupDesc = null;
        if(agen == source){ // 如果是同一天
            groupDesc = "今天";
        }else if(yesterday == source){
            groupDesc = "昨天";
        }else {
            // Older dates cut the eight-digit string into a four-digit year, a two-digit month and
            // a two-digit day, keeping leading zeros, with 年, 月 and 日 placed between them.
            groupDesc = dateStr.substring(0,4)+"年"+dateStr.substring(4,6)+"月"+dateStr.substring(6)+"日";
        }

        groupView.setText(groupDesc);
    }

}
