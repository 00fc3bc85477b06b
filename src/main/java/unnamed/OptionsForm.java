/*
 * Builds the settings screen and keeps its values in two record stores: four strings (folder,
 * weight, point interval, point limit) in one, and an int pair (language index, mode index) in the
 * other. The constructor opens both stores, sets up the shared input and output streams, loads the
 * newest record of each store and then fills the form from those values. When Save is pressed,
 * commandAction checks each changed field and falls back to a default where the input is rejected.
 * It then appends a new record to each store whose values changed, copies the results into
 * AppSettings, reloads the texts and moves to the next screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import main.MainMidlet;

public final class OptionsForm extends Form implements CommandListener {

    /**
     * Four stored strings that the form shows and later writes back; the constructor that takes a
     * MIDlet fills this before the form is built.
     */
    private Settings settings;
    /**
     * x holds the selected language index and y the selected mode index; both are read from and
     * written to the int store.
     */
    private IntPoint options;
    private RecordEnumeration recordEnum = null;
    /**
     * Records are read back into this fixed buffer, so a stored record must fit in it. Four default
     * settings take 18 bytes: "E:/" 5, "70" 4, "1" 3, "3600" 6. The largest takes 79: a 20-character
     * folder of up to 3 bytes a character, 3 + 3 + 5 digits, and four 2-byte lengths.
     */
    private byte[] buffer = new byte[79];
    /**
     * The output pair is reset and reused for every save. The input pair always reads from buffer,
     * so a load must copy its record into buffer first.
     */
    private ByteArrayOutputStream byteOut = null;
    private ByteArrayInputStream byteIn = null;
    private DataInputReader dataIn = null;
    private DataOutputStream dataOut = null;
    private RecordStore intStore;
    private RecordStore stringStore;
    public Form settingsForm;
    private ChoiceGroup modeChoice;
    private Command saveCommand;
    private MIDlet midlet;
    private ChoiceGroup languageChoice;
    private TextField weightField;
    private TextField pathField;
    private TextField intervalField;
    private TextField limitField;

    public OptionsForm(MIDlet midlet) {
        super("");
        this.midlet = midlet;
        intStore = openStore("Data_Name_INT");
        stringStore = openStore("Data_Name_String");
        // The streams are set up before loading, since both load methods read through dataIn.
        initInput();
        initOutput();
        settings = loadSettings();
        options = loadOptions();
        // Runs last because the fields start from the loaded settings and option indexes.
        createSettingsForm();
    }

    /**
     * Loads only the option pair and leaves settings, midlet and the form unset.
     */
    public OptionsForm() {
        super("");
        intStore = openStore("Data_Name_INT");
        stringStore = openStore("Data_Name_String");
        initInput();
        initOutput();
        options = loadOptions();
    }

    /**
     * Builds the form once, and later calls return the same instance. The order of the append
     * calls sets the on-screen order.
     */
    private Displayable createSettingsForm() {
        if (settingsForm == null) {
            settingsForm = new Form(Strings.settingsTitle);
            settingsForm.setCommandListener(this);

            // weight, up to 3 characters
            weightField = new TextField(Strings.weightLabel, settings.weight, 3, TextField.DECIMAL);
            settingsForm.append(weightField);

            // activity mode
            modeChoice = new ChoiceGroup(Strings.optionsLabel, Choice.EXCLUSIVE);
            modeChoice.append(Strings.firstOptionLabel, null);
            modeChoice.append(Strings.secondOptionLabel, null);
            modeChoice.append(Strings.thirdOptionLabel, null);
            // The index counts from 0 over the three labels appended above, so a stored mode must
            // be 0, 1 or 2.
            modeChoice.setSelectedIndex(options.y, true);
            settingsForm.append(modeChoice);

            // points interval
            intervalField = new TextField(Strings.intervalLabel, settings.pointInterval, 3, TextField.NUMERIC);
            settingsForm.append(intervalField);

            // points drawn
            limitField = new TextField(Strings.limitLabel, settings.pointLimit, 5, TextField.NUMERIC);
            settingsForm.append(limitField);

            // save command
            saveCommand = new Command(Strings.saveLabel, Command.OK, 1);
            settingsForm.addCommand(saveCommand);

            // folder location
            pathField = new TextField(Strings.pathLabel, settings.folder, 20, TextField.ANY);
            settingsForm.append(pathField);

            // language select
            languageChoice = new ChoiceGroup(Strings.languageLabel, Choice.EXCLUSIVE);
            // Index 0 is Hebrew and 1 is English; commandAction relies on this order when it sets
            // AppSettings.language.
            languageChoice.append("עברית", null);
            languageChoice.append("English", null);
            languageChoice.setSelectedIndex(options.x, true);
            settingsForm.append(languageChoice);
        }
        return settingsForm;
    }

    private static void closeStore(RecordStore recordStore) {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the named store again and enumerates all of its records, unordered, into recordEnum; a
     * failure is printed and leaves recordEnum as it was.
     */
    private void openEnumeration(RecordStore recordStore, String storeName) {

        recordStore = openStore(storeName);

        try {
            recordEnum = recordStore.enumerateRecords(null, null, false);
        } catch (Exception e) {
            System.out.println("error in initEnumration");
        }

    }

    /**
     * Creates the store if it does not exist; any failure yields null.
     */
    private static RecordStore openStore(String storeName) {
        try {
            return RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Both loads rewind byteIn before decoding, so each one reads buffer from byte 0.
     */
    private void initInput() {
        byteIn = new ByteArrayInputStream(buffer);
        dataIn = new DataInputReader(byteIn);
    }

    private void initOutput() {
        byteOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(byteOut);
    }

    private Settings loadSettings() {
        Settings settings = new Settings();
        int recNum;

        stringStore = openStore("Data_Name_String");
        openEnumeration(stringStore, "Data_Name_String");
        try {
            // Every save appends a record. With ids numbered from 1 and none deleted, the id equal
            // to the count is the newest save; for example, three saves leave ids 1 to 3, and
            // record 3 is read.
            if ((recNum = stringStore.getNumRecords()) > 0) {
                recordEnum.rebuild();
                // Rewinds byteIn to offset 0 so the previous load's read position does not carry
                // over.
                byteIn.reset();
                stringStore.getRecord(recNum, buffer, 0);
                // Strings are read in the order saveSettings writes them: folder, weight,
                // pointInterval, pointLimit.
                settings = new Settings(dataIn.readUTF(), dataIn.readUTF(), dataIn.readUTF(), dataIn.readUTF());
            }
            else if (recNum == 0) {
                System.out.println("first time");
            }
        } catch (Exception e) {
            System.out.println("erron in inputdata");
        }
        // On an empty store or any read error, the default Settings is returned.
        return settings;
    }

    public final IntPoint loadOptions() {
        IntPoint options = new IntPoint();
        int recNum;

        intStore = openStore("Data_Name_INT");
        openEnumeration(intStore, "Data_Name_INT");
        try {
            if ((recNum = intStore.getNumRecords()) > 0) {
                recordEnum.rebuild();
                byteIn.reset();
                intStore.getRecord(recNum, buffer, 0);
                // The two ints are read in the order saveOptions writes them: language, then mode.
                options = new IntPoint(dataIn.readInt(), dataIn.readInt());
            }
            else if (recNum == 0) {
                System.out.println("first time");
            }
        } catch (Exception e) {
            System.out.println("erron in inputdata");
        }
        return options;
    }

    @Override
    public final void commandAction(Command c, Displayable d) {
        boolean save = false;
        boolean saveOpt = false;
        // Only the Save command on the built form acts; any other command is ignored.
        if (d == settingsForm && c == saveCommand) {
            
            // A folder is accepted only if it ends with ":/". For example, "C:/" is kept while
            // "C:/data" becomes "E:/".
            if (settings.folder.compareTo(pathField.getString()) != 0) {                
                if (pathField.getString().endsWith(":/"))
                    settings.folder = pathField.getString();
                else
                    settings.folder = "E:/";
                save = true;

            }
            if (settings.pointLimit.compareTo(limitField.getString()) != 0)
            {
                // Zero, negative or empty values become the default 3600.
                if(isPositive(limitField.getString()))
                    settings.pointLimit = limitField.getString();
                else
                   settings.pointLimit = "3600";
                
                save = true;
                
            }
            if (settings.weight.compareTo(weightField.getString()) != 0)
            {
                // Zero, negative or empty values become 70; a fraction is kept.
                if(isPositive(weightField.getString()))
                    settings.weight = weightField.getString();
                else
                   settings.weight = "70";
                
                save = true;
            }
            
            if (options.x != languageChoice.getSelectedIndex()) {
                options.x = languageChoice.getSelectedIndex();
                saveOpt = true;
            }
            if (settings.pointInterval.compareTo(intervalField.getString()) != 0) {
						// Zero, negative or empty values become 1.
						if(isPositive(intervalField.getString()))
							settings.pointInterval = intervalField.getString();
            			else
            				settings.pointInterval = "1";
                save = true;
            }
            if (options.y != modeChoice.getSelectedIndex()) {
                options.y = modeChoice.getSelectedIndex();
                saveOpt = true;
            }            
            // The two stores are written separately, so changing only the language appends just an
            // int record.
            if (saveOpt == true) {
                saveOptions();
            }
            if (save == true) {
                saveSettings();
            }
            // The AppSettings values below come from the defaulted settings.
            if (pathField.getString() != null) {
					AppSettings.dataRoot = settings.folder;
            }
            
				AppSettings.activityMode = modeChoice.getSelectedIndex();
            
            if (intervalField.getString() != null) {
					// parseInt can take this value because the field is NUMERIC and isPositive has
					// already replaced empty or non-positive input with "1".
					AppSettings.updateInterval = Integer.parseInt(settings.pointInterval);
            }
            
            // AppSettings.language follows the language index before the texts are reapplied.
            if (languageChoice.getSelectedIndex() == 0) {
					AppSettings.language = 0;
                    Strings.load(); // switch to language hebrew
            }
				else {
                    AppSettings.language = 1;
                    Strings.load(); // switch to language english
				}
            
            if (weightField.getString() != null) {
					// The weight may carry a fraction from the DECIMAL field; for example, "72.5"
					// becomes 72.5f.
					AppSettings.weight = Float.parseFloat(settings.weight);
            }
            if (limitField.getLabel() != null) {
					AppSettings.pointLimit = Integer.parseInt(settings.pointLimit);
            }
            // The first save leads to the GPS search screen and clears the flag; later saves go
            // back to the main menu.
            if (AppSettings.firstSave == true) {
                MainMidlet.findGpsForm = new GpsFindForm(midlet);
                showScreen(MainMidlet.findGpsForm.mainMenu);
                AppSettings.firstSave = false;
            } else {
                MainMidlet.menuList = new MainMenu(midlet);
                showScreen(MainMidlet.menuList.menu);
            }
            // Drops the MIDlet's reference to the settings screen once the next screen has been
            // shown.
            MainMidlet.settingsForm = null;
        }
    }

    /**
     * The numeric fields may be left empty, and the weight field takes a fraction.
     */
    private static boolean isPositive(String text) {
        // Parses as a float, so "72.5" counts. "0" and "-3" give false, and "" gives false through
        // NumberFormatException.
        try {
            return Float.parseFloat(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Writes the four strings with writeUTF, each as a 2-byte length followed by its bytes, and
     * appends them as a new record; earlier records stay in the store. The store is closed
     * afterwards.
     */
    private void saveSettings() {
        
        byte[] saveInput = null;

        stringStore = openStore("Data_Name_String");
        openEnumeration(stringStore, "Data_Name_String");
        try {
            // Drops the bytes of any earlier save so the record holds only this one.
            byteOut.reset();
            dataOut.writeUTF(settings.folder);
            dataOut.writeUTF(settings.weight);
            dataOut.writeUTF(settings.pointInterval);
            dataOut.writeUTF(settings.pointLimit);
            dataOut.flush();
            saveInput = byteOut.toByteArray();
            (stringStore).addRecord(saveInput, 0, saveInput.length);
        } catch (Exception e) {
            System.out.println("error in save2data");
        }
        closeStore(stringStore);
    }

    /**
     * Appends the two options as 8 bytes, the language int and then the mode int, and closes the
     * store afterwards.
     */
    private void saveOptions() {

        byte[] saveOption = null;
        
        intStore = openStore("Data_Name_INT");
        openEnumeration(intStore, "Data_Name_INT");
        try {
            byteOut.reset();
            dataOut.writeInt(options.x);
            dataOut.writeInt(options.y);
            dataOut.flush();
            saveOption = byteOut.toByteArray();
            (intStore).addRecord(saveOption, 0, saveOption.length);
        } catch (Exception e) {
            System.out.println("error in save2data");
        }

        closeStore(intStore);
    }

    private void showScreen(Displayable d) {
        Display.getDisplay(midlet).setCurrent(d);
    }
}
