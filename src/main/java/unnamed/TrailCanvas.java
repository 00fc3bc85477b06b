package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import main.MainMidlet;

/**
 * Shows a recorded trail and the live recording on a canvas, and runs the trail list form and the
 * name input form. It handles commands and list selections for all three screens.
 */
public final class TrailCanvas extends Canvas implements ItemStateListener, Runnable, CommandListener {
    /**
     * Recording status
     */
    private static boolean running = false;
    /**
     * Track point coordinate range - minimum X value
     */
    private int minX;
    /**
     * Track point coordinate range - minimum Y value
     */
    private int minY;
    /**
     * Track point coordinate range - maximum X value
     */
    private int maxX;
    /**
     * Track point coordinate range - maximum Y value
     */
    private int maxY;
    /**
     * Track generator
     */
    private WaveGenerator generator;
    /**
     * Store track points
     */
    private Vector trailPoints;
    /**
     * Thread for generating and displaying track
     */
    private Thread thread;
    /**
     * Off-screen canvas
     */
    private Image offscreenImage;
    /**
     * Screen width
     */
    private int width;
    /**
     * Screen height
     */
    private int height;
    /**
     * Main screen
     */
    public Form mainForm;
    /**
     * Input field screen
     */
    private Form inputForm;
    /**
     * New trail command on main screen
     */
    private Command newTrailCommand;
    /**
     * Back command on input screen and canvas
     */
    private Command backCommand;
    /**
     * Save command on input screen
     */
    private Command saveCommand;
    /**
     * Command that switches the list into delete mode
     */
    private Command deleteCommand;
    /**
     * Name input field
     */
    private TextField nameField;
    /**
     * Storage for recorded points when reading a trail
     */
    private Vector loadedPoints;
    /**
     * Saved names
     */
    private Vector savedNames;
    /**
     * Trail list selection group
     */
    private ChoiceGroup trailList;
    /**
     * Used to look up the Display for every screen switch.
     */
    private MIDlet midlet;
    /**
     * Command returning to the main menu
     */
    private Command menuCommand;
    /**
     * Start/stop recording command on the canvas
     */
    private Command toggleCommand;
    /**
     * Drawing coordinate conversion scale factor for X axis
     */
    private double scaleX = 0.5;
    /**
     * Drawing coordinate conversion scale factor for Y axis
     */
    private double scaleY = 0.5;
    /**
     * Track point image
     */
    private Image pointImage;
    /**
     * Delete mode: the next selected trail name is removed
     */
    private boolean deleting = false;
    /**
     * name of current trail
     */
    private static String currentName;
    /**
     * Selected point image
     */
    private Image selectedPointImage;

    /**
     * Constructor: Initialize application interface
     * @param midlet MIDlet instance
     */
    public TrailCanvas(MIDlet midlet) {
        // The size is read once, and the off-screen image and all scaling use these values, so
        // later size changes are not picked up.
        width = getWidth();
        height = getHeight();

        setFullScreenMode(false);
        setCommandListener(this);
        // If either image fails to load, its field stays null and nothing is reported.
        try {
            // Load track point image
            pointImage = Image.createImage("/images/point.png");
            // Load selected point image
            selectedPointImage = Image.createImage("/images/s_point.png");
        } catch (java.io.IOException e) {
        }

        generator = new WaveGenerator();
        trailPoints = new Vector();

        // Add initial points
        trailPoints.addElement(generator.getCurrentPoint());
        // paint reads the last element of trailPoints, so this vector has to stay non-empty.
        trailPoints.addElement(generator.getNextPoint());

        // Initialize off-screen canvas
        offscreenImage = Image.createImage(width, height);

        this.midlet = midlet;

        mainForm = new Form(Strings.mainTitle);
        inputForm = new Form(Strings.inputTitle);
        inputForm.setCommandListener(this);
        mainForm.setCommandListener(this);
        trailList = new ChoiceGroup("", Choice.POPUP);
        loadedPoints = new Vector();
        savedNames = new Vector();

        // Create command button
        deleteCommand = new Command(Strings.deleteLabel, Command.SCREEN, 1);
        menuCommand = new Command(Strings.menuLabel, Command.BACK, 1);

        newTrailCommand = new Command(Strings.saveLabel, Command.SCREEN, 1);
        mainForm.addCommand(newTrailCommand);

        inputForm.addCommand(menuCommand);
        mainForm.addCommand(menuCommand);
        mainForm.addCommand(deleteCommand);

        // currentName is static, so every new instance clears the name shared by all instances.
        // Then the first list selection always loads its trail.
        currentName = "";

        saveCommand = new Command(Strings.saveLabel,
                Command.OK, 1);
        backCommand = new Command(Strings.backLabel,
                Command.BACK, 2);
        // The label is changed later by replacing this object; see updateToggleCommand.
        toggleCommand = new Command(Strings.startLabel, Command.OK, 1);
        nameField = new TextField(Strings.nameLabel,
                null, 15,
                TextField.INITIAL_CAPS_SENTENCE);
        inputForm.addCommand(saveCommand);
        inputForm.addCommand(backCommand);
        addCommand(backCommand);
        addCommand(toggleCommand);

        inputForm.append(nameField);
        mainForm.append(trailList);
        mainForm.setItemStateListener(this);
        // refreshList puts in the header and the saved names; MainMenu2 shows the form.
        refreshList();
    }

