/*
 * Checks that starting the MIDlet shows the splash screen first and then the start menu in
 * whatever language is stored in the options record store. The test stores a language, reruns
 * startApp, inspects the splash pixels, and compares the menu rows. The previously stored options
 * and the loaded strings are restored afterwards, so later tests see the same language.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import main.MainMidlet;

/** Splash, then the start menu in the language stored by Settings. */
public class StartUpTest {
    @Test
    public void splashThenStartMenuInStoredLanguage() throws Exception {
        MainMidlet m = Phone.start();
        // Read before anything is stored, so the finally block can put the original language and
        // mode back.
        IntPoint saved = new OptionsForm().loadOptions();
        try {
            storeOptions(1, 2); // English, as OptionsForm saves it
            // Forcing Hebrew in memory first means the English menu can only come from startApp
            // reading the stored record.
            AppSettings.language = 0;
            Strings.load();
            assertMenu(start(m), "Settings", "Demo", "About", "Exit");
            assertEquals(1, AppSettings.language);

            storeOptions(0, 2); // Hebrew
            assertMenu(start(m), "הגדרות", "הדגמה", "אודות", "יציאה");
            assertEquals(0, AppSettings.language);
        } finally {
            storeOptions(saved.x, saved.y);
            AppSettings.language = saved.x;
            Strings.load();
        }
    }

    /** Runs startApp again: the splash (logo centred on white) shows first, then the start menu. */
    private static List start(MainMidlet m) throws Exception {
        // startApp runs on its own thread so this thread can catch the splash while the start-up
        // is still in progress.
        Thread t = new Thread(m::startApp);
        t.start();
        long end = System.currentTimeMillis() + 1500;
        while (!(Phone.current() instanceof SplashScreen) && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(Phone.current() instanceof SplashScreen);
        SplashScreen splash = (SplashScreen) Phone.current();
        Image img = Image.createImage(splash.getWidth(), splash.getHeight());
        splash.paint(img.getGraphics());
        Image logo = Image.createImage("/images/logo.png");
        int[] p = new int[3];
        // Three pixels are sampled: the splash corner, the splash centre and the logo centre. The
        // centre pair matching shows the logo is drawn centred.
        img.getRGB(p, 0, 1, 0, 0, 1, 1);
        img.getRGB(p, 1, 1, img.getWidth() / 2, img.getHeight() / 2, 1, 1);
        logo.getRGB(p, 2, 1, logo.getWidth() / 2, logo.getHeight() / 2, 1, 1);
        assertEquals(0xffffff, p[0] & 0xffffff);
        assertEquals(p[2], p[1]);
        t.join(5000);
        List menu = MainMidlet.menuListStart.menu;
        Phone.waitFor(menu);
        assertSame(menu, Phone.current());
        return menu;
    }

    private static void assertMenu(List menu, String... rows) {
        assertEquals(rows.length, menu.size());
        for (int i = 0; i < rows.length; i++) assertEquals(rows[i], menu.getString(i));
    }

    private static void storeOptions(int language, int mode) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("Data_Name_INT", true);
        // Language and mode are each written as four bytes with the value in the low byte, so only
        // values 0 to 127 fit.
        byte[] rec = {0, 0, 0, (byte) language, 0, 0, 0, (byte) mode};
        rs.addRecord(rec, 0, rec.length);
        rs.closeRecordStore();
    }
}
