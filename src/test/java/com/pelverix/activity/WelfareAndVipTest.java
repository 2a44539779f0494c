package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.model.User;
import com.pelverix.task.LoginTask;
import com.pelverix.task.PhoneBindTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.ReaderApi;
import testing.BackendRule;

/** Welfare, tasks, share and VIP against the backend stand-in, as a user signed in by phone meets them. */
@RunWith(RobolectricTestRunner.class)
public class WelfareAndVipTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private User user;

    /** A guest, then signed in with a phone code, as the login screen does. */
    @Before
    public void signIn() throws Exception {
        ImageLoaderUtil.init3(ctx);
        new LoginTask(ctx, "", "", "WelfareAndVipTest").call();
        String tel = "13900000009";
        new ReaderApi().buildCdnUrl("test-device", tel);
        new PhoneBindTask(ctx, "", tel, backend.backend().smsCode(tel), 0).call();
        user = UserManager.getLoginUser();
        assertEquals(tel, user.getTel());
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under root that shows the text, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private int gold() throws Exception {
        return (int) new LoginTask(ctx, user.getUserID(), user.getLgaxy(), "WelfareAndVipTest").call().getAndroidGoldNum();
    }

    @Test
    public void signingInGrantsTodaysGoldOnce() throws Exception {
        int before = gold();
        SignDetailActivity sign = Robolectric.buildActivity(SignDetailActivity.class, SignDetailActivity.newIntent(ctx)).setup().get();
        View root = sign.getWindow().getDecorView();
        waitUntil(() -> find(root, "签到") != null);
        View button = find(root, "签到");
        button.performClick();
        waitUntil(() -> find(root, "已签到") != null);
        assertEquals("0代金券\t10金豆", ShadowToast.getTextOfLatestToast());
        assertFalse(button.isEnabled());
        ShadowToast.reset();
        button.performClick(); // refused by the server: no second reward
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(before + 10, gold());
    }
}
