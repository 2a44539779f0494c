package com.pelverix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import kit.StringUtil;

/** The offer of a recharge discount, counting down to its end. */
public class RechargeDialogUtil {

    /**
     * @param discount the discount in 折 (8 = 20% off)
     * @param endMillis when the offer ends
     * @param note a line shown under the offer when not empty
     */
    public static Dialog createDiscountDialog(Activity activity, int discount, final long endMillis, final String note) {
        final String offer = String.format(Locale.CHINA, "限时充值%d折优惠", discount);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("充值优惠")
                .setMessage(message(offer, endMillis, note))
                .setPositiveButton("知道了", null)
                .create();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            boolean shown;

            @Override
            public void run() {
                if (dialog.isShowing()) {
                    shown = true;
                    dialog.setMessage(message(offer, endMillis, note));
                } else if (shown) {
                    return;
                }
                if (endMillis > System.currentTimeMillis()) handler.postDelayed(this, 1000);
            }
        });
        return dialog;
    }

    static String message(String offer, long endMillis, String note) {
        long left = Math.max(0, endMillis - System.currentTimeMillis()) / 1000;
        String text = offer + String.format(Locale.CHINA, "\n剩余 %02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60);
        return StringUtil.isEmpty(note) ? text : text + "\n" + note;
    }
}