    /**
     * Paint method: Draw components on canvas
     * @param g2d Graphics object
     */

    public final void paint(Graphics g2d) {

        // The scale is recomputed on every paint from the range found by loadTrail.
        updateScale();
        g2d.drawImage(offscreenImage, 0, 0, 0);
        g2d.setColor(0, 0, 255);
        // With no loaded point only the live point is drawn. With a single point no line is drawn
        // and both markers fall on the same spot.
        int len = loadedPoints.size();
        for (int i = 0; i < len - 1; i++) {
            g2d.drawLine(toScreenX(((Point3D) loadedPoints.elementAt(i)).pointX),
                    toScreenY(((Point3D) loadedPoints.elementAt(i)).pointY),
                    toScreenX(((Point3D) loadedPoints.elementAt(i + 1)).pointX),
                    toScreenY(((Point3D) loadedPoints.elementAt(i + 1)).pointY));
        }
        if (len > 0) {
            g2d.drawImage(selectedPointImage, toScreenX(((Point3D) loadedPoints.elementAt(0)).pointX) - 4,
                    toScreenY(((Point3D) loadedPoints.elementAt(0)).pointY) - 4,
                    0);
            g2d.drawImage(selectedPointImage, toScreenX(((Point3D) loadedPoints.elementAt(len - 1)).pointX) - 4,
                    toScreenY(((Point3D) loadedPoints.elementAt(len - 1)).pointY) - 4,
                    0);
        }
        // The live point uses the loaded trail's scale, so it can land off screen once the
        // recording leaves that range.
        int loadCount = trailPoints.size();
        g2d.setColor(0, 0, 255);
        int xPos = toScreenX(((Point3D) trailPoints.elementAt(loadCount - 1)).pointX);
        int yPos = toScreenY(((Point3D) trailPoints.elementAt(loadCount - 1)).pointY);
        g2d.drawImage(pointImage, xPos - 4, yPos - 4, 0);
    }

    /**
     * Update recording status and command buttons
     */
    private void updateToggleCommand() {
        if (running) {
            removeCommand(toggleCommand);
            // A Command label cannot be changed, so a new object is made. The field must be
            // reassigned because commandAction compares by identity.
            toggleCommand = new Command(Strings.stopLabel,
                    Command.OK, 1);
            addCommand(toggleCommand);
        } else {
            removeCommand(toggleCommand);
            toggleCommand = new Command(Strings.startLabel,
                    Command.OK, 1);
            addCommand(toggleCommand);
        }
    }

