/*
 * Drives the MIDlet's screens end to end. Each test builds a menu from the MainMidlet returned by
 * Phone.start and calls the screens' own methods directly: commandAction, keyPressed, keyReleased
 * and itemStateChanged. It then checks Phone.current(), the AppSettings statics and the colours of
 * pixels that a screen's paint method draws into an offscreen Image. Private fields and commands
 * are reached by name through Phone.get and Phone.set. setUp gives every test the same AppSettings
 * values, and tearDown stops sampling and the TrailCanvas running flag. Shared helpers at the end
 * build point lists and measure pixels.
 */
package unnamed;

import static unnamed.Phone.get;
import static unnamed.Phone.select;
import static unnamed.Phone.set;
import static org.junit.Assert.*;

import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import javax.microedition.lcdui.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import main.MainMidlet;

/** Help and about, backlight and full screen, the demo, its saved trails, settings and help. */
public class DemoTest {
    /**
     * Colours are compared as 0xRRGGBB after count, find and rows mask off alpha. BLUE is matched
     * against drawn trail lines, RED against the height graph's current-altitude line and BLACK
     * against text. START and POINT locate the two marker images by a colour they contain.
     */
    private static final int BLUE = 0x0000ff, RED = 0xff0000, BLACK = 0, START = 0x007000, POINT = 0xb00000;
    private MainMidlet m;

    @Before
    public void setUp() throws Exception {
        m = Phone.start();
        // Sampling starts off, so the Start command is what turns it on in the trail tests.
        AppSettings.sampling = false;
        AppSettings.updateInterval = 1;
        // Reset here because the settings test leaves 500 or 1000 in pointLimit.
        AppSettings.pointLimit = 3600;
        AppSettings.skyMode = true;
        AppSettings.showCoordinates = true;
        // The full-screen test compares canvas heights against the height in this non-full-screen
        // state.
        AppSettings.fullScreen = false;
    }

    @After
    public void tearDown() throws Exception {
        // Each of these is a static that outlives the test; the running flag is set through the
        // class, not through an instance.
        AppSettings.sampling = false;
        set(TrailCanvas.class, "running", false);
        // The star test ends after three presses with the backlight flag false, so it is turned
        // back on here.
        AppSettings.backLightOn = true;
    }

