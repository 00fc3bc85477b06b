/*
 * Tests for the map, the rotating trail, the height graph, the way point form and the exit, pause
 * and destroy paths. Each test starts from a menu of the shared emulator. Setup resets the static
 * settings and canvas references, then builds a six-point walk through StatsCanvas's private
 * bounds update, so every canvas draws the same bounded data. Canvases are painted into offscreen
 * images, and colours are found by their bounding box; keys and commands are then fired, and the
 * test checks the new picture, the settings, and which MainMidlet references are set or cleared.
 * The exit test swaps the emulator for a recording proxy and puts it back, along with the static
 * fields it changes, in a finally block.
 */
package unnamed;

import static unnamed.Phone.get;
import static unnamed.Phone.select;
import static unnamed.Phone.set;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

import main.MainMidlet;

/** Map, rotating trail, height graph, way point, and exit, pause and destroy. */
public class ScreensTest {
    /**
     * Compared with the low 24 bits of each pixel: the trail, way point, start and current-point
     * markers, the altitude line, the graph columns, and the sky and ground backgrounds.
     */
    static final int BLUE = 0x0000ff, WAY = 0x400060, START = 0x007000, NOW = 0xb00000, RED = 0xff0000,
            BROWN = 0x7a4415, SKY = 0xcce8ff, GROUND = 0xd8f0d0;
    MainMidlet midlet;

    @Before
    public void track() throws Exception {
        midlet = Phone.start();
        // Every flag that changes drawing, or that lets sampling add points, starts from a known
        // value, whatever earlier tests toggled.
        AppSettings.sampling = AppSettings.flipped = AppSettings.redrawPending = AppSettings.fullScreen = false;
        AppSettings.skyMode = AppSettings.showCoordinates = AppSettings.autoRotate = true;
        AppSettings.pointLimit = 3600;
        // Sets both static zoom fields of MapCanvas2 to 0.2; the pixel distances checked in the
        // rotating-trail test depend on this value.
        for (String zoom : new String[] {"zoomX", "zoomY"}) set(MapCanvas2.class, zoom, 0.2);
        // These references are cleared so that each menu row fills its canvas in again, and so
        // that the tests can check which reference a hash key clears.
        MainMidlet.dataCanvas = null;
        MainMidlet.trailCanvas = null;
        MainMidlet.realTrailCanvas = null;
        MainMidlet.heightCanvas = null;
        MainMidlet.wayPointForm = null;
        // a walk to the north-east, stored and bounded as StatsCanvas.run does it
        AppSettings.heightPoints = new Vector();
        AppSettings.wayPoints = new Vector();
        // A private static method, called with a null target and taking latitude, longitude and
        // altitude in that order.
        Method bounds = StatsCanvas.class.getDeclaredMethod("updateHeightCanvasBounds", double.class, double.class, double.class);
        bounds.setAccessible(true);
        for (int i = 0; i < 6; i++) {
            // Points for i from 0 to 5 run from (32.0, 34.8) to (32.00025, 34.800125), with
            // altitudes 100 to 150; the graph test relies on 150 being the newest altitude.
            Coordinate c = new Coordinate(32.0 + i * 0.00005, 34.8 + i * 0.000025, 100 + 10 * i);
            AppSettings.heightPoints.addElement(c);
            bounds.invoke(null, c.latitude, c.longitude, c.altitude);
        }
        AppSettings.wayPoints.addElement(new Waypoint((Coordinate) AppSettings.heightPoints.elementAt(0), "Start"));
    }

    @After
    public void stopSampling() throws Exception {
        // The thread is read before stopThread so that it can still be interrupted and joined
        // afterwards; the join waits at most 3 s.
        StatsCanvas s = MainMidlet.dataCanvas;
        AppSettings.sampling = false;
        if (s == null) return;
        Thread t = (Thread) get(s, "thread");
        s.stopThread();
        if (t != null) {
            t.interrupt();
            t.join(3000);
        }
    }

