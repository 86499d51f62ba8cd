/*
 * Checks DateUtils, ConditionUtil, ShortURL and LogUtil against fixed expected strings, using the
 * current time for the relative-date rules.
 */
package wj.run.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;

import wj.run.commons.utils.sql.ConditionUtil;
import wj.run.commons.utils.string.ShortURL;

class HelpersTest {

    @Test
    void dateRules() {
        // Each age is pushed a second past its bucket boundary, so time passing during the call
        // cannot drop it into the lower bucket.
        long now = System.currentTimeMillis();
        long minute = 60_000L;
        long day = 24 * 60 * minute;
        assertEquals("1 minute ago", DateUtils.fmtOnline(now - 30_000));
        assertEquals("5 minutes ago", DateUtils.fmtOnline(now - 5 * minute - 1000));
        assertEquals("3 hours ago", DateUtils.fmtOnline(now - 180 * minute - 1000));
        assertEquals("2 days ago", DateUtils.fmtOnline(now - 2 * day - 1000));
        assertEquals("2 weeks ago", DateUtils.fmtOnline(now - 14 * day - 1000));
        // Sixty days is expected to lie past the weeks bucket and give the catch-all text.
        assertEquals("many years ago", DateUtils.fmtOnline(now - 60 * day));
        // 3725 seconds is 1 h 2 min 5 s; the parts are not zero-padded, unlike the null result.
        assertEquals("1:2:5", DateUtils.getTimeFmt(3725L));
        assertEquals("00:00:00", DateUtils.getTimeFmt(null));
        // Expected as the UTC year and month digits, e.g. yyyyMM of today.
        assertEquals(LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMM")), String.valueOf(DateUtils.toEpochMonthly()));
    }

    @Test
    void whereTextAndShortUrl() {
        // The blank value for b is expected to add no condition, and the fourth argument joins c
        // with or instead of and.
        ConditionUtil cond = ConditionUtil.insT().where("a", "1").where("b", " ").where("c", ">", "2", "or");
        cond.setOrderBy("id desc");
        cond.setLimit("10");
        assertEquals(" where  a  =  ?  or  c  >  ?  order by id desc limit 10", cond.toStr());
        assertEquals(List.of("1", "2"), cond.getParams());
        // With no conditions the text is empty, not a bare where.
        assertEquals("", ConditionUtil.insT().toStr());
        assertEquals(123456789, ShortURL.decode(ShortURL.encode(123456789)));
    }

    @Test
    void traceNamesProjectFrame() {
        // An unclosed "{" pattern makes fmt throw; it is wrapped so getTrace has to reach the
        // cause's frame.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> DateUtils.fmt(0L, "{"));
        String trace = LogUtil.getTrace(new RuntimeException("wrap", e), HelpersTest.class);
        // The trace is expected to open with the inner DateUtils.fmt frame and end with the outer
        // message.
        assertTrue(trace.startsWith("wj.run.commons.utils.DateUtils.fmt."), trace);
        assertTrue(trace.endsWith("wrap"), trace);
    }
}