    @Test
    public void demoTrailSamplesDrawsPansZoomsCyclesAndResets() throws Exception {
        // Cleared so that the instances read back after the menu selection belong to this test.
        MainMidlet.repaintThread = null;
        MainMidlet.realTrailDemo = null;
        MainMidlet.trailDemo = null;
        MainMidlet.heightDemo = null;
        MainMenu3 start = new MainMenu3(m);
        select(start, start.menu, 1);
        TrailCanvas3 trail = MainMidlet.realTrailDemo;
        Phone.waitFor(trail);
        assertSame(trail, Phone.current());
        // Before Start only the generator's opening points are in the list.
        assertEquals(2, AppSettings.heightPoints.size()); // a new list: only the generator's first points
        trail.commandAction(command(trail, "toggleCommand"), trail); // Start
        try {
            assertTrue(AppSettings.sampling);
            assertEquals(Strings.stopLabel, command(trail, "toggleCommand").getLabel());
            // Polls every 20 ms for up to 5 s until at least 15 points have been sampled.
            long end = System.currentTimeMillis() + 5000;
            while (AppSettings.heightPoints.size() < 15 && System.currentTimeMillis() < end) Thread.sleep(20);
        } finally {
            // Stopping in finally keeps sampling from running on into later tests when an
            // assertion fails.
            trail.commandAction(command(trail, "toggleCommand"), trail); // Stop
        }
        assertFalse(AppSettings.sampling);
        assertEquals(Strings.startLabel, command(trail, "toggleCommand").getLabel());
        // Waits out any sample still in progress, so the count taken next is final; the second
        // count, another 200 ms later, must match it.
        Thread.sleep(200);
        int n = AppSettings.heightPoints.size();
        assertTrue(n >= 15);
        Point3D p = (Point3D) AppSettings.heightPoints.lastElement();
        // The last point lies about 200 from (2, 2), within 2.
        assertEquals(200, Math.hypot(p.pointX - 2, p.pointY - 2), 2); // WaveGenerator's circle
        Thread.sleep(200);
        assertEquals(n, AppSettings.heightPoints.size()); // stopped

        Image img = draw(trail, trail::paint);
        assertTrue(count(img, BLUE) > 10);
        // Painting twice must leave distance unchanged: paint measures the trail, it does not add
        // to it.
        Object walked = get(trail, "distance");
        draw(trail, trail::paint);
        assertEquals("the trail's length, not added again each paint", walked, get(trail, "distance"));
        assertTrue(count(img, BLACK) > 50); // stats text
        trail.keyPressed(Canvas.KEY_NUM1); // hides the text
        // Key 1 hides the statistics text, so no black pixel is left.
        assertEquals(0, count(draw(trail, trail::paint), BLACK));
        int[] s0 = find(draw(trail, trail::paint), START);
        trail.keyPressed(Canvas.KEY_NUM6);
        int[] s1 = find(draw(trail, trail::paint), START);
        // Key 6 pans 15 pixels: the start marker's top-left corner moves from (x, y) to (x + 15,
        // y), and key 2 then moves it to (x + 15, y - 15).
        assertArrayEquals(new int[] {s0[0] + 15, s0[1]}, s1);
        trail.keyPressed(Canvas.KEY_NUM2);
        assertArrayEquals(new int[] {s1[0], s1[1] - 15}, find(draw(trail, trail::paint), START));
        trail.keyPressed(Canvas.KEY_NUM5); // the newest point to the centre
        img = draw(trail, trail::paint);
        // Key 5 centres the newest point; find returns its marker's top-left corner, 4 pixels
        // above and left of the centre. On a 240 by 300 canvas that is (116, 146).
        int[] c = {trail.getWidth() / 2 - 4, trail.getHeight() / 2 - 4};
        assertArrayEquals(c, find(img, POINT));
        double d0 = dist(c, find(img, START));
        // Key 9 zooms in about the centred newest point, so that point stays put while the start
        // marker's distance from the centre grows by 1.69, within 0.15. Key 7 then scales that
        // distance by 0.49, within 0.1.
        trail.keyPressed(Canvas.KEY_NUM9);
        img = draw(trail, trail::paint);
        assertArrayEquals(c, find(img, POINT));
        double d9 = dist(c, find(img, START));
        assertEquals(1.69, d9 / d0, 0.15);
        trail.keyPressed(Canvas.KEY_NUM7);
        assertEquals(0.49, dist(c, find(draw(trail, trail::paint), START)) / d9, 0.1);

        // # cycles trail -> map -> height graph -> trail, each drawing the points
        press(trail::keyPressed, trail::keyReleased, Canvas.KEY_POUND);
        // Each # is pressed and released with no delay; the canvas shown next is read from
        // MainMidlet and awaited before it is drawn.
        TrailMapCanvas map = MainMidlet.trailDemo;
        Phone.waitFor(map);
        assertSame(map, Phone.current());
        assertTrue(count(draw(map, map::paint), BLUE) > 10);
        press(map::keyPressed, map::keyReleased, Canvas.KEY_POUND);
        HeightGraphCanvas graph = MainMidlet.heightDemo;
        Phone.waitFor(graph);
        assertSame(graph, Phone.current());
        img = draw(graph, graph::paint);
        // The current-altitude line covers more than half the width in red.
        assertTrue(count(img, RED) > graph.getWidth() / 2); // current altitude line
        assertTrue(count(img, BLACK) > n);                   // profile and its label
        // The graph's label text is the last point's altitude followed by " Meters".
        assertEquals(((Point3D) AppSettings.heightPoints.lastElement()).pointZ + " Meters", get(graph, "heightText"));
        press(graph::keyPressed, graph::keyReleased, Canvas.KEY_POUND);
        Phone.waitFor(trail);
        assertSame(trail, Phone.current());

        // hold 0 resets the trail and the sampling thread, also while it runs
        SamplingThread old = MainMidlet.repaintThread;
        old.start();
        // The loop thread is read out so the test can see it end; sleeping in TIMED_WAITING means
        // the reset below lands while the loop is mid-run.
        Thread oldLoop = (Thread) get(old, "thread");
        while (oldLoop.getState() != Thread.State.TIMED_WAITING) Thread.sleep(1);
        // lastKeyTime is moved 3 s back before the release, so the press counts as a hold without
        // the test waiting.
        trail.keyPressed(Canvas.KEY_NUM0);
        set(trail, "lastKeyTime", System.currentTimeMillis() - 3000);
        trail.keyReleased(Canvas.KEY_NUM0);
        // The reset leaves only the generator's first two points.
        assertEquals(2, AppSettings.heightPoints.size());
        assertNotSame(old, MainMidlet.repaintThread);
        // The new thread starts at once; the old loop must then end within 1 s, so only one loop
        // adds points.
        MainMidlet.repaintThread.start(); // Start at once: only the new loop runs
        oldLoop.join(1000);
        MainMidlet.repaintThread.stop();
        assertFalse(oldLoop.isAlive());

        trail.commandAction(command(trail, "menuCommand"), trail);
        MainMenu2 demoMenu = MainMidlet.menuListDemo;
        Phone.waitFor(demoMenu.menu);
        assertSame(demoMenu.menu, Phone.current());
    }

