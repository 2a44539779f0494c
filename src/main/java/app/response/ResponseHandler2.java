/*
 * Declares one conversion step that turns an OkHttp Response into an object of the requested
 * reflective Type.
 */
package app.response;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface ResponseHandler2 {

    /**
     * Generic in T so a caller picks the return type, while resultType carries the full type,
     * including generic arguments; any failure surfaces as an Exception.
     */
    public <T> T handResposne(Response response, Type resultType) throws Exception;

}
