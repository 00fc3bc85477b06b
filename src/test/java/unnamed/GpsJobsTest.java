/*
 * Runs end-to-end tests of the app's GPS features against a separate GpsStandIn Java process that
 * plays a generated NMEA track, on the emulated phone that Phone starts. Class setup writes 40
 * fixes to a file, launches that process with the two BlueCove jars, waits for its ready line and
 * then starts the phone. Teardown closes the shared GpsReceiver and kills the process. Tests drive
 * the app through Phone.select, commandAction and key events, then poll its screens and the shared
 * AppSettings state with waitUntil. The helpers lat, lon, alt, sats and point recompute the exact
 * values of fix i, and fixOf maps a stored Coordinate back to i. Tests that connect close the
 * shared receiver in a finally block.
 */
package unnamed;

import static unnamed.Phone.get;
import static unnamed.Phone.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import main.MainMidlet;

/** GPS menu, GPS reading, statistics and KML export, with the GPS receiver stand-in playing a generated track. */
public class GpsJobsTest {
    /**
     * Serial-port address the tests connect GpsReceiver to directly; connect() passes it to setUrl
     * with an empty second argument, and the menu test checks that the device found by search
     * saves a URL beginning with the same address part.
     */
    static final String URL = "btspp://0B1000000090:1;authenticate=false;encrypt=false;master=false";
    /**
     * Number of fixes written to the track; fixOf searches exactly this range, so point(i) for any
     * i from 0 to 39 is matched.
     */
    static final int FIXES = 40;
    /**
     * Handle on the child process, kept so teardown can destroy it; it stays null if setup fails
     * before the launch.
     */
    static Process gps;

    // Fix i of the track: heading east and a little north, 13.5 knots, one fix a second.
    static double lat(int i) { return 4024.918 + i * 0.001; }
    static double lon(int i) { return 341.07 - i * 0.005; }
    static double alt(int i) { return 661.8 + i * 0.5; }
    static int sats(int i) { return 6 + i % 4; }

    /**
     * Wraps an NMEA body as $body*CS followed by a newline, where CS is the XOR of every body
     * character written as two uppercase hex digits; for the body "A" the sum is 0x41, giving
     * "$A*41".
     */
    static String nmea(String body) {
        int sum = 0;
        for (char ch : body.toCharArray()) sum ^= ch;
        return String.format("$%s*%02X\n", body, sum);
    }