    @Test
    public void demoSavedTrailSaveListOpenLiveStartStopDelete() throws Exception {
        // Four points: one too few for saving, which needs more than 4.
        AppSettings.heightPoints = points(4);
        MainMidlet.rmsDemo = null;
        MainMenu2 demoMenu = new MainMenu2(m);
        select(demoMenu, demoMenu.menu, 3);
        TrailCanvas tc = MainMidlet.rmsDemo;
        Phone.waitFor(tc.mainForm);
        assertSame(tc.mainForm, Phone.current());
        tc.commandAction(command(tc, "newTrailCommand"), tc.mainForm); // 4 points are too few
        // await returns whatever is current after its timeout, so the Alert type is asserted
        // separately.
        Displayable alert = await(Alert.class);
        assertTrue(alert instanceof Alert);
        assertEquals(AlertType.ERROR, ((Alert) alert).getType());

        AppSettings.heightPoints = points(20);
        tc.commandAction(command(tc, "newTrailCommand"), tc.mainForm);
        Form input = (Form) get(tc, "inputForm");
        Phone.waitFor(input);
        assertSame(input, Phone.current());
        ((TextField) get(tc, "nameField")).setString("demoWalk "); // a space typed after the name
        tc.commandAction(command(tc, "saveCommand"), input);
        Phone.waitFor(tc.mainForm);
        assertSame(tc.mainForm, Phone.current());
        ChoiceGroup list = (ChoiceGroup) get(tc, "trailList");
        // The trailing space is trimmed, so the list shows "demoWalk"; index 0 is the header,
        // hence i > 0.
        int i = indexOf(list, "demoWalk");
        assertTrue(i > 0);

        list.setSelectedIndex(i, true);
        tc.itemStateChanged(list);
        Phone.waitFor(tc);
        assertSame(tc, Phone.current());
        Image img = draw(tc, tc::paint);
        assertTrue(count(img, BLUE) > 50);     // the saved trail
        // The live point sits on the trail's first point and covers the start marker, so only the
        // end marker shows START pixels.
        assertEquals(64, count(img, POINT));    // the live point, on the trail's first point
        assertEquals("end marker on screen", 64, count(img, START)); // the start one lies under the live point
        int[] live = find(img, POINT);
        tc.commandAction(command(tc, "toggleCommand"), tc); // Start
        try {
            assertEquals(Strings.stopLabel, command(tc, "toggleCommand").getLabel());
            Thread.sleep(400);
        } finally {
            tc.commandAction(command(tc, "toggleCommand"), tc); // Stop
        }
        assertEquals(Strings.startLabel, command(tc, "toggleCommand").getLabel());
        Thread.sleep(200);
        int[] moved = find(draw(tc, tc::paint), POINT);
        // After running, the live point is either off-screen (null) or more than 5 pixels lower
        // than before.
        assertTrue(moved == null || moved[1] > live[1] + 5); // the live point went on along the trail

        tc.commandAction(command(tc, "backCommand"), tc);
        Phone.waitFor(tc.mainForm);
        assertSame(tc.mainForm, Phone.current());
        // In delete mode the next selection removes the name, clears delete mode and restores the
        // title.
        tc.commandAction(command(tc, "deleteCommand"), tc.mainForm);
        assertEquals(Strings.deleteLabel, tc.mainForm.getTitle());
        list.setSelectedIndex(indexOf(list, "demoWalk"), true);
        tc.itemStateChanged(list);
        assertEquals(-1, indexOf(list, "demoWalk"));
        assertEquals(Strings.mainTitle, tc.mainForm.getTitle());
        // The demo's name store is read directly to check that no stored name, once trimmed, is
        // still "demoWalk".
        HistoryStore names = new HistoryStore("Trail_RMS_Demo_Name");
        for (Object s : names.getAll()) assertNotEquals("demoWalk", ((String) s).trim());
        names.close();

        // saved again under the deleted name: only the new points (6 less the first and last two)
        AppSettings.heightPoints = points(6);
        // The name field still holds "demoWalk " from the first save.
        tc.commandAction(command(tc, "newTrailCommand"), tc.mainForm);
        tc.commandAction(command(tc, "saveCommand"), input);
        list.setSelectedIndex(indexOf(list, "demoWalk"), true);
        tc.itemStateChanged(list);
        assertEquals(3, ((Vector) get(tc, "loadedPoints")).size());
        // Deleted again, so the name does not stay in the store for later runs.
        tc.commandAction(command(tc, "deleteCommand"), tc.mainForm);
        list.setSelectedIndex(indexOf(list, "demoWalk"), true);
        tc.itemStateChanged(list);
    }

