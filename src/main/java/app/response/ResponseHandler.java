/*
 * Turns a response into an object through the shared Gson from GsonUtil; the singleton from
 * getDefaultInstance holds no state.
 */
package app.response;

import java.lang.reflect.Type;

import kit.GsonUtil;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Reads an OkHttp response's JSON body into the type asked for; a failed response is an error. */
public class ResponseHandler implements ResponseHandler2 {

    private static final ResponseHandler DEFAULT = new ResponseHandler();

    public static ResponseHandler getDefaultInstance() {
        return DEFAULT;
    }

    @Override
    public <T> T handResposne(Response response, Type resultType) throws Exception {
        if (response == null) {
            throw new IllegalArgumentException("no response");
        }
        // try-with-resources closes the body on every path, the error throw included;
        // body.string() reads it whole, and a 404 fails as "HTTP 404".
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                throw new IllegalStateException("HTTP " + response.code());
            }
            return GsonUtil.getGson().fromJson(body.string(), resultType);
        }
    }
}
