/*
 * Binds a comment row the same way CommentHolder does, and also fills a time label. formatTime
 * cuts the date text from two characters before its last '-' up to its last ':'. It adds the "今天"
 * prefix when DateUtil2.formatDate gives the same string for the comment time and for now. Only
 * types 0, 2 and 4 write praise and reply counts, and the reply types add the original comment on
 * a second line.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.CommentItem;

import kit.DateUtil2;
import kit.StringUtil;

public class CommentTimeHolder extends BaseItemHolder
{
    private TextView contentTv;
    private TextView typeTv;
    private TextView praiseTv;
    private TextView replyTv;
    private LinearLayout replyLayout;
    private TextView timeTv;

    public CommentTimeHolder(View view, Context context)
    {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view)
    {
        contentTv = (TextView) this.findView(R.id.item_ph_comment_content);
        typeTv = (TextView) this.findView(R.id.item_ph_comment_type_tv);
        praiseTv = (TextView) this.findView(R.id.item_ph_comment_praise_tv);
        replyTv = (TextView) this.findView(R.id.item_ph_comment_reply_tv);
        replyLayout = (LinearLayout) this.findView(R.id.item_ph_comment_reply_layout);
        timeTv = (TextView) this.findView(R.id.item_ph_comment_list_time);
    }

    @Override
    protected void onBindItem()
    {
        CommentItem comment = (CommentItem) this.getItem().getModel();
        if (comment==null)
        {
            return;
        }

        bindComment(comment);
    }

    private void bindComment(CommentItem comment)
    {
        // The time is set first and on every bind, whatever the comment type.
        timeTv.setText(formatTime(comment.getDate()));
        final int commentType = comment.getCommentType();
        // Stays empty for a type outside 0 to 5, which blanks the type view.
        String typeStr = "";
        String praiseTvStr = "";
        String replyTvStr = "";

        // Only types 0, 2 and 4 overwrite these two views; other types keep what an earlier
        // binding on the reused row left.
        if (commentType==0||commentType==2||commentType==4)
        {
            praiseTvStr = "点赞 " + comment.getRank();
            replyTvStr = "回复 " + comment.getReply();
            praiseTv.setText(praiseTvStr);
            replyTv.setText(replyTvStr);
        }

        if (commentType == 0)   // 书评
        {
            typeStr = "《" + comment.getName() + "》";
        } else if (commentType == 1)    // 书评回复
        {
            typeStr = "《" + comment.getName() + "》" + "\n  原评论:" + comment.getOriginalContent();
        } else if (commentType == 2)    // 书荒互助
        {
            typeStr = "  书荒互助";
        } else if (commentType == 3)    // 书荒互助回复
        {
            typeStr = "  书荒互助" + "\n  原评论:" + comment.getOriginalContent();
        } else if (commentType == 4)    // 段评
        {
            typeStr = "《" + comment.getName() + "》" + " " + comment.getChapterName();
        } else if (commentType == 5)    // 段评回复
        {
            typeStr = "《" + comment.getName() + "》" + " " + comment.getChapterName() + "\n  原评论:" + comment.getOriginalContent();
        }

        contentTv.setText(String.format("“%s”",comment.getContent()));
        typeTv.setText(typeStr);
    }

    private String formatTime(String json)
    {
        // An empty date gives an empty label without any parsing.
        if (StringUtil.isEmpty(json)) return "";
        String temp = "";
        try
        {
            // cut from the month up to the last ':'
            temp = json.substring(json.lastIndexOf("-") - 2, json.lastIndexOf(":"));
            // The comment time and the current time go through the same formatter, and the prefix
            // is added only when both produce the same string.
            String format1 = DateUtil2.formatDate(DateUtil2.getMillonsByDateStr(json));
            String format2 = DateUtil2.formatDate(System.currentTimeMillis());
            if (format1.equals(format2)) return "今天  " + temp;

        } catch (Exception e)
        {
            // If the cut itself fails, temp is still "" and an empty label results. If only the
            // date parse fails, the cut text is returned without the prefix.
            e.printStackTrace();
        }

        return temp;
    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {

    }

    @Override
    protected void onDestroy()
    {

    }
}
