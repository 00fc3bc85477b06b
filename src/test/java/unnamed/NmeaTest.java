package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import org.junit.Test;

/** GpsReceiver's NMEA parsing, fed through its own reading path from a byte stream. */
public class NmeaTest {
    /** A connected receiver reading text; parseSentence runs as run() calls it, until input is used up. */
    private static GpsReceiver feed(String text) throws Exception {
        GpsReceiver r = new GpsReceiver();
        r.input = new DataInputReader(new ByteArrayInputStream(text.getBytes("US-ASCII")));
        r.connected = true;
        Method parse = GpsReceiver.class.getDeclaredMethod("parseSentence");
        parse.setAccessible(true);
        for (int i = 0; i < 20 && r.connected; i++) parse.invoke(r);
        return r;
    }

    @Test
    public void ggaAndRmcFillDataAndUnknownSentencesAreSkipped() throws Exception {
        GpsReceiver r = feed("$GPGSV,3,1,11,03,03,111,00*74\r\n"
                + "$GPGGA,083000.00,4024.91800,N,00341.07000,W,1,08,1.1,661.8,M,51.2,M,,*71\r\n"
                + "$GPRMC,083000.00,A,4024.91800,N,00341.07000,W,2.94,89.3,150624,,,A*4D\r\n");
        GpsData d = r.data;
        assertTrue("a good stream keeps the connection", r.connected);
        assertEquals("11:30:00", d.time.toString());
        assertEquals(4024.918, d.latitude, 1e-9);
        assertEquals("N", d.latitudeDirection);
        assertEquals(341.07, d.longitude, 1e-9);
        assertEquals("W", d.longitudeDirection);
        assertEquals(1, d.fixQuality);
        assertEquals(8, d.satelliteCount);
        assertEquals("1.1", d.horizontalDilution);
        assertEquals(661.8f, d.altitude, 1e-4f);
        assertEquals("M", d.altitudeUnit);
        assertEquals("51.2", d.geoidHeight);
        // RMC: speed over ground in knots becomes km/h; the course lands in speedKnots
        assertEquals(2.94 * 1.852, d.speedKmh, 1e-4);
        assertEquals(89.3f, d.speedKnots, 1e-4f);
        assertEquals("15.06.24", d.date.toString());
        assertTrue(r.lastSentence.startsWith("$GPRMC"));
    }

    @Test
    public void emptyNumericFieldDropsTheConnection() throws Exception {
        // GGA without a fix: empty latitude
        GpsReceiver gga = feed("$GPGGA,083000.00,,,,,0,00,99.99,,,,,,*48\r\n$GPRMC,083001.00,A,4024.9,N,00341.0,W,3.0,0,150624,,,A*4D\r\n");
        assertFalse(gga.connected);
        assertNull(gga.input);
        assertEquals("the line after the bad one is not read", 0f, gga.data.speedKmh, 0f);
        // RMC without a fix: empty speed; the speed read before stays
        GpsReceiver rmc = feed("$GPRMC,083000.00,A,4024.9,N,00341.0,W,1.0,0,150624,,,A*4D\r\n"
                + "$GPRMC,083001.00,V,,,,,,,150624,,,N*7C\r\n");
        assertFalse(rmc.connected);
        assertNull(rmc.input);
        assertEquals(1.852f, rmc.data.speedKmh, 1e-4f);
    }
}
