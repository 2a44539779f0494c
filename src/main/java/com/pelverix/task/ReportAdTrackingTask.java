/*
 * Sends one GET per tracking address of an ad and counts the successful (2xx) replies. Before each
 * request, every macro key in the address is swapped for its value. setReplaceMap must be called
 * before the task runs for the macros to be filled.
 */
package com.pelverix.task;

import com.core.sdk.core.Logger;
import com.yq.adt.Adv_Type;

import java.util.Map;

import aj.AdTrackingKind;
import handler.AppHandler;
import kit.HttpMethodHolder;
import kit.UrlParams;
import okhttp3.Response;

/**
 * Reports an ad's view or click to its tracking addresses, with the click macros (the keys of the
 * replace map) filled in; the result is how many were accepted.
 */
public class ReportAdTrackingTask extends AppHandler<Integer> {

    private final String[] urls;

    private final Adv_Type type;

    private final AdTrackingKind kind;

    private final String desc;

    private Map<String, String> replaceMap;

    public ReportAdTrackingTask(String[] urls, Adv_Type type, AdTrackingKind kind, String desc) {
        this.urls = urls;
        this.type = type;
        this.kind = kind;
        this.desc = desc;
    }

    public ReportAdTrackingTask setReplaceMap(Map<String, String> replaceMap) {
        this.replaceMap = replaceMap;
        return this;
    }

    @Override
    protected Integer doInBackground() throws Exception {
        int ok = 0;
        for (String url : urls) {
            // Null or blank addresses are skipped but still counted in the logged total, which is
            // urls.length.
            if (url == null || url.trim().isEmpty()) continue;
            String u = url;
            if (replaceMap != null) {
                for (Map.Entry<String, String> e : replaceMap.entrySet()) {
                    // Entries with a null key or value are ignored. Replacements follow the map's
                    // iteration order; for example "__CLK__" mapped to "1" turns "a?c=__CLK__"
                    // into "a?c=1".
                    if (e.getKey() != null && e.getValue() != null) u = u.replace(e.getKey(), e.getValue());
                }
            }
            Response r = UrlParams.execute(UrlParams.buildRequest(u, HttpMethodHolder.HttpMethod.GET, null, null), null);
            // A null response counts as a failure. A non-null response is closed whether it
            // succeeded or not, which frees its connection.
            if (r != null) {
                if (r.isSuccessful()) ok++;
                r.close();
            }
        }
        Logger.d("ReportAdTrackingTask", type + " " + kind + " " + desc + ": " + ok + "/" + urls.length);
        return ok;
    }
}
