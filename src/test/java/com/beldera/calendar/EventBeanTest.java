/*
 * Plain JUnit tests of EventBean's getters. Times given as HH:MM:SS are cut to HH:MM, and parts
 * separated by "|" go on separate lines. An hour of 24 or more is shown as "(+1d)" with 24 taken
 * off. Text that does not fit the time format comes back as given, and null stays null. The moon
 * index is derived from the paksha together with the last tithi of the day.
 */
package com.beldera.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EventBeanTest {

    @Test
    public void timesKeepHoursAndMinutesPutEachPartOnALineAndRollPast24IntoTheNextDay() {
        EventBean e = new EventBean();
        e.setRahu("06:00:09-07:30:00|25:10:00-26:00:59");
        // 25:10 becomes (+1d) 01:10 and 26:00:59 becomes (+1d) 02:00, because the seconds are
        // dropped rather than rounded.
        assertEquals("06:00 - 07:30\n(+1d) 01:10 - (+1d) 02:00", e.getRahu());
        e.setNakshatra("Bharani 15:50:09|Krittika  40:01:00");
        // The double space in the input still yields a single space, and 40:01 minus 24 gives
        // (+1d) 16:01.
        assertEquals("Bharani 15:50\nKrittika (+1d) 16:01", e.getNakshatra());
        e.setMoonRashi("Tula upto 20:54:38");
        // "upto" is replaced by "at", and the seconds are dropped.
        assertEquals("Tula at 20:54", e.getMoonRashi());
    }

    @Test
    public void malformedOrMissingTimesAreShownAsGiven() {
        EventBean e = new EventBean();
        e.setYama("all day");
        assertEquals("all day", e.getYama());
        e.setSunRashi("Dhanu");
        assertEquals("Dhanu", e.getSunRashi());
        e.setVarjyam(null);
        assertNull(e.getVarjyam());
    }

    @Test
    public void theMoonIndexFollowsTheDaysLastTithiInItsPaksha() {
        EventBean e = new EventBean();
        e.setPaksha("Shukla Paksha");
        e.setTithi(new String[]{"Chaturdashi", "Purnima"});
        // Only the last tithi, Purnima, counts here; Chaturdashi is ignored.
        assertEquals(15, e.getMoonIndex());
        e.setPaksha("Krishna Paksha");
        e.setTithi(new String[]{"Ekadashi"});
        assertEquals(11, e.getMoonIndex());
        e.setTithi(new String[]{"Unknown"});
        // A name that is not recognised falls back to index 1.
        assertEquals(1, e.getMoonIndex());
    }
}
