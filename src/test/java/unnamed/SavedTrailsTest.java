/*
 * Tests that drive the GPS-mode trail screen through its own command handlers, much as a user
 * would. Each test first opens the screen from the main menu and takes it from
 * MainMidlet.rmsTrail. It then builds a walk in AppSettings.heightPoints, saves it under a name,
 * picks that name from the list and paints the opened trail offscreen, looking for marker colours
 * at its ends. The helpers reach private fields and commands by reflection. They wait for each
 * screen before the next step, because every command is fired against the screen that should be
 * showing.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.*;

import org.junit.Before;
import org.junit.Test;

import main.MainMidlet;

/** The saved trails of the GPS mode (TrailCanvas2). */
public class SavedTrailsTest {
    /**
     * Colours are compared with the low 24 bits of painted pixels: BLUE for the trail line, and
     * START and END for the two markers.
     */
    static final int BLUE = 0x0000ff, START = 0x007000, END = 0xb00000;
    TrailCanvas2 trails;
    /**
     * A suffix of up to five digits from the clock keeps a run from likely reusing a name that an
     * earlier run left in the store.
     */
    String name = "Walk" + System.nanoTime() % 100000;

    @Before
    public void open() throws Exception {
        // Cleared so the screen used below is whatever the menu's row 4 puts into rmsTrail.
        MainMidlet.rmsTrail = null;
        MainMidlet midlet = Phone.start(); // before any lcdui class loads
        MainMidlet.menuList = new MainMenu(midlet);
        // A list pick is reported the way a phone does it: select the row, then send
        // SELECT_COMMAND to the menu's listener.
        MainMidlet.menuList.menu.setSelectedIndex(4, true);
        MainMidlet.menuList.commandAction(List.SELECT_COMMAND, MainMidlet.menuList.menu);
        trails = MainMidlet.rmsTrail;
        Phone.waitFor(trails.mainForm);
        assertSame(trails.mainForm, Phone.current());
    }

    /**
     * Throws NoSuchFieldException if TrailCanvas2 has no declared field by that name.
     */
    Object get(String field) throws Exception {
        Field f = TrailCanvas2.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(trails);
    }

    /**
     * Sends the screen's private Command, looked up by field name, to its own listener, as if it
     * were pressed on the given displayable.
     */
    void fire(String command, Displayable on) throws Exception {
        trails.commandAction((Command) get(command), on);
    }

    /** n points from (lat0, 34.8) on, dLat and dLon a step. */
    static void walk(int n, double lat0, double dLat, double dLon) {
        // Replaces the shared vector, so points from earlier tests never add to the walk. For
        // example, walk(6, 32.0, 0.0001, 0.0001) gives latitudes 32.0 to 32.0005, longitudes 34.8
        // to 34.8005 and altitudes 100 to 105.
        AppSettings.heightPoints = new Vector();
        for (int i = 0; i < n; i++)
            AppSettings.heightPoints.addElement(new Coordinate(lat0 + i * dLat, 34.8 + i * dLon, 100 + i));
    }

    /**
     * The new-trail command opens inputForm, the name is typed and OK stores the points, and then
     * mainForm shows again.
     */
    void save(String trail) throws Exception {
        fire("newTrailCommand", trails.mainForm);
        Form input = (Form) get("inputForm");
        Phone.waitFor(input);
        ((TextField) get("nameField")).setString(trail);
        fire("okCommand", input);
        Phone.waitFor(trails.mainForm);
    }

    /** Picks the name in the list as the form does; -1 when it is not listed. */
    int pick(String trail) throws Exception {
        ChoiceGroup list = (ChoiceGroup) get("trailList");
        // Starts at 1, so entry 0 is never matched; a match always returns a positive index.
        for (int i = 1; i < list.size(); i++)
            if (list.getString(i).equals(trail)) {
                list.setSelectedIndex(i, true);
                // After the select, the form's own handler decides what happens: in its normal
                // state the trail opens, and in delete mode it is removed.
                trails.itemStateChanged(list);
                return i;
            }
        return -1;
    }

