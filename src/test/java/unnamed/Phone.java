package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import main.MainMidlet;

/**
 * Starts main.MainMidlet once per test JVM on MicroEmulator's headless device (record stores in
 * memory) and reads what the phone shows.
 */
final class Phone {
    static MainMidlet midlet;

    private Phone() {
    }

    static synchronized MainMidlet start() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Thread t = new Thread(() -> Headless.main(new String[] {"--rms", "memory",
                    "--impl", "org.microemu.cldc.file.FileSystem",
                    "--appclassloader", "system", "main.MainMidlet"}));
            t.setDaemon(true);
            t.start();
            long end = System.currentTimeMillis() + 20000;
            while (MainMidlet.menuListStart == null || current() != MainMidlet.menuListStart.menu) {
                if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
                Thread.sleep(50);
            }
            midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** The Displayable the phone shows now. */
    static Displayable current() {
        if (MIDletBridge.getMIDletAccess() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null)
            return null;
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Waits until the phone shows d. */
    static void waitFor(Displayable d) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (current() != d && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    /** Shows d, as a screen switch of the app would. */
    static void show(Displayable d) throws InterruptedException {
        Display.getDisplay(midlet).setCurrent(d);
        waitFor(d);
    }

    /** Selects row i of a menu list, as the select key does. */
    static void select(CommandListener menu, List list, int row) {
        list.setSelectedIndex(row, true);
        menu.commandAction(List.SELECT_COMMAND, list);
    }

    /** A private field of o. */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Sets a private field of o, or a static one when o is a Class. */
    static void set(Object o, String name, Object v) throws Exception {
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }
}
