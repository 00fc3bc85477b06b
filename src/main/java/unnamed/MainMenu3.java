/*
 * Builds a four-entry implicit list (settings, demo, about, exit) and sends the chosen entry to
 * the matching screen. The constructor gives the List it extends an empty title, then builds a
 * second List held in menu, and it is that second list that carries the entries and this object as
 * listener. Screens are created on first use in static fields of MainMidlet and reused on later
 * selections.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import main.MainMidlet;

public final class MainMenu3
        extends List
        implements CommandListener {
    public List menu;
    private MIDlet midlet;

    public MainMenu3(MIDlet midlet) {
        super("", List.IMPLICIT);

        this.midlet = midlet;
        this.createMenu();
    }

    private Displayable createMenu() {
        this.menu = new List(Strings.menuTitle, List.IMPLICIT);
        this.menu.append(Strings.settingsItem, null);
        this.menu.append(Strings.demoItem, null);
        this.menu.append(Strings.aboutItem, null);
        this.menu.append(Strings.exitItem, null);
        this.menu.setCommandListener(this);
        return this.menu;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The choice comes from the list's selected index, not from the command, so any command on
        // the list acts on the highlighted entry. The case numbers follow the append order in
        // createMenu, so reordering the entries needs the same change here.
        switch (this.menu.getSelectedIndex()) {
            case 0:
                if (MainMidlet.settingsForm == null) {
                    MainMidlet.settingsForm = new OptionsForm(this.midlet);
                }

                this.showScreen(MainMidlet.settingsForm.settingsForm);
                break;
            case 1:
                // The demo always starts from an empty track: heightPoints is replaced with a new
                // Vector before the demo screens are created or reused.
                AppSettings.heightPoints = new Vector<>();
                if (MainMidlet.repaintThread == null) {
                    MainMidlet.repaintThread = new SamplingThread();
                }

                if (MainMidlet.realTrailDemo == null) {
                    MainMidlet.realTrailDemo = new TrailCanvas3(this.midlet);
                }

                if (MainMidlet.trailDemo == null) {
                    MainMidlet.trailDemo = new TrailMapCanvas(this.midlet);
                }

                if (MainMidlet.heightDemo == null) {
                    MainMidlet.heightDemo = new HeightGraphCanvas(this.midlet);
                }

                this.showScreen(MainMidlet.realTrailDemo);
                // Raises the shared redrawPending flag after the switch; MapCanvas2.paint, for
                // one, turns that flag into a half-second flash message.
                AppSettings.redrawPending = true;
                break;
            case 2:
                if (MainMidlet.aboutScreen == null) {
                    MainMidlet.aboutScreen = new AboutCanvas(this.midlet);
                }

                this.showScreen(MainMidlet.aboutScreen);
                break;
            case 3:
                this.midlet.notifyDestroyed();
                break;
            default:
                break;
        }

        // Runs after every selection, exit included, dropping MainMidlet's reference to the start
        // menu.
        MainMidlet.menuListStart = null;
    }

    private void showScreen(Displayable displayable) {
        Display.getDisplay(this.midlet).setCurrent(displayable);
    }
}
