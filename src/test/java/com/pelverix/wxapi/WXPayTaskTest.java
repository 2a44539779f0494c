package com.pelverix.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.pelverix.model.User;
import com.pelverix.task.LoginTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.BackendRule;

/** Buying coins with WeChat against the backend stand-in, whose orders are never paid. */
@RunWith(RobolectricTestRunner.class)
public class WXPayTaskTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void aPayAnsweredUnpaidLeavesTheBalanceUnchanged() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        User guest = new LoginTask(ctx, "", "", "test").call();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            new WXPayTask(activity, "default_6", 6f, 600, null, "test").call();
            fail("an order that was never paid went through");
        } catch (Exception unpaid) {
            // the order reaches the WeChat SDK, and there is no WeChat on the device to pay it
            assertEquals("请先安装微信客户端", unpaid.getMessage());
        }
        User after = new LoginTask(ctx, guest.getUserID(), guest.getLgaxy(), "test").call();
        assertEquals(20, (int) after.getAndroidGoldNum());
    }
}
