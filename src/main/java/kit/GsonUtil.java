/*
 * Holds one Gson with default settings, built at class load and shared by every caller.
 */
package kit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The app's one Gson. */
public class GsonUtil {

    private static final Gson GSON = new GsonBuilder().create();

    public static Gson getGson() {
        return GSON;
    }
}