    /**
     * Thread execution method: Generate and display track points
     */
    public final void run() {
        // The loop ends at the first check after stopRecording clears the flag and thread, also
        // when recording starts again before that. Until then, one more point and repaint can
        // still happen.
        while (running && thread == Thread.currentThread()) {
            generator.advance();
            trailPoints.addElement(generator.getNextPoint());

            try {
                // About ten points are added per second. An interrupt is only printed and the loop
                // goes on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            repaint();
        }
    }

    /**
     * Start recording track
     */
    private void startRecording() {
        if (thread == null) {
            thread = new Thread(this);
            // The flag is set before start so that run does not leave its loop at once.
            running = true;
            thread.start();
        }
    }

    /**
     * Stop recording track
     */
    private void stopRecording() {
        if (thread != null) {
            // This does not wait for the thread; the old thread exits at its next loop check.
            running = false;
            thread = null;
        }
    }

    /**
     * Update coordinate conversion scale factor
     */
    private void updateScale() {
        // Leaves a 5 pixel margin on each side. For example, width 240, minX 0 and maxX 115 give
        // scaleX = 230 / 115 = 2, so minX maps to 5 and maxX to 235. A zero span divides as
        // doubles and gives infinity, not an exception.
        scaleX = (width - 10) / (double) (maxX - minX);
        scaleY = (height - 10) / (double) (maxY - minY);
    }

    /**
     * Convert X coordinate to screen position
     * @param x X coordinate value
     * @return Converted screen X position
     */
    private int toScreenX(double x) {
        return (int) (scaleX * (x - minX) + 5);
    }

    /**
     * Convert Y coordinate to screen position
     * @param y Y coordinate value
     * @return Converted screen Y position
     */
    private int toScreenY(double y) {
        // The Y axis is flipped, so larger values are drawn higher and minY sits 5 pixels above
        // the bottom.
        return height - (int) (scaleY * (y - minY) + 5);
    }

    /**
     * Load saved track name list
     */
    private void loadSavedNames() {
        try {
            savedNames.removeAllElements();
            HistoryStore h = new HistoryStore("Trail_RMS_Demo_Name");
            // This replaces the vector rather than filling it, so the clear above only affects the
            // old one. If an error happens, savedNames is left empty.
            savedNames = h.getAll();
            h.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save new track name information
     * @param name Track name
     */
    private void saveTrailName(String name) {
        StringRecord.saveRecord(name, "Trail_RMS_Demo_Name");
        refreshList();
    }

    /**
     * Load specified name track
     * @param name Track name
     */
    private void loadTrail(String name) {
        try {
            // The trail name is also used as the record store name for its points.
            RecordStoreManager rms = new RecordStoreManager(name);
            loadedPoints.removeAllElements();
            loadedPoints = rms.readAllRecords();
            // With no records, the previous range and scale are kept.
            if (loadedPoints.size() > 0) {
                minX = ((Point3D) loadedPoints.elementAt(0)).pointX;
                maxX = ((Point3D) loadedPoints.elementAt(0)).pointX;
                minY = ((Point3D) loadedPoints.elementAt(0)).pointY;
                maxY = ((Point3D) loadedPoints.elementAt(0)).pointY;
                for (int i = 1; i < loadedPoints.size(); i++) {
                    if (maxX < ((Point3D) loadedPoints.elementAt(i)).pointX) {
                        maxX = ((Point3D) loadedPoints.elementAt(i)).pointX;
                    } else if (minX > ((Point3D) loadedPoints.elementAt(i)).pointX) {
                        minX = ((Point3D) loadedPoints.elementAt(i)).pointX;
                    }
                    if (maxY < ((Point3D) loadedPoints.elementAt(i)).pointY) {
                        maxY = ((Point3D) loadedPoints.elementAt(i)).pointY;
                    } else if (minY > ((Point3D) loadedPoints.elementAt(i)).pointY) {
                        minY = ((Point3D) loadedPoints.elementAt(i)).pointY;
                    }
                }
            }
            rms.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add new track name and save point information
     * @param name Track name
     */
    private void addTrailName(String name) {
        // Writes the current AppSettings.heightPoints into a store named after the trail. saveAll
        // appends, so a store left by an earlier trail of this name is dropped first.
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
        PointStoreWriter.saveAll(AppSettings.heightPoints, name);
        // The next selection of this name reads the new points.
        currentName = "";
        savedNames.addElement(name);
        refreshList();
    }

    /**
     * Refresh track list
     */
    private void refreshList() {
        // Deleting from the last index means no remaining item shifts before it is removed.
        savedNames.removeAllElements();
        int count = trailList.size();
        while (count > 0) {
            trailList.delete(count - 1);
            count--;
        }

        try {
            loadSavedNames();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // The header is always item 0, and itemStateChanged ignores it.
        trailList.append(Strings.listHeader,
                null);

        for (int i = 0; i < savedNames.size(); i++) {
            String name = (String) savedNames.elementAt(i);
            name = name.trim();
            trailList.append(name, null);
        }
    }

    /**
     * Handle item state changes
     * @param item Changed item
     */
    public final void itemStateChanged(Item item) {
        // Only trailList is on mainForm, so the cast holds. As a POPUP it has at most one selected
        // flag.
        ChoiceGroup group = (ChoiceGroup) item;
        boolean[] flags = new boolean[group.size()];
        group.getSelectedFlags(flags);

        for (int i = 0; i < group.size(); i++) {
            if (!flags[i]) continue;
            String selected = group.getString(i);
            // The header entry selects no trail
            if (selected.equals(Strings.listHeader)) {
                return;
            }//end if
            try {
                // Delete mode handles exactly one selection, then switches off and restores the
                // title.
                if (deleting) {
                    deleting = false;
                    mainForm.setTitle(Strings.mainTitle);
                    HistoryStore h = new HistoryStore("Trail_RMS_Demo_Name");
                    h.removeByText(selected);
                    h.close();
                    refreshList();
                    return;
                }

                // Reselecting the trail already loaded shows the canvas again without reading
                // storage.
                if (currentName.compareTo(selected) == 0) {
                    showDisplayable(this);
                    return;
                }
                // The name list is stored untrimmed; the points are stored, and loaded, under the
                // trimmed form.
                currentName = selected;

                loadTrail(selected.trim());
                showDisplayable(this);
            } catch (Exception e) {
                logError(e.toString());
                return;
            }
        }//end for
    }//end method

    /**
     * Handle exceptions
     * @param msg Error message
     */
    private static void logError(String msg) {
        System.err.println("Msg: " + msg);
    }

    private void showDisplayable(Displayable d) {
        Display.getDisplay(midlet).setCurrent(d);
    }

    /**
     * Handle command button events
     * @param c Command button
     * @param d Displayable screen
     */
    public final void commandAction(Command c, Displayable d) {
        int size;
        // There is no return here, and none of the later branches matches menuCommand.
        if (c == menuCommand) {
            savedNames.removeAllElements();
            MainMidlet.menuListDemo = new MainMenu2(midlet);
            showDisplayable(MainMidlet.menuListDemo.menu);
        }

        if (d == mainForm) {
            if (c == newTrailCommand) {
                size = AppSettings.heightPoints.size();
                // A new trail needs more than 4 height points. Otherwise an error alert is shown
                // instead of the input form.
                if (size <= 4) {
                    Alert alert = new Alert("");
                    alert.setString(Strings.saveErrorMessage);
                    alert.setTimeout(4 * 1000);
                    alert.setType(AlertType.ERROR);
                    showDisplayable(alert);
                    return;
                }
                showDisplayable(inputForm);
            } else if (c == deleteCommand) {
                mainForm.setTitle(Strings.deleteLabel);
                deleting = true;
            }//end if
        } else if (d == inputForm) {
            if (c == saveCommand) {
                if (nameField.getString().compareTo("") != 0) {
                    // The name is saved in two steps: the points are stored under the name, then
                    // the name is added to the name list.
                    if (AppSettings.heightPoints.size() > 3) {
                        addTrailName(nameField.getString().trim());
                        saveTrailName(nameField.getString());
                        refreshList();
                        showDisplayable(mainForm);
                        return;
                    }//end if

                    Alert alert = new Alert("");
                    alert.setString("");
                    alert.setTimeout(2 * 1000);
                    alert.setType(AlertType.ERROR);
                    Display.getDisplay(midlet).setCurrent(alert, mainForm);
                    return;
                }//end if

                Alert alert = new Alert("");
                alert.setString(Strings.saveErrorMessage);
                alert.setTimeout(4 * 1000);
                alert.setType(AlertType.ERROR);
                Display.getDisplay(midlet).setCurrent(alert, mainForm);
                return;
            } else if (c == backCommand) {
                showDisplayable(mainForm);
                return;
            }//end if
        } else if (d == this) {
            if (c == backCommand) {
                stopRecording();
                // Reset to a fresh generator with one point, which keeps paint's last-element read
                // valid.
                trailPoints.removeAllElements();
                generator = new WaveGenerator();
                trailPoints.addElement(generator.getCurrentPoint());
                updateToggleCommand();
                showDisplayable(mainForm);
                return;
            } else if (c == toggleCommand) {
                if (running) {
                    stopRecording();
                } else {
                    startRecording();
                    // Starting a recording turns the backlight on without changing
                    // AppSettings.backLightOn.
                    MainMidlet.backLight.turnOn();
                }//end else
                updateToggleCommand();
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // '*' toggles the backlight
        if (keyCode == KEY_STAR) {
            // AppSettings.backLightOn tracks the state so that each press flips it.
            if (AppSettings.backLightOn == false) {
                AppSettings.backLightOn = true;
                MainMidlet.backLight.turnOn();
            } else {
                MainMidlet.backLight.turnOff();
                AppSettings.backLightOn = false;
            }
        }
    }
}
