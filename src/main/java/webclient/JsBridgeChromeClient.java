package webclient;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.core.sdk.core.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets a page call the public static methods of a bridge class (JsBridge) whose first parameter
 * is the WebView: once a page has loaded past a quarter, an object of the given name is put into
 * it with one function per method; a call goes through prompt() as JSON {method, types, args} and
 * its return value comes back as {code, result}. Strings, numbers and booleans are passed.
 */
public class JsBridgeChromeClient extends WebChromeClient {

    private static final String TAG = "JsBridgeChromeClient";

    private final String injectedName;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final String script;
    private boolean injected;

    public JsBridgeChromeClient(String injectedName, Class injectedCls) {
        this.injectedName = injectedName;
        StringBuilder js = new StringBuilder();
        js.append("(function(){if(window.").append(injectedName).append(")return;var b={};")
                .append("function t(a){var r='';for(var i=0;i<a.length;i++){var k=typeof a[i];")
                .append("r+=k=='number'?'N':(k=='boolean'?'B':'S');}return r;}")
                .append("function c(m,a){a=Array.prototype.slice.call(a);for(var i=0;i<a.length;i++){")
                .append("if(typeof a[i]!='number'&&typeof a[i]!='boolean')a[i]=a[i]==null?null:String(a[i]);}")
                .append("var r=JSON.parse(prompt(JSON.stringify({method:m,types:t(a),args:a})));return r.result;}");
        for (Method method : injectedCls.getMethods()) {
            String sig = signature(method);
            if (sig == null) {
                continue;
            }
            if (!js.toString().contains("b." + method.getName() + "=")) {
                js.append("b.").append(method.getName()).append("=function(){return c('")
                        .append(method.getName()).append("',arguments);};");
            }
            methods.put(method.getName() + "_" + sig, method);
        }
        js.append("window.").append(injectedName).append("=b;})()");
        script = js.toString();
    }

    /** The argument letters of a callable method (S string, N number, B boolean), or null. */
    private static String signature(Method method) {
        Class<?>[] types = method.getParameterTypes();
        if (!Modifier.isStatic(method.getModifiers()) || types.length == 0 || types[0] != WebView.class) {
            return null;
        }
        StringBuilder sig = new StringBuilder();
        for (int i = 1; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == String.class) {
                sig.append('S');
            } else if (type == boolean.class || type == Boolean.class) {
                sig.append('B');
            } else if (type == int.class || type == long.class || type == double.class || type == float.class) {
                sig.append('N');
            } else {
                return null;
            }
        }
        return sig.toString();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            injected = false;
        } else if (!injected) {
            view.loadUrl("javascript:" + script);
            injected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (!isBridgeCall(message)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(call(view, message));
        return true;
    }

    /** Whether a prompt message is a bridge call, a JSON object naming a method. */
    private static boolean isBridgeCall(String message) {
        try {
            return message != null && new JSONObject(message).has("method");
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs one call from the page and answers {code: 200, result} or {code: 500, result: error}. */
    public String call(WebView view, String message) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(message);
            Method method = methods.get(request.getString("method") + "_" + request.optString("types"));
            if (method == null) {
                throw new NoSuchMethodException(request.getString("method") + " in " + injectedName);
            }
            Class<?>[] types = method.getParameterTypes();
            JSONArray args = request.optJSONArray("args");
            Object[] values = new Object[types.length];
            values[0] = view;
            for (int i = 1; i < types.length; i++) {
                Object arg = args == null || args.isNull(i - 1) ? null : args.get(i - 1);
                if (types[i] == int.class) {
                    arg = ((Number) arg).intValue();
                } else if (types[i] == long.class) {
                    arg = ((Number) arg).longValue();
                } else if (types[i] == double.class) {
                    arg = ((Number) arg).doubleValue();
                } else if (types[i] == float.class) {
                    arg = ((Number) arg).floatValue();
                }
                values[i] = arg;
            }
            Object value = method.invoke(null, values);
            answer.put("code", 200);
            answer.put("result", value == null ? JSONObject.NULL : value);
        } catch (Exception e) {
            Logger.e(TAG, "call failed: " + message + " " + e);
            try {
                answer.put("code", 500);
                answer.put("result", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
        return answer.toString();
    }

    /** File input on older WebViews; the pages' hosts override it to pick a file. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
