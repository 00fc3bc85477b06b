/*
 * Tests the arithmetic behind the statistics screen. Private StatsCanvas helpers are reached
 * through reflection to check coordinate parsing and distance between fixes. The sampling loop is
 * run against a receiver whose data the test edits between readings, which checks the five-slot
 * averages, distance and calories. The calorie bands of ElevationScale and the MathUtils helpers
 * are checked directly. Shared statics (receiver instance, data canvas, AppSettings) are
 * overwritten and the first two are restored in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

import main.MainMidlet;

/** The rules behind the statistics: distance between fixes, averaging, calories, MathUtils. */
public class StatsRulesTest {
    /**
     * The field is always looked up on StatsCanvas, whatever the class of o.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = StatsCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Object o, String name, Object v) throws Exception {
        Field f = StatsCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    private static GpsData fix(double lat, String ns, double lon, String ew) {
        GpsData d = new GpsData();
        d.latitude = lat;
        d.latitudeDirection = ns;
        d.longitude = lon;
        d.longitudeDirection = ew;
        return d;
    }

    /** Metres StatsCanvas measures from fix a (the previous reading) to fix b. */
    private static double metres(StatsCanvas c, GpsData a, GpsData b) throws Exception {
        set(c, "lastReading", a);
        set(c, "reading", b);
        Method m = StatsCanvas.class.getDeclaredMethod("segmentDistance");
        m.setAccessible(true);
        return (Double) m.invoke(c);
    }

    @Test
    public void coordinatesAndDistanceBetweenFixes() throws Exception {
        Method p = StatsCanvas.class.getDeclaredMethod("parseCoordinate", double.class, String.class);
        p.setAccessible(true);
        // NMEA ddmm.mmm becomes degrees as dd + mm.mmm / 60: 4807.038 gives 48 + 7.038/60 =
        // 48.1173; S and W give the negative value.
        assertEquals(48.1173, (Double) p.invoke(null, 4807.038, "N"), 1e-9);
        assertEquals(-48.1173, (Double) p.invoke(null, 4807.038, "S"), 1e-9);
        // 341.07 is 3 degrees 41.07 minutes: 3 + 41.07/60 = 3.6845, negated for W.
        assertEquals(-3.6845, (Double) p.invoke(null, 341.07, "W"), 1e-9);
        assertEquals(3.6845, (Double) p.invoke(null, 341.07, "E"), 1e-9);

        StatsCanvas c = new StatsCanvas(Phone.start());
        assertEquals("no distance before two readings", 0, metres(c, null, fix(3200, "N", 3500, "E")), 0);
        // one minute of latitude: 111.19 km per degree / 60
        assertEquals(1853.16, metres(c, fix(3200, "N", 3500, "E"), fix(3201, "N", 3500, "E")), 0.5);
        // 0.3' W to 0.3' E on the equator, and 0.3' S to 0.3' N: 0.01 degree each
        assertEquals(1111.9, metres(c, fix(0, "N", 0.3, "W"), fix(0, "N", 0.3, "E")), 0.5);
        // The same 0.01 degree along a meridian crossing the equator gives the same 1111.9 m,
        // which checks the sign handling of S against N.
        assertEquals(1111.9, metres(c, fix(0.3, "S", 10, "E"), fix(0.3, "N", 10, "E")), 0.5);
    }

    @Test
    public void samplingLoopAveragesOverFiveSlotsAndCountsOnlyMovingSamples() throws Exception {
        StatsCanvas c = new StatsCanvas(Phone.start());
        GpsReceiver saved = GpsReceiver.instance;
        StatsCanvas savedCanvas = MainMidlet.dataCanvas;
        GpsReceiver gps = new GpsReceiver();
        // With connected set and no reader thread, gps.data never changes unless the test changes
        // it.
        gps.connected = true; // no thread reads: the loop only takes gps.data
        gps.data = fix(3200, "N", 3500, "E");
        gps.data.satelliteCount = 8;
        gps.data.speedKmh = 10;
        AppSettings.activityMode = 1; // running
        AppSettings.weight = 70; // kg
        AppSettings.updateInterval = 1;
        AppSettings.heightPoints = new Vector();
        AppSettings.wayPoints = new Vector();
        GpsReceiver.instance = gps;
        if (MainMidlet.dataCanvas == null) MainMidlet.dataCanvas = c;
        Thread t = null;
        try {
            c.startThread();
            t = (Thread) get(c, "thread");
            waitSamples(t, c, 1);
            // 10 km/h in one slot of five, with the other four still zero, averages to 2; the
            // second and third readings give 4 and 6.
            assertEquals("first 10 km/h reading over 5 slots", 2f, (Float) get(c, "smoothVelocity"), 1e-6f);
            // 0.06 minutes is 0.001 degree, about 111.19 m north.
            gps.data.latitude = 3200.06; // 111.19 m north
            waitSamples(t, c, 2);
            assertEquals(4f, (Float) get(c, "smoothVelocity"), 1e-6f);
            // After two readings the first segment is still not in the ring, so distance and kcal
            // stay zero.
            assertEquals("a segment enters the distance ring one reading later", 0f, (Float) get(c, "smoothDistance"), 0f);
            assertEquals(0f, (Float) get(c, "distance"), 0f);
            assertEquals(0f, (Float) get(c, "kcal"), 0f);
            gps.data.latitude = 3200.12; // another 111.19 m
            waitSamples(t, c, 3);
            assertEquals(6f, (Float) get(c, "smoothVelocity"), 1e-6f);
            assertEquals(111.19f / 5, (Float) get(c, "smoothDistance"), 0.05f);
            // moving now (average segment > 1 m): the latest segment is counted
            assertEquals(111.19f, (Float) get(c, "distance"), 0.05f);
            // The latest segment is counted at the full reading speed of 10 km/h.
            assertEquals(10f, (Float) get(c, "velAverage"), 1e-6f);
            // running at 9.7-10.8 km/h: 11 MET, 70 kg, one second
            assertEquals(70 * 774 / 253105.2, (Float) get(c, "kcal"), 1e-5);
        } finally {
            // The thread is stopped and joined before the statics are restored, so it cannot read
            // the restored receiver.
            c.stopThread();
            if (t != null) t.join(3000);
            GpsReceiver.instance = saved;
            MainMidlet.dataCanvas = savedCanvas;
        }
    }

