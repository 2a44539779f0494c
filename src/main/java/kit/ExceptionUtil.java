package kit;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Throwables as text. */
public class ExceptionUtil {

    public static String getStackTrace(Throwable t) {
        if (t == null) return "";
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** The throwable's message, or its class name when it has none. */
    public static String getErrorMessage(Throwable t) {
        if (t == null) return "";
        return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
    }
}
