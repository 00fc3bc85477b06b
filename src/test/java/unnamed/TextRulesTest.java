package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Tokenizer, DateStamp and TimeOfDay: the text rules of the NMEA fields, the clock and the KML name. */
public class TextRulesTest {
    @Test
    public void tokenizerSplitsOnAnyDelimiterKeepsEmptyFieldsAndEnds() {
        // as KmlExporter splits Date.toString() on " :"
        Tokenizer t = new Tokenizer("Sat Jun 15 08:30:05 UTC 2024", " :");
        String[] want = {"Sat", "Jun", "15", "08", "30", "05", "UTC", "2024"};
        for (String w : want) assertEquals(w, t.nextToken());
        // as GpsReceiver splits a sentence: empty fields are empty tokens, a trailing comma gives one more
        Tokenizer n = new Tokenizer("$GPGGA,,M,", ",");
        assertEquals("$GPGGA", n.nextToken());
        assertEquals("", n.nextToken());
        assertEquals("M", n.nextToken());
        assertEquals("", n.nextToken());
        try {
            n.nextToken();
            fail("a call past the last token throws");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void dateStampParsesDdmmyyAndFormats() {
        DateStamp d = new DateStamp("150624");
        assertEquals("15.06.24", d.toString());
        assertEquals("150624", d.toCompactString());
        DateStamp lead = new DateStamp("050301"); // leading zero and a one-digit year
        assertEquals("05.03.01", lead.toString());
        assertEquals("050301", lead.toCompactString());
        assertEquals("050301", new DateStamp(lead).toCompactString());
        try {
            new DateStamp("");
            fail("an empty date field throws (GpsReceiver then drops the connection)");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void timeOfDayShiftsGpsHourByThree() {
        assertEquals("11:35:19", new TimeOfDay("083519.00").toString());
        assertEquals("03:00:00", new TimeOfDay("000000").toString());
        assertEquals("23:59:59", new TimeOfDay("205959").toString());
        assertEquals("past midnight", "00:00:00", new TimeOfDay("210000").toString());
        assertEquals("01:30:00", new TimeOfDay("223000").toString());
        assertEquals("02:59:59", new TimeOfDay("235959").toString());
        // the activity time: seconds counted by the sampling loop
        assertEquals("01:02:05", new TimeOfDay(3725).toString());
        assertEquals("00:00:59", new TimeOfDay(59).toString());
    }
}
