package unnamed;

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
 * The saved-trails screen of the GPS mode: runs the trail list form and the name input form, and
 * shows a saved trail on the canvas. TrailCanvas is the same screen for the demo.
 */
public final class TrailCanvas2 extends Canvas implements ItemStateListener, CommandListener {
    /**
     * Record store holding the saved trail names, one StringRecord each
     */
    private static final String NAME_STORE = "Trail_RMS_Name";
    /**
     * Prefix of the record store holding a trail's points. The demo keeps its points in a store
     * named after the trail alone; with 17 characters this prefix makes every GPS store name
     * longer than any 15-character trail name, so the two never meet, and prefix plus name stays
     * within the 32 characters a record store name may have.
     */
    private static final String POINT_STORE_PREFIX = "Trail_RMS_Points_";
    /**
     * Track point coordinate range - minimum longitude (X)
     */
    private double minX;
    /**
     * Track point coordinate range - minimum latitude (Y)
     */
    private double minY;
    /**
     * Track point coordinate range - maximum longitude (X)
     */
    private double maxX;
    /**
     * Track point coordinate range - maximum latitude (Y)
     */
    private double maxY;
    /**
     * Drawing coordinate conversion scale factor for X axis
     */
    private double scaleX;
    /**
     * Drawing coordinate conversion scale factor for Y axis
     */
    private double scaleY;
    /**
     * Screen offset of minX; the centre when all points share one longitude
     */
    private int offsetX;
    /**
     * Screen offset of minY; the centre when all points share one latitude
     */
    private int offsetY;
    /**
     * Main screen
     */
    public Form mainForm;
    /**
     * Input field screen
     */
    private Form inputForm;
    /**
     * Save command on main screen
     */
    private Command newTrailCommand;
    /**
     * Command that switches the list into delete mode
     */
    private Command deleteCommand;
    /**
     * Command returning to the main menu
     */
    private Command menuCommand;
    /**
     * OK command on input screen
     */
    private Command okCommand;
    /**
     * Back command on input screen and canvas
     */
    private Command backCommand;
    /**
     * Name input field
     */
    private TextField nameField;
    /**
     * Points of the trail shown on the canvas (Coordinate)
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
     * End point image
     */
    private Image pointImage;
    /**
     * Start point image
     */
    private Image selectedPointImage;
    /**
     * Delete mode: the next selected trail name is removed
     */
    private boolean deleting = false;

    /**
     * Constructor: Initialize application interface
     * @param midlet MIDlet instance
     */
    public TrailCanvas2(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(false);
        setCommandListener(this);
        // If either image fails to load, its field stays null and paint draws a small square.
        try {
            // Load end point image
            pointImage = Image.createImage("/images/point.png");
            // Load start point image
            selectedPointImage = Image.createImage("/images/s_point.png");
        } catch (java.io.IOException e) {
        }

        mainForm = new Form(Strings.mainTitle);
        inputForm = new Form(Strings.inputTitle);
        inputForm.setCommandListener(this);
        mainForm.setCommandListener(this);
        trailList = new ChoiceGroup("", Choice.POPUP);
        loadedPoints = new Vector();
        savedNames = new Vector();

        // Create command button
        newTrailCommand = new Command(Strings.saveLabel, Command.SCREEN, 1);
        deleteCommand = new Command(Strings.deleteLabel, Command.SCREEN, 1);
        menuCommand = new Command(Strings.menuLabel, Command.BACK, 1);
        mainForm.addCommand(newTrailCommand);
        mainForm.addCommand(deleteCommand);
        mainForm.addCommand(menuCommand);

        okCommand = new Command(Strings.okLabel, Command.OK, 1);
        backCommand = new Command(Strings.backLabel, Command.BACK, 2);
        // 2097152 is TextField.INITIAL_CAPS_SENTENCE, as in TrailCanvas.
        nameField = new TextField(Strings.nameLabel, null, 15, TextField.INITIAL_CAPS_SENTENCE);
        inputForm.addCommand(okCommand);
        inputForm.addCommand(backCommand);
        inputForm.append(nameField);
        addCommand(backCommand);

        mainForm.append(trailList);
        mainForm.setItemStateListener(this);
        // MainMenu shows mainForm after construction.
        refreshList();
    }