    @BeforeClass
    public static void startGpsStandIn() throws Exception {
        StringBuilder track = new StringBuilder();
        for (int i = 0; i < FIXES; i++) {
            // Fix i gets the time 08:30:ii, so the seconds run from 00 to 39; the %010.5f and
            // %011.5f pads give ddmm.mmmmm and dddmm.mmmmm, e.g. 4024.91800 and 00341.07000 for i
            // = 0, and Locale.ROOT keeps a dot as the decimal separator.
            String t = String.format("0830%02d.00", i), la = String.format(Locale.ROOT, "%010.5f", lat(i)),
                    lo = String.format(Locale.ROOT, "%011.5f", lon(i));
            // GGA carries fix quality 1, the satellite count as two digits and the altitude in
            // metres with one decimal.
            track.append(nmea(String.format(Locale.ROOT, "GPGGA,%s,%s,N,%s,W,1,%02d,1.0,%.1f,M,51.2,M,,",
                    t, la, lo, sats(i), alt(i))));
            // RMC repeats the position and gives 13.50 knots, a course of 80 + i degrees and the
            // date 150624; the tests use the course to tell which fix a reading came from.
            track.append(nmea(String.format(Locale.ROOT, "GPRMC,%s,A,%s,N,%s,W,13.50,%d.0,150624,,,A",
                    t, la, lo, 80 + i)));
        }
        // Only the relative path is passed on, which works because the child inherits this JVM's
        // working directory.
        File file = new File("target/gps-test-track.nmea");
        Files.write(file.toPath(), track.toString().getBytes(StandardCharsets.US_ASCII));
        List<String> cp = new ArrayList<>();
        // Only the two BlueCove jars go on the child's class path; the assertion below fails setup
        // if either is missing from this JVM's class path.
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
            if (e.endsWith("bluecove-2.1.0.jar") || e.endsWith("bluecove-emu-2.1.0.jar")) cp.add(e);
        assertEquals(2, cp.size());
        // Launches the GpsStandIn source file in Java's single-file source mode with port 8091 and
        // the track path; stderr is merged into stdout so the log below holds both streams.
        gps = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                String.join(File.pathSeparator, cp), "stubs/gps/GpsStandIn.java", "8091", file.getPath())
                .redirectErrorStream(true).start();
        CountDownLatch ready = new CountDownLatch(1);
        StringBuffer log = new StringBuffer();
        // Drains the child's output for the whole run, so the process cannot block on a full pipe,
        // collects it for the failure message and releases the latch on the first line starting
        // with "GPS ready".
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(gps.getInputStream()))) {
                for (String l; (l = in.readLine()) != null; log.append(l).append('\n'))
                    if (l.startsWith("GPS ready")) ready.countDown();
            } catch (Exception ignored) {
            }
        });
        // As a daemon, the reader never keeps the test JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
        // Gives the child up to 60 s to start; on timeout the failure message carries everything
        // it has printed so far.
        assertTrue("GPS stand-in did not start:\n" + log, ready.await(60, TimeUnit.SECONDS));
        Phone.start();
    }

    @AfterClass
    public static void stopGpsStandIn() {
        // The shared receiver is closed first, so its connection ends before the process it reads
        // from goes away.
        GpsReceiver.getInstance().close();
        if (gps != null) gps.destroy();
    }

    @Test
    public void gpsMenuSearchesConnectsRemembersAndReconnects() throws Exception {
        GpsReceiver receiver = GpsReceiver.getInstance();
        // Starts with no connection and, after the delete below, with no saved device, so row 0
        // must fail with the no-saved-device error.
        receiver.close();
        try {
            RecordStore.deleteRecordStore("GPS_Name_Device");
        } catch (RecordStoreException none) {
        }
        try {
            select(gpsMenu(), 0); // connect to last, none stored
            Alert alert = waitForAlert(Strings.noSavedDeviceMessage);
            assertEquals(AlertType.ERROR, alert.getType());
            assertFalse(receiver.connected);

            GpsFindForm menu = gpsMenu();
            select(menu, 1); // search
            Form form = (Form) get(menu, "gpsForm");
            ChoiceGroup devices = (ChoiceGroup) get(menu, "deviceChoice");
            Phone.waitFor(form);
            assertSame(form, Phone.current());
            // Device search can take a while, hence the 60 s wait for the first entry.
            waitUntil(() -> devices.size() > 0, 60000);
            int gpsIndex = -1;
            // If several entries are named GPS, the last one wins.
            for (int i = 0; i < devices.size(); i++) if (devices.getString(i).equals("GPS")) gpsIndex = i;
            assertTrue("GPS not listed", gpsIndex >= 0);
            devices.setSelectedIndex(gpsIndex, true);
            // Choosing the device connects before commandAction returns: connected is checked
            // right after with no wait, and the data canvas comes up next.
            menu.commandAction((Command) get(menu, "selectCommand"), form);
            assertTrue(receiver.connected);
            Phone.waitFor(MainMidlet.dataCanvas);
            assertSame(MainMidlet.dataCanvas, Phone.current());
            // The chosen URL is persisted in the GPS_Name_Device store, which row 0 reads later.
            HistoryStore store = new HistoryStore("GPS_Name_Device");
            String saved = store.getLatest().text;
            store.close();
            assertTrue(saved, saved.startsWith("btspp://0B1000000090:"));

            select(gpsMenu(), 2); // disconnect
            assertFalse(receiver.connected);

            // Reconnects from the store alone, and the receiver must then use exactly the saved
            // URL.
            select(gpsMenu(), 0); // connect to last
            assertTrue(receiver.connected);
            assertEquals(saved, receiver.url);
            Phone.waitFor(MainMidlet.dataCanvas);
            assertSame(MainMidlet.dataCanvas, Phone.current());

            select(gpsMenu(), 3); // return
            Phone.waitFor(MainMidlet.menuList.menu);
            assertSame(MainMidlet.menuList.menu, Phone.current());
        } finally {
            receiver.close();
        }
    }

    @Test
    public void nmeaLinesFillGpsData() throws Exception {
        GpsReceiver receiver = connect();
        try {
            // a copy taken after a fix's $GPRMC and before the next $GPGGA: its course is 80 + second
            GpsData d = null;
            int i = -1;
            // Polls for up to 5 s in 50 ms steps; a reading counts only when the last sentence was
            // RMC, the time is one of the track's seconds and the course equals 80 plus that
            // second, which shows that the GGA and RMC of one fix both landed; e.g. 11:30:07 with
            // course 87 gives i = 7.
            for (long end = System.currentTimeMillis() + 5000; d == null && System.currentTimeMillis() < end;) {
                GpsData c = new GpsData(receiver.data);
                String time = c.time.toString(); // the hour shifted by +3 h, as TimeOfDay does
                if (receiver.lastSentence != null && receiver.lastSentence.startsWith("$GPRMC")
                        && time.startsWith("11:30:") && c.speedKnots == 80 + Integer.parseInt(time.substring(6))) {
                    d = c;
                    i = Integer.parseInt(time.substring(6));
                }
                Thread.sleep(50);
            }
            // Every field is then compared with fix i as the helpers recompute it; latitude and
            // longitude stay in raw ddmm.mmm form.
            assertTrue("no whole fix read", d != null);
            assertEquals(lat(i), d.latitude, 1e-9);
            assertEquals("N", d.latitudeDirection);
            assertEquals(lon(i), d.longitude, 1e-9);
            assertEquals("W", d.longitudeDirection);
            assertEquals(1, d.fixQuality);
            assertEquals(sats(i), d.satelliteCount);
            assertEquals(alt(i), d.altitude, 1e-3);
            // 13.5 knots times 1.852 is 25.002 km/h.
            assertEquals(13.5 * 1.852, d.speedKmh, 1e-3);
            // The RMC date 150624 prints as day, month and year separated by dots.
            assertEquals("15.06.24", d.date.toString());
        } finally {
            receiver.close();
        }
    }

    @Test
    public void statsStartRecordsStopResetAndMap() throws Exception {
        connect();
        // Fresh vectors so that all counts start at zero, with sampling off and an update interval
        // of 1.
        AppSettings.heightPoints = new Vector();
        AppSettings.wayPoints = new Vector();
        AppSettings.sampling = false;
        AppSettings.updateInterval = 1;
        StatsCanvas stats = MainMidlet.dataCanvas = new StatsCanvas(Phone.midlet);
        Phone.show(stats);
        try {
            // Each press of the single toggle command starts or stops the loop, and the command's
            // label then names the next action.
            stats.commandAction((Command) get(stats, "toggleCommand"), stats); // Start
            assertEquals(Strings.stopLabel, ((Command) get(stats, "toggleCommand")).getLabel());
            // Distance is read as soon as the first point exists and must already be positive; it
            // then has to grow by the time a second point is stored, within 5 s.
            waitUntil(() -> AppSettings.heightPoints.size() >= 1, 10000);
            float distance = (Float) get(stats, "distance");
            assertTrue(distance > 0);
            waitUntil(() -> AppSettings.heightPoints.size() >= 2 && (Float) get(stats, "distance") > distance, 5000);
            // Every stored point must be an exact track fix, i.e. samples are kept in the
            // decimal-degree form that point() produces.
            for (Object p : AppSettings.heightPoints) assertTrue(fixOf((Coordinate) p) >= 0);
            Waypoint start = (Waypoint) AppSettings.wayPoints.elementAt(0);
            assertEquals("Start", start.name);
            // Starting drops a Start waypoint at the first recorded position.
            assertEquals(fixOf((Coordinate) AppSettings.heightPoints.elementAt(0)), fixOf(start.position));

            // Keeps the first loop's thread, because a restart replaces this field with a new
            // thread.
            Thread loop = (Thread) get(stats, "thread");
            stats.commandAction((Command) get(stats, "toggleCommand"), stats); // Stop
            assertEquals(Strings.startLabel, ((Command) get(stats, "toggleCommand")).getLabel());
            stats.commandAction((Command) get(stats, "toggleCommand"), stats); // Start at once
            // After a stop followed at once by a start, the old thread must still finish within 6
            // s rather than keep running beside the new one.
            loop.join(6000);
            assertFalse("only the new loop samples", loop.isAlive());
            loop = (Thread) get(stats, "thread");
            stats.commandAction((Command) get(stats, "toggleCommand"), stats); // Stop
            loop.join(6000);
            assertFalse(loop.isAlive());

            // A press and release of # switches to the map canvas.
            stats.keyPressed(Canvas.KEY_POUND); // # opens the map
            stats.keyReleased(Canvas.KEY_POUND);
            Phone.waitFor(MainMidlet.trailCanvas);
            assertTrue(Phone.current() instanceof MapCanvas);

            stats.keyPressed(Canvas.KEY_NUM0); // hold 0 resets
            set(stats, "keyPressTime", System.currentTimeMillis() - 3000);
            // keyPressTime is moved 3000 ms back, so this release counts as a long hold of 0,
            // which clears the points, the waypoints and the distance.
            stats.keyReleased(Canvas.KEY_NUM0);
            assertEquals(0, AppSettings.heightPoints.size());
            assertEquals(0, AppSettings.wayPoints.size());
            assertEquals(0f, (Float) get(stats, "distance"), 0);
        } finally {
            // Stops any loop still running, even after a failed assertion, before the receiver is
            // closed.
            stats.stopThread();
            GpsReceiver.getInstance().close();
        }
    }

    @Test
    public void exportRowWritesKmlOrFailureAlert() throws Exception {
        File dir = dataFolder();
        // Four track points, two waypoints and a current position equal to the last point; the
        // GpsData date supplies the file-name prefix.
        AppSettings.heightPoints = new Vector(Arrays.asList(point(0), point(1), point(2), point(3)));
        AppSettings.wayPoints = new Vector(Arrays.asList(new Waypoint(point(0), "Start"), new Waypoint(point(2), "Lake")));
        AppSettings.position = point(3);
        AppSettings.gpsData = new GpsData();
        AppSettings.gpsData.date = new DateStamp("150624");
        // Names present beforehand, so the one new file can be told apart from leftovers in the
        // shared folder.
        Set<String> before = new HashSet<>(Arrays.asList(dir.list()));
        MainMenu menu = new MainMenu(Phone.midlet);
        Phone.show(menu.menu);
        // Row 5 of the main menu runs the export.
        select(menu, 5);
        waitForAlert(Strings.exportSuccess);
        List<String> made = new ArrayList<>(Arrays.asList(dir.list()));
        made.removeAll(before);
        assertEquals(1, made.size());
        // The file name is the date, an underscore, six digits and .kml.
        assertTrue(made.get(0), made.get(0).matches("150624_\\d{6}\\.kml"));
        String kml = new String(Files.readAllBytes(new File(dir, made.get(0)).toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < 4; i++) {
            Coordinate c = point(i);
            // Each track point appears as longitude,latitude,altitude in Java's default number
            // text, followed by a newline.
            assertTrue(kml.contains(c.longitude + "," + c.latitude + "," + c.altitude + "\n"));
        }
        // The two waypoints, plus an End placemark at the current position, are written with
        // altitude 0.
        for (Object[] w : new Object[][] {{"Start", point(0)}, {"Lake", point(2)}, {"End", point(3)}})
            assertTrue(w[0] + " missing", kml.contains("<name>" + w[0] + "</name><Point><coordinates>"
                    + ((Coordinate) w[1]).longitude + "," + ((Coordinate) w[1]).latitude + ",0 </coordinates>"));
        // End is added for the file only; the shared waypoint list keeps its two entries.
        assertEquals(2, AppSettings.wayPoints.size());

        // With two points the export fails: the error alert appears and the folder still holds
        // only the one file made above.
        AppSettings.heightPoints.setSize(2);
        select(menu, 5);
        assertEquals(AlertType.ERROR, waitForAlert(Strings.exportFailure).getType());
        assertEquals(before.size() + 1, dir.list().length);
        // Removes the export so that reruns find the same folder contents.
        new File(dir, made.get(0)).delete();
    }

    @Test
    public void kmlExporterResultCodes() throws Exception {
        File dir = dataFolder();
        Vector points = new Vector(Arrays.asList(point(0), point(1), point(2), point(3))), waypoints = new Vector();
        GpsData data = new GpsData();
        data.date = new DateStamp("010203");
        // Matches only files dated 010203, the date set just above.
        FilenameFilter ours = (d, n) -> n.startsWith("010203_");
        // Return codes: 0 with no file below three points, 1 on success, and -1 for an unknown
        // root.
        assertEquals(0, KmlExporter.exportKml(2, points, waypoints, data, point(3), "E:/"));
        assertEquals(0, dir.list(ours).length); // below 3 points no file
        assertEquals(1, KmlExporter.exportKml(3, points, waypoints, data, point(3), "E:/"));
        File[] files = dir.listFiles(ours);
        assertEquals(1, files.length);
        String kml = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // The text before the first </coordinates> is the track; point(3)'s longitude also shows
        // in the End placemark, so this check relies on the track being written first.
        String track = kml.substring(0, kml.indexOf("</coordinates>")); // only pointCount points
        assertTrue(track.contains(point(2).longitude + ",") && !track.contains(point(3).longitude + ","));
        files[0].delete();
        assertEquals(-1, KmlExporter.exportKml(3, points, waypoints, data, point(3), "NoSuchRoot:/"));
        // Even when the export fails, the End marker is not left behind in the list passed in.
        assertEquals(0, waypoints.size()); // the End marker does not stay behind
    }

    // ---- helpers

    /** The track fix i as StatsCanvas stores it: decimal degrees, west negative. */
    static Coordinate point(int i) {
        // Converts NMEA ddmm.mmm to degrees: fix 0 gives 40 + 24.918 / 60 = 40.4153 and -(3 +
        // 41.07 / 60) = -3.6845.
        return new Coordinate(40 + (lat(i) - 4000) / 60, -(3 + (lon(i) - 300) / 60), (float) alt(i));
    }

    /**
     * Returns the index of the fix whose point equals c within 1e-9 degrees and 1e-3 m, or -1 when
     * none of the 40 matches.
     */
    static int fixOf(Coordinate c) {
        for (int i = 0; i < FIXES; i++) {
            Coordinate p = point(i);
            if (Math.abs(p.latitude - c.latitude) < 1e-9 && Math.abs(p.longitude - c.longitude) < 1e-9
                    && Math.abs(p.altitude - c.altitude) < 1e-3) return i;
        }
        return -1;
    }

    static File dataFolder() throws Exception {
        Phone.start();
        AppSettings.dataRoot = "E:/";
        // Host folder in which the emulator's file system keeps root E:, which the app writes to
        // as E:/; it is created if absent.
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/E:");
        dir.mkdirs();
        return dir;
    }

    static GpsReceiver connect() throws Exception {
        GpsReceiver r = GpsReceiver.getInstance();
        // Makes up to 30 attempts with a 200 ms pause after each failure, about 6 s of waiting in
        // all, and fails the test if none connects.
        for (int t = 0; !r.connected && t < 30; t++) {
            r.setUrl(URL, "");
            r.start();
            if (!r.connected) Thread.sleep(200);
        }
        assertTrue("no connection to the GPS stand-in", r.connected);
        return r;
    }

    static GpsFindForm gpsMenu() throws Exception {
        // Builds a new form on each call, registers it as MainMidlet.findGpsForm and shows its
        // main menu.
        GpsFindForm f = MainMidlet.findGpsForm = new GpsFindForm(Phone.midlet);
        Phone.show(f.mainMenu);
        return f;
    }

    static void select(GpsFindForm f, int row) {
        Phone.select(f, f.mainMenu, row);
    }

    static void select(MainMenu m, int row) {
        Phone.select(m, m.menu, row);
    }

    static Alert waitForAlert(String text) throws Exception {
        // Waits up to 5 s for an Alert with exactly this text and returns it.
        waitUntil(() -> Phone.current() instanceof Alert && text.equals(((Alert) Phone.current()).getString()), 5000);
        return (Alert) Phone.current();
    }

    /**
     * Lets polled conditions throw checked exceptions, as the reflective get does.
     */
    interface Check {
        boolean done() throws Exception;
    }

    /**
     * Evaluates check every 50 ms until it holds, failing with "timed out" once the deadline has
     * passed; an exception from the check ends the wait at once.
     */
    static void waitUntil(Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

}
