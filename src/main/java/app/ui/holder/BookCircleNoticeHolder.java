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
import com.pelverix.im.ConversationListener;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.ChatUserEntry;
import com.pelverix.model.Circle;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.SpanTextHelper;

import java.util.Locale;

import kit.DateUtil2;
import kit.DensityUtil;

/**
 * Shows one circle row in the notice list. The name and avatar come from the Circle model; the
 * last message, time and unread badge come from the IM conversation.
 */
public class BookCircleNoticeHolder extends BaseItemHolder2 {

    private TextView titleView;

    private TextView timeView;

    private TextView descView;

    private TextView msgCountView;

    private CircleImageView avatarView;

    public BookCircleNoticeHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void initViews(View convertView) {
        titleView=(TextView)findView(R.id.item_book_circle_fg_msg_title_tv);
        timeView=(TextView)findView(R.id.item_book_circle_fg_msg_time_tv);
        descView=(TextView)findView(R.id.item_book_circle_fg_msg_desc_tv);
        avatarView=(CircleImageView)findView(R.id.item_book_circle_fg_msg_icon_iv);
        msgCountView=(TextView)findView(R.id.item_book_circle_fg_msg_msg_count_tv);
    }

    @Override
    protected void onBindItem() {
        bindMessage();
        bindAvatar();
    }

    private void bindMessage()
    {
        if(getItem().getModel() instanceof Circle)
        {
            Circle circle=(Circle)getItem().getModel();
            titleView.setText(circle.getName());
            // The message, time and badge views are filled in this callback. A null result leaves
            // them as they were.
            IMHelper.getInstance().loadConversation(circle.getId(), new ConversationListener<ChatUserEntry>() {
                @Override
                public void onSuccess(ChatUserEntry first) {
                    if(first==null)
                    {
                        return;
                    }

                    int sortOrder=first.getSortOrder();
                    String labelText=first.getLabel();
                    // The text colour is reset to grey first, because sort order 16 turns it red
                    // and a reused row would otherwise keep that colour.
                    descView.setTextColor(0xFFB5B5B5);
                    try {
                        if(sortOrder==17)
                        {
                            // For sort order 17, a muted conversation whose label contains the
                            // mention-all prefix gets the prefix replaced by the mention-me text,
                            // and that text is highlighted. Otherwise the prefix itself is
                            // highlighted.
                            SpannableStringBuilder spanBuilder=(first.isMuted()&&labelText.contains(BookCircleNoticeActivity.mentionAllPrefix))?
                                    SpanTextHelper.highlight(labelText.replace(BookCircleNoticeActivity.mentionAllPrefix,BookCircleNoticeActivity.mentionMeText),new String[]{BookCircleNoticeActivity.mentionMeText},0xFFF74C30)
                                    :SpanTextHelper.highlight(labelText,new String[]{BookCircleNoticeActivity.mentionAllPrefix},0xFFF74C30);
                            descView.setText(spanBuilder);
                        }else if(sortOrder==16)
                        {
                            descView.setTextColor(0xFFF74C30);
                            descView.setText(first.getLabel());
                        }else
                        {
                            descView.setText(first.getLabel());
                        }
                    } catch (Exception e) {
                        // Any failure while building the highlight falls back to the plain label.
                        e.printStackTrace();
                        descView.setText(first.getLabel());
                    }

                    if(first.getLastTime()>0)
                    {
                        timeView.setVisibility(View.VISIBLE);
                        String showTime=formatTime(first.getLastTime());
                        timeView.setText(showTime);
                    }else
                    {
                        // INVISIBLE keeps the row layout in place; onError uses GONE instead.
                        timeView.setVisibility(View.INVISIBLE);
                    }
                    int count=first.getUnreadCount();

                    // An unread count of zero hides the badge and skips both sizing and text.
                    if(count==0)
                    {
                        msgCountView.setVisibility(View.GONE);
                        return;
                    }
                    msgCountView.setVisibility(View.VISIBLE);

                    try
                    {
                        int w;
                        // The badge width grows with the digits shown: 14dp for one digit, 18dp
                        // for two and 20dp for "99+". The height is always 14dp.
                        if(count<10)
                        {
                            w=DensityUtil.dip2px(getContext(),14);
                        }else if(count<100)
                        {
                            w=DensityUtil.dip2px(getContext(),18);
                        }else
                        {
                            w=DensityUtil.dip2px(getContext(),20);
                        }

                        int h=DensityUtil.dip2px(getContext(),14);
                        // The cast needs a LinearLayout parent; if it fails, the badge keeps its
                        // previous size.
                        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)msgCountView.getLayoutParams();
                        layoutParams.width=w;
                        layoutParams.height=h;
                        msgCountView.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String format="%d";
                    // Counts above 99 are shown as "99+", so 150 gives "99+" while 42 gives "42".
                    if(count>99)
                    {
                        format="%d+";
                    }

                    if(count>99) count=99;

                    msgCountView.setText(String.format(Locale.getDefault(),format,count));
                }

                @Override
                public void onError(Exception first) {
                    descView.setText("");
                    timeView.setVisibility(View.GONE);
                    msgCountView.setVisibility(View.GONE);
                }
            });

        }
    }

    private void bindAvatar()
    {
        if(getItem().getModel() instanceof Circle)
        {
            Circle circle=(Circle) getItem().getModel();
            ImageLoaderUtil.displayImage2(circle.getAvatar(),avatarView);
        }
    }

    @Override
    protected void onRefreshView() {
        bindMessage();
    }

    @Override
    protected void onDestroy() {

    }

    /**
     * Formats a message time relative to today. Future times and older dates show as yyyy-MM-dd,
     * today shows the hour and minute, and one or two days back show a word label.
     */
    private String formatTime(long ms)
    {
        long now=System.currentTimeMillis();
        String msDateStr=DateUtil2.formatDate(ms,"yyyy-MM-dd");
        // A time after now is shown as its date, never as a relative label.
        if(ms>now) return msDateStr;
        try
        {
            String nowDateStr=DateUtil2.formatDate(now,"yyyy-MM-dd");
            if(msDateStr.equals(nowDateStr))
            {
                String str= DateUtil2.formatDate(ms,"yyyy-MM-dd HH:mm:ss");
                // The substring runs from the space to the last colon, so a time of 14:05:33 gives
                // " 14:05", keeping the leading space.
                return str.substring(str.indexOf(" "),str.lastIndexOf(":"));
            }


            // Both values come from date-only strings, so delta is the gap between the starts of
            // the two days.
            long delta=DateUtil2.getMillonsByDateStr(nowDateStr)-DateUtil2.getMillonsByDateStr(msDateStr);

            // A gap of up to one day (86,400,000 ms) gets the first label, and a gap of more than
            // two days (172,800,000 ms) gets the plain date. Anything in between gets the second
            // label.
            if(delta<=86400000L)
            {
                return "昨天";
            }else if(delta>172800000L)
            {
                return msDateStr;
            }else
            {
                return "前天";
            }

        } catch (Exception e) {
                e.printStackTrace();
        }
        // A parsing failure falls back to the date string.
        return msDateStr;
    }
}