    @Test
    public void demoSettingsApplyFallBackSwitchLanguageAndHelpScrolls() throws Exception {
        AppSettings.updateInterval = 7;
        AppSettings.pointLimit = 7;
        try {
            // Language 0 also reloads Strings, so menuTitle turns Hebrew.
            settings(0, "3", "500");
            assertEquals(3, AppSettings.updateInterval);
            assertEquals(500, AppSettings.pointLimit);
            assertEquals(0, AppSettings.language);
            assertEquals("תפריט", Strings.menuTitle);
            settings(1, "0", "-5"); // 0 or negative: 1 and 1000
            assertEquals(1, AppSettings.updateInterval);
            assertEquals(1000, AppSettings.pointLimit);
            // Valid values are stored first, so the fallback below is seen replacing them rather
            // than merely keeping 1 and 1000.
            settings(1, "3", "500");
            settings(1, "", "2.5"); // empty or not whole: 1 and 1000 too
            assertEquals(1, AppSettings.updateInterval);
            assertEquals(1000, AppSettings.pointLimit);
            assertEquals(1, AppSettings.language);
            assertEquals("Menu", Strings.menuTitle);
        } finally {
            // Restores English and reloads Strings, so label comparisons in later tests use
            // English texts.
            AppSettings.language = 1;
            Strings.load();
            AppSettings.pointLimit = 3600;
        }

        MainMidlet.helpScreenDemo = null;
        MainMenu2 demoMenu = new MainMenu2(m);
        select(demoMenu, demoMenu.menu, 5);
        HelpCanvas2 help = MainMidlet.helpScreenDemo;
        Phone.waitFor(help);
        assertSame(help, Phone.current());
        // The demo help scrolls 40 pixels per key press.
        scrolls(help, help::paint, help::keyPressed, 40);
        help.commandAction(help.backCommand, help);
        Phone.waitFor(MainMidlet.menuListDemo.menu);
        assertSame(MainMidlet.menuListDemo.menu, Phone.current());
    }

    @Test
    public void helpAndAboutScrollAndReturnToTheirMenus() throws Exception {
        MainMidlet.helpScreen = null;
        MainMenu menu = new MainMenu(m);
        // Item 9 of the main menu opens help, which scrolls 100 pixels per press.
        select(menu, menu.menu, 9);
        HelpCanvas help = MainMidlet.helpScreen;
        Phone.waitFor(help);
        assertSame(help, Phone.current());
        scrolls(help, help::paint, help::keyPressed, 100);
        help.commandAction(help.backCommand, help);
        Phone.waitFor(MainMidlet.menuList.menu);
        assertSame(MainMidlet.menuList.menu, Phone.current());

        MainMidlet.aboutScreen = null;
        MainMenu3 start = new MainMenu3(m);
        select(start, start.menu, 2);
        AboutCanvas about = MainMidlet.aboutScreen;
        Phone.waitFor(about);
        assertSame(about, Phone.current());
        scrolls(about, about::paint, about::keyPressed, 40);
        about.commandAction(about.menuCommand, about);
        Phone.waitFor(MainMidlet.menuListStart.menu);
        assertSame(MainMidlet.menuListStart.menu, Phone.current());
        // Returning from About leaves the start menu's item 2 labelled with the About text.
        assertEquals(Strings.aboutItem, MainMidlet.menuListStart.menu.getString(2));
    }

