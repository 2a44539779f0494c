package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.BackendRule;

/** Password login against the backend stand-in: the reply is parsed and the user kept. */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void loginStoresTheUser() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // no name and no password: the server makes a guest with its sign-in token
        User guest = new LoginTask(ctx, "", "", "test").call();
        assertFalse(guest.getUserID().isEmpty());

        User user = new LoginTask(ctx, guest.getUserID(), guest.getLgaxy(), "test").call();
        assertEquals(guest.getUserID(), user.getUserID());
        assertEquals(20, (int) user.getAndroidGoldNum());
        assertEquals(user.getUserID(), UserManager.getLoginUser().getUserID());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        User guest = new LoginTask(ctx, "", "", "test").call();
        try {
            new LoginTask(ctx, guest.getUserID(), "wrong", "test").call();
            throw new AssertionError("logged in with a wrong password");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("密码错误"));
        }
    }
}
