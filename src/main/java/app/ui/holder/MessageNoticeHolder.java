/*
 * Renders one entry of a chat and notice list from a ChatUserEntry: a title from its user's
 * display name, a description coloured by the entry's sortOrder, a relative time, an unread badge
 * and an avatar. bindData runs updateMessage and then updateIcon, while refreshView redoes only
 * updateMessage and leaves the avatar as loaded. formatTime turns the last-message timestamp into
 * a time of day, 昨天, 前天 or a plain date.
 */
package app.ui.holder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.activity.BookCircleNoticeActivity;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.im.domain.ChatUserEntry;
import com.pelverix.im.domain.IMUser;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.SpanTextHelper;

import java.util.Locale;

import kit.DateUtil2;
import kit.DensityUtil;
import kit.StringUtil;

/**
 * 消息提醒类型
 *
 */
public class MessageNoticeHolder extends BaseItemHolder2 {

    private TextView titleView, timeView, descView,countView;
    private CircleImageView iconView;

    public MessageNoticeHolder(View itemView, Context context) {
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
        if(getItem().getData() instanceof ChatUserEntry){
            ChatUserEntry chatUserEntry = (ChatUserEntry) getItem().getData();
            int sortOrder = chatUserEntry.getSortOrder();
            String label = chatUserEntry.getLabel();
            // The colour is reset on every bind because the 0x10 branch below overrides it and the
            // holder is reused.
            descView.setTextColor(0xffB5B5B5);
            try{
                // For 0x11 the mention-all prefix is highlighted in the label. For a muted entry
                // whose label contains that prefix, the prefix is first replaced with
                // mentionMeText, and that text is highlighted instead.
                if(sortOrder == 0x11){
                    SpannableStringBuilder ssb;
                    if(chatUserEntry.isMuted() && label.contains(BookCircleNoticeActivity.mentionAllPrefix)){
                        label = label.replace(BookCircleNoticeActivity.mentionAllPrefix,BookCircleNoticeActivity.mentionMeText);
                        ssb = SpanTextHelper.buildSpan(label,new String[]{BookCircleNoticeActivity.mentionMeText},0xffF74C30);
                    } else {
                        ssb = SpanTextHelper.buildSpan(label,new String[]{BookCircleNoticeActivity.mentionAllPrefix},0xffF74C30);
                    }
                    descView.setText(ssb);
                } else if(sortOrder == 0x10){
                    descView.setTextColor(0xffF74C30);
                    descView.setText(chatUserEntry.getLabel());
                } else{
                    descView.setText(chatUserEntry.getLabel());
                }
            }catch (Exception e){
                e.printStackTrace();
                descView.setText(chatUserEntry.getLabel());
            }

            // A last time of 0 hides the time with INVISIBLE, so its space stays in the row.
            if(chatUserEntry.getLastTime()==0){
                timeView.setVisibility(View.INVISIBLE);
            }else {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(formatTime(chatUserEntry.getLastTime()));
            }

            int unreadCount = chatUserEntry.getUnreadCount();

            if (unreadCount==0){
                countView.setVisibility(View.GONE);
            }else {
                countView.setVisibility(View.VISIBLE);
                try {
                    // The badge caps at 99+. For example, 5 shows "5" at 14dp wide, 42 shows "42"
                    // at 18dp, 99 shows "99" at 18dp and 150 shows "99+" at 20dp; the height is
                    // always 14dp.
                    countView.setText(String.format(Locale.getDefault(), unreadCount > 99 ? "%d+" : "%d", unreadCount > 99 ? 99 : unreadCount));
                    int w =  unreadCount < 10 ? DensityUtil.dip2px(getMyContext(),14) : ( unreadCount < 100 ? DensityUtil.dip2px(getMyContext(),18) : DensityUtil.dip2px(getMyContext(),20));
                    int h = DensityUtil.dip2px(getMyContext(),14);
                    // The cast assumes the badge sits in a LinearLayout. Any exception here is
                    // printed and only the sizing is skipped, because the text has already been
                    // set.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) countView.getLayoutParams();
                    lp.width = w;
                    lp.height = h;
                    countView.setLayoutParams(lp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            IMUser iuser = chatUserEntry.getUser();
            // A null user leaves the title text from the previous binding in place.
            if(iuser!=null){
                titleView.setText(iuser.getDisplayName());
            }

        }
    }

    private void updateIcon() {
        if(getItem().getData() instanceof ChatUserEntry){
            IMUser iuser = ((ChatUserEntry) getItem().getData()).getUser();
            // The default is set first, so a recycled row never keeps a previous avatar when this
            // user has none.
            iconView.setImageResource(R.drawable.ic_user_default);
            if(iuser!=null&& StringUtil.isNotEmpty(iuser.getAvatar())){
                ImageLoaderUtil.displayPublicImage(iuser.getAvatar(), iconView,R.drawable.ic_user_default);
            }
        }
    }

    @Override
    protected void refreshView() {
        updateMessage();
    }

    /**
     * Returns the yyyy-MM-dd date for future times and for anything older than two days, the hour
     * and minute for today, and 昨天 or 前天 for the two calendar days before today.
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
                // The slice runs from the space to the last colon, so a time of 14:05:33 yields "
                // 14:05", including the leading space.
                return  fullTime.substring(fullTime.indexOf(" "),fullTime.lastIndexOf(":"));
            }

            // Both days are parsed back from their date strings, so the delta is measured between
            // midnights, not between raw timestamps. A delta of up to one day means yesterday, and
            // up to two days the day before.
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
