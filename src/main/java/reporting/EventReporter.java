/*
 * Report entry point whose method body is empty, so calls to it have no effect.
 */
package reporting;

import event.EventType;

public class EventReporter {
    public static void report(String kwType, EventType type, String bookID) {

    }
}
