/*
 * Fetches backend replies over HTTP and parses them with the app's Gson: a book detail and a
 * search page into Book, and a chapter list into ChapterAdList holding ChapterInfo items. The one
 * helper reads and parses every reply, and the tests then check each field through the models'
 * getters.
 */
package com.pelverix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import ad.model.ChapterAdList;
import kit.GsonUtil;
import testing.BackendRule;

/** Replies of the backend stand-in parsed into the models, as the app's Gson reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelJsonTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * TypeToken.getParameterized builds ApiResponse of dataType at run time, since T alone is
     * erased. A caller that passes JsonObject gets the data unparsed, ready for a second fromJson.
     */
    private <T> ApiResponse<T> get(String path, Type dataType) throws Exception {
        try (InputStream in = new URL(backend.backend().baseUrl() + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() reads the whole body.
            String json = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return GsonUtil.getGson().fromJson(json, TypeToken.getParameterized(ApiResponse.class, dataType).getType());
        }
    }

    @Test
    public void bookDetailAndListItemsParseIntoBook() throws Exception {
        // The data is kept as a JsonObject so that only its book member is then parsed into Book.
        ApiResponse<JsonObject> detail = get("service/GetBookDetail?BookId=1001", JsonObject.class);
        assertEquals(200, detail.getStatus());
        Book book = GsonUtil.getGson().fromJson(detail.getData().get("book"), Book.class);
        assertEquals("1001", book.getBookID());
        assertEquals("青石巷的雨", book.getBookTitle());
        assertEquals(Arrays.asList("温情", "短篇"), book.getTags());
        assertEquals(Book.BookType.ONLINE, book.getBookType());
        assertFalse(book.isCartoonBook());

        // A search page lists books in the list shape (id, title, format code, tags as an array).
        ApiResponse<BookListPage> page = get("service/GetBooksByKeyWords?Key=%E9%9B%A8&PageIndex=1&PageSize=10", BookListPage.class);
        // Search results are read through getId and getTitle, the list shape's accessors, while
        // the detail used getBookID and getBookTitle.
        Book item = page.getData().getBooks().get(0);
        assertEquals("1001", item.getId());
        assertEquals("青石巷的雨", item.getTitle());
        assertEquals("温情", item.getFirstTagFromTags());
        assertEquals(Book.BookType.ONLINE, item.getBookType());
    }

    @Test
    public void chapterListParsesIntoChapterInfos() throws Exception {
        ApiResponse<ChapterAdList> reply = get("service/GetAllChapterInfoByBookId?bookId=1001", ChapterAdList.class);
        ChapterAdList list = reply.getData();
        // Book 1001 has a count of 3 chapters, and the first one is checked field by field.
        assertEquals(3, list.getCount());
        ChapterInfo first = list.getChapters().get(0);
        assertEquals("100101", first.getId());
        assertEquals("第一章 檐下", first.getTitle());
        assertEquals(1, first.getOrder());
        assertEquals(0, first.getCoin());
        assertTrue(first.getWords() > 0);
    }
}
