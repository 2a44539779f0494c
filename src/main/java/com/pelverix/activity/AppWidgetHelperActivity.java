/*
 * Acts as a trampoline with no UI. It rebuilds an intent from the launching intent's action and
 * its "handStr" extra, broadcasts it to MyAppWidgetProviderNew through StatUtil, and then finishes
 * at once. All other extras are dropped.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelverix.util.StatUtil;
import com.pelverix.widget.MyAppWidgetProviderNew;

public class AppWidgetHelperActivity  extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i=getIntent();
        Intent n=new Intent(i.getAction());
        n.putExtra("handStr",i.getStringExtra("handStr"));
        StatUtil.sendBroadcastTo(this,n, MyAppWidgetProviderNew.class);
        this.finish();
    }
}
