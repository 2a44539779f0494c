/*
 * Checks that UserManager keeps a saved login across a simulated restart and that a logout
 * persists as well.
 */
package com.pelverix.util;

import android.app.Application;

import com.pelverix.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login state survives a restart of the store, and logging out survives it too. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * Clearing AppPreferences' static prefs and userInfo and calling init again makes UserManager
     * read the stored state anew, as after a new process start.
     */
    private static void restart(Application app) {
        AppPreferences.prefs = null;
        AppPreferences.userInfo = null;
        UserManager.init(app);
    }

    @Test
    public void loginStateAcrossRestart() {
        Application app = RuntimeEnvironment.getApplication();
        restart(app);
        assertNull(UserManager.getCurrentUser());
        assertFalse(UserManager.isLogin());

        User user = new User();
        user.setUserID("10086");
        UserManager.saveLoginUser(user, "test");
        restart(app);
        assertEquals("10086", UserManager.getCurrentUser().getUserID());
        assertTrue(UserManager.isLogin());
        // getUserId gives the stored id "10086" as the number 10086.
        assertEquals(10086, UserManager.getUserId());

        // A null user with the reason "logout" clears the login, and the check after restart shows
        // the cleared state was stored.
        UserManager.setCurrentLoginedUsr(null, "logout");
        restart(app);
        assertNull(UserManager.getLoginUser());
        assertFalse(UserManager.isAvailUser());
    }
}
