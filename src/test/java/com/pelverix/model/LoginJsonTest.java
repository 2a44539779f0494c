/*
 * Reads the backend's UserNameLogin reply over HTTP and parses it with the app's Gson into
 * ApiResponse<LoginResponse>. It then converts the reply's user with toUser into the User the app
 * keeps, checking the status, the result type, the new-registration flag and the guest's fields.
 */
package com.pelverix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import analytics.LoginResponse;
import kit.GsonUtil;
import testing.BackendRule;

/** A login reply of the backend stand-in parsed into LoginResponse and the User the app keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginJsonTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void guestLoginParsesIntoUser() throws Exception {
        String json;
        // The path is appended to the backend's base URL.
        try (InputStream in = new URL(backend.backend().baseUrl() + "api/user/UserNameLogin").openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            json = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        ApiResponse<LoginResponse> reply = GsonUtil.getGson().fromJson(json,
                new TypeToken<ApiResponse<LoginResponse>>() {}.getType());
        assertEquals(200, reply.getStatus());
        assertEquals(1, reply.getData().getResultType());
        assertTrue(reply.getData().isNewReg());
        User user = reply.getData().getUser().toUser();
        assertTrue(user.getNickName().startsWith("游客"));
        assertEquals("04", user.getUserRoleID());
        assertEquals(20, (int) user.getAndroidGoldNum());
    }
}