    /**
     * Paint method: Draw the loaded trail on canvas
     * @param g2d Graphics object
     */
    public final void paint(Graphics g2d) {
        int width = getWidth();
        int height = getHeight();
        g2d.setColor(255, 255, 255);
        g2d.fillRect(0, 0, width, height);
        int len = loadedPoints.size();
        // An empty or unreadable trail shows a blank screen.
        if (len == 0) {
            return;
        }
        updateScale(width, height);
        g2d.setColor(0, 0, 255);
        // With a single point no line is drawn and both markers fall on the same spot.
        for (int i = 0; i < len - 1; i++) {
            Coordinate a = (Coordinate) loadedPoints.elementAt(i);
            Coordinate b = (Coordinate) loadedPoints.elementAt(i + 1);
            g2d.drawLine(toScreenX(a.longitude), toScreenY(a.latitude, height),
                    toScreenX(b.longitude), toScreenY(b.latitude, height));
        }
        Coordinate first = (Coordinate) loadedPoints.elementAt(0);
        Coordinate last = (Coordinate) loadedPoints.elementAt(len - 1);
        drawMarker(g2d, selectedPointImage, toScreenX(first.longitude), toScreenY(first.latitude, height));
        drawMarker(g2d, pointImage, toScreenX(last.longitude), toScreenY(last.latitude, height));
    }

    /**
     * Draw a marker image centred on a screen point, or a small square when the image is missing
     */
    private static void drawMarker(Graphics g2d, Image image, int x, int y) {
        if (image != null) {
            g2d.drawImage(image, x - 4, y - 4, 0);
        } else {
            g2d.fillRect(x - 2, y - 2, 5, 5);
        }
    }

    /**
     * Update coordinate conversion scale factor
     */
    private void updateScale(int width, int height) {
        // Leaves a 5 pixel margin on each side. A zero span (one point, or a straight north-south
        // or east-west trail) gets no scale and is drawn through the centre of the screen.
        if (maxX > minX) {
            scaleX = (width - 10) / (maxX - minX);
            offsetX = 5;
        } else {
            scaleX = 0;
            offsetX = width / 2;
        }
        if (maxY > minY) {
            scaleY = (height - 10) / (maxY - minY);
            offsetY = 5;
        } else {
            scaleY = 0;
            offsetY = height / 2;
        }
    }

    /**
     * Convert longitude to screen X position
     */
    private int toScreenX(double x) {
        return (int) (scaleX * (x - minX) + offsetX);
    }

    /**
     * Convert latitude to screen Y position
     */
    private int toScreenY(double y, int height) {
        // The Y axis is flipped, so north is drawn up.
        return height - (int) (scaleY * (y - minY) + offsetY);
    }

    /**
     * Load saved track name list
     */
    private void loadSavedNames() {
        try {
            HistoryStore h = new HistoryStore(NAME_STORE);
            savedNames = h.getAll();
            h.close();
        } catch (Exception e) {
            e.printStackTrace();
            savedNames = new Vector();
        }
    }

    /**
     * Load specified name track and find its latitude/longitude range
     * @param name Track name, as shown in the list
     */
    private void loadTrail(String name) {
        loadedPoints.removeAllElements();
        try {
            RecordStoreWrapper rms = new RecordStoreWrapper(POINT_STORE_PREFIX + name);
            loadedPoints = rms.readRecords();
            rms.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loadedPoints.size() > 0) {
            Coordinate c = (Coordinate) loadedPoints.elementAt(0);
            minX = maxX = c.longitude;
            minY = maxY = c.latitude;
            for (int i = 1; i < loadedPoints.size(); i++) {
                c = (Coordinate) loadedPoints.elementAt(i);
                if (maxX < c.longitude) {
                    maxX = c.longitude;
                } else if (minX > c.longitude) {
                    minX = c.longitude;
                }
                if (maxY < c.latitude) {
                    maxY = c.latitude;
                } else if (minY > c.latitude) {
                    minY = c.latitude;
                }
            }
        }
    }

