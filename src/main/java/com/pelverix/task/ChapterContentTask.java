/*
 * Loads the preview text of one chapter, first from the cache file preview/<chapterId>.pre under
 * the root directory and otherwise from BookStoreApi, then caches the normalized text. isLoaded
 * reports whether a load has returned text.
 */
package com.pelverix.task;

import app.api.BookStoreApi;
import com.pelverix.model.TextContent2;
import com.pelverix.util.PathUtil;

import handler.AppHandler;
import kit.StringUtil;
import kit.TextFileUtil;
import app.reader.ChapterContentLoader;

import java.util.ArrayList;
import java.util.List;

public class ChapterContentTask extends AppHandler {

    final String chapterId;
    /**
     * It is volatile, so a thread polling isLoaded sees the flag set by the background load.
     */
    private volatile boolean loaded = false;

    public ChapterContentTask(String chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    protected Object doInBackground() throws Exception {
        return loadChapterContent();
    }

    protected String loadChapterContent() throws Exception {
        BookStoreApi bookStoreApi = new BookStoreApi();
        String preFileCache = PathUtil.getRootDir() + "preview/" + chapterId + ".pre";
        String result = null;
        try {
            result = TextFileUtil.getTextByFilePath(preFileCache);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Any non-empty cached text is returned as is, and a read failure is printed and treated
        // as a cache miss.
        if (StringUtil.isNotEmpty(result)) {
            loaded = true;
            return result;
        }
        List<String> chapters = new ArrayList<String>();
        chapters.add(chapterId);
        List<TextContent2> chapterContent = bookStoreApi.getChapterPreviews(chapters);
        if (chapterContent == null || chapterContent.size() == 0) {
            throw new Exception("章节内容获取失败");
        }
        TextContent2 textContent2 = chapterContent.get(0);
        String cValue = textContent2.getContent();
        // If normalizing throws, the raw text is returned and nothing is saved. If only saving
        // throws, the normalized text is still returned.
        try {
            cValue = ChapterContentLoader.normalizeText(cValue);
            TextFileUtil.saveTextToFilePath(preFileCache, cValue);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        loaded = true;
        return cValue;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getChapterId() {
        return chapterId;
    }
}
