/*
 * Loads a tag page from two sources in parallel and merges them into one HomeData. When no tag id
 * is given, loadBookTags first derives a label from the user's gender, fetches the primary titles
 * and takes the id of the first title whose big tag type matches. It then runs BookContentTask and
 * TagsTask on a new pool, waits on a shared latch, and appends the tag-page tags after the detail
 * tags. The tag page and the chosen title stay in fields for callers to read afterwards.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookItem;
import com.pelverix.model.BookTag2;
import com.pelverix.model.BookTagPage;
import com.pelverix.model.Channel;
import com.pelverix.model.HomeData;
import com.pelverix.model.TitleList;
import com.pelverix.util.UserManager;

import download.ThreadPoolConfig;
import kit.StringUtil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 标签页面任务。
 */
public class BookTagsTask extends BaseRoboAsyncTask {
    // 标签ID
    private String tagId;
    // 标签大类
    private String bigTagType;
    // 标签页面
    private volatile BookTagPage tagsResult = null;
    // 选中的标题
    private Channel selectedTitle;

    @Inject
    BookStoreApi tagService;

    public BookTagsTask(Context context, String bigTagType, String tagId) {
        super(context);
        this.bigTagType = bigTagType;
        this.tagId = tagId;
    }

    @Override
    protected Object run() throws Exception {
        return loadBookTags();
    }


    protected HomeData loadBookTags() throws Exception {
        // 如果标签不存在，则使用默认标签
        if (StringUtil.isEmpty(tagId)) {
            String bigTagLabel = getGenderTag();

            TitleList titleList = tagService.getPrimaryTitle(bigTagLabel);
            // An empty title list fails the whole task, because no default tag can be chosen
            // without it.
            if (titleList == null || titleList.getPrimaryTitle() == null || titleList.getPrimaryTitle().size() == 0) {
                throw new Exception("数据获取错误【标题】");
            }

            // A bigTagType passed in by the caller wins, and the gender label is used only when it
            // is empty.
            if (StringUtil.isEmpty(bigTagType))
                bigTagType = bigTagLabel;
            // 当前标签大类
            String tmpTagId = "";
            for (Channel title : titleList.getPrimaryTitle()) {
                if (title.getEventData() != null && !StringUtil.isEmpty(title.getId())) {
                    if (bigTagType.equalsIgnoreCase(title.getEventData().getBigTagType())) {
                        tmpTagId = title.getId();
                        selectedTitle = title;
                        break;
                    }
                }
            }
            // If no title matches, tagId stays empty and the content worker is called with an
            // empty id.
            if (StringUtil.isNotEmpty(tmpTagId)) {
                this.tagId = tmpTagId;
            }
        }
        // 加载数据(线程池先创建)
        ExecutorService exe = Executors.newFixedThreadPool(ThreadPoolConfig.getCorePoolSize() + 1);
        // The count of 2 matches the two workers. Each worker counts down in a finally block, so
        // await returns even when a request fails.
        CountDownLatch latch = new CountDownLatch(2);

        Future<HomeData> resultTask = exe.submit(new BookContentTask(latch, bigTagType, tagId));
        Future<BookTagPage> tagTask = exe.submit(new TagsTask(latch, bigTagType));

        // 等待任务结束
        try {
            latch.await();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // shutdown lets both submitted workers finish but accepts no new work, and the pool is
            // created anew on each call.
            exe.shutdown();
        }

        // 获取加载结果
        HomeData content = resultTask.get();
        // Each worker catches its own request errors and returns null, so get yields null for a
        // failed source rather than throwing.
        BookTagPage tagPage = tagTask.get();
        // 记录
        tagsResult = tagPage;

        // 两者都没有数据时抛出异常
        boolean emptyContent = content == null || content.getBookTags() == null || content.getBookTags().size() == 0;
        boolean emptyTags = tagPage == null || tagPage.getBookTags() == null || tagPage.getBookTags().size() == 0;
        // The task fails only when both sources are empty, and one non-empty source is enough.
        if (emptyContent && emptyTags) {
            throw new Exception("数据获取错误");
        }
        // 防止空指针异常
        if (content == null)
            content = new HomeData();

        // 合并标签数据
        if (tagPage != null && tagPage.getBookTags() != null && tagPage.getBookTags().size() > 0) {
            // 存放到数据源中
            content.getBookTags().addAll(tagPage.getBookTags());
        }

        // 返回值固定为content
        return content;

    }

