/*
 * Shows the main menu and switches the display to the screen picked from it. The constructor
 * builds a separate implicit List, kept in the public menu field, and registers this object as its
 * listener, so selections arrive at commandAction. Each screen is created on first use and stored
 * in a static field of MainMidlet, so later picks reuse that instance. The last entry stops
 * sampling, releases shared data and ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import main.MainMidlet;

public final class MainMenu2
    extends List implements CommandListener
{
	private MIDlet midlet;
    public List menu;
    
    public MainMenu2(MIDlet midlet) {
        super("", Choice.IMPLICIT);
        this.midlet = midlet;
        buildMenu();
    }

    /**
     * The order of these entries fixes the indices that commandAction switches on, so moving or
     * inserting an entry means renumbering the cases.
     */
    private Displayable buildMenu() {
        menu = new List(Strings.menuTitle, Choice.IMPLICIT);
        menu.append(Strings.realTrailLabel, null);
        menu.append(Strings.trailMapLabel, null);
        menu.append(Strings.heightGraphLabel, null);
        menu.append(Strings.rmsLabel, null);
        menu.append(Strings.settingsLabel, null);
        menu.append(Strings.helpLabel, null);
        menu.append(Strings.exitLabel, null);        
        
        menu.setCommandListener(this);
        return menu;
    }

    public final void commandAction(Command comm, Displayable disp) { 	
        // An index outside 0 to 6, such as -1 when nothing is selected, matches no case and only
        // clears the menu reference below.
        switch (menu.getSelectedIndex())
        {
        case 0:
        	if (MainMidlet.realTrailDemo == null) {
    			MainMidlet.realTrailDemo = new TrailCanvas3(midlet);
    		}
        	// The toggle command is refreshed on every visit, not only when the canvas is first
        	// created.
        	MainMidlet.realTrailDemo.updateToggleCommand();
        	show(MainMidlet.realTrailDemo);
        	break;
        case 1:
        	if (MainMidlet.trailDemo == null) {
    			MainMidlet.trailDemo = new TrailMapCanvas(midlet);
    		}
        	MainMidlet.trailDemo.updateToggleCommand();
        	show(MainMidlet.trailDemo);
        	break;
        case 2:
        	if (MainMidlet.heightDemo == null) {
    			MainMidlet.heightDemo = new HeightGraphCanvas(midlet);
    		}
        	MainMidlet.heightDemo.updateToggleCommand();
        	show(MainMidlet.heightDemo);
        	break;
        case 3:
    		if (MainMidlet.rmsDemo == null) {
    			MainMidlet.rmsDemo = new TrailCanvas(midlet);
    		}    		
			// Form-based screens are shown through their form field rather than through the object
			// itself.
			show(MainMidlet.rmsDemo.mainForm);
    		break;
        case 4:
        	if (MainMidlet.settingsFormDemo == null) {
    			MainMidlet.settingsFormDemo = new SettingsForm(midlet);
    		}
			show(MainMidlet.settingsFormDemo.form);
        	break;
        case 5:
    		if (MainMidlet.helpScreenDemo == null) {
    			MainMidlet.helpScreenDemo = new HelpCanvas2(midlet);
    		}
    		
    		show(MainMidlet.helpScreenDemo);
        	break;
        case 6:
        	// Sampling is switched off, then the thread sleeps half a second before the height
        	// point list is emptied and set to null.
        	AppSettings.sampling = false;
	        try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	AppSettings.heightPoints.removeAllElements();
        	AppSettings.heightPoints = null;
        	MainMidlet.repaintThread = null;
    		MainMidlet.realTrailDemo = null;
    		MainMidlet.trailDemo = null;
    		MainMidlet.heightDemo = null;
        	Runtime.getRuntime().gc();
            midlet.notifyDestroyed();
            break;        
        }
        // Runs after every case, including exit, so the menu object kept in MainMidlet is dropped
        // each time a choice is made.
        MainMidlet.menuListDemo = null;
    }

    private void show(Displayable disp) {
        Display.getDisplay(midlet).setCurrent(disp);
    }
}
