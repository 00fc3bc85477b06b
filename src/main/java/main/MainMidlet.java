/*
 * Runs the application lifecycle. startApp shows a splash screen for two seconds, reads the stored
 * language through an OptionsForm, loads the strings and opens the start menu. The public static
 * fields hold the screens and helpers that the other classes create, reuse and set back to null,
 * so one instance of each is shared across screens. pauseApp stops the data screen's sampling, and
 * destroyApp closes the GPS receiver before exiting.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppSettings;
import unnamed.BacklightController;
import unnamed.GpsFindForm;
import unnamed.GpsReceiver;
import unnamed.GraphCanvas;
import unnamed.HeightGraphCanvas;
import unnamed.HelpCanvas;
import unnamed.HelpCanvas2;
import unnamed.IntPoint;
import unnamed.MainMenu;
import unnamed.MainMenu2;
import unnamed.MainMenu3;
import unnamed.MapCanvas;
import unnamed.MapCanvas2;
import unnamed.SamplingThread;
import unnamed.SettingsForm;
import unnamed.OptionsForm;
import unnamed.SplashScreen;
import unnamed.StatsCanvas;
import unnamed.Strings;
import unnamed.TrailCanvas;
import unnamed.TrailCanvas2;
import unnamed.TrailCanvas3;
import unnamed.TrailMapCanvas;
import unnamed.AboutCanvas;
import unnamed.WayPointForm;

public class MainMidlet extends MIDlet {

	/**
	 * Set back to null by GpsFindForm once it hands off to another screen.
	 */
	public static GpsFindForm findGpsForm = null;
	public static MapCanvas trailCanvas = null;
	public static GraphCanvas heightCanvas = null;
	public static MainMenu menuList = null;
	public static MapCanvas2 realTrailCanvas = null;
	public static OptionsForm settingsForm = null;
	public static WayPointForm wayPointForm = null;
	/**
	 * Created on first connect by GpsFindForm and reused after that; pauseApp stops its sampling.
	 */
	public static StatsCanvas dataCanvas = null;
	public static AboutCanvas aboutScreen = null;
	public static HelpCanvas helpScreen = null;
	public static HelpCanvas2 helpScreenDemo = null;
	public static SettingsForm settingsFormDemo = null;
	public static TrailCanvas3 realTrailDemo = null;
	public static TrailMapCanvas trailDemo = null;
	public static HeightGraphCanvas heightDemo = null;
	public static TrailCanvas rmsDemo = null;
	public static TrailCanvas2 rmsTrail = null;
	public static MainMenu3 menuListStart = null;
	public static MainMenu2 menuListDemo = null;
	/**
	 * Started and stopped by the canvases' toggle commands; their reset keys replace it with a new
	 * instance.
	 */
	public static SamplingThread repaintThread = null;
	/**
	 * Created first in startApp because the canvases' star key and start command call it.
	 */
	public static BacklightController backLight = null;

	public MainMidlet() {
		// Main Display
		Display.getDisplay(this);
	}

	/**
	 * Shows the splash screen, loads the stored options and strings, then
	 * opens the start menu.
	 */
	public void startApp() {
		Runtime.getRuntime().gc();
		backLight = new BacklightController(this);

		try {
			// Present the intro
			SplashScreen splashScreen = new SplashScreen();
			Display.getDisplay(this).setCurrent(splashScreen);
			// Blocks the thread that called startApp, so the splash stays up for about two seconds
			// before the options are read.
			Thread.sleep(2000);

			settingsForm = new OptionsForm();

			// Load stored options.
			IntPoint options = settingsForm.loadOptions();
			// Only the x value of the loaded point is used, as the language.
			AppSettings.language = options.x;
			// Strings.load runs before any screen is built, since the screens take their labels
			// from Strings fields.
			Strings.load();

			// Activate main screen
			settingsForm = null;
			menuListStart = new MainMenu3(this);
			display(menuListStart.menu);

		} catch (InterruptedException ie) {
			// An interruption skips the rest of the try block, so no options, strings or menu are
			// loaded.
			ie.printStackTrace();
		}
	}

	public void display(Displayable screen) {
		Display.getDisplay(this).setCurrent(screen);
	}

	/**
	 * Stops the sampling of the data screen, if there is one.
	 */
	public void pauseApp() {
		// There is nothing to stop before a data screen has been created.
		if (dataCanvas != null) {
			dataCanvas.stopThread();
			dataCanvas.updateToggleCommand();
		}
	}

	/**
	 * Closes the GPS receiver and exits.
	 */
	public void destroyApp(boolean arg) {
		GpsReceiver.getInstance().close();
		// The receiver is closed before notifyDestroyed ends the MIDlet.
		notifyDestroyed();
	}
}