    Image paint() {
        Image img = Image.createImage(trails.getWidth(), trails.getHeight());
        trails.paint(img.getGraphics());
        return img;
    }

    /**
     * Scans in row-major order, so the first pixel found is the top-left pixel of the topmost
     * shape in that colour; the alpha byte is masked off.
     */
    static int[] at(Image img, int rgb) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++)
            if ((px[i] & 0xffffff) == rgb) return new int[] {i % w, i / w};
        return null;
    }

    @Test
    public void saveListOpenDrawnAndDelete() throws Exception {
        walk(6, 32.0, 0.0001, 0.0001); // south-west to north-east
        save(name);
        assertSame(trails.mainForm, Phone.current());
        assertTrue("listed", pick(name) > 0);
        Phone.waitFor(trails);
        assertSame("opened", trails, Phone.current());
        Image img = paint();
        int w = img.getWidth(), h = img.getHeight();
        assertNotNull(at(img, BLUE));
        // the markers sit on the trail's two ends; the store gives the points back in no set order
        int[] s = at(img, START), e = at(img, END), sw = {1, h - 9}, ne = {w - 9, 1};
        assertTrue("markers on both ends", Arrays.equals(s, sw) && Arrays.equals(e, ne)
                || Arrays.equals(s, ne) && Arrays.equals(e, sw));
        fire("backCommand", trails);
        Phone.waitFor(trails.mainForm);
        assertSame(trails.mainForm, Phone.current());

        // Delete mode is marked by the deleteLabel title; the next pick removes the trail and puts
        // back the main title.
        fire("deleteCommand", trails.mainForm);
        assertEquals(Strings.deleteLabel, trails.mainForm.getTitle());
        assertTrue(pick(name) > 0);
        assertEquals(Strings.mainTitle, trails.mainForm.getTitle());
        assertEquals("deleted", -1, pick(name));
        // Running the setup again opens the list anew through the menu, so the name being missing
        // there shows the record itself is gone.
        open();
        assertEquals("deleted from the store", -1, pick(name));
    }

    @Test
    public void trailSaveWithFourPointsOrNoNameShowsTheErrorAlert() throws Exception {
        // Four points are refused with an ERROR alert instead of the input form; the five points
        // set below get through to the form.
        walk(4, 32.0, 0.0001, 0.0001);
        fire("newTrailCommand", trails.mainForm);
        Displayable d = Phone.current();
        assertTrue(d instanceof Alert);
        assertEquals(AlertType.ERROR, ((Alert) d).getType());
        ((Alert) d).setTimeout(Alert.FOREVER); // its timer then leaves later screens alone
        walk(5, 32.0, 0.0001, 0.0001);
        Phone.show(trails.mainForm);
        fire("newTrailCommand", trails.mainForm);
        Phone.waitFor((Form) get("inputForm"));
        ((TextField) get("nameField")).setString("  ");
        fire("okCommand", (Form) get("inputForm"));
        assertTrue("no name", Phone.current() instanceof Alert);
        ((Alert) Phone.current()).setTimeout(Alert.FOREVER);
        Phone.show(trails.mainForm);
    }

    @Test
    public void trailSavedUnderADeletedNameHoldsOnlyTheNewPoints() throws Exception {
        walk(5, 32.0, 0.0001, 0.0001); // south-west to north-east
        save(name);
        fire("deleteCommand", trails.mainForm);
        // In delete mode this pick removes the first trail before a new one is saved under the
        // same name.
        pick(name);
        // Latitudes 32.0004 down to 32.0 and longitudes 34.8 to 34.8004 fill the same box as the
        // first walk, so only the corners that the markers sit on tell the two trails apart.
        walk(5, 32.0004, -0.0001, 0.0001); // north-west to south-east, the same box
        save(name);
        pick(name);
        Image img = paint();
        int[] s = at(img, START), e = at(img, END), nw = {1, 1}, se = {img.getWidth() - 9, img.getHeight() - 9};
        assertTrue("markers on the new trail's ends only", Arrays.equals(s, nw) && Arrays.equals(e, se)
                || Arrays.equals(s, se) && Arrays.equals(e, nw));
    }
}
