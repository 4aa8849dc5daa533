/*
 * Converts a Date to a LocalDateTime in the system default zone and formats a LocalDateTime with a
 * pattern such as DEFAULT_FORMAT; both methods return null for null input.
 */
package kd.epm.eb.common.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateTimeUtils {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static LocalDateTime parse(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static String format(LocalDateTime dateTime, String pattern) {
        // The formatter is built from the pattern on every call.
        return dateTime == null ? null : dateTime.format(DateTimeFormatter.ofPattern(pattern));
    }
}
