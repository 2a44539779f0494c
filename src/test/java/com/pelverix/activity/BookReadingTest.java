package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testing.Ui.find;
import static testing.Ui.findText;
import static testing.Ui.pageText;
import static testing.Ui.closeReaderGuide;
import static testing.Ui.tap;
import static testing.Ui.tapPage;
import static testing.Ui.waitForStarted;
import static testing.Ui.waitUntil;


import com.pelverix.R;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.task.ImportLocalBookTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** A local book opened from the main screen's shelf: its first page shows; it reopens where it was left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReadingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Imports a .txt as the shelf's import does and opens it from the shelf. */
    private ActivityController<BookReadingActivityNew> openShelfTxt(String text) throws Exception {
        File file = tmp.newFile("river.txt");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        new ImportLocalBookTask(RuntimeEnvironment.getApplication(), file).call();
        return openShelfBook();
    }

    /** Taps the book's row on the main screen's shelf, scrolled to it (with ads on, an ad row and other books may come first), and opens the reader the shelf starts. */
    private ActivityController<BookReadingActivityNew> openShelfBook() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WrapRecyclerView[] rows = new WrapRecyclerView[1];
        waitUntil(() -> {
            rows[0] = find(main.getSupportFragmentManager().findFragmentByTag("main_tab_0").getView(), WrapRecyclerView.class, null);
            if (rows[0] != null && rows[0].getChildCount() > 0 && findText(rows[0], "river") == null) rows[0].scrollBy(0, rows[0].getHeight() / 2);
            return rows[0] != null && findText(rows[0], "river") != null;
        });
        tap(findText(rows[0], "river"));
        return Robolectric.buildActivity(BookReadingActivityNew.class, waitForStarted(main, BookReadingActivityNew.class)).setup();
    }

    /** Runs the main looper while the reader's worker threads load, until the reader shows text. */
    private static String waitForPage(BookReadingActivityNew activity) throws Exception {
        waitUntil(() -> pageText(activity) != null);
        return pageText(activity);
    }

    /** The reader's text page after a tap on its right edge (the next page). */
    private static String tapNextPage(BookReadingActivityNew activity) throws Exception {
        String before = pageText(activity);
        tapPage(activity, 0.9f);
        waitUntil(() -> !before.equals(pageText(activity)));
        return pageText(activity);
    }

    @Test
    public void shelfBookOpensAtItsFirstPage() throws Exception {
        StringBuilder sb = new StringBuilder("第一章 长河\n");
        for (int i = 0; i < 60; i++) sb.append("这是第").append(i).append("段，河水向东流去，一刻也不停歇。\n");
        ActivityController<BookReadingActivityNew> c = openShelfTxt(sb.toString());
        String text = waitForPage(c.get());
        assertTrue(text, text != null && text.contains("这是第0段"));
    }

    /** Read to the third page, close the book, open it again from the shelf: the third page shows. */
    @Test
    public void progressIsRestoredAtReopen() throws Exception {
        StringBuilder sb = new StringBuilder("第一章 长河\n");
        for (int i = 0; i < 200; i++) sb.append("这是第").append(i).append("段，河水向东流去，一刻也不停歇。\n");
        ActivityController<BookReadingActivityNew> c = openShelfTxt(sb.toString());
        String first = waitForPage(c.get());
        closeReaderGuide(c.get());
        tapNextPage(c.get());
        String third = tapNextPage(c.get());
        assertNotEquals(first, third);
        c.pause().stop().destroy();

        ActivityController<BookReadingActivityNew> again = openShelfBook();
        assertEquals(third, waitForPage(again.get()));
    }
}
