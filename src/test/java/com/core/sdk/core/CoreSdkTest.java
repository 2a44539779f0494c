/*
 * Exercises the core SDK's base page and application in Robolectric. The checks cover event
 * delivery between live pages and UI tasks posted from a worker thread, which run on the main
 * looper only once it is idled. They also cover a page whose action bar item is found by view
 * injection and whose clicks reach the page.
 */
package com.core.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.pelverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.InjectView;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CoreSdkTest {

    /**
     * Records the what-code of every event delivered to this page, in arrival order, so a test can
     * check which events reached which page.
     */
    public static class TargetActivity extends BaseActivity {
        final List<Integer> received = new ArrayList<Integer>();

        @Override
        protected int getContentView() {
            // No layout resource is given; 0 is never a valid Android resource id.
            return 0;
        }

        @Override
        public void executeEvent(Event e) {
            received.add(e.getWhat());
        }
    }

    /**
     * A subclass with its own location, used to show that an event aimed at TargetActivity's
     * location skips subclass instances.
     */
    public static class OtherActivity extends TargetActivity {
    }

    /** A page whose bar item carries an id, so that @InjectView finds it in the global view. */
    public static class BarActivity extends BaseActivity {
        @InjectView(R.id.title)
        TextView saveButton;

        @Inject
        Context injectedContext;

        /**
         * Holds the view passed to onActionBarClick, so the test can check that the bar item's
         * click is routed here.
         */
        View clicked;

        @Override
        protected int getContentView() {
            return 0;
        }

        @Override
        protected ActionBarConfig onActionBarCreate() {
            TextView save = new TextView(this);
            // The item gets the id that saveButton's @InjectView names, so injection resolves to
            // this bar view rather than to content layout.
            save.setId(R.id.title);
            ActionBarConfig.ActionBarItem item = new ActionBarConfig.ActionBarItem(save);
            // The item is made clickable so that performClick on it reaches onActionBarClick.
            item.setClickable(true);
            ActionBarConfig config = new ActionBarConfig("Profile");
            config.setItems(Collections.singletonList(item));
            return config;
        }

        @Override
        public void onActionBarClick(View v) {
            clicked = v;
        }
    }

    @Test
    public void eventReachesOnlyTheListenerItsTargetNames() {
        TargetActivity target = Robolectric.buildActivity(TargetActivity.class).setup().get();
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();

        // The event names TargetActivity's location with what 7: target gets [7] while other,
        // although it extends TargetActivity, gets nothing.
        BaseApplication.getDefaultMessageSender().sendEvent(new Event(BaseActivity.findLocation(TargetActivity.class), 7));
        assertEquals(Collections.singletonList(7), target.received);
        assertEquals(Collections.<Integer>emptyList(), other.received);

        // EventTarget.any reaches every page, including the sender, so target now holds [7, 9] and
        // other holds [9].
        other.sendEvent(new Event(EventTarget.any, 9));
        assertEquals(9, (int) target.received.get(1));
        assertEquals(Collections.singletonList(9), other.received);
    }

    @Test
    public void uiTaskPostedFromAnotherThreadRunsOnTheMainLooper() throws Exception {
        // A one-slot array lets the anonymous task record its thread from inside the worker's
        // closure.
        final Thread[] ranOn = new Thread[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                new BaseApplication().postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        ranOn[0] = Thread.currentThread();
                    }
                });
            }
        });
        worker.start();
        worker.join();
        // The worker has finished, but Robolectric's main looper runs posted work only when idled,
        // so the task must not have run yet.
        assertNull(ranOn[0]);
        // Idling the main looper runs the queued task, which must record the main thread and not
        // the worker.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void activityBuildsItsBarAndInjectsViewsAndMembers() {
        BarActivity page = Robolectric.buildActivity(BarActivity.class).setup().get();

        assertNotNull(page.injectedContext);
        // The first bar item view and the injected field must be the same object, proving that
        // injection searched the bar's views.
        assertSame(page.getActionBarMenu().getChildItemView(0), page.saveButton);
        assertEquals("Profile", page.getActionBarMenu().getTitleView().getText().toString());
        page.saveButton.performClick();
        assertSame(page.saveButton, page.clicked);
    }
}
