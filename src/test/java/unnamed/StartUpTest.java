package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import main.MainMidlet;

public class StartUpTest {
    @Test
    public void startMenuInStoredLanguage() throws Exception {
        Phone.start();
        assertSame(MainMidlet.menuListStart.menu, Phone.current());
        assertEquals(4, MainMidlet.menuListStart.menu.size());
        assertEquals(Strings.settingsItem, MainMidlet.menuListStart.menu.getString(0));
    }
}
