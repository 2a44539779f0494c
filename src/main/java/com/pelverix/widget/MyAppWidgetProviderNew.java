/*
 * Builds the widget's RemoteViews from two saved values, the theme id and the last-read book id,
 * and reacts to three broadcast actions. A theme change saves the chosen index through UserManager
 * and repaints every placed widget; a hobby change only repaints them; a click action turns its
 * hand extra into a target screen and starts it. Each button's pending intent carries its hand
 * string, and createTargetIntent stamps the outgoing intent so handleIntent can later log which
 * button was used.
 */
package com.pelverix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.pelverix.R;
import com.pelverix.activity.AppWidgetHelperActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.SignDetailActivity;
import com.pelverix.util.UserManager;

import analytics.AdStatHelper;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import kit.StringUtil;

/**
 * The home-screen widget: continue the last book, open the featured store, or sign in, in one of
 * the three themes chosen on {@link com.pelverix.activity.MyAppWidgetSettingActivity}. Its buttons
 * go through {@link AppWidgetHelperActivity}, which hands the click back here as a broadcast.
 */
public class MyAppWidgetProviderNew extends AppWidgetProvider {

    public static final String ACTION_THEME_CHANGE = "com.pelverix.WIDGET_THEME_CHANGE";
    public static final String ACTION_HOBBY_CHANGED = "com.pelverix.HOBBY_TAG_ID_CHANGED";
    public static final String ACTION_CLICK = "com.pelverix.WIDGET_CLICK";
    public static final String EXTRA_FROM_WIDGET = "flag_widget_from";
    public static final String EXTRA_HAND = "handStr";

    /**
     * Values of EXTRA_HAND, one per button; createTargetIntent compares against them and
     * handleIntent stores the one received as the stat target.
     */
    private static final String HAND_READ = "read";
    private static final String HAND_STORE = "store";
    private static final String HAND_SIGN = "sign";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One RemoteViews is shared by every id, since what it shows depends only on saved
        // preferences and not on which widget it is.
        RemoteViews views = buildViews(context);
        for (int id : appWidgetIds) {
            appWidgetManager.updateAppWidget(id, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the standard widget broadcasts still reach onUpdate; the
        // custom actions are then told apart by action string.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ACTION_THEME_CHANGE.equals(action)) {
            // A missing choiceIndex extra saves 0.
            UserManager.saveWidgetThemeIndex(intent.getIntExtra("choiceIndex", 0));
            updateAll(context);
        } else if (ACTION_HOBBY_CHANGED.equals(action)) {
            updateAll(context);
        } else if (ACTION_CLICK.equals(action)) {
            // A null or unknown hand falls through in createTargetIntent to main tab 0;
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            Intent target = createTargetIntent(context, intent.getStringExtra(EXTRA_HAND));
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(target);
        }
    }

    private static void updateAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every id placed for this provider is looked up, so one change repaints all of them; with
        // none placed, nothing is built.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProviderNew.class));
        if (ids != null && ids.length > 0) {
            manager.updateAppWidget(ids, buildViews(context));
        }
    }

    private static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_display_layout);
        // Theme 1 is dark translucent with white text, theme 2 translucent white, and any other id
        // a blue bar over a white body; every theme except 1 uses the dark text colour.
        int theme = UserManager.getWidgetThemeId();
        int topColor = theme == 1 ? context.getResources().getColor(R.color.trans_black_70)
                : theme == 2 ? Color.parseColor("#B4ffffff") : context.getResources().getColor(R.color.col_529bff);
        int bodyColor = theme == 1 ? context.getResources().getColor(R.color.trans_black_50)
                : theme == 2 ? Color.parseColor("#80ffffff") : Color.WHITE;
        int textColor = theme == 1 ? Color.WHITE : Color.parseColor("#111111");
        views.setInt(R.id.widget_top_layout, "setBackgroundColor", topColor);
        views.setInt(R.id.widget_body_layout, "setBackgroundColor", bodyColor);
        String lastBookId = UserManager.getLastReadBookId();
        // An empty last-read id changes only this caption; the read button keeps its pending
        // intent and createTargetIntent then opens the main screen instead.
        views.setTextViewText(R.id.widget_last_book_tv, StringUtil.isEmpty(lastBookId) ? "暂无阅读记录" : "继续阅读上次的书");
        int[] buttons = {R.id.widget_read_tv, R.id.widget_store_tv, R.id.widget_sign_tv};
        String[] hands = {HAND_READ, HAND_STORE, HAND_SIGN};
        for (int i = 0; i < buttons.length; i++) {
            views.setTextColor(buttons[i], textColor);
            // Each button gets its own request code i, because pending intents differing only in
            // extras match as one, and FLAG_UPDATE_CURRENT would then overwrite the other buttons'
            // hand.
            Intent click = new Intent(context, AppWidgetHelperActivity.class).setAction(ACTION_CLICK).putExtra(EXTRA_HAND, hands[i]);
            views.setOnClickPendingIntent(buttons[i], PendingIntent.getActivity(context, i, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        views.setTextColor(R.id.widget_last_book_tv, textColor);
        return views;
    }

    /** The screen a widget button opens, marked as coming from the widget. */
    static Intent createTargetIntent(Context context, String hand) {
        Intent target;
        String lastBookId = UserManager.getLastReadBookId();
        // The last-read id is read at tap time, not when the widget was drawn; with no book read,
        // the read button falls back to tab 0.
        if (HAND_READ.equals(hand) && StringUtil.isNotEmpty(lastBookId)) {
            target = BookReadingActivityNew.createIntentByBookId2(context, lastBookId);
        } else if (HAND_SIGN.equals(hand)) {
            target = SignDetailActivity.newIntent(context);
        } else {
            target = MainActivity.getTabIntent(context, HAND_STORE.equals(hand) ? 1 : 0);
        }
        // The hand is put on the target again so handleIntent can record which button led to the
        // opened page.
        return target.putExtra(EXTRA_FROM_WIDGET, true).putExtra(EXTRA_HAND, hand);
    }

    /** Records which widget button opened the page. */
    public static void handleIntent(Intent intent) {
        // Null intents, and intents not stamped by createTargetIntent, add no record.
        if (intent == null || !intent.getBooleanExtra(EXTRA_FROM_WIDGET, false)) {
            return;
        }
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(PageKey.widget.name());
        record.setAction(StatAction.click.name());
        record.setTarget(intent.getStringExtra(EXTRA_HAND));
        AdStatHelper.addToDB(record);
    }

    /**
     * Delegates unchanged to handleIntent.
     */
    public static void handleLaunchIntent(Intent intent) {
        handleIntent(intent);
    }
}