    /** Waits until the loop took n readings and sleeps after the last one. */
    private static void waitSamples(Thread t, StatsCanvas c, int n) throws Exception {
        long end = System.currentTimeMillis() + 4000;
        // A TIMED_WAITING state means the loop has finished the step and is sleeping, so fields
        // read now belong to sample n and the next edit of gps.data reaches sample n + 1.
        while (((Integer) get(c, "samples") < n || t.getState() != Thread.State.TIMED_WAITING)
                && System.currentTimeMillis() < end) Thread.sleep(5);
        // An exact count also shows the loop did not take an extra reading within the timeout.
        assertEquals(n, ((Integer) get(c, "samples")).intValue());
    }

    @Test
    public void calorieFactorFollowsTheBandsOfEachMode() {
        // value 253105.2 makes the result the table factor itself (factor / 70.3 = MET)
        float v = 253105.2f;
        float[][] walking = {{0, 176}, {3.2f, 246}, {4.8f, 422}, {6f, 281}, {6.4f, 352}, {9, 352}};
        float[][] running = {{5, 563}, {8.1f, 633}, {9, 704}, {10, 774}, {11, 809}, {12, 880}, {12.5f, 950},
            {13, 985}, {14, 1056}, {15, 1091}, {16.1f, 1126}};
        float[][] cycling = {{10, 281}, {16.1f, 422}, {20, 563}, {25, 704}, {30, 844}, {31, 895}, {32.2f, 1126}};
        float[][][] modes = {walking, running, cycling};
        for (int m = 0; m < 3; m++) {
            for (float[] band : modes[m]) {
                // Each band is probed at its lower speed bound, so the expected factor is the one
                // that starts at that speed.
                float f = ElevationScale.calories(m, v, band[0]);
                assertEquals("mode " + m + " at " + band[0] + " km/h", band[1], f, 0.05f);
            }
        }
        // A mode outside 0 to 2 has no table and gives 0.
        assertEquals(0f, ElevationScale.calories(3, v, 10), 0f);
        // Walking at 4 km/h falls in the band from 3.2, factor 246, so 70 kg gives 70 * 246 /
        // 253105.2.
        assertEquals(70 * 246 / 253105.2, ElevationScale.calories(0, 70, 4), 1e-6);
    }

    @Test
    public void mathUtilsAsTheScreensUseThem() {
        assertEquals(0, MathUtils.acos(1), 0);
        assertEquals(Math.PI, MathUtils.acos(-1), 0);
        assertEquals(Math.PI / 2, MathUtils.acos(0), 1e-12);
        // The sweep from -0.99 in steps of 0.09 stops before 1, with the endpoints checked exactly
        // above.
        for (double x = -0.99; x < 1; x += 0.09) assertEquals(Math.acos(x), MathUtils.acos(x), 1e-8);
        assertEquals(1.5707963e-7, MathUtils.acos(Math.cos(1.5707963e-7)), 2e-9); // about 1 m of arc
        // Input just above 1 gives NaN, not a clamped 0.
        assertTrue(Double.isNaN(MathUtils.acos(1.0000001)));
        // SpeechAnnouncer splits numbers into digit * 10^n
        for (int n = 0; n < 6; n++) assertEquals(Math.pow(10, n), MathUtils.pow(10, n), 0);
        // A negative exponent divides: 2^-3 = 1/8.
        assertEquals(0.125, MathUtils.pow(2, -3), 0);
        // roundHalf rounds up only above .5 (the announced values)
        assertEquals(9, MathUtils.roundHalf(8.6f));
        assertEquals(8, MathUtils.roundHalf(8.5f));
        assertEquals(8, MathUtils.roundHalf(8.4f));
        assertEquals(0, MathUtils.roundHalf(0.3f));
        // round2: two decimals on the statistics screen
        assertEquals(2.35f, MathUtils.round2(2.347f), 1e-6f);
        assertEquals(2.34f, MathUtils.round2(2.341f), 1e-6f);
        // 0.004 rounds to 0 at two decimals.
        assertEquals(0f, MathUtils.round2(0.004f), 0f);
    }
}