    @Test
    public void starTogglesBacklightHoldPoundTogglesFullScreen() throws Exception {
        StatsCanvas stats = new StatsCanvas(m);
        Phone.show(stats);
        AppSettings.backLightOn = true;
        // Star flips backLightOn; off clears the backlight's timer and on creates it again.
        stats.keyPressed(Canvas.KEY_STAR);
        assertFalse(AppSettings.backLightOn);
        assertNull(get(MainMidlet.backLight, "timer"));
        stats.keyPressed(Canvas.KEY_STAR);
        assertTrue(AppSettings.backLightOn);
        assertNotNull(get(MainMidlet.backLight, "timer")); // the flashBacklight task runs
        stats.keyPressed(Canvas.KEY_STAR);
        assertNull(get(MainMidlet.backLight, "timer"));

        int h = stats.getHeight();
        // Holding # toggles full screen: the canvas grows taller, and a second hold restores the
        // original height.
        holdPound(stats);
        assertTrue(AppSettings.fullScreen);
        assertTrue(stats.getHeight() > h);
        holdPound(stats);
        assertFalse(AppSettings.fullScreen);
        assertEquals(h, stats.getHeight());
    }

    @Test
    public void wrapTextFillsLinesGreedilyAndKeepsLongWordsWhole() throws Exception {
        Phone.start();
        Font f = Font.getDefaultFont();
        String text = "one two three four five six seven eight nine ten eleven twelve";
        // The width fits exactly "one two three", so the first line must end there.
        int w = f.stringWidth("one two three");
        String[] lines = TextUtil.wrapText(text, " ", f, w);
        assertEquals("one two three", lines[0]);
        // Joining the lines with spaces gives back the text: no word is lost, split or repeated.
        assertEquals(text, String.join(" ", lines));
        for (int i = 0; i < lines.length; i++) {
            assertTrue(f.stringWidth(lines[i]) <= w);
            if (i + 1 < lines.length) // the next word did not fit
                assertTrue(f.stringWidth(lines[i] + " " + lines[i + 1].split(" ")[0]) > w);
        }
        // A word wider than the width is kept whole on a line of its own, and the words after it
        // go on filling lines as usual.
        assertArrayEquals(new String[] {"a", "extraordinarily", "b c"},
                TextUtil.wrapText("a extraordinarily b c", " ", f, f.stringWidth("extra")));
        // One pixel short of "ab cd" forces a break after "ab".
        assertArrayEquals(new String[] {"ab", "cd"}, TextUtil.wrapText("ab cd", " ", f, f.stringWidth("ab cd") - 1));
        // Words split on the given separator are joined with spaces on a line.
        assertArrayEquals(new String[] {"x y z"}, TextUtil.wrapText("x,y,z", ",", f, 1000));
        // Empty text gives no lines at all.
        assertEquals(0, TextUtil.wrapText("", " ", f, 100).length);
    }

    // --- helpers ---

    private void settings(int language, String interval, String limit) throws Exception {
        // Opens the settings form from a new demo menu (item 4), types the two numbers, picks the
        // language index and presses OK, which must return to the demo menu.
        MainMidlet.settingsFormDemo = null;
        MainMenu2 demoMenu = new MainMenu2(m);
        select(demoMenu, demoMenu.menu, 4);
        SettingsForm sf = MainMidlet.settingsFormDemo;
        Phone.waitFor(sf.form);
        assertSame(sf.form, Phone.current());
        ((TextField) get(sf, "intervalField")).setString(interval);
        ((TextField) get(sf, "limitField")).setString(limit);
        ((ChoiceGroup) get(sf, "languageGroup")).setSelectedIndex(language, true);
        sf.commandAction(command(sf, "okCommand"), sf.form);
        Phone.waitFor(MainMidlet.menuListDemo.menu);
        assertSame(MainMidlet.menuListDemo.menu, Phone.current());
    }

