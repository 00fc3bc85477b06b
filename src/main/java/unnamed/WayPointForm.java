package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import main.MainMidlet;

// waypoint form class declaration
public final class WayPointForm extends Form implements CommandListener {

    /**
     * Asks for a waypoint name and appends a Waypoint to AppSettings.wayPoints.
     */
    public Form form;                           // Form object
    private Command saveCommand,	cancelCommand;          // OK / Cancel Commands
    private MIDlet midlet;          // MIDlet object
    private TextField nameField;                       // waypoint name

    // constructor for building form object
    public WayPointForm(MIDlet midlet) {
        super("");

        this.midlet = midlet;

        // show form and return
        this.buildForm();
    }

    // build form object
    private Displayable buildForm() {
        if (form == null) {
            // create form
            form = new Form(Strings.wayPointTitle);

            // set up command listener for form object
            form.setCommandListener(this);

            // add OK command
            saveCommand = new Command(Strings.okLabel, Command.OK, 1);
            form.addCommand(saveCommand);

            // add Cancel command
            cancelCommand = new Command(Strings.cancelLabel, Command.CANCEL, 1);
            form.addCommand(cancelCommand);

            // name field
            nameField = new TextField(Strings.nameLabel, "", 20, TextField.INITIAL_CAPS_SENTENCE);
            form.append(nameField);
        }

        return form;
    }

    // process events (Commands)
    public final void commandAction(Command c, Displayable d) {
        // Only events from this form's own displayable are handled.
        if (d == form) {
            if (c == saveCommand) {
                // The waypoint is built from AppSettings.position and the typed name.
                AppSettings.wayPoints.addElement(new Waypoint(AppSettings.position, nameField.getString()));
                // Both save and cancel return to a newly built MainMenu.
                MainMidlet.menuList = new MainMenu(midlet);
                show(MainMidlet.menuList.menu);
            }

            if(c == cancelCommand) {
                MainMidlet.menuList = new MainMenu(midlet);
                show(MainMidlet.menuList.menu);
            }

            // Any command on this form clears the reference, so the next visit builds a new form
            // with an empty name.
            MainMidlet.wayPointForm = null;
        }

    }

    // show displayable object
    private void show(Displayable d){
        Display.getDisplay(midlet).setCurrent(d);
    }
}
