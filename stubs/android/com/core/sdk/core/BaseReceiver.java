// Stands in for the maker's core SDK class com.core.sdk.core.BaseReceiver.
package com.core.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A receiver whose subclasses handle each broadcast in doReceive. */
public abstract class BaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        doReceive(context, intent);
    }

    protected abstract void doReceive(Context context, Intent intent);
}
