package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.findText;
import static testing.Ui.tap;
import static testing.Ui.tasksDone;
import static testing.Ui.waitUntil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.BookReadChoiceFontActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.DBHelper;
import com.pelverix.util.UserManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import testing.BackendRule;

/**
 * Wi-Fi transfer from the shelf: books posted to its server land on the shelf, are listed, fetched and deleted; from the font
 * list, fonts posted are listed there.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiFileServerTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final OkHttpClient http = new OkHttpClient();

    @After
    public void stop() {
        WifiSendManager.stopUploadService2(RuntimeEnvironment.getApplication(), "test");
    }

    /**
     * The device is on Wi-Fi with a loopback address of its own (the server's port is fixed). The manager lives for the process and
     * asks the application it first met for the address: an earlier test's, which has no Wi-Fi, so it would take this machine's own.
     */
    private static void onWifi(String ip) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WifiSendManager.getInstance().init(ctx);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress", ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName(ip)));
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void booksPostedOverWifiLandOnTheShelf() throws Exception {
        DBHelper.recoveryDatabase(RuntimeEnvironment.getApplication(), false);
        Random r = new Random();
        onWifi("127." + (1 + r.nextInt(250)) + "." + r.nextInt(250) + "." + (1 + r.nextInt(250)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        tap(main.findViewById(R.id.fg_book_shelf_sort_list));
        tap(findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "导入书籍"));
        tap(findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "WiFi传书"));
        waitUntil(() -> address() != null);
        String base = address();

        assertTrue(call(new Request.Builder().url(base + "/").build()).contains("name=\"newfile\""));
        try (Response page = http.newCall(new Request.Builder().url(base + "/index.html").build()).execute()) {
            assertEquals("the page's file is not served as a page", "text/html", page.header("Content-Type"));
        }
        post(base, "雨夜.txt", "第一章 雨\n夜里下雨。\n");
        post(base, "港口.txt", "第一章 港口\n船靠岸了。\n");
        View shelf = main.findViewById(R.id.fg_book_shelf_frame_layout);
        waitUntil(() -> findText(shelf, "雨夜") != null && findText(shelf, "港口") != null);
        String listed = call(new Request.Builder().url(base + "/files").build());
        assertTrue(listed, listed.contains("雨夜") && listed.contains("港口"));
        assertEquals("第一章 雨\n夜里下雨。\n", call(new Request.Builder().url(base + "/files/雨夜.txt").build()));

        call(new Request.Builder().url(base + "/files/港口.txt").post(new FormBody.Builder().add("_method", "delete").build()).build());
        waitUntil(() -> findText(shelf, "港口") == null);
        assertFalse(call(new Request.Builder().url(base + "/files").build()).contains("港口"));
        assertTrue(findText(shelf, "雨夜") != null);
    }

    /**
     * A font posted from the font list's Wi-Fi page is copied into the fonts and listed; a book posted there is no font. Once the
     * storage moved, a font posted goes to the new fonts folder, which the list reads when it reopens.
     */
    @Test
    public void fontPostedOverWifiIsListedOnTheFontList() throws Exception {
        Random r = new Random();
        onWifi("127." + (1 + r.nextInt(250)) + "." + r.nextInt(250) + "." + (1 + r.nextInt(250)));
        BookReadChoiceFontActivity fonts = Robolectric.buildActivity(BookReadChoiceFontActivity.class,
                BookReadChoiceFontActivity.createIntent(RuntimeEnvironment.getApplication(), "默认")).setup().get();
        tap(fonts.getActionBarMenu().getChildItemView(0));
        waitUntil(() -> address() != null);
        String base = address();

        post(base, "雨夜.txt", "第一章 雨\n夜里下雨。\n");
        post(base, "手写.ttf", "glyphs");
        View list = fonts.findViewById(R.id.act_book_read_choice_font_list);
        assertTrue("the font is not listed", waitUntil(() -> findText(list, "手写") != null && tasksDone()));
        assertTrue("a book is listed as a font", findText(list, "雨夜") == null);

        // The storage moves (as the storage page's move ends); a font posted then is listed again when the list reopens.
        UserManager.setBookDirPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "card").getPath());
        post(base, "隶书.ttf", "glyphs");
        assertTrue("the font is not listed", waitUntil(() -> findText(list, "隶书") != null && tasksDone()));
        View reopened = Robolectric.buildActivity(BookReadChoiceFontActivity.class, BookReadChoiceFontActivity.createIntent(
                RuntimeEnvironment.getApplication(), "默认")).setup().get().findViewById(R.id.act_book_read_choice_font_list);
        assertTrue("the font is not in the fonts folder", waitUntil(() -> findText(reopened, "隶书") != null && tasksDone()));
    }

    /** The address the Wi-Fi popup shows, once it shows. */
    private static String address() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView address = popup == null ? null : popup.getContentView().findViewById(R.id.popup_upload_wifi_tv_address);
        return address != null && address.isShown() && address.length() > 0 ? address.getText().toString() : null;
    }

    private void post(String base, String name, String text) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("newfile", name, RequestBody.create(MediaType.parse("text/plain"), text.getBytes("UTF-8")))
                .build();
        call(new Request.Builder().url(base + "/files").post(body).build());
    }

    private String call(Request request) throws Exception {
        try (Response r = http.newCall(request).execute()) {
            assertEquals(200, r.code());
            return r.body().string();
        }
    }

}
