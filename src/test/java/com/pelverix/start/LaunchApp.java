package com.pelverix.start;

import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/**
 * "Starts the app": starts the backend stand-in on loopback and points the app's server_config
 * at it, launches the launcher activity (or -Dapp.activity=...) under Robolectric, agrees to the
 * consent dialog, picks the first reading preference if asked and follows the screens it opens
 * (to MainActivity), taps the shelf tab, waits in real time (the worker threads answer the
 * looper) until the shelf shows its rows, prints the view tree and
 * writes a PNG screenshot (-Dapp.screenshot, default target/app.png).
 * Not picked up by a plain `mvn test` (name does not end in Test); run with
 * `mvn -q test -Dtest=LaunchApp` or through {@link RunApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        String qualifiers = System.getProperty("app.qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Context context = RuntimeEnvironment.getApplication();
        String signKey = "start-key";
        Backend backend = Backend.start(0, signKey);
        context.getSharedPreferences("server_config", Context.MODE_PRIVATE).edit()
                .putString("base_url", "http://127.0.0.1:" + backend.port() + "/")
                .putString("sign_key", signKey).commit();
        try {
            launch(context);
        } finally {
            backend.stop();
        }
    }

    private void launch(Context context) throws Exception {
        String activityName = System.getProperty("app.activity");
        Intent intent = activityName == null || activityName.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, activityName);
        if (intent == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Agree to the consent dialog, if one shows, then follow each screen the app opens.
        boolean follow = activityName == null || activityName.isEmpty();
        for (int hop = 0; follow && hop < 5; hop++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View ok = dialog.getWindow().getDecorView().findViewById(com.pelverix.R.id.dialog_ok);
                if (ok != null) {
                    ok.performClick();
                }
            }
            // On the first start the app asks for a reading preference: pick the first one, go on.
            ViewGroup hobbies = activity.findViewById(com.pelverix.R.id.act_pf_choice_list_view);
            View hobbyOk = activity.findViewById(com.pelverix.R.id.act_pf_choice_btn_bobby_select_ok_tv);
            if (hobbies != null && hobbyOk != null && waitUntil(() -> hobbies.getChildCount() > 1)) {
                hobbies.getChildAt(1).performClick();
                hobbyOk.performClick();
            }
            Activity current = activity;
            Intent[] started = new Intent[1];
            if (activity.findViewById(com.pelverix.R.id.main_tab_0) != null
                    || !waitUntil(() -> (started[0] = shadowOf(current).getNextStartedActivity()) != null)) {
                break;
            }
            Intent next = started[0];
            if (next.getComponent() == null) {
                break;
            }
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // After the first preference the app opens its featured tab; the user goes to the shelf.
        View shelfTab = activity.findViewById(com.pelverix.R.id.main_tab_0);
        if (follow && shelfTab != null && !shelfTab.isSelected()) {
            shelfTab.performClick();
        }
        ViewGroup shelf = activity.findViewById(com.pelverix.R.id.fg_book_shelf_frame_layout);
        if (follow && shelf != null) {
            waitUntil(() -> shelf.findViewById(com.pelverix.R.id.item_bs_normal_title) != null);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + type.getName());
        dump(root, "");

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("app.screenshot", "target/app.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : " #" + safeName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
