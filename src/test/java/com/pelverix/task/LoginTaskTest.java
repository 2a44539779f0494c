package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.pelverix.model.Book;
import com.pelverix.model.SeriesInfo;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.api.BookStoreApi;

import testing.BackendRule;

/** Password login against the backend stand-in: the reply is parsed and the user kept, and a signed-in user's own book list is asked for as theirs. */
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

    /** A book list the signed-in user made is asked for as their own list ("myseries"). */
    @Test
    public void ownBookListIsLoadedAsTheUsersOwn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        User user = new LoginTask(ctx, "", "", "test").call();
        SeriesInfo own = new Gson().fromJson("{\"seriesID\":\"list-1\",\"createUserID\":\"" + user.getUserID() + "\"}", SeriesInfo.class);
        List<String> types = new ArrayList<>();
        SeriesBookTask task = new SeriesBookTask(ctx, own, 1);
        task.service = new BookStoreApi() {
            @Override
            public List<Book> getBooksBySeries(String seriesId, int pageNumber, String type) {
                types.add(type);
                return null;
            }
        };
        task.call();
        assertEquals("[myseries]", types.toString());
    }
}
