/*
 * Tests for the settings form, reached through row 7 of the main menu or row 0 of the start menu.
 * Values are typed into private fields found by reflection, then saved through the form's save
 * command. Each result is then checked in AppSettings, in the language of Strings, in the next
 * screen shown and on a new visit that reads the values back. After each test, defaults are
 * written back so later tests start from the same stored settings. firstSave is restored too,
 * since it decides whether a save goes on to the GPS menu or to the main menu.
 */
package unnamed;

import static unnamed.Phone.get;
import static org.junit.Assert.*;


import javax.microedition.lcdui.*;

import org.junit.After;
import org.junit.Test;

import main.MainMidlet;

/** The settings form (OptionsForm), its stores, defaults and read-back. */
public class SettingsTest {
    /**
     * The order matches fill's first four arguments and the first four entries of shown.
     */
    static final String[] FIELDS = {"weightField", "intervalField", "limitField", "pathField"};

    /**
     * The value of firstSave when the test instance is built, restored after each test.
     */
    boolean gps = AppSettings.firstSave;

    @After
    public void storeDefaults() throws Exception {
        AppSettings.firstSave = false;
        OptionsForm f = visit();
        // Defaults: weight 70, step 1, 3600 points, folder E:/, mode 0, language 1 (English in
        // these tests).
        fill(f, "70", "1", "3600", "E:/", 0, 1);
        save(f);
        AppSettings.firstSave = gps;
    }

    /** Main menu -> Settings: a new form with the stored values. */
    static OptionsForm visit() throws Exception {
        // Builds a new main menu on every visit, so each visit gets a form holding the stored
        // values.
        MainMidlet midlet = Phone.start(); // before any lcdui class loads
        MainMidlet.menuList = new MainMenu(midlet);
        MainMidlet.menuList.menu.setSelectedIndex(7, true);
        MainMidlet.menuList.commandAction(List.SELECT_COMMAND, MainMidlet.menuList.menu);
        Phone.waitFor(MainMidlet.settingsForm.settingsForm);
        assertSame(MainMidlet.settingsForm.settingsForm, Phone.current());
        return MainMidlet.settingsForm;
    }

    /** Weight, step count, points drawn, folder, then the mode and language rows. */
    static void fill(OptionsForm f, String weight, String step, String points, String folder, int mode, int language)
            throws Exception {
        String[] v = {weight, step, points, folder};
        for (int i = 0; i < 4; i++) ((TextField) get(f, FIELDS[i])).setString(v[i]);
        ((ChoiceGroup) get(f, "modeChoice")).setSelectedIndex(mode, true);
        ((ChoiceGroup) get(f, "languageChoice")).setSelectedIndex(language, true);
    }

    static String[] shown(OptionsForm f) throws Exception {
        String[] v = new String[6];
        for (int i = 0; i < 4; i++) v[i] = ((TextField) get(f, FIELDS[i])).getString();
        // The choice indices are kept as strings so that a whole form can be compared with one
        // array.
        v[4] = "" + ((ChoiceGroup) get(f, "modeChoice")).getSelectedIndex();
        v[5] = "" + ((ChoiceGroup) get(f, "languageChoice")).getSelectedIndex();
        return v;
    }

    static void save(OptionsForm f) throws Exception {
        f.commandAction((Command) get(f, "saveCommand"), f.settingsForm);
    }

    @Test
    public void saveStoresAppliesSwitchesLanguageAndIsReadBack() throws Exception {
        MainMidlet midlet = Phone.start();
        // With firstSave set, the save below must go on to the GPS menu instead of the main menu.
        AppSettings.firstSave = true;
        MainMidlet.settingsForm = null;
        // The shared start menu is kept and put back after the select, so building a second start
        // menu leaves it in place.
        MainMenu3 shared = MainMidlet.menuListStart;
        MainMenu3 start = new MainMenu3(midlet);
        start.menu.setSelectedIndex(0, true);
        start.commandAction(List.SELECT_COMMAND, start.menu);
        MainMidlet.menuListStart = shared;
        OptionsForm f = MainMidlet.settingsForm;
        Phone.waitFor(f.settingsForm);
        assertSame(f.settingsForm, Phone.current());

        fill(f, "80", "3", "500", "F:/", 2, 0);
        save(f);
        assertEquals(80f, AppSettings.weight, 0);
        assertEquals(3, AppSettings.updateInterval);
        assertEquals(500, AppSettings.pointLimit);
        assertEquals("F:/", AppSettings.dataRoot);
        assertEquals(2, AppSettings.activityMode);
        assertEquals(0, AppSettings.language);
        // Language 0 gives the Hebrew texts; language 1, set later, gives the English ones.
        assertEquals("Hebrew texts", "התחל", Strings.startLabel);
        Phone.waitFor(MainMidlet.findGpsForm.mainMenu);
        assertSame("first save opens the GPS menu", MainMidlet.findGpsForm.mainMenu, Phone.current());

        f = visit();
        assertArrayEquals("read back on the next visit", new String[] {"80", "3", "500", "F:/", "2", "0"}, shown(f));
        ((ChoiceGroup) get(f, "languageChoice")).setSelectedIndex(1, true);
        save(f);
        assertEquals("English texts", "Start", Strings.startLabel);
        Phone.waitFor(MainMidlet.menuList.menu);
        assertSame("later saves open the main menu", MainMidlet.menuList.menu, Phone.current());

        // loadOptions on a new form returns the stored language in x and the stored mode in y.
        IntPoint stored = new OptionsForm().loadOptions();
        assertEquals("language read back on the next start", 1, stored.x);
        assertEquals(2, stored.y);
    }

    @Test
    public void settingsZeroOrNegativeAndFolderWithoutColonSlashFallBackToDefaults() throws Exception {
        AppSettings.firstSave = false;
        OptionsForm f = visit();
        fill(f, "80", "3", "500", "F:/", 1, 1);
        save(f);
        f = visit();
        // A zero weight, a negative step, zero points and a folder without ":/" are each replaced
        // by their default; mode and language keep what was chosen.
        fill(f, "0", "-2", "0", "F:", 1, 1);
        save(f);
        assertArrayEquals("defaults stored", new String[] {"70", "1", "3600", "E:/", "1", "1"}, shown(visit()));
        assertEquals("defaults applied", "E:/", AppSettings.dataRoot);
        assertEquals(70f, AppSettings.weight, 0);
        assertEquals(1, AppSettings.updateInterval);
        assertEquals(3600, AppSettings.pointLimit);

        // empty fields fall back too; a fractional weight and a long folder are kept and read back
        f = visit();
        // Empty step and point fields fall back to 1 and 3600, while the weight 7.5 and the long
        // folder name are stored as typed.
        fill(f, "7.5", "", "", "MemoryCard:/", 1, 1);
        save(f);
        assertEquals(7.5f, AppSettings.weight, 0);
        assertArrayEquals(new String[] {"7.5", "1", "3600", "MemoryCard:/", "1", "1"}, shown(visit()));
    }
}
