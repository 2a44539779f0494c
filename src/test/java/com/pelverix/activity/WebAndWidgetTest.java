/*
 * Robolectric tests drive WebViewActivity through its JsBridgeChromeClient. Each test opens
 * index.html from the BackendRule's server and finds the WebView in the decor view. It then hands
 * the bridge a JSON call naming a method, a types string with one letter per argument, and the
 * arguments. Results are read from the intent the activity starts, the latest popup, the SharedWeb
 * shadow's static fields, the back key's effect and the WebView's last loaded URL. The last test
 * sets a home-screen widget's theme through MyAppWidgetSettingActivity and reads the colour back
 * from the widget's rendered view.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.find;
import static testing.Ui.findText;
import static testing.Ui.tap;
import static testing.Ui.tapText;
import static testing.Ui.waitForStarted;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.pelverix.R;
import com.pelverix.task.LoginTask;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.umeng.socialize.media.UMWeb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;
import java.util.HashMap;

import app.device.DeviceInfo;

import com.pelverix.util.ImageLoaderUtil;
import testing.BackendRule;
import testing.Wallpaper;
import webclient.JsBridgeChromeClient;

/** A web page calling the app through its JS bridge; the home-screen widget taking the theme chosen for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Wallpaper.class)
public class WebAndWidgetTest {

    /**
     * Gives each test a backend whose baseUrl() serves the index.html page loaded below.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Robolectric's application, used as the context for intents, permissions and the widget
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pageOpensABookThroughTheBridge() throws Exception {
        ImageLoaderUtil.init3(app);
        // Signs in before the activity is built, so the page starts with a user; the same second
        // and third slots take a user id and a credential where other tests call it.
        new LoginTask(app, "", "", "test").call();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, "书城", backend.backend().baseUrl() + "index.html", false)).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class, null);
        // The WebView must be shown and taller than half the decor view, so it fills the screen
        // rather than sitting in a collapsed container.
        assertTrue("the page has the screen's room", web.isShown() && web.getMeasuredHeight() > page.getWindow().getDecorView().getHeight() / 2);
        // The shadow returns the chrome client the activity installed; the cast fails if that is
        // not the bridge client.
        JsBridgeChromeClient bridge = (JsBridgeChromeClient) shadowOf(web).getWebChromeClient();

        // what the page's android_hostsdk.openBook("1001") sends through prompt()
        String answer = bridge.call(web, "{\"method\":\"openBook\",\"types\":\"S\",\"args\":[\"1001\"]}");
        // The answer itself is the assertion message, so a failure prints what the bridge
        // returned.
        assertTrue(answer, answer.contains("200"));

        // Returns the intent the page started for the reader, or null if none was started.
        Intent open = waitForStarted(page, BookReadingActivityNew.class);
        assertTrue("reader opened", open != null);
        // The argument 1001 must arrive in the reader's extras.
        assertTrue(String.valueOf(open.getExtras()), open.getExtras().toString().contains("1001"));
    }

    /** A page's own prompt(), not a bridge call, is left to the WebView, which asks the user. */
    @Test
    public void aPagesOwnPromptIsAskedOfTheUser() throws Exception {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, "活动", backend.backend().baseUrl() + "index.html", false)).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class, null);
        // The callback does nothing; the test only checks who handles the prompt.
        JsPromptResult answer = new JsPromptResult(result -> { });
        // false means the client did not consume the prompt, so the WebView's own dialog asks the
        // user; the message is plain text, not a JSON call.
        assertFalse(shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "请输入邀请码", "", answer));
    }

    /** The web page shared through the bridge as the Umeng stand-in's web page: the link it names, the text as its description. */
    @Implements(UMWeb.class)
    public static class SharedWeb {
        /**
         * Static, so the test can read what the share built without holding the UMWeb instance.
         */
        static String url;
        static String description;

        /**
         * Robolectric calls __constructor__ in place of UMWeb's constructor, which records the
         * link passed to it.
         */
        @Implementation
        protected void __constructor__(String url) {
            SharedWeb.url = url;
        }

        @Implementation
        protected void setDescription(String description) {
            SharedWeb.description = description;
        }
    }

    /** share(title, content, url, image, platforms) opens the panel with the platforms named; the one tapped shares the page's link with its text. */
    @Test
    @Config(shadows = SharedWeb.class, instrumentedPackages = "com.umeng.socialize.media")
    public void pageSharesItsLinkThroughThePanel() throws Exception {
        new LoginTask(app, "", "", "test").call();
        // Granted up front, so no runtime permission request comes between the bridge call and the
        // panel.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, "活动", backend.backend().baseUrl() + "index.html", false)).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class, null);
        JsBridgeChromeClient bridge = (JsBridgeChromeClient) shadowOf(web).getWebChromeClient();
        // The types string has five S's for the five arguments: title, text, link, an empty image
        // and the platform list "qq,qzone".
        bridge.call(web, "{\"method\":\"share\",\"types\":\"SSSSS\",\"args\":[\"好书推荐\",\"一起来读\",\"https://share.example/p/7\",\"\",\"qq,qzone\"]}");
        // Runs the main-thread work the call posted, which shows the share popup.
        shadowOf(Looper.getMainLooper()).idle();

        GridView targets = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_share_grid_view);
        // One grid cell for each comma-separated platform, so qq and qzone give 2.
        assertEquals(2, targets.getAdapter().getCount());
        tapText(targets, "QQ");
        // Tapping QQ built the UMWeb from the third argument and used the second as its
        // description.
        assertEquals("https://share.example/p/7", SharedWeb.url);
        assertEquals("一起来读", SharedWeb.description);
    }

    /** A page that made itself uncloseable leaves the next web screen closeable by back. */
    @Test
    public void backClosesTheWebScreenAfterAnUncloseablePage() throws Exception {
        WebViewActivity first = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, "活动", backend.backend().baseUrl() + "index.html", false)).setup().get();
        WebView web = find(first.getWindow().getDecorView(), WebView.class, null);
        ((JsBridgeChromeClient) shadowOf(web).getWebChromeClient()).call(web, "{\"method\":\"setCloseable\",\"types\":\"S\",\"args\":[\"false\"]}");
        // The first screen closes after its page turned closeable off.
        first.finish();

        WebViewActivity next = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, "书城", backend.backend().baseUrl() + "index.html", false)).setup().get();
        next.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The new screen still finishes on back, so setCloseable false does not carry over to it.
        assertTrue(next.isFinishing());
    }

    /** A VIP bought from the page's getVip is reported to the page, though another event came first. */
    @Test
    public void aVipBoughtFromThePageIsReportedToIt() throws Exception {
        new LoginTask(app, "", "", "test").call();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, "特权", backend.backend().baseUrl() + "index.html", false)).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class, null);
        ((JsBridgeChromeClient) shadowOf(web).getWebChromeClient()).call(web, "{\"method\":\"getVip\",\"types\":\"\",\"args\":[]}");

        // to this page alone: a page left open by an earlier test would take the pending action
        page.executeEvent(new Event(EventTarget.any, DeviceInfo.EVENT_CIRCLE_MESSAGES_RELOAD));
        Event paid = new Event(EventTarget.any, DeviceInfo.eventVipSuccess);
        // The singleton map is copied into a mutable HashMap before it is set as the event's
        // extra.
        paid.setExtra(new HashMap<>(Collections.singletonMap("pay_type", "alipay")));
        page.executeEvent(paid);
        // The page's callback load is posted, so the looper must run before the last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The pay_type value alipay is passed to the page as the callback's argument.
        assertEquals("javascript:host_sdk.successCallback('alipay')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void chosenThemeReachesTheWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates a widget for the provider and layout; the returned id goes to the settings
        // screen as EXTRA_APPWIDGET_ID.
        int id = widgets.createWidget(MyAppWidgetProviderNew.class, R.layout.app_widget_display_layout);
        MyAppWidgetSettingActivity settings = Robolectric.buildActivity(MyAppWidgetSettingActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();

        LinearLayout themes = settings.findViewById(R.id.act_app_widget_set_theme_layout);
        // Index 1 is the second theme in the row.
        tap(themes.getChildAt(1)); // 黑色透明
        tap(settings.findViewById(R.id.act_app_widget_set_btn_ok));
        // Lets the provider's update reach the widget's view before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        View top = widgets.getViewFor(id).findViewById(R.id.widget_top_layout);
        // The top bar's background must be the trans_black_70 colour of the chosen theme.
        assertEquals(app.getResources().getColor(R.color.trans_black_70), ((ColorDrawable) top.getBackground()).getColor());
        // Confirming also finishes the settings screen.
        assertTrue(settings.isFinishing());
    }
}
