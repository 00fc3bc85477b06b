/*
 * Shows the application's main menu and switches the display to the screen chosen from it. The
 * constructor builds an implicit list of eleven entries and registers itself as the list's
 * listener. commandAction maps the selected index to a screen. Most screens are created once and
 * kept in static fields of MainMidlet, so later visits reuse them. The export entry writes the KML
 * file and reports the outcome in a timed alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import main.MainMidlet;

public final class MainMenu extends List implements CommandListener {
   /**
    * This is the list that is actually shown; nothing is appended to the MainMenu list itself.
    */
   public List menu;
   /**
    * commandAction returns at once when it receives this command.
    */
   private Command backCommand = null;
   private MIDlet midlet = null;

   public MainMenu(MIDlet midlet) {
      // Picking an entry of an IMPLICIT list fires the list's select command straight into
      // commandAction.
      super("", List.IMPLICIT);
      this.midlet = midlet;
      this.createMenu();
   }

   /**
    * The order of the appends fixes the indexes that commandAction switches on: statistics 0, map
    * 1, trail 2, graph 3, trail list 4, export 5, waypoints 6, settings 7, GPS 8, help 9, exit 10.
    * Inserting or moving an entry means renumbering every case.
    */
   private Displayable createMenu() {
      this.backCommand = new Command(Strings.backLabel, Command.BACK, 0);
      this.menu = new List(Strings.menuTitle, List.IMPLICIT);
      this.menu.append(Strings.statsItem, null);
      this.menu.append(Strings.mapItem, null);
      this.menu.append(Strings.trailItem, null);
      this.menu.append(Strings.graphItem, null);
      this.menu.append(Strings.trailListItem, null);
      this.menu.append(Strings.exportItem, null);
      this.menu.append(Strings.waypointItem, null);
      this.menu.append(Strings.settingsItem, null);
      this.menu.append(Strings.gpsItem, null);
      this.menu.append(Strings.helpItem, null);
      this.menu.append(Strings.exitItem, null);
      this.menu.setCommandListener(this);
      return this.menu;
   }

   public final void commandAction(Command command, Displayable displayable) {
      int result = 0;
      if(command == this.backCommand) {
         return;
      }

      // The selected index, not the command, decides the action. For an implicit list this is the
      // entry that was just picked.
      switch(this.menu.getSelectedIndex()) {
         case 0:
            // Statistics are created only once, then their Start/Stop label is refreshed on every
            // visit. The map, trail and graph entries also build them before showing their own
            // screen.
            if(MainMidlet.dataCanvas == null) {
               MainMidlet.dataCanvas = new StatsCanvas(this.midlet);
            }

            MainMidlet.dataCanvas.updateToggleCommand();
            this.showScreen(MainMidlet.dataCanvas);
            // Clears the static menuList reference and asks the runtime to run garbage collection.
            MainMidlet.menuList = null;
            Runtime.getRuntime().gc();
            break;
         case 1:
            if(MainMidlet.dataCanvas == null) {
               MainMidlet.dataCanvas = new StatsCanvas(this.midlet);
            }

            MainMidlet.dataCanvas.updateToggleCommand();
            if(MainMidlet.trailCanvas == null) {
               MainMidlet.trailCanvas = new MapCanvas(this.midlet);
            }

            MainMidlet.trailCanvas.updateToggleCommand();
            this.showScreen(MainMidlet.trailCanvas);
            MainMidlet.menuList = null;
            break;
         case 2:
            if(MainMidlet.dataCanvas == null) {
               MainMidlet.dataCanvas = new StatsCanvas(this.midlet);
            }

            MainMidlet.dataCanvas.updateToggleCommand();
            if(MainMidlet.realTrailCanvas == null) {
               MainMidlet.realTrailCanvas = new MapCanvas2(this.midlet);
            }

            MainMidlet.realTrailCanvas.updateToggleCommand();
            // Centres the trail view on the last point before the view is shown.
            MainMidlet.realTrailCanvas.centerOnLast();
            this.showScreen(MainMidlet.realTrailCanvas);
            MainMidlet.menuList = null;
            break;
         case 3:
            if(MainMidlet.dataCanvas == null) {
               MainMidlet.dataCanvas = new StatsCanvas(this.midlet);
            }

            MainMidlet.dataCanvas.updateToggleCommand();
            if(MainMidlet.heightCanvas == null) {
               MainMidlet.heightCanvas = new GraphCanvas(this.midlet);
            }

            MainMidlet.heightCanvas.updateToggleCommand();
            // This is called on every visit, not only when the canvas is first created.
            MainMidlet.heightCanvas.fitToWidth();
            this.showScreen(MainMidlet.heightCanvas);
            MainMidlet.menuList = null;
            break;
         case 4:
            if(MainMidlet.rmsTrail == null) {
               MainMidlet.rmsTrail = new TrailCanvas2(this.midlet);
            }

            // The trail list opens without creating the statistics canvas. If that canvas exists,
            // its thread is stopped and its toggle label refreshed. This entry leaves menuList
            // set.
            if(MainMidlet.dataCanvas != null) {
               MainMidlet.dataCanvas.stopThread();
               MainMidlet.dataCanvas.updateToggleCommand();
            }

            this.showScreen(MainMidlet.rmsTrail.mainForm);
            Runtime.getRuntime().gc();
            break;
         case 5:
            // The whole recorded height track is exported, so the point count always equals the
            // vector size.
            int pointCount = AppSettings.heightPoints.size();
            if((result = KmlExporter.exportKml(pointCount, AppSettings.heightPoints, AppSettings.wayPoints, AppSettings.gpsData, AppSettings.position, AppSettings.dataRoot)) == 1) {
               // With the one-argument setCurrent, the alert closes after 2000 ms and the display
               // returns to the screen that was current before it.
               Alert alert = new Alert("");
               alert.setTimeout(2000);
               alert.setType(AlertType.CONFIRMATION);
               alert.setString(Strings.exportSuccess);
               this.showScreen(alert);
            } else if(result == 0) {
               Alert alert = new Alert("");
               alert.setTimeout(2000);
               alert.setType(AlertType.ERROR);
               alert.setString(Strings.exportFailure);
               this.showScreen(alert);
            }
            break;
         case 6:
            if(MainMidlet.wayPointForm == null) {
               MainMidlet.wayPointForm = new WayPointForm(this.midlet);
            }

            this.showScreen(MainMidlet.wayPointForm.form);
            MainMidlet.menuList = null;
            break;
         case 7:
            // Settings get a new form on every visit instead of a reused one, unlike most other
            // entries.
            MainMidlet.settingsForm = new OptionsForm(this.midlet);
            this.showScreen(MainMidlet.settingsForm.settingsForm);
            MainMidlet.menuList = null;
            break;
         case 8:
            if(MainMidlet.findGpsForm == null) {
               MainMidlet.findGpsForm = new GpsFindForm(this.midlet);
            }

            this.showScreen(MainMidlet.findGpsForm.mainMenu);
            MainMidlet.menuList = null;
            break;
         case 9:
            if(MainMidlet.helpScreen == null) {
               MainMidlet.helpScreen = new HelpCanvas(this.midlet);
            }

            this.showScreen(MainMidlet.helpScreen);
            MainMidlet.menuList = null;
            break;
         case 10:
            // The GPS receiver is closed before the MIDlet reports itself destroyed.
            GpsReceiver.getInstance().close();
            this.midlet.notifyDestroyed();
      }

   }

   private void showScreen(Displayable screen) {
      // Every screen is shown on the display of the MIDlet passed to the constructor.
      Display.getDisplay(this.midlet).setCurrent(screen);
   }
}
