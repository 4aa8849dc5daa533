/*
 * Turns each Date into a calendar date in the JVM's default time zone, so both methods work on
 * whole days and ignore the time of day.
 */
package kd.epm.eb.common.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class CalendarHelper {

    /**
     * from 到 to 相隔的自然日数
     */
    public int computeToDate(Date from, Date to) {
        // Negative when to is before from; 23:00 one day to 01:00 the next counts 1 though only
        // two hours apart.
        return (int) ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
    }

    /**
     * 次日零点
     */
    public Date getDayNext(Date date) {
        return Date.from(toLocalDate(date).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
