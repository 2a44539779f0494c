/*
 * Drives the book reader's tools end to end under Robolectric against a test backend: reading
 * aloud, page-turn effects, night mode and font size, bookmarks, search, settings kept across
 * reopening, server fonts, and notes with their mail export. Most tests import a generated .txt
 * with openTxt and open it in the reader. Screens the reader starts are only recorded as intents,
 * so each test builds the next activity from getNextStartedActivity and hands any result back with
 * receiveResult. Asynchronous work is awaited with waitUntil, which runs the main looper. Tests
 * that change the member expiry or the theme restore it in a finally block.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.openReaderMenu;
import static testing.Ui.pageText;
import static testing.Ui.tap;
import static testing.Ui.tapPage;
import static testing.Ui.tapText;
import static testing.Ui.waitUntil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;


import com.iflytek.cloud.SpeechSynthesizer;
import com.pelverix.R;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.DBHelper;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.task.ImportLocalBookTask;
import com.pelverix.task.LoginTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import app.reader.BaseContent;

import testing.BackendRule;
import testing.Ui;

/** The reader's tools: reading aloud, contents, bookmarks, search, settings, notes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderToolsTest {

    /**
     * Holds river.txt; each test gets a fresh folder, so the book file is written anew per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Serves the backend that login, fonts, notes and voices talk to during each test.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The reader's image loading needs this initialisation, which the app's start-up would
        // otherwise do.
        ImageLoaderUtil.init3(ctx);
    }

    /** Taps the row of a list that shows the text. */
    private static void tapRow(ListView list, String text) {
        // Only the rows currently laid out are searched; a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                // Child index i is turned into an adapter position by adding the first visible
                // position, so the click matches the row even when the list is scrolled.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        // Fails the test at once rather than leaving a later wait to time out.
        throw new AssertionError("no row " + text);
    }

    /** Imports a .txt of a chapter of many paragraphs and opens it in the reader, as the shelf does. */
    private ActivityController<BookReadingActivityNew> openTxt(int paragraphs) throws Exception {
        // Every call builds the text, but the file is written only once per test, so a second call
        // within a test reopens the same book whatever paragraphs it is given.
        StringBuilder sb = new StringBuilder("第一章 长河\n");
        for (int i = 0; i < paragraphs; i++) sb.append("这是第").append(i).append("段，河水向东流去，一刻也不停歇。\n");
        File file = new File(tmp.getRoot(), "river.txt");
        if (!file.exists()) Files.write(file.toPath(), sb.toString().getBytes("UTF-8"));
        // The import's result is cast to Book and passed to the reader just as the shelf would
        // open it.
        Book book = (Book) new ImportLocalBookTask(ctx, file).call();
        ActivityController<BookReadingActivityNew> c =
                Robolectric.buildActivity(BookReadingActivityNew.class, BookReadingActivityNew.createIntent(ctx, book, "shelf")).setup();
        // Returns only once the reader has laid out its first page, so callers can read pageText
        // straight away.
        waitUntil(() -> pageText(c.get()) != null);
        return c;
    }

    /** The menu's 设置 shows the style panel; its 更多设置 opens the reader's settings. */
    private static void openSettings(BookReadingActivityNew reader) throws Exception {
        // Only records the settings screen's start; callers build BookReadSetting from the
        // reader's next started intent.
        openReaderMenu(reader);
        tap(reader.findViewById(R.id.layout_reader_bottom_menu_options));
        tap(reader.findViewById(R.id.layout_reader_style_more_setting));
    }

    /** Whether a shown TextView under the view holds the text. */
    private static boolean shows(View view, String text) {
        // A view counts only if it is shown, so a hidden panel's stale text cannot satisfy a
        // check; a substring match is enough.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        // The instanceof test in the loop condition makes the loop run zero times for views that
        // are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Listening (for members): the engine speaks the page's text piece by piece, then the reader turns
     * the page; the listening menu lists the engine's voices and a voice tapped is the one spoken in;
     * a sleep time chosen there counts down.
     */
    @Test
    public void readingAloudSpeaksThePageAndMovesOn() throws Exception {
        // A far-future expiry makes the user a member, which listening requires.
        UserManager.saveHaExpireDate("2099-12-31 23:59:59"); // a member: test-only, as paid
        try {
            BookReadingActivityNew reader = openTxt(200).get();
            String first = pageText(reader);
            openReaderMenu(reader);
            tap(reader.findViewById(R.id.layout_reader_bottom_menu_yunyin));
            // Lets the speech start before the page is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            tapPage(reader, 0.5f); // while it speaks, the page's centre opens the listening menu
            RadioButton quarter = reader.findViewById(R.id.layout_reader_yuyin_time_15);
            assertTrue("no listening menu", waitUntil(quarter::isShown));
            TextView second = reader.findViewById(R.id.layout_reader_yuyin_speaker_2);
            assertTrue("no voice to choose", second.isShown() && second.getText().length() > 0);
            // The voice tab's tag carries the engine's voice name, which is compared with the
            // voice being spoken.
            String voice = (String) second.getTag();
            // The chosen voice must differ from the current one, or the later wait would pass
            // without any switch.
            assertNotEquals(voice, SpeechSynthesizer.getSynthesizer().getSpeakingVoice());
            tap(second);
            assertTrue("the voice tab is not marked", second.isSelected());
            assertTrue("the chosen voice is not spoken", waitUntil(() -> voice.equals(SpeechSynthesizer.getSynthesizer().getSpeakingVoice())));
            tap(quarter);
            // Once a sleep time is chosen, the radio button's label turns into an mm:ss countdown,
            // for example 14:59.
            assertTrue("the sleep time does not count down", waitUntil(() -> quarter.getText().toString().matches("\\d\\d:\\d\\d")));
            // Waiting for a new page shows that the reader turned the page by itself after
            // speaking it.
            assertTrue("the reader did not move on", waitUntil(() -> !first.equals(pageText(reader))));
            assertTrue(pageText(reader), pageText(reader).contains("这是第"));
        } finally {
            UserManager.saveHaExpireDate(""); // the settings object outlives the test
        }
    }

    /**
     * 翻页动画 chosen in 更多设置 moves the pages at the next turn: with 无动画 the new page just shows,
     * with 左右滑动 it slides in over the old one, with 左右平移 both move (the old one out to the left).
     */
    @Test
    public void pageTurnFollowsTheFlipSetting() throws Exception {
        BookReadingActivityNew reader = openTxt(200).get();
        SimpleReaderView pages = reader.findViewById(R.id.act_book_reading_layout);
        // Each pass sets the effect through the full settings flow and then turns one page under
        // it.
        for (String effect : new String[] {"无动画", "左右滑动", "左右平移"}) {
            openSettings(reader);
            ActivityController<BookReadSetting> settings =
                    Robolectric.buildActivity(BookReadSetting.class, shadowOf(reader).getNextStartedActivity()).setup();
            tapRow(settings.get().findViewById(R.id.act_reader_setting_list), "翻页动画");
            Intent pick = shadowOf(settings.get()).getNextStartedActivity();
            BookReadSettingForChoiceActivity choice = Robolectric.buildActivity(BookReadSettingForChoiceActivity.class, pick).setup().get();
            tapRow(choice.findViewById(R.id.act_book_setting_choice_list), effect);
            // Robolectric does not link activities it builds, so the choice's result is handed to
            // the settings screen by hand.
            shadowOf(settings.get()).receiveResult(pick, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
            settings.pause().stop().destroy(); // back in the reader
            // Lets the reader apply the new effect before the turn.
            shadowOf(Looper.getMainLooper()).idle();

            String before = pageText(reader);
            // The outgoing view is kept so that its final offset can be checked once the turn
            // ends.
            View old = pages.getCurrentReaderView();
            // With frames paused, the first offset of the new page can be read mid-animation.
            ShadowChoreographer.setPaused(true); // frames come as the clock moves, not all at once on idle
            tapPage(reader, 0.9f);
            assertTrue("no turn under " + effect, waitUntil(() -> !before.equals(pageText(reader))));
            // A positive offset here means the new page is still coming in from the right; with no
            // animation it is already 0.
            float coming = pages.getCurrentReaderView().getTranslationX();
            // A turn counts as ended once the current view's offset is back to 0.
            assertTrue("the turn did not end", waitUntil(() -> pages.getCurrentReaderView().getTranslationX() == 0));
            ShadowChoreographer.setPaused(false);
            // Expected true for both sliding effects and false for 无动画.
            assertEquals(effect + ": the new page slid in from the right", !effect.equals("无动画"), coming > 0);
            // Under 左右平移 the old page ends one page width to the left, for example -1080 for a
            // 1080-pixel view; otherwise it stays at 0, within half a pixel.
            assertEquals(effect + ": the old page left", effect.equals("左右平移") ? -pages.getWidth() : 0f, old.getTranslationX(), 0.5f);
        }
    }

    /** The menu's 夜间 turns the reader to night (the control then offers 白天); A+ in 设置 makes the letters bigger. */
    @Test
    public void menuTurnsNightAndEnlargesTheFont() throws Exception {
        BookReadingActivityNew reader = openTxt(20).get();
        openReaderMenu(reader);
        tap(reader.findViewById(R.id.layout_reader_bottom_menu_night));
        try {
            openReaderMenu(reader);
            // The control's label flips to 白天 once night mode is on.
            assertTrue("not night", ((TextView) reader.findViewById(R.id.layout_reader_bottom_menu_night_tv)).getText().toString().equals("白天"));
            tap(reader.findViewById(R.id.layout_reader_bottom_menu_options));
            TextView size = reader.findViewById(R.id.layout_reader_style_font_size_cur);
            String before = size.getText().toString();
            tap(reader.findViewById(R.id.layout_reader_style_font_size_plus));
            // The size label is a plain integer, so comparing the parsed values shows the step up,
            // for example 18 to 20.
            assertTrue("the font is no bigger", Integer.parseInt(size.getText().toString()) > Integer.parseInt(before));
        } finally {
            // Resets the theme in finally even when an assertion fails.
            ThemeManager.getInstance().setTheme("day"); // the theme outlives the test
        }
    }

    /** A bookmark added from the reader's menu is listed in the contents screen, beside the chapters. */
    @Test
    public void bookmarkAddedInTheReaderIsListed() throws Exception {
        BookReadingActivityNew reader = openTxt(200).get();
        openReaderMenu(reader);
        tap(reader.findViewById(R.id.layout_reader_bottom_menu_more_iv));
        // The more-button opens a popup window, taken here as the latest one the app showed.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.popup_book_reading_menu_market_tv));
        // The toast is the only sign in the reader that the bookmark was saved.
        assertTrue("no bookmark added", waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));

        tap(reader.findViewById(R.id.layout_reader_bottom_menu_dir));
        Intent contents = shadowOf(reader).getNextStartedActivity();
        BookDirNewActivity dir = Robolectric.buildActivity(BookDirNewActivity.class, contents).setup().get();
        View root = dir.getWindow().getDecorView();
        assertTrue("no chapter listed", waitUntil(() -> shows(root, "第一章 长河")));
        // Switches the contents screen from its chapters to its bookmarks tab.
        tapText(root, "书签");
        // The reader is still on its first page, so the bookmark's excerpt begins with the first
        // paragraph.
        assertTrue("the bookmark is not listed", waitUntil(() -> shows(root, "这是第0段")));
    }

    /** The reader's full-text search, on the keyboard's search key, finds a word of the book and lists the passage. */
    @Test
    public void searchInTheBookFindsAWord() throws Exception {
        BookReadingActivityNew reader = openTxt(200).get();
        openReaderMenu(reader);
        tap(reader.findViewById(R.id.layout_reader_bottom_menu_more_iv));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.popup_book_reading_menu_search_tv));
        Intent search = shadowOf(reader).getNextStartedActivity();
        BookReadSearchActivity screen = Robolectric.buildActivity(BookReadSearchActivity.class, search).setup().get();
        assertTrue("no search button", screen.findViewById(R.id.layout_actionbar_search_iv).isShown());
        EditText box = screen.findViewById(R.id.layout_actionbar_search_edittext);
        box.setText("第123段");
        // Masking the IME options leaves only the action id, so the call behaves like pressing the
        // keyboard's search key.
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
        View list = screen.findViewById(R.id.layout_reader_search_lv);
        // The book has 200 paragraphs numbered 0 to 199, so 第123段 occurs in the text.
        assertTrue("the word is not found", waitUntil(() -> shows(list, "第123段")));
    }

    /** A line spacing chosen in the reader's settings is kept: the reopened reader's settings show it. */
    @Test
    public void settingChangedIsKeptAtReopen() throws Exception {
        ActivityController<BookReadingActivityNew> c = openTxt(200);
        openSettings(c.get());
        ActivityController<BookReadSetting> settings =
                Robolectric.buildActivity(BookReadSetting.class, shadowOf(c.get()).getNextStartedActivity()).setup();
        tapRow(settings.get().findViewById(R.id.act_reader_setting_list), "行间距");
        Intent pick = shadowOf(settings.get()).getNextStartedActivity();
        BookReadSettingForChoiceActivity choice = Robolectric.buildActivity(BookReadSettingForChoiceActivity.class, pick).setup().get();
        tapRow(choice.findViewById(R.id.act_book_setting_choice_list), "+2");
        shadowOf(settings.get()).receiveResult(pick, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        settings.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The reader is destroyed before reopening, so the setting has to come from storage rather
        // than memory.
        c.pause().stop().destroy();

        // The same river.txt is imported again, as when the book is reopened.
        BookReadingActivityNew again = openTxt(200).get();
        openSettings(again);
        BookReadSetting reopened = Robolectric.buildActivity(BookReadSetting.class, shadowOf(again).getNextStartedActivity()).setup().get();
        View row = reopened.findViewById(R.id.act_reader_setting_list);
        assertTrue("the line spacing is not kept", shows(row, "+2"));
    }

    /**
     * The reader's settings (titled, with back) open the font list, which holds the server's fonts;
     * on Wi-Fi a font downloads and is put in use, with no main screen opened first.
     */
    @Test
    public void fontListHoldsTheServersFonts() throws Exception {
        BookReadingActivityNew reader = openTxt(20).get();
        openSettings(reader);
        BookReadSetting settings = Robolectric.buildActivity(BookReadSetting.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        assertTrue("the settings bar has no title", shows(settings.getWindow().getDecorView(), "更多设置"));
        tapRow(settings.findViewById(R.id.act_reader_setting_list), "字体");
        Intent fonts = shadowOf(settings).getNextStartedActivity();
        BookReadChoiceFontActivity screen = Robolectric.buildActivity(BookReadChoiceFontActivity.class, fonts).setup().get();
        ListView list = screen.findViewById(R.id.act_book_read_choice_font_list);
        assertTrue("no server font listed", waitUntil(() -> shows(list, "楷体")));
        // The active network is set to a connected Wi-Fi before the tap, because the font
        // downloads only on Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        View kaiti = null;
        // Takes the last laid-out row showing 楷体; if there is none, kaiti stays null.
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), "楷体")) kaiti = list.getChildAt(i);
        tapText(kaiti, "下载");
        // Each check rescans the rows, since the list may rebuild them while the download runs.
        assertTrue("the font was not downloaded and put in use", waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), "楷体") && shows(list.getChildAt(i), "使用中")) return true;
            }
            return false;
        }));
    }

    /**
     * A note written on a line held down in the reader keeps the line and its chapter: the contents'
     * notes tab lists it, and so do the user's notes.
     */
    @Test
    public void noteMadeInTheReaderIsListed() throws Exception {
        // Notes are tied to the signed-in user, so an account is registered and logged in first.
        Ui.registerAuthenticator(ctx);
        new LoginTask(ctx, "", "", "test").call();
        BookReadingActivityNew reader = openTxt(20).get();
        SimpleReaderView view = reader.findViewById(R.id.act_book_reading_layout);
        // Stays 0 when no line matches, so the press then lands at the top of the page.
        float y = 0;
        for (BaseContent line : view.getDisplayPageInfo().getPages()) {
            // Content type 1 lines are matched; a point one pixel below a line's start falls on
            // that line.
            if (line.getContentType() == 1 && line.getContent().contains("这是第1段")) y = line.getRawStartY() + 1;
        }
        // A down with no up makes a hold, which opens the line's popup menu.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        // Advancing the clock by a second lets the long-press timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(3)); // 笔记
        Intent edit = shadowOf(reader).getNextStartedActivity();
        BookNoteAddActivity editor = Robolectric.buildActivity(BookNoteAddActivity.class, edit).setup().get();
        String quote = ((TextView) editor.findViewById(R.id.act_book_note_add_text)).getText().toString(); // the line held
        ((EditText) editor.findViewById(R.id.act_book_note_add_edit)).setText("水声不停");
        tap(editor.findViewById(R.id.act_book_note_add_save));
        // Hands the editor's result to the reader, as Robolectric does not return it.
        shadowOf(reader).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        openReaderMenu(reader);
        tap(reader.findViewById(R.id.layout_reader_bottom_menu_dir));
        BookDirNewActivity dir = Robolectric.buildActivity(BookDirNewActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        View contents = dir.getWindow().getDecorView();
        tapText(contents, "笔记");
        // The note must carry the chapter title as well as the written text.
        assertTrue("the contents' notes tab lists no note", waitUntil(() -> shows(contents, "水声不停") && shows(contents, "第一章 长河")));

        UserNotesListActivity notes = Robolectric.buildActivity(UserNotesListActivity.class, UserNotesListActivity.createIntent(ctx)).setup().get();
        ListView books = notes.findViewById(R.id.act_user_notes_list);
        assertTrue("the book is not listed", waitUntil(() -> shows(books, "river")));
        // The user's notes are grouped per book; tapping the book opens its note list.
        tapRow(books, "river");
        UserNotesDetailListActivity detail = Robolectric.buildActivity(UserNotesDetailListActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
        View root = detail.getWindow().getDecorView();
        assertTrue("the note is not listed", waitUntil(() -> shows(root, "水声不停")));
        // The held line must be non-empty and appear with the note, so an empty quote cannot pass.
        assertTrue("the note lost its line or chapter", !quote.isEmpty() && shows(root, quote) && shows(root, "第一章 长河"));
    }

    /** A book's notes, exported by its mail button, go to the device's mail app. */
    @Test
    public void exportedNotesGoToTheMailApp() throws Exception {
        Ui.registerAuthenticator(ctx);
        new LoginTask(ctx, "", "", "test").call();
        // The note is written straight to the database, so the export runs without the reader.
        PagePositionRecord note = new PagePositionRecord();
        note.setRid("n1");
        note.setBookId("river");
        note.setBookFrom("0");
        note.setActionType(1);
        note.setRemarksText("水声不停");
        DBHelper.getDBHelperInstance(ctx).getDao(PagePositionRecord.class).createOrUpdate(note);
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose"); // as a mail app declares itself
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(mail);
        // One filter accepts any shared type and one accepts mailto links, so the mail activity
        // resolves for either intent the export might use.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "*/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("mailto");
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(mail, send);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(mail, sendTo);

        // The summary names the book whose notes the detail screen lists; the ids match the stored
        // note.
        PageInfoPositionRecordDao.BookSummary book = new PageInfoPositionRecordDao.BookSummary();
        book.setBookId("river");
        book.setBookTitle("river");
        book.setBookFrom("0");
        UserNotesDetailListActivity detail = Robolectric.buildActivity(UserNotesDetailListActivity.class,
                UserNotesDetailListActivity.createIntent(ctx, book)).setup().get();
        View root = detail.getWindow().getDecorView();
        assertTrue("the note is not listed", waitUntil(() -> shows(root, "水声不停")));
        // The action bar's first item is the mail export button.
        tap(detail.getActionBarMenu().getChildItemView(0));
        // Peeks without taking the intent, so it can still be fetched below.
        assertTrue("no app takes the notes", waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent, which is the intent the installed mail app accepts.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
