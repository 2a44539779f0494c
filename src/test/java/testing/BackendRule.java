package testing;

import android.app.Application;
import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.api.BookStoreApi;
import com.pelverix.task.AccountCheckTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.PhoneBindTask;
import kit.UrlParams;
import stubs.backend.Backend;

/**
 * Starts the backend stand-in on loopback for each test and points the app's "server_config"
 * settings (base_url, sign_key) at it; stops it afterwards. Use as
 * {@code @Rule public BackendRule backend = new BackendRule();} in a Robolectric test.
 */
public class BackendRule extends ExternalResource {

    public static final String SIGN_KEY = "test-sign-key";

    private Backend backend;

    @Override
    protected void before() {
        backend = Backend.start(0, SIGN_KEY);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("server_config", Context.MODE_PRIVATE).edit()
                .putString("base_url", backend.baseUrl())
                .putString("sign_key", SIGN_KEY)
                .commit();
        UrlParams.init(app);
        // chapters cached from an earlier stand-in were never bought from this one
        BookStoreApi.clearChapterCache();
    }

    /**
     * Lets the app's tasks still running end first: one that commits settings while the next test
     * has reset their writer waits for ever, holding the lock the next test's sign-in needs.
     */
    @Override
    protected void after() {
        try {
            Ui.waitUntil(Ui::tasksDone);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (backend != null) backend.stop();
    }

    public Backend backend() {
        return backend;
    }

    /** Signs in by phone with the code the stand-in sent, as the login screen does (a guest first, as the start-up makes one); again later, with the same code. */
    public void signIn(String tel) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        new LoginTask(ctx, "", "", "test").call();
        if (backend.smsCode(tel) == null) new AccountCheckTask(ctx, tel).call(); // a code sent earlier in the test is still good
        new PhoneBindTask(ctx, "86", tel, backend.smsCode(tel), 0).call();
    }
}
