/*
 * Broadcast receiver whose onReceive takes no action on any intent it gets.
 */
package com.pelverix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QIntegralReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {

    }

}
