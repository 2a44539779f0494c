/*
 * Binds a user comment row: the content in quotes, plus a context line built from the comment
 * type. Types 0 to 5 alternate between an original post and a reply to one; the reply types add
 * the original comment on a second line. Only types 0, 2 and 4 write the praise and reply counts,
 * so for other types those views keep whatever an earlier binding set.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.CommentItem;

public class CommentHolder extends BaseItemHolder
{
    private TextView contentTv;
    private TextView typeTv;
    private TextView praiseTv;
    private TextView replyTv;
    private LinearLayout replyLayout;

    public CommentHolder(View view, Context context)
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
    }

    @Override
    protected void onBindItem()
    {
        // The cast runs before the null check: a null model returns, but a model of another type
        // throws ClassCastException.
        CommentItem comment = (CommentItem) this.getItem().getModel();
        if (comment==null)
        {
            return;
        }

        bindComment(comment);
    }

    private void bindComment(CommentItem comment)
    {
        final int commentType = comment.getCommentType();
        // Stays empty for a type outside 0 to 5, which blanks the type view.
        String typeStr = "";
        String praiseTvStr = "";
        String replyTvStr = "";

       // Only original posts show counts, for example praise 3 and reply 1 give "点赞 3" and "回复 1".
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
            // For a book named X, this gives "《X》" and then, on a new line, the original comment
            // after "原评论:".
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

        // Wraps the content in curly quotes; a null content shows as “null”.
        contentTv.setText(String.format("“%s”",comment.getContent()));
        typeTv.setText(typeStr);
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