    /**
     * Fetches page 1 of tag big data for the value it is given, which loadBookTags passes as
     * bigTagType and this class stores as tagId. Being static, it cannot reach the injected
     * tagService and creates its own API instance.
     */
    private static class TagsTask implements Callable<BookTagPage> {
        // 标签大类
        private final String tagId;

        private final CountDownLatch latch;

        private TagsTask(CountDownLatch latch, String tagId) {
            this.latch = latch;
            this.tagId = tagId;
        }

        @Override
        public BookTagPage call() throws Exception {
            return fetchTags();
        }

        public BookTagPage fetchTags() throws Exception {
            BookTagPage tagPage = null;

            try {
                tagPage = BookStoreApi.newInstance().getJingxuanTagBigData(tagId, 1);
                // 处理有效数据
                markTagSource(tagPage);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Counting down in finally keeps loadBookTags from waiting forever when the
                // request throws.
                this.latch.countDown();
            }

            return tagPage;
        }

        /**
         * 标记数据源
         */
        private void markTagSource(BookTagPage tagPage) {
            // Every tag from this source gets data source 3 and each of its books gets status 2,
            // while tags from BookContentTask are left unmarked.
            if (tagPage != null && tagPage.getBookTags() != null && tagPage.getBookTags().size() != 0) {
                for (BookTag2 bookTag : tagPage.getBookTags()) {
                    bookTag.setTagDataSource(3);
                    List<BookItem> bookItems = bookTag.getBooks();
                    if (bookItems != null && bookItems.size() != 0) {
                        for (BookItem cbook : bookItems) {
                            cbook.setTmpFromStatus(2);
                        }
                    }
                }
            }
        }

    }

    /**
     * Fetches the tag detail for the big tag type and tag id, and a failed request is printed and
     * yields null.
     */
    private static class BookContentTask implements Callable<HomeData> {

        // 书籍标签id
        private final String tagId;
        // 大类标签
        private final String tagType;
        private final CountDownLatch latch;

        private BookContentTask(CountDownLatch latch, String bigTagType, String tagId) {
            this.latch = latch;
            this.tagType = bigTagType;
            this.tagId = tagId;
        }

        @Override
        public HomeData call() throws Exception {
            return fetchBookTags();
        }

        public HomeData fetchBookTags() throws Exception {
            HomeData result = null;
            try {
                result = BookStoreApi.newInstance().getJingxuanTagDetail(tagType, tagId);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                this.latch.countDown();
            }
            return result;
        }
    }

    /**
     * Maps the user's gender code to a label: 1 gives Man, 2 Woman, 22 Publish and 3 Free. Any
     * other code, such as 0, also gives Woman.
     */
    private static String getGenderTag() {
        int genderTag = UserManager.getGender();
        String bigTagLabel = "";
        if (genderTag == 1) {
            bigTagLabel = "Man";
        } else if (genderTag == 2) {
            bigTagLabel = "Woman";
        } else if (genderTag == 22) {
            bigTagLabel = "Publish";
        } else if (genderTag == 3) {
            bigTagLabel = "Free";
        } else {
            bigTagLabel = "Woman";
        }
        return bigTagLabel;
    }

    /**
     * Stays null until loadBookTags has collected both results. It is volatile, so a reader on
     * another thread sees the stored page.
     */
    public BookTagPage getTagsResult() {
        return tagsResult;
    }
    /**
     * Set only when tagId was empty and a title matched, and null otherwise.
     */
    public Channel getSelectedTitle(){
        return this.selectedTitle;
    }
}