    /** Paints, scrolls down one step (rows move up by step), then up again (the first picture). */
    private static void scrolls(Canvas c, Consumer<Graphics> paint, IntConsumer key, int step) {
        // rows counts black pixels per row. Requiring more than 200 of them keeps a blank screen
        // from passing the row comparisons trivially.
        int[] a = rows(draw(c, paint));
        int text = 0;
        for (int r : a) text += r;
        assertTrue(text > 200);
        key.accept(c.getKeyCode(Canvas.DOWN));
        int[] b = rows(draw(c, paint));
        // After one Down, row y shows what row y + step showed before; rows near the bottom, with
        // no earlier counterpart, are skipped.
        for (int y = 0; y + step < a.length; y++) assertEquals("row " + y, a[y + step], b[y]);
        key.accept(c.getKeyCode(Canvas.UP));
        assertArrayEquals(a, rows(draw(c, paint)));
        key.accept(c.getKeyCode(Canvas.UP)); // stays at the top
        assertArrayEquals(a, rows(draw(c, paint)));
    }

    /**
     * keyPressTime is moved 3 s back before the release, so the release counts as a hold of #.
     */
    private static void holdPound(StatsCanvas stats) throws Exception {
        stats.keyPressed(Canvas.KEY_POUND);
        set(stats, "keyPressTime", System.currentTimeMillis() - 3000);
        stats.keyReleased(Canvas.KEY_POUND);
    }

    /**
     * Press then release at once: a short press, not a hold.
     */
    private static void press(IntConsumer pressed, IntConsumer released, int key) {
        pressed.accept(key);
        released.accept(key);
    }

    /**
     * Starts with the generator's current point, then adds the next point and advances until there
     * are n. Any n of 1 or less still gives one point.
     */
    private static Vector points(int n) {
        WaveGenerator g = new WaveGenerator();
        Vector v = new Vector();
        v.addElement(g.getCurrentPoint());
        while (v.size() < n) {
            v.addElement(g.getNextPoint());
            g.advance();
        }
        return v;
    }

    /**
     * Polls every 20 ms for up to 5 s and returns whatever is current at the end, matching or not.
     */
    private static Displayable await(Class<?> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!type.isInstance(Phone.current()) && System.currentTimeMillis() < end) Thread.sleep(20);
        return Phone.current();
    }

    /**
     * Matches whole strings exactly and returns -1 when none matches.
     */
    private static int indexOf(ChoiceGroup list, String s) {
        for (int i = 0; i < list.size(); i++) if (list.getString(i).equals(s)) return i;
        return -1;
    }

    /**
     * Commands are private fields, so they are read by field name.
     */
    private static Command command(Object o, String name) throws Exception {
        return (Command) get(o, name);
    }

    /**
     * Paints into an offscreen image the size of the canvas, so pixels can be read back.
     */
    private static Image draw(Canvas c, Consumer<Graphics> paint) {
        Image img = Image.createImage(c.getWidth(), c.getHeight());
        paint.accept(img.getGraphics());
        return img;
    }

    /**
     * getRGB fills the array row by row with scan length equal to the width, so pixel (x, y) is at
     * index y * width + x.
     */
    private static int[] pixels(Image img) {
        int[] p = new int[img.getWidth() * img.getHeight()];
        img.getRGB(p, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return p;
    }

    private static int count(Image img, int rgb) {
        int n = 0;
        for (int p : pixels(img)) if ((p & 0xffffff) == rgb) n++;
        return n;
    }

    /** The first pixel of that colour, row by row: a marker's top left corner. */
    private static int[] find(Image img, int rgb) {
        // The array index becomes (index % width, index / width); with width 240, index 500 gives
        // (20, 2).
        int[] p = pixels(img);
        for (int i = 0; i < p.length; i++)
            if ((p[i] & 0xffffff) == rgb) return new int[] {i % img.getWidth(), i / img.getWidth()};
        return null;
    }

    private static int[] rows(Image img) {
        int[] p = pixels(img), r = new int[img.getHeight()];
        for (int i = 0; i < p.length; i++) if ((p[i] & 0xffffff) == BLACK) r[i / img.getWidth()]++;
        return r;
    }

    /**
     * Euclidean distance between two (x, y) pixel positions.
     */
    private static double dist(int[] a, int[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }
}
