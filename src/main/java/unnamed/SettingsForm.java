package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import main.MainMidlet;

// settings form class declaration
public final class SettingsForm extends Form implements CommandListener
{
    /**
     * Callers display this field, not the Form built by super("").
     */
    public Form form;                           // Form object
    private ChoiceGroup optionGroup;            // option choice group
    private Command okCommand;		// OK Command
    private MIDlet midlet;          // MIDlet object
    private TextField weightField;
    private TextField intervalField;
    private TextField limitField;
    private ChoiceGroup languageGroup;

    // constructor for building form object
    public SettingsForm(MIDlet midlet)
    {
        super ("");

        this.midlet = midlet;

        // show form and return
        this.buildForm();
    }

    // build form object
    private Displayable buildForm()
    {
        // The form is built only once; later calls return the same instance.
        if (this.form == null){
            // create form
            this.form = new Form (Strings.settingsTitle);

            // set up command listener for form object
            this.form.setCommandListener(this);

            // Interval defaults to 1 tick and holds up to 3 characters. Limit defaults to 1000 and
            // holds up to 5. Both are read as whole numbers; any other text gets the default.
            intervalField = new TextField(Strings.intervalLabel, "1", 3, TextField.DECIMAL);
            limitField = new TextField(Strings.limitLabel, "1000", 5, TextField.DECIMAL);

            // append text fields
            this.form.append(limitField);
            this.form.append(intervalField);

            // append language picker
            languageGroup = new ChoiceGroup(Strings.languageLabel, Choice.EXCLUSIVE);
            // Append order matters: commandAction maps index 0 to language 0 and index 1 to
            // language 1.
            languageGroup.append("עברית", null);
            languageGroup.append("English", null);
            this.form.append(languageGroup);

            // add OK command
            this.okCommand = new Command(Strings.okLabel, Command.OK, 1);
            this.form.addCommand(this.okCommand);

            // width field
            weightField = new TextField(Strings.weightLabel, "70", 3, TextField.DECIMAL);
            this.form.append(weightField);

            // append choice group
            this.optionGroup = new ChoiceGroup(Strings.optionsLabel, Choice.EXCLUSIVE);
            this.optionGroup.append(Strings.firstOptionLabel, null);
            this.optionGroup.append(Strings.secondOptionLabel, null);
            this.optionGroup.append(Strings.thirdOptionLabel, null);
            this.form.append(this.optionGroup);
        }

        return this.form;
    }

    // process events (Commands)
    public final void commandAction (Command c, Displayable d)
    {
        if (c == okCommand) {
            // The selected language index is stored in AppSettings.language before
            // Strings.load runs.
            if(languageGroup.getSelectedIndex() == 0) {
                AppSettings.language = 0;
                Strings.load();
            } else {
                AppSettings.language = 1;
                Strings.load();
            }

            if(intervalField.getLabel() != null) {
                // A zero, negative, empty or fractional interval becomes 1 and is written back to
                // the field. This keeps the modulo in SamplingThread from dividing by zero.
                if(toInt(intervalField.getString()) > 0) {
                    AppSettings.updateInterval = Integer.parseInt(intervalField.getString());
                } else {
                    AppSettings.updateInterval = 1;
                    intervalField.setString("1");
                }
            }

            if(limitField.getLabel() != null) {
                // A zero, negative, empty or fractional limit falls back to the field's default of
                // 1000.
                if(toInt(limitField.getString()) > 0) {
                    AppSettings.pointLimit = Integer.parseInt(limitField.getString());
                } else {
                    AppSettings.pointLimit = 1000;
                    limitField.setString("1000");
                }
            }

            // The menu is created on first use and reused. The settings form reference is dropped
            // after leaving it.
            if(MainMidlet.menuListDemo == null) MainMidlet.menuListDemo = new MainMenu2(midlet);
            this.show (MainMidlet.menuListDemo.menu);
            MainMidlet.settingsFormDemo = null;
        }
    }

    // the whole number in text, or 0 when there is none
    private static int toInt(String text)
    {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // show displayable object
    private void show (Displayable d)
    {
        Display.getDisplay(midlet).setCurrent(d);
    }
}
