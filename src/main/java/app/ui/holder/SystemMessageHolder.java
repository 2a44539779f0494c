package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.UITask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.im.ConversationListener;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.BookCircleMessage;
import com.pelverix.util.ImageLoaderUtil;

import java.util.Locale;

import kit.DateUtil2;
import kit.DensityUtil;
import kit.StringUtil;

/**
 * 系统提醒类型
 *
 */
public class SystemMessageHolder extends BaseItemHolder2 {

    private TextView titleView, timeView, descView,countView;
    private CircleImageView iconView;

    /**
     * Row for a BookCircleMessage: title, time, combined unread badge and message text.
     */
    public SystemMessageHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void bindViews(View itemView) {
        titleView = (TextView) findView(R.id.item_book_circle_fg_msg_title_tv);
        timeView = (TextView) findView(R.id.item_book_circle_fg_msg_time_tv);
        descView = (TextView) findView(R.id.item_book_circle_fg_msg_desc_tv);
        iconView = (CircleImageView) findView(R.id.item_book_circle_fg_msg_icon_iv);
        countView = (TextView) findView(R.id.item_book_circle_fg_msg_msg_count_tv);
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void bindData() {
        updateMessage();
        updateIcon();
    }

    private void updateMessage() {
        if(getItem().getData() instanceof BookCircleMessage){
            final BookCircleMessage message = (BookCircleMessage) getItem().getData();
            titleView.setText(message.getTitle());
            String timeString = message.getDate();
            if(StringUtil.isEmpty(timeString)){
                timeView.setVisibility(View.INVISIBLE);
            }else {
                timeView.setVisibility(View.VISIBLE);
                // The date string must match yyyy-MM-dd HH:mm:ss. An empty string hides the time
                // with INVISIBLE.
                timeView.setText(formatTime(DateUtil2.getMillonsByDateStr(timeString,"yyyy-MM-dd HH:mm:ss")));
            }

            // The badge sums the server count and the local count. It is hidden only when the
            // total is exactly 0.
            final int unreadCount = message.getCount() + message.getLocalCount();
            if (unreadCount==0){
                countView.setVisibility(View.GONE);
            }else {
                countView.setVisibility(View.VISIBLE);
                try {
                    int w =  unreadCount < 10 ? DensityUtil.dip2px(getMyContext(),14) : ( unreadCount < 100 ? DensityUtil.dip2px(getMyContext(),18) : DensityUtil.dip2px(getMyContext(),20));
                    int h = DensityUtil.dip2px(getMyContext(),14);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) countView.getLayoutParams();
                    lp.width = w;
                    lp.height = h;
                    countView.setLayoutParams(lp);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Same cap as elsewhere: totals above 99 show "99+". The width tiers are 14, 18
                // and 20dp.
                countView.setText(String.format(Locale.getDefault(), unreadCount > 99 ? "%d+" : "%d", unreadCount > 99 ? 99 : unreadCount));
            }

            // Here the message text is a format pattern, and the sender's nickname is filled in
            // on the main thread once loadConversation answers (on a worker, when not cached).
            // Until then descView keeps its previous text, and onError leaves it untouched.
            if(!message.isFromServer()){
                IMHelper.getInstance().getDataStore().getContactAsync(message.getFrom(), new ConversationListener<IMUser>() {
                    @Override
                    public void onSuccess(final IMUser conversation) {
                        // The message is used as the pattern itself, so a pattern of "%s liked"
                        // with nickname "A" gives "A liked".
                        getActivity().runOnUiThread(new UITask() {
                            @Override
                            public void run() {
                                descView.setText(String.format(Locale.getDefault(),message.getMessage(),conversation.getNickname()));
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
        } else {
                descView.setText(message.getMessage());
            }

        }
    }

    private void updateIcon() {
        if(getItem().getData() instanceof BookCircleMessage){
            BookCircleMessage message = (BookCircleMessage) getItem().getData();
            // An empty icon uses the bundled system flag image instead of loading a URL.
            if(StringUtil.isEmpty(message.getIcon())){
                iconView.setImageResource(R.drawable.icon_book_circle_system_flag);
            } else {
                ImageLoaderUtil.displayImage2(message.getIcon(), iconView);
            }
        }
    }

    @Override
    protected void refreshView() {
        this.updateMessage();
    }

    /**
     * Same as in the notice row: the date for future times, HH:mm for today, then "昨天" or "前天" up
     * to two days back, and the date after that.
     */
    private String formatTime(long time){

        long now = System.currentTimeMillis();
        String source = DateUtil2.formatDate(time,"yyyy-MM-dd");

        if(time > now){
            return  source;
        }
        try {

            String agent = DateUtil2.formatDate(now,"yyyy-MM-dd");

            if(source.equals(agent)){
               String fullTime = DateUtil2.formatDate(time,"yyyy-MM-dd HH:mm:ss");
                return  fullTime.substring(fullTime.indexOf(" "),fullTime.lastIndexOf(":"));
            }

           long sourceTime = DateUtil2.getMillonsByDateStr(source);
            long agentTime = DateUtil2.getMillonsByDateStr(agent);
            long delta = agentTime - sourceTime;// 计算它们相差多少天

            if(delta <= 1000 * 60 * 60 * 24L){
                return "昨天";
            }

            if(delta <= 1000 * 60 * 60 * 24L * 2){
                return "前天";
            }

            return  source;

        }catch (Exception e){
            e.printStackTrace();
        }

        return  source;

    }

}
