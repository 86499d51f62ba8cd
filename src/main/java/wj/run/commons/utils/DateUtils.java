/*
 * Formats epoch-millisecond timestamps as text and computes the current day, week, month and
 * second counters in UTC, along with elapsed-time strings. All the formatting methods go through
 * fmt(Long, String). That method uses the current time when the time is null and minute precision
 * when the pattern is null.
 */
package wj.run.commons.utils;

import java.math.BigDecimal;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.springframework.context.i18n.LocaleContextHolder;

public class DateUtils {

    public static String fmt(Long epochMilli,
                             String fmtPattern) {
        if (epochMilli == null) epochMilli = Instant.now().toEpochMilli();
        if (fmtPattern == null) {
            fmtPattern = "yyyy-MM-dd HH:mm";
        }
        Instant instant = Instant.ofEpochMilli(epochMilli);
        Locale locale = LocaleContextHolder.getLocale();

        // The GregorianCalendar(Locale) constructor uses the JVM's default time zone, so the zone
        // is the default one whatever the request locale is.
        ZoneId zoneId = new GregorianCalendar(locale).getTimeZone().toZoneId();

        return LocalDateTime.ofInstant(instant, zoneId)
                .format(DateTimeFormatter.ofPattern(fmtPattern));
    }

    public static String fmt(Long epochMilli) {
        return fmt(epochMilli, null);
    }

    public static String fmtDate(Long epochMilli) {
        return fmt(epochMilli, "yyyy-MM-dd");
    }

    public static void main(String[] args) {
        LocalDate now = LocalDate.now(Clock.systemUTC());
        long toEpochDay = now.minusDays(3).toEpochDay();
        System.out.println(toEpochDay);
        // Prints the UTC epoch day minus three and the week number that toEpochWeek would return.
        System.out.println(BigDecimal.valueOf(toEpochDay).divide(BigDecimal.valueOf(7), 0, BigDecimal.ROUND_UP));
    }

    public static long toEpochDay() {
        return LocalDate.now(Clock.systemUTC()).toEpochDay();
    }

    public static Long toEpochMilli() {
        return Instant.now().toEpochMilli();
    }

    public static Long toEpochSecond() {
        return Instant.now().getEpochSecond();
    }

    public static Long toEpochMonthly() {
        LocalDate now = LocalDate.now(Clock.systemUTC());
        // Builds year * 100 + month, so months of one year are consecutive and the numbers sort in
        // order across years.
        return ObjectUtils.toLong(now.getYear() * 100 + now.getMonthValue());
    }

    public static Long toEpochWeek() {
        LocalDate now = LocalDate.now(Clock.systemUTC());
        // Going back three days and dividing by 7 with rounding up makes the number change each
        // UTC Monday: epoch day 10 gives 7/7 = 1, and day 11 gives 8/7, rounded up to 2.
        long toEpochDay = now.minusDays(3).toEpochDay();
        return BigDecimal.valueOf(toEpochDay).divide(
                BigDecimal.valueOf(7), 0,
                BigDecimal.ROUND_UP).longValue();
    }

    public static String getTimeFmt(Long time) {
        // Splits a count of seconds into hours, minutes and seconds with no zero padding: 3725
        // gives "1:2:5", and null gives "00:00:00".
        if (time == null) return "00:00:00";
        long hours = TimeUnit.SECONDS.toHours(time);
        long minutes = TimeUnit.SECONDS.toMinutes(time - TimeUnit.HOURS.toSeconds(hours)); //since both are in seconds
        long seconds = time - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        return hours + ":" + minutes + ":" + seconds;
    }

    public static String fmtOnline(Long toEpochMilli) {
        // Picks the largest unit the elapsed time stays within and uses integer division, so 90
        // minutes gives "1 hours ago". Anything up to one minute, future times included, gives "1
        // minute ago", and anything over 30 days gives "many years ago".
        long betweenMillis = toEpochMilli() - toEpochMilli;
        long toMinutes = TimeUnit.MINUTES.toMillis(1);
        if (betweenMillis <= toMinutes) {
            return "1 minute ago";
        }
        long toHours = TimeUnit.HOURS.toMillis(1);
        if (betweenMillis <= toHours) {
            return betweenMillis / toMinutes + " minutes ago";
        }
        long toDays = TimeUnit.DAYS.toMillis(1);
        if (betweenMillis <= toDays) {
            return betweenMillis / (toHours) + " hours ago";
        }
        long toWeek = TimeUnit.DAYS.toMillis(7);
        if (betweenMillis <= toWeek) {
            return betweenMillis / (toDays) + " days ago";
        }
        long toMonth = TimeUnit.DAYS.toMillis(30);
        // Between 7 and 30 days the count is in whole weeks, so 20 days gives "2 weeks ago".
        if (betweenMillis <= toMonth) {
            return betweenMillis / (toWeek) + " weeks ago";
        }
        return "many years ago";
    }
}
