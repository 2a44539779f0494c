package stubs.backend;

import java.time.LocalDate;
import java.util.List;

/** For tests: the stand-in's sign-in week made to end today, whatever the weekday, with its first days signed. */
public final class SignWeek {

    private SignWeek() {
    }

    /** Today is the week's seventh day; the user (by id) has signed its first signed days. Returns the week's days. */
    public static List<String> endingToday(Backend backend, String userId, int signed) {
        WelfareRoutes.weekStart = LocalDate.now().minusDays(6).toString();
        List<String> week = WelfareRoutes.week();
        backend.store.users.get(userId).signDays.addAll(week.subList(0, signed));
        return week;
    }
}
