/*
 * Compares the MD5 fingerprint of the app's signing certificate with the value in the app_cert_md5
 * string resource and returns whether they match. Debug builds skip the check and return true. The
 * computed fingerprint is cached in a static reference so later tasks reuse it.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.pelverix.R;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.GlobalConfig;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import kit.StringUtil;

public class CheckSelfValidTask extends BaseRoboAsyncTask {

    @Override
    protected Object run() throws Exception {
        return this.verifySignature();
    }

    public CheckSelfValidTask(Context context) {
        super(context);
    }

    private static volatile AtomicReference<String> cachedSignature = new AtomicReference<>();

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    protected Boolean verifySignature() throws Exception {
        if (GlobalConfig.isDebugModel()) return true;
        String validSignInfo = getExpectedSignature();
        String curSignInfo = cachedSignature.get();
        // The cache is filled only with a non-empty result, so a failed computation is retried on
        // the next call.
        if (StringUtil.isEmpty(curSignInfo)) {
            curSignInfo = computeSignatureMd5(getContext());
            if (StringUtil.isNotEmpty(curSignInfo)) {
                cachedSignature.set(curSignInfo);
            }
        }
        Log.e(tag, "validSignInfo=" + validSignInfo + ",curSignInfo=" + curSignInfo);
        // An empty computed fingerprint counts as valid; only a non-empty mismatch returns false.
        // The comparison ignores case.
        if (StringUtil.isNotEmpty(curSignInfo) && !validSignInfo.equalsIgnoreCase(curSignInfo)) {
            return false;
        } else {
            return true;
        }
    }


    private String getExpectedSignature()
    {
        String s = null;
        try {
            Context context = getContext();
            if (context == null) {
                context = SupperApplication.context();
            }
            // Colons are removed and letters uppercased, so a colon-separated value such as AB:CD
            // becomes ABCD before comparison.
            s = StringUtil.toUpperCase(context.getResources().getString(R.string.app_cert_md5)).trim().replace(":", "");
        }catch (Exception e) {

            e.printStackTrace();
        }
        return s;
    }

    public static String computeSignatureMd5(Context context) {
        String sign1 = "";
        try {


            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature in the array is hashed.
            Signature sign = packageInfo.signatures[0];
            byte[] bs = sign.toByteArray();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bs);
            byte[] b = md.digest();
            int size = b.length;//16
            char str[] = new char[size * 2];
            int k = 0;
            for (byte byte0 : b) {
                // The byte is sign-extended to int, but & 15 after >>> 4 keeps only the high
                // nibble. For example, byte 0xA3 yields 'a' then '3', so 16 digest bytes make 32
                // hex characters, which are uppercased on return.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 15];
                str[k++] = HEX_DIGITS[byte0 & 15];

            }
            sign1 = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure sign1 stays empty, and the empty string is returned.
        return StringUtil.toUpperCase(sign1);
    }

}