    /** Selects a row of the main menu as the phone does. */
    void open(int row) throws Exception {
        // Each call builds a new main menu and stores it in menuList before the row is selected.
        select(MainMidlet.menuList = new MainMenu(midlet), MainMidlet.menuList.menu, row);
    }

    static void shown(Displayable d) throws InterruptedException {
        Phone.waitFor(d);
        assertSame(d, Phone.current());
    }

    static Image paint(Canvas c) throws Exception {
        Image img = Image.createImage(c.getWidth(), c.getHeight());
        // Found on the runtime class, so any Canvas subclass given here is painted with its own
        // paint method.
        c.getClass().getMethod("paint", Graphics.class).invoke(c, img.getGraphics());
        return img;
    }

    /** Bounding box {minX, minY, maxX, maxY} of the pixels of colour rgb, or null. */
    static int[] box(Image img, int rgb) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        // Stays null until the first match. For a single matching pixel at (3, 5), the result is
        // {3, 5, 3, 5}.
        int[] b = null;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xffffff) != rgb) continue;
            int x = i % w, y = i / w;
            if (b == null) b = new int[] {x, y, x, y};
            b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y);
            b[2] = Math.max(b[2], x); b[3] = Math.max(b[3], y);
        }
        return b;
    }

    static int pixel(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xffffff;
    }

    static void hold(Canvas c, String timeField, int key) throws Exception {
        set(c, timeField, System.currentTimeMillis() - 3000);
        c.getClass().getMethod("keyReleased", int.class).invoke(c, key);
    }

    static void press(Canvas c, int key) throws Exception {
        // A press followed at once by its release is a short press.
        c.getClass().getMethod("keyPressed", int.class).invoke(c, key);
        c.getClass().getMethod("keyReleased", int.class).invoke(c, key);
    }

    /** Fires the canvas' toggle command and returns the label of the one that replaces it. */
    static String toggle(Canvas c, String field) throws Exception {
        ((CommandListener) c).commandAction((Command) get(c, field), c);
        return ((Command) get(c, field)).getLabel();
    }

    @Test
    public void mapDrawsTrailAndKeysAndHashOpensRotatingTrail() throws Exception {
        AppSettings.wayPoints.addElement(new Waypoint(new Coordinate(32.0001, 34.8001, 110), "W"));
        open(1);
        MapCanvas map = MainMidlet.trailCanvas;
        shown(map);
        assertNotNull("the statistics exist for the map", MainMidlet.dataCanvas);
        int w = map.getWidth(), h = map.getHeight();
        Image img = paint(map);
        int[] line = box(img, BLUE);
        // The trail spans to within 10 px of each edge; the far edges are checked against w - 11
        // and h - 11 because the last pixel index is w - 1.
        assertTrue("trail fitted to the screen", line[0] <= 10 && line[2] >= w - 11 && line[1] <= 10 && line[3] >= h - 11);
        assertNotNull("way point", box(img, WAY));
        assertNotNull("current point", box(img, NOW));
        assertTrue("start at the right", box(img, START)[0] > w / 2);
        // Colour 0 finds black pixels, used here as the sign that the coordinate text is drawn;
        // after key 1, none are left.
        assertNotNull("coordinates shown", box(img, 0));
        // With skyMode on, the bottom-left pixel is ground colour; after key 3 it is white.
        assertEquals(GROUND, pixel(img, 0, h - 1));

        press(map, Canvas.KEY_NUM0);
        assertTrue("0 mirrors", box(paint(map), START)[0] < w / 2);
        map.keyPressed(Canvas.KEY_NUM1);
        assertNull("1 hides the coordinates", box(paint(map), 0));
        map.keyPressed(Canvas.KEY_NUM3);
        assertEquals("3 drops the background", 0xffffff, pixel(paint(map), 0, h - 1));

        // Each firing replaces the command: first with the resume label while sampling runs, then
        // with the pause label again.
        assertEquals(Strings.resumeLabel, toggle(map, "toggleCommand"));
        assertTrue("sampling runs", AppSettings.sampling);
        assertEquals(Strings.pauseLabel, toggle(map, "toggleCommand"));
        assertFalse(AppSettings.sampling);

        // A long press of 0 empties both the points and the way points, so no blue is left to
        // paint.
        hold(map, "keyPressTime", Canvas.KEY_NUM0);
        assertEquals(0, AppSettings.heightPoints.size());
        assertEquals(0, AppSettings.wayPoints.size());
        assertNull(box(paint(map), BLUE));

        // The hash key shows the rotating trail and drops the map reference.
        press(map, Canvas.KEY_POUND);
        shown(MainMidlet.realTrailCanvas);
        assertNull(MainMidlet.trailCanvas);
    }

    @Test
    public void mapKeys7And9Zoom() throws Exception {
        open(1);
        MapCanvas map = MainMidlet.trailCanvas;
        int span = box(paint(map), BLUE)[1];
        // keyRepeated is the event sent while a key is held down.
        map.keyRepeated(Canvas.KEY_NUM7);
        int out = box(paint(map), BLUE)[1];
        map.keyRepeated(Canvas.KEY_NUM9);
        map.keyRepeated(Canvas.KEY_NUM9);
        int in = box(paint(map), BLUE)[1];
        // the line ends at the bottom right; its top end shows the scale
        assertTrue("7 zooms out: top " + span + " -> " + out, out > span + 10);
        assertTrue("9 zooms in: top " + out + " -> " + in, in < out - 10);
    }

    @Test
    public void rotatingTrailPansZoomsCentresMirrorsAndHashOpensGraph() throws Exception {
        open(2);
        MapCanvas2 map = MainMidlet.realTrailCanvas;
        shown(map);
        int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
        Image img = paint(map);
        assertNotNull(box(img, BLUE));
        assertNotNull(box(img, START));
        int[] now = box(img, NOW);
        // The current-point marker's top-left lies 4 px up and left of the screen centre, within 1
        // px.
        assertEquals("current point centred", cx, now[0] + 4, 1);
        assertEquals(cy, now[1] + 4, 1);

        hold(map, "keyDownTime", Canvas.KEY_NUM5);
        assertFalse("hold 5 ends auto-rotation", AppSettings.autoRotate);
        int[] s = box(paint(map), START);
        // With rotation off and zoom at 0.2, the test expects the start marker 50 px to the right
        // of the current point, within 2 px.
        assertEquals("start 50 px right of the current point", 50, s[0] - now[0], 2);
        map.keyPressed(Canvas.KEY_NUM6);
        map.keyPressed(Canvas.KEY_NUM2);
        int[] moved = box(paint(map), NOW);
        // Each pan key moves the view by 20 px.
        assertEquals("6 pans right", now[0] + 20, moved[0]);
        assertEquals("2 pans up", now[1] - 20, moved[1]);
        press(map, Canvas.KEY_NUM5);
        assertArrayEquals("5 centres", now, box(paint(map), NOW));

        map.keyPressed(Canvas.KEY_NUM9);
        // The expected offset rises from 50 px to 65 px after key 9, then falls to 45 px after key
        // 7, so the two steps are not the same size.
        assertEquals("9 zooms in", 65, box(paint(map), START)[0] - now[0], 2);
        map.keyPressed(Canvas.KEY_NUM7);
        assertEquals("7 zooms out", 45, box(paint(map), START)[0] - now[0], 2);
        press(map, Canvas.KEY_NUM0);
        assertTrue("0 mirrors", AppSettings.flipped);
        // Mirroring flips the sign of the offset: -45 px.
        assertEquals(-45, box(paint(map), START)[0] - now[0], 2);

        press(map, Canvas.KEY_POUND);
        shown(MainMidlet.heightCanvas);
        assertNull(MainMidlet.realTrailCanvas);
    }

    @Test
    public void heightGraphDrawsProfileScrollsAndHashOpensStatistics() throws Exception {
        AppSettings.skyMode = false;
        open(3);
        GraphCanvas graph = MainMidlet.heightCanvas;
        shown(graph);
        int w = graph.getWidth(), h = graph.getHeight();
        Image img = paint(graph);
        // 150 m sits halfway up a 100 to 200 m scale, so with h = 320 the line is at y = 320 - 160
        // = 160.
        int now = h - (int) (h / 100.0 * 50);
        assertEquals("current altitude line, 150 m on a 100..200 m scale", now, box(img, RED)[1]);
        // Six points give six one-pixel columns, from x = w - 6 to w - 1, each starting just below
        // the line.
        assertArrayEquals("a column a point, newest at the right edge, from 100 m up to the line",
                new int[] {w - 6, now + 1, w - 1, h - 1}, box(img, BROWN));

        // the phone paints too after each key (each paint without auto-scroll moves one column left)
        graph.keyPressed(52);
        graph.serviceRepaints();
        assertEquals("4 scrolls", w - 41, box(paint(graph), BROWN)[2]);
        graph.keyPressed(54);
        graph.serviceRepaints();
        assertEquals("6 scrolls back", w - 1, box(paint(graph), BROWN)[2], 1);
        graph.keyPressed(52);
        graph.keyPressed(53);
        graph.serviceRepaints();
        paint(graph);
        assertEquals("5 keeps the newest point at the edge", w - 1, box(paint(graph), BROWN)[2]);
        // Checked on the first image, which was painted with skyMode off.
        assertEquals(0xffffff, pixel(img, 0, 0));
        graph.keyPressed(Canvas.KEY_NUM3);
        assertEquals("3 sky", SKY, pixel(paint(graph), 0, 0));

        // The graph's toggle uses different labels from the map's: pause while sampling runs,
        // record once it stops.
        assertEquals(Strings.pauseLabel, toggle(graph, "toggleCommand"));
        assertTrue(AppSettings.sampling);
        assertEquals(Strings.recordLabel, toggle(graph, "toggleCommand"));
        assertFalse(AppSettings.sampling);

        // The hash key shows the statistics and drops the graph reference.
        press(graph, Canvas.KEY_POUND);
        shown(MainMidlet.dataCanvas);
        assertNull(MainMidlet.heightCanvas);
    }

    @Test
    public void wayPointAddedAtCurrentPositionAndDrawnOnMap() throws Exception {
        open(1);
        assertNull(box(paint(MainMidlet.trailCanvas), WAY));
        // The way point form takes this position, which is why the saved point's coordinates match
        // it exactly.
        AppSettings.position = new Coordinate(32.0001, 34.8001, 120);
        open(6);
        WayPointForm wp = MainMidlet.wayPointForm;
        Form form = wp.form;
        shown(form);
        ((TextField) get(wp, "nameField")).setString("Bridge");
        wp.commandAction((Command) get(wp, "saveCommand"), form);
        Waypoint added = (Waypoint) AppSettings.wayPoints.lastElement();
        assertEquals("Bridge", added.name);
        assertEquals(32.0001, added.position.latitude, 0);
        assertEquals(34.8001, added.position.longitude, 0);
        shown(MainMidlet.menuList.menu);
        open(1);
        assertNotNull("drawn on the map", box(paint(MainMidlet.trailCanvas), WAY));
    }

    /** A GPS connection stand-in that records its close. */
    static StreamConnection connection(java.util.List<String> calls) {
        // Sets the fields on the singleton GpsReceiver. The proxy records the name of every method
        // called on it and returns null for each, which is enough for close.
        GpsReceiver.getInstance().connected = true;
        return GpsReceiver.getInstance().connection = (StreamConnection) Proxy.newProxyInstance(
                ScreensTest.class.getClassLoader(), new Class[] {StreamConnection.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    return null;
                });
    }

    @Test
    public void exitRowsEndTheMidletPauseStopsSamplingDestroyClosesGps() throws Exception {
        // notifyDestroyed would end the shared emulator: the MIDlet stand-in's calls are recorded instead
        java.util.List<Object> ended = new ArrayList<>();
        java.util.List<String> closed = new ArrayList<>();
        MicroEmulator emu = MIDletBridge.getMicroEmulator();
        // The private static ThreadLocal is read so that this thread's own context can be restored
        // in finally.
        Field tl = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
        tl.setAccessible(true);
        Object ownContext = ((ThreadLocal<?>) tl.get(null)).get();
        // Static fields that the exit paths may replace are kept here and put back in finally.
        Object[] kept = {MainMidlet.menuListStart, AppSettings.heightPoints, MainMidlet.repaintThread,
            MainMidlet.realTrailDemo, MainMidlet.trailDemo, MainMidlet.heightDemo, MainMidlet.menuListDemo};
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (p, m, a) -> {
                    // notifyDestroyed records the MIDlet it was given. Any method whose name
                    // contains "estroy" is swallowed; all other calls go on to the real emulator.
                    if (m.getName().equals("notifyDestroyed")) ended.add(((MIDletContext) a[0]).getMIDlet());
                    return m.getName().contains("estroy") ? null : m.invoke(emu, a);
                }));
        try {
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            MainMidlet standIn = new MainMidlet();
            connection(closed);
            MainMenu3 start = new MainMenu3(standIn);
            select(start, start.menu, 3);
            assertEquals("start menu Exit", 1, ended.size());
            MainMenu main = new MainMenu(standIn);
            select(main, main.menu, main.menu.size() - 1);
            assertEquals("main menu Exit", 2, ended.size());
            // Only the main menu's Exit closed the connection; the start menu's Exit left the
            // recording list empty.
            assertEquals("the GPS connection closed", Arrays.asList("close"), closed);
            assertFalse(GpsReceiver.getInstance().connected);
            MainMenu2 demo = new MainMenu2(standIn);
            AppSettings.sampling = true;
            select(demo, demo.menu, demo.menu.size() - 1);
            assertEquals("demo menu Exit", 3, ended.size());
            // The demo menu's Exit turns off the sampling flag that was set just above.
            assertFalse("the demo loop stopped", AppSettings.sampling);

            connection(closed);
            standIn.destroyApp(true);
            assertEquals("destroyApp closes the GPS connection", 2, closed.size());
            assertEquals(Arrays.asList(standIn, standIn, standIn, standIn), ended);
        } finally {
            MIDletBridge.setMicroEmulator(emu);
            MIDletBridge.setThreadMIDletContext((MIDletContext) ownContext);
            MainMidlet.menuListStart = (MainMenu3) kept[0];
            AppSettings.heightPoints = (Vector) kept[1];
            MainMidlet.repaintThread = (SamplingThread) kept[2];
            MainMidlet.realTrailDemo = (TrailCanvas3) kept[3];
            MainMidlet.trailDemo = (TrailMapCanvas) kept[4];
            MainMidlet.heightDemo = (HeightGraphCanvas) kept[5];
            MainMidlet.menuListDemo = (MainMenu2) kept[6];
        }

        // Uses the real MIDlet again once the emulator is restored. After pauseApp, the toggle's
        // label goes back from stop to start.
        MainMidlet.dataCanvas = new StatsCanvas(midlet);
        assertEquals(Strings.stopLabel, toggle(MainMidlet.dataCanvas, "toggleCommand"));
        assertTrue(AppSettings.sampling);
        midlet.pauseApp();
        assertFalse("pauseApp stops sampling", AppSettings.sampling);
        assertEquals(Strings.startLabel, ((Command) get(MainMidlet.dataCanvas, "toggleCommand")).getLabel());
    }
}
