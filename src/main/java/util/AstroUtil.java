/*
 * Counts whole calendar days from a past time to today in the default time zone, one year at a
 * time, then compares day-of-year numbers.
 */
package util;

import java.util.Calendar;

public class AstroUtil {

    // Whole calendar days from the given time to today: 0 today, 1 yesterday
    public static int daysSince(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        int days = 0;
        while (then.get(Calendar.YEAR) < today.get(Calendar.YEAR)) {
            // Days left in then's year, its own included: 30 Dec of a 365-day year gives 365 - 364
            // + 1 = 2, then 1 Jan next year.
            days += then.getActualMaximum(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) + 1;
            then.set(Calendar.DAY_OF_YEAR, 1);
            then.add(Calendar.YEAR, 1);
        }
        return days + today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
    }
}
