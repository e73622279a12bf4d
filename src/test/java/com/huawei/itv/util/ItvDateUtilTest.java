/*
 * Plain JUnit tests, with no Android runtime, for ItvDateUtil's parse and format helpers and for
 * MessageDigestUtil.stringSignature. The date checks read results back through a Calendar in the
 * default time zone, so they hold in any zone that the parser also uses. Bad-input cases are run
 * in loops or in pairs with good input, so one test fixes both the normal result and the fallback.
 */
package com.huawei.itv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Server dates are yyyyMMddHHmmss; display helpers answer "" for bad input; cache names are stable. */
public class ItvDateUtilTest {

    @Test
    public void dateTimeParsesAndFormatsBothWays() throws ParseException {
        Date d = ItvDateUtil.parseDateTime("20240102193005");
        // Calendar.getInstance uses the default zone and locale, so the fields below are read in
        // the same zone the parse is expected to use.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        assertEquals(2024, c.get(Calendar.YEAR));
        // Calendar months count from zero, so the "01" in the input has to come back as JANUARY,
        // not 1.
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(2, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(19, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        assertEquals(5, c.get(Calendar.SECOND));
        assertEquals("20240102193005", ItvDateUtil.formatDateTime(d));
    }

    @Test
    public void parseDateTimeThrowsParseExceptionForBadInput() {
        // Null, empty, non-digit and date-only text must all end in ParseException. Any other
        // exception escapes the catch and fails the test, so a null must not surface as a
        // NullPointerException.
        for (String bad : new String[] { null, "", "abc", "20240102" }) {
            try {
                ItvDateUtil.parseDateTime(bad);
                fail("no ParseException for " + bad);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void displayFormatsAnswerEmptyForBadInput() {
        // Takes the hour and minute fields out of a full 14-digit timestamp: 19 and 30 give
        // "19:30".
        assertEquals("19:30", ItvDateUtil.formatTime("20240102193005"));
        assertEquals("", ItvDateUtil.formatTime(null));
        assertEquals("", ItvDateUtil.formatTime(""));
        assertEquals("", ItvDateUtil.formatTime("bad"));
        // Single-letter M, d and H drop leading zeros while mm keeps two digits, so
        // "20240105083000" gives month 1, day 5, hour 8 and minute 30.
        assertEquals("1月5日 8时30分",
                ItvDateUtil.formatDateFomPattern("yyyyMMddHHmmss", "M月d日 H时mm分", "20240105083000"));
        assertEquals("", ItvDateUtil.formatDateFomPattern("yyyyMMddHHmmss", "M月d日 H时mm分", null));
    }

    @Test
    public void urlSignatureIsStableAndFileNameSafe() {
        String url = "http://h/pic/a b.jpg?x=1";
        String sig = MessageDigestUtil.stringSignature(url);
        // The pattern accepts exactly 32 lowercase hex digits, so the space, slash and query
        // characters of the URL never reach the result.
        assertTrue(sig, sig.matches("[0-9a-f]{32}"));
        assertEquals(sig, MessageDigestUtil.stringSignature(url));
        assertTrue(!sig.equals(MessageDigestUtil.stringSignature("http://h/pic/b.jpg")));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MessageDigestUtil.stringSignature(""));
        // Null input gives null rather than throwing.
        assertNull(MessageDigestUtil.stringSignature(null));
    }
}
