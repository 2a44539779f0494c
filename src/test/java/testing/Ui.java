package testing;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import com.pelverix.R;
import com.pelverix.account.AccountHelper;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.core.PageInfo;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.holder.ItemHolder;
import com.pelverix.im.IMHelper;

import roboguice.util.SafeAsyncTask;

/** Steps the Robolectric tests share: waiting on the main looper, finding views and started screens. */
public final class Ui {

    private Ui() {
    }

    /**
     * Runs the main looper while worker threads work (they post their results to it), until the
     * condition holds (checked once per step); a minute without it, on however slow a machine, gives up.
     */
    public static boolean waitUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** The app's background work has ended (its tasks and the chat SDK's): what the screens asked for has come back. */
    public static boolean tasksDone() throws Exception {
        Field pool = SafeAsyncTask.class.getDeclaredField("DEFAULT_EXECUTOR");
        pool.setAccessible(true);
        Field im = IMHelper.class.getDeclaredField("executor");
        im.setAccessible(true);
        for (Object executor : new Object[] {pool.get(null), im.get(IMHelper.getInstance())}) {
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) executor;
            if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) return false;
        }
        return true;
    }

    /** Waits until the activity starts the given screen and returns its intent (null if it did not); other starts are passed over. */
    public static Intent waitForStarted(Activity activity, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && screen.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0] != null && screen.getName().equals(next[0].getComponent().getClassName()) ? next[0] : null;
    }

    /** The first view under view (itself included) of the type that shows the text (any, if text is null); or null. */
    public static <V extends View> V find(View view, Class<V> type, String text) {
        if (type.isInstance(view) && (text == null
                || view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The text view under view that shows the text, or null. */
    public static TextView findText(View view, String text) {
        return find(view, TextView.class, text);
    }

    /**
     * Taps the view as a user would: it must show on screen with a size (pending layout done); the
     * tap goes to it or the nearest view above it that takes taps (a list row holding the text).
     */
    public static void tap(View view) {
        view = shown(view);
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static <V extends View> V shown(V view) {
        shadowOf(Looper.getMainLooper()).idle();
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("not shown, can't be tapped: " + view);
        }
        return view;
    }

    /** Taps the shown text under root: the nearest view above it that takes taps, or the list row holding it. */
    public static void tapText(View root, String text) {
        for (View v = shown(findText(root, text)); v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("nothing takes a tap on " + text);
    }

    /** The data of each row of a list. */
    public static List<Object> rows(ListView list) {
        List<Object> out = new ArrayList<Object>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            out.add(row instanceof ItemHolder ? ((ItemHolder) row).getData() : row);
        }
        return out;
    }

    /** The text of the page the reader shows, or null before it shows one. */
    public static String pageText(BookReadingActivityNew activity) {
        PageInfo page = ((SimpleReaderView) activity.findViewById(R.id.act_book_reading_layout)).getDisplayPageInfo();
        return page == null ? null : page.getContentText();
    }

    /** The device registers the app's account authenticator from its manifest (res/xml/authenticator). */
    public static void registerAuthenticator(Context ctx) throws Exception {
        String type = ctx.getPackageName();
        shadowOf(AccountManager.get(ctx)).addAuthenticator(new AuthenticatorDescription(type, type, 0, 0, 0, 0));
        recheckAuthenticator();
    }

    /** AccountHelper keeps its first check for the process: it checks again with the authenticator of the test now running. */
    public static void recheckAuthenticator() throws Exception {
        Field checked = AccountHelper.class.getDeclaredField("registeredChecked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
    }

    /** A tap on the reader's page at a fraction of its width, half way down: left turns back, right on, centre opens the menu. */
    public static void tapPage(BookReadingActivityNew reader, float fx) {
        View page = reader.findViewById(R.id.act_book_reading_layout);
        touch(reader.getWindow().getDecorView(), page.getWidth() * fx, page.getHeight() / 2f);
    }

    /** A finger's tap at (x, y) of the window's root view. */
    public static void touch(View root, float x, float y) {
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Closes the reader's first-read guide if it shows (once for the app's settings): a tap on it. */
    public static void closeReaderGuide(BookReadingActivityNew reader) throws Exception {
        View guide = reader.findViewById(R.id.act_book_reading_guide_iv);
        shadowOf(Looper.getMainLooper()).idle();
        if (guide.isShown()) {
            tap(guide);
            waitUntil(() -> !guide.isShown());
        }
    }

    /** Closes the first-read guide if it shows, then opens the reader's menu by a tap on the page's centre. */
    public static void openReaderMenu(BookReadingActivityNew reader) throws Exception {
        closeReaderGuide(reader);
        View menu = reader.findViewById(R.id.layout_reader_bottom_menu_root);
        tapPage(reader, 0.5f);
        if (!waitUntil(menu::isShown)) throw new AssertionError("the reader's menu did not open");
    }
}
