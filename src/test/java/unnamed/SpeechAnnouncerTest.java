package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The clips SpeechAnnouncer asks for, in order (recorded by a class loader). */
public class SpeechAnnouncerTest {
    /**
     * Served in place of each clip that exists. Closing a played clip on ALSA's null device can
     * stall 2 s (Java Sound's DirectClip), so the tests hand the player no sound: it prints why and
     * plays nothing, and the announcement goes on at once.
     */
    static URL silent;

    /** Loads fresh copies of the classes that speak, so the /sounds clips they ask for are recorded. */
    static final class Recorder extends URLClassLoader {
        final List<String> clips = Collections.synchronizedList(new ArrayList<>());

        Recorder() {
            super(new URL[] {SpeechAnnouncer.class.getProtectionDomain().getCodeSource().getLocation()},
                    SpeechAnnouncer.class.getClassLoader());
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!asList("unnamed.SpeechAnnouncer", "unnamed.StatsCanvas", "unnamed.TrailCanvas3").contains(name))
                return super.loadClass(name, resolve);
            Class<?> c = findLoadedClass(name);
            return c != null ? c : findClass(name);
        }

        @Override
        public URL getResource(String name) {
            URL real = super.getResource(name);
            if (!name.startsWith("sounds/")) return real;
            clips.add((real == null ? "missing " : "") + name.substring(7, name.length() - 4));
            return real == null ? null : silent;
        }

        List<String> await(int count) throws Exception {
            for (long end = System.currentTimeMillis() + 5000; clips.size() < count && System.currentTimeMillis() < end;)
                Thread.sleep(20);
            Thread.sleep(1000); // room for a clip too many
            return new ArrayList<>(clips);
        }
    }

    static PrintStream err = System.err;

    @BeforeClass
    public static void setUp() throws Exception {
        File f = new File("target/silent.wav");
        new FileOutputStream(f).close();
        silent = f.toURI().toURL();
        Phone.start();
        System.setErr(new PrintStream(new ByteArrayOutputStream())); // the player's complaints
    }

    @AfterClass
    public static void tearDown() {
        System.setErr(err);
    }

    @Test
    public void shortZeroOnStatsSpeaksSpeedCaloriesDistance() throws Exception {
        Recorder r = new Recorder();
        Object stats = r.loadClass("unnamed.StatsCanvas").getConstructor(MIDlet.class).newInstance(Phone.midlet);
        set(stats, "speed", 23.7f);
        set(stats, "kcal", 15.2f);
        set(stats, "distance", 3450.4f);
        press(stats, Canvas.KEY_NUM0);
        List<String> expected = asList("speed", "20", "4", "kilometers per hour", "15", "burned calories",
                "distance", "3", "kilometers", "and", "400", "50", "meters");
        assertEquals(expected, r.await(expected.size()));
    }

    @Test
    public void shortZeroOnDemoTrailSpeaks() throws Exception {
        AppSettings.heightPoints = new java.util.Vector();
        Recorder r = new Recorder();
        Object trail = r.loadClass("unnamed.TrailCanvas3").getConstructor(MIDlet.class).newInstance(Phone.midlet);
        set(trail, "frameCounter", 50); // painted often enough since the last announcement
        press(trail, Canvas.KEY_NUM0);
        List<String> expected = asList("speed", "18", "kilometers per hour", "90", "6", "burned calories",
                "distance", "11", "kilometers", "and", "200", "80", "1", "meters");
        assertEquals(expected, r.await(expected.size()));
    }

    @Test
    public void numbersSplitIntoClips() throws Exception {
        // teens after hundreds, thousands; teen kilometres and teen metres with no hundreds
        assertEquals(asList("speed", "200", "15", "kilometers per hour", "2000", "300", "40", "5", "burned calories",
                "distance", "12", "kilometers", "and", "15", "meters"), speak(215, 2345, 12015));
        // an even ten is no teen; whole kilometres have no "and"
        assertEquals(asList("speed", "10", "kilometers per hour", "10", "burned calories", "distance", "3", "kilometers"),
                speak(10, 10, 3000));
        // nothing for 0; below 1000 only metres; tens of kilometres and an even ten of metres
        assertEquals(asList("distance", "900", "15", "meters"), speak(0, 0, 915));
        assertEquals(asList("distance", "20", "5", "kilometers", "and", "10", "meters"), speak(0, 0, 25010));
        // a part with no clip (6000) is left out and the rest is still spoken
        assertEquals(asList("12", "burned calories", "distance", "20", "5", "meters"), speak(0, 6012, 25));
    }

    static List<String> speak(int speed, int calories, int distance) throws Exception {
        Recorder r = new Recorder();
        Object a = r.loadClass("unnamed.SpeechAnnouncer").getConstructor(int.class, int.class, int.class)
                .newInstance(speed, calories, distance);
        ((Runnable) a).run();
        return r.clips;
    }

    static void press(Object canvas, int key) throws Exception {
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, key);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, key);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
