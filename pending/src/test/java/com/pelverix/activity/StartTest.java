package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.pelverix.R;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.LandInfo;
import com.pelverix.util.UserManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: consent, the main screen's tabs and the lands queued for it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static GuideActivity answerConsent(int button) {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("consent dialog", dialog);
        dialog.getWindow().getDecorView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        return guide;
    }

    @Test
    public void consentLeadsToMainWithShelfTab() {
        UserManager.setHobbyId(1);
        GuideActivity guide = answerConsent(R.id.dialog_ok);
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(0, main.getCurrentTabIndex());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_0") instanceof BookShelfFragment);
    }

    @Test
    public void decliningConsentFinishes() {
        GuideActivity guide = answerConsent(R.id.dialog_cancel);
        assertTrue(guide.isFinishing());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void tabsSwitchByIndexAndByIntent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        final int[] told = {-1};
        MainActivity.registerTabListener(main, index -> told[0] = index);
        main.switchTab(4);
        assertEquals(4, main.getCurrentTabIndex());
        assertEquals(4, told[0]);
        controller.newIntent(MainActivity.getTabIntent(RuntimeEnvironment.getApplication(), 1));
        assertEquals(1, main.getCurrentTabIndex());
        assertEquals(1, told[0]);
    }

    @Test
    public void pendingLandIsDispatchedWhenMainStarts() {
        LandInfo land = new LandInfo();
        land.setLandType(4);
        MainActivity.addPendingLand(land);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !SignDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("sign page opened by the land", next);
    }
}
