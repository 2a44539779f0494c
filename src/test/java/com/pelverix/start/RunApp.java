/*
 * Runs the LaunchApp test class through JUnit from a plain main method, prints each failure's
 * stack trace and exits with 0 on success or 1 otherwise.
 */
package com.pelverix.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() entry point: runs {@link LaunchApp} under Robolectric. Arg 0 (optional): activity class. */
public class RunApp {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // An empty first argument is treated as absent, so no activity property is set.
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("app.activity", args[0]);
        }
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