    /**
     * Save the current points under a name, then the name in the list
     * @param name Track name
     */
    private void saveTrail(String name) {
        // saveRecords appends, so a store left by an earlier trail of this name is dropped first.
        try {
            RecordStore.deleteRecordStore(POINT_STORE_PREFIX + name);
        } catch (Exception e) {
        }
        RecordStoreWriter.saveRecords(AppSettings.heightPoints, POINT_STORE_PREFIX + name);
        StringRecord.saveRecord(name, NAME_STORE);
        refreshList();
    }

    /**
     * Refresh track list
     */
    private void refreshList() {
        // Deleting from the last index means no remaining item shifts before it is removed.
        int count = trailList.size();
        while (count > 0) {
            trailList.delete(count - 1);
            count--;
        }

        loadSavedNames();

        // The header is always item 0, and itemStateChanged ignores it.
        trailList.append(Strings.listHeader, null);

        // The stored bytes start with the two-byte writeUTF length; trim drops it.
        for (int i = 0; i < savedNames.size(); i++) {
            trailList.append(((String) savedNames.elementAt(i)).trim(), null);
        }
    }

    /**
     * Handle item state changes
     * @param item Changed item
     */
    public final void itemStateChanged(Item item) {
        // Only trailList is on mainForm, and as a POPUP it has exactly one selected entry.
        int index = trailList.getSelectedIndex();
        // The header entry selects no trail
        if (index <= 0) {
            return;
        }
        String selected = trailList.getString(index);
        try {
            // Delete mode handles exactly one selection, then switches off and restores the
            // title. Like TrailCanvas, only the name is removed; the point store stays.
            if (deleting) {
                deleting = false;
                mainForm.setTitle(Strings.mainTitle);
                HistoryStore h = new HistoryStore(NAME_STORE);
                h.removeByText(selected);
                h.close();
                refreshList();
                return;
            }

            loadTrail(selected);
            showDisplayable(this);
            repaint();
        } catch (Exception e) {
            logError(e.toString());
        }
    }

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
     * Show the save error alert, then the main screen
     */
    private void showSaveError() {
        Alert alert = new Alert("");
        alert.setString(Strings.saveErrorMessage);
        alert.setTimeout(4 * 1000);
        alert.setType(AlertType.ERROR);
        Display.getDisplay(midlet).setCurrent(alert, mainForm);
    }

    /**
     * Handle command button events
     * @param c Command button
     * @param d Displayable screen
     */
    public final void commandAction(Command c, Displayable d) {
        if (d == mainForm) {
            if (c == menuCommand) {
                // As the other GPS screens do, the next visit builds a new instance.
                MainMidlet.menuList = new MainMenu(midlet);
                showDisplayable(MainMidlet.menuList.menu);
                MainMidlet.rmsTrail = null;
            } else if (c == newTrailCommand) {
                // A new trail needs more than 4 points. Otherwise an error alert is shown
                // instead of the input form.
                if (AppSettings.heightPoints.size() <= 4) {
                    showSaveError();
                    return;
                }
                showDisplayable(inputForm);
            } else if (c == deleteCommand) {
                mainForm.setTitle(Strings.deleteLabel);
                deleting = true;
            }
        } else if (d == inputForm) {
            if (c == okCommand) {
                String name = nameField.getString().trim();
                if (name.length() > 0 && AppSettings.heightPoints.size() > 4) {
                    saveTrail(name);
                    nameField.setString("");
                    showDisplayable(mainForm);
                    return;
                }
                showSaveError();
            } else if (c == backCommand) {
                showDisplayable(mainForm);
            }
        } else if (d == this) {
            if (c == backCommand) {
                // Back on the header, so picking the same trail again fires itemStateChanged.
                trailList.setSelectedIndex(0, true);
                showDisplayable(mainForm);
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
