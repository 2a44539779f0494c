package com.pelverix.task;

import android.content.Context;

import app.api.CommentService;
import app.api.ReaderApi;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookComment;
import com.pelverix.model.CommentDetail;
import com.pelverix.model.CommentPage2;
import com.pelverix.model.CommentPage2.CommentHeader;
import com.pelverix.model.CommentPage2.CommentReply;
import com.pelverix.model.Discuss;
import com.pelverix.model.DiscussDetail;
import com.pelverix.model.Post;
import com.pelverix.model.PostDetail;
import com.pelverix.model.Reply;
import com.pelverix.model.Reply2;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论/帖子加载任务
 */
public class CommentListTask extends BaseRoboAsyncTask {

    // 0-帖子、1和2-评论、3-章评
    private int type = 0;
    private String targetId;

    // 页码
    private int page = 1;

    public CommentListTask(Context context, String targetId, int type, int page) {
        super(context);
        this.targetId = targetId;
        this.type = type;
        this.page = page;
    }

    @Override
    protected Object run() throws Exception {
        return loadComments();
    }

    /**
     * Builds one CommentPage2 from the detail API that matches type: 0 is a post, 1 and 2 are a
     * comment detail, 3 is a chapter discussion. Any other type returns an empty page with no
     * header, no list and the default end flag.
     */
    protected CommentPage2 loadComments() throws Exception {
        CommentPage2 result = new CommentPage2();

        CommentHeader header = null;
        ArrayList<CommentPage2.CommentReply> list = null;

        switch (type) {
            case 0:
                // 0-帖子
                PostDetail post = (new CommentService()).getPostDetail(targetId, page);

                // 头部数据
                Post item = post.getPost();
                // When the response has no main item, header stays null and the page goes out
                // without a header entity.
                if (item != null) {
                    header = new CommentPage2.CommentHeader();
                    header.setUserId(item.getUser().getId());
                    header.setIcon(item.getUser().getIcon());
                    header.setNick(item.getUser().getNick());
                    header.setIntro(item.getUser().getIntro());
                    header.setDate(item.getAddTime());
                    header.setContent(item.getIntro());
                    header.setPraiseCount(item.getPraiseCount());
                    header.setCommentCount(item.getReplyCount());
                    header.setUsers(post.getPraiseUsers());
                }
                // 评论对象
                List<Reply> items = post.getReplies();
                // A null or empty reply list leaves list null, so setListEntity is skipped instead
                // of receiving an empty list.
                if (items != null && items.size() > 0) {
                    list = new ArrayList<CommentPage2.CommentReply>(items.size());
                    for (Reply item2 : items) {
                        CommentPage2.CommentReply itemEntity = new CommentPage2.CommentReply();
                        itemEntity.setId(item2.getReplyId());
                        itemEntity.setDate(item2.getAddTime());
                        itemEntity.setContent(item2.getIntro());
                        itemEntity.setReplyUser(item2.getUser());
                        itemEntity.setFollowUser(item2.getFloorUser());
                        list.add(itemEntity);
                    }
                }

                // The end flag comes from the server response, not from how many replies arrived.
                result.setEnd(post.isEnd());
                break;
            case 1:
            // Types 1 and 2 share the same request and the same mapping.
            case 2:
                // 1、2-评论详情
                CommentDetail commentDetail = (new CommentService()).getCommentDetail(targetId, page);

                // 书籍评论（头部数据）
                BookComment item3 = commentDetail.getComment();
                if (item3 != null) {
                    header = new CommentPage2.CommentHeader();
                    header.setUserId(item3.getUser().getId());
                    header.setIcon(item3.getUser().getIcon());
                    header.setNick(item3.getUser().getNick());
                    header.setDate(item3.getDate());
                    header.setContent(item3.getContent());
                    // For book comments the star rating comes from getRanking, while the praise
                    // count below comes from getRank.
                    header.setStars(item3.getRanking());
                    header.setBook(item3.getBook());
                    header.setPraiseCount(item3.getRank());
                    header.setCommentCount(item3.getReply());
                    header.setUsers(commentDetail.getPraises());
                }

                // 评论对象
                List<Reply2> items2 = commentDetail.getReplys();
                if (items2 != null && items2.size() > 0) {
                    list = new ArrayList<CommentPage2.CommentReply>(items2.size());
                    for (Reply2 item4 : items2) {
                        CommentPage2.CommentReply itemEntity = new CommentPage2.CommentReply();
                        itemEntity.setId(item4.getId());
                        itemEntity.setDate(item4.getDate());
                        itemEntity.setContent(item4.getContent());
                        itemEntity.setReplyUser(item4.getUser());
                        itemEntity.setFollowUser(item4.getFloorUser());
                        list.add(itemEntity);
                    }
                }

                result.setEnd(commentDetail.isEnd());
                break;
            case 3:
                // Chapter discussions go through ReaderApi instead of CommentService and pass a
                // fixed 40 as the third argument.
                DiscussDetail discussDeatal = (new ReaderApi()).getChapterDiscussReply(targetId, page, 40);
                // 章评
                Discuss item5 = discussDeatal.getDiscuss();
                if (item5 != null) {
                    header = new CommentPage2.CommentHeader();
                    header.setUserId(item5.getUser().getId());
                    header.setIcon(item5.getUser().getIcon());
                    header.setNick(item5.getUser().getNick());
                    header.setDate(item5.getCreateDate());
                    header.setContent(item5.getContent());
                    header.setPraiseCount(item5.getPariseNum());
                    header.setCommentCount(item5.getReplyNum());
                    header.setUsers(discussDeatal.getPraises());
                }

                // 评论对象
                List<Reply2> items3 = discussDeatal.getReplys();
                if (items3 != null && items3.size() > 0) {
                    list = new ArrayList<CommentPage2.CommentReply>(items3.size());
                    for (Reply2 item22 : items3) {
                        CommentPage2.CommentReply itemEntity = new CommentPage2.CommentReply();
                        itemEntity.setId(item22.getId());
                        itemEntity.setDate(item22.getDate());
                        itemEntity.setContent(item22.getContent());
                        itemEntity.setReplyUser(item22.getUser());
                        itemEntity.setFollowUser(item22.getFloorUser());
                        list.add(itemEntity);
                    }
                }

                result.setEnd(discussDeatal.isEnd());
                break;
        }

        // Only the parts that were built are set, so consumers must handle a page with no header,
        // no list, or neither.
        if (header != null) {
            result.setHeaderEntity(header);
        }
        if (list != null) {
            result.setListEntity(list);
        }

        return result;
    }

    @Override
    protected void onSuccess(Object o) throws Exception {
        // run() always returns a CommentPage2, so this cast holds for results of this task.
        handleResult((CommentPage2) o);
    }

    /**
     * The base onSuccess runs first, then a null result is rejected. After that the callbacks run
     * in a fixed order: end flag, header, replies.
     */
    protected void handleResult(CommentPage2 discussResult) throws Exception {
        super.onSuccess(discussResult);
        if (discussResult == null) {
            throw new IllegalArgumentException("This discussResult is null");
        }

        onEndReached(discussResult.isEnd());

        // The header is delivered only for page 1, although loadComments builds one on every page.
        // Later pages deliver replies only.
        if (page == 1) {
            onHeaderLoaded(discussResult.getHeaderEntity());
        }

        onRepliesLoaded(discussResult.getListEntity());

    }

    /**
     * These hooks are for subclasses and do nothing by default.
     */
    protected void onEndReached(boolean endReached) {
    }

    protected void onHeaderLoaded(CommentHeader headerEntity) {
    }

    protected void onRepliesLoaded(List<CommentReply> listEntity) {
    }

    public int getPage() {
        return page;
    }
}
