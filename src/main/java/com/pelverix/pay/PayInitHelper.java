/*
 * Walks the activity's class and each superclass below Activity, and for every field marked
 * InjectPayExecutor whose type is a PayExecutor, creates the named class by reflection with its
 * no-argument constructor, stores the instance in the field, then calls its public
 * initPaySdk(Activity, InitCallback). A failure on one field is logged and the loop goes on to the
 * next.
 */
package com.pelverix.pay;

import android.app.Activity;

import com.core.sdk.core.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import paysdk.InitCallback;

/**
 * Fills the activity's @InjectPayExecutor fields with their pay channels and sets each up with the
 * callback. A channel whose class is not in the app leaves its field null.
 */
public class PayInitHelper {
    private static final String TAG = PayInitHelper.class.getSimpleName();

    public static void init(Activity activity, InitCallback callback) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                InjectPayExecutor inject = f.getAnnotation(InjectPayExecutor.class);
                if (inject == null || !PayExecutor.class.isAssignableFrom(f.getType())) {
                    continue;
                }
                try {
                    Object executor = Class.forName(inject.executorName()).newInstance();
                    f.setAccessible(true);
                    // The field is filled before initPaySdk is looked up, so a channel class
                    // without that method still stays in the field and only the log records the
                    // missing method.
                    f.set(activity, executor);
                    Method initMethod = executor.getClass().getMethod("initPaySdk", Activity.class, InitCallback.class);
                    initMethod.invoke(executor, activity, callback);
                } catch (NoSuchMethodException e) {
                    Logger.e(TAG, "init(),no initPaySdk in " + inject.executorName());
                } catch (Exception e) {
                    Logger.e(TAG, "init(),no pay channel " + inject.executorName() + ":" + e);
                }
            }
        }
    }
}
