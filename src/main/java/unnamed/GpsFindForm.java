/*
 * Offers a GPS menu whose four items, in list order, connect to the most recently saved device
 * address, search for devices, disconnect, and return to the main menu. Searching replaces the
 * device form and runs a Bluetooth scan on a worker thread. The scan fills the choice group in the
 * same index order as BluetoothScanner's device list, so a selected index can be passed back to
 * the scanner for its service URL and name. Choosing a device stores its URL in a HistoryStore,
 * starts the shared GpsReceiver and moves to the MainMidlet data canvas, creating it on first use.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import main.MainMidlet;

public final class GpsFindForm extends List implements CommandListener, Runnable {

	public List mainMenu;
	private Form gpsForm;
	private Command selectCommand;
	private Command backCommand;
	private ChoiceGroup deviceChoice;
	/**
	 * 0 makes run sleep briefly and return; 1 makes it scan.
	 */
	private int taskState = 0;
	private Thread workerThread;
	private MIDlet midlet;
	/**
	 * Stays null if constructing the store throws.
	 */
	private HistoryStore deviceHistory;

	public GpsFindForm(MIDlet midlet) {
		// The List itself gets an empty title; the menu shown to the user is the separate
		// mainMenu.
		super("", List.IMPLICIT);
		this.midlet = midlet;

		try {
			deviceHistory = new HistoryStore("GPS_Name_Device");
		} catch (Exception e) {
			e.printStackTrace();
		}

		buildGpsForm();
		buildMainMenu();
	}

	private void buildGpsForm() {
		gpsForm = new Form(Strings.gpsTitle);
		gpsForm.setCommandListener(this);

		backCommand = new Command(Strings.backLabel, Command.BACK, 1);
		gpsForm.addCommand(backCommand);
		selectCommand = new Command(Strings.selectLabel, Command.ITEM, 1);
		gpsForm.addCommand(selectCommand);

		deviceChoice = new ChoiceGroup(Strings.devicesLabel, Choice.EXCLUSIVE);
		gpsForm.append(deviceChoice);
	}

	private Displayable buildMainMenu() {
		mainMenu = new List(Strings.gpsTitle, List.IMPLICIT);
		mainMenu.append(Strings.connectLastItem, null);
		mainMenu.append(Strings.searchItem, null);
		mainMenu.append(Strings.disconnectItem, null);
		mainMenu.append(Strings.returnItem, null);

		mainMenu.setCommandListener(this);
		return mainMenu;
	}

	public final void commandAction(Command c, Displayable d) {
		if (d == mainMenu) {
			// The indexes follow the append order in buildMainMenu.
			switch (mainMenu.getSelectedIndex()) {
			case 0 : {
				String address = deviceHistory.getLatest().text;
				// Only a saved address other than the empty string is tried; otherwise an error
				// alert shows for two seconds.
				if (address.compareTo("") != 0) {
					GpsReceiver.getInstance().setUrl(address, "");
					try {
						GpsReceiver.getInstance().start();
						// The data canvas is created once and reused on later connects.
						if (MainMidlet.dataCanvas == null) {
							MainMidlet.dataCanvas = new StatsCanvas(midlet);
						}
						show(MainMidlet.dataCanvas);
						MainMidlet.findGpsForm = null;
					} catch (SecurityException e1) {
						// A SecurityException from start shows a permission alert instead of the
						// data screen.
						Alert alert = new Alert("");
						alert.setString(Strings.permissionDeniedMessage);
						show(alert);
						return;
					}
				} else {
					Alert alert = new Alert("");
					alert.setTimeout(2000);
					alert.setType(AlertType.ERROR);
					alert.setString(Strings.noSavedDeviceMessage);
					show(alert);
					return;
				}
				return;
			}
			case 1 : {
				// A new form and choice group are built each time, so the d == gpsForm check
				// matches the form shown last and old results are dropped.
				buildGpsForm();
				show(gpsForm);
				startTask(1);
				return;
			}
			case 2 : {
				if (MainMidlet.dataCanvas != null) {
					MainMidlet.dataCanvas.stopThread();
				}
				// Closes the receiver whether or not it was started; the menu stays on screen.
				GpsReceiver.getInstance().close();
				return;
			}
			case 3 : {
				// A new MainMenu is built on every return.
				MainMidlet.menuList = new MainMenu(midlet);
				show(MainMidlet.menuList.menu);
				MainMidlet.findGpsForm = null;
				return;
			}
			}
		} else if (d == gpsForm) {
			if (c == selectCommand) {
				int index = deviceChoice.getSelectedIndex();
				if (index != -1) {
					// The same index selects both the URL and the name, relying on run having
					// filled deviceChoice in scanner order.
					GpsReceiver.getInstance().setUrl(
							BluetoothScanner.getInstance().serviceUrl(
									index),
							BluetoothScanner.getInstance().deviceName(index));
					// The URL, not the name, is stored, and case 0 later reads it back as the
					// address.
					String s = BluetoothScanner.getInstance().serviceUrl(index);
					StringRecord record = new StringRecord(s);
					try {
						// Storage errors are ignored, so the connection attempt still runs.
						deviceHistory.addIfChanged(record);
						deviceHistory.close();
					} catch (Exception e) {
					}
					try {
						GpsReceiver.getInstance().start();
						if (MainMidlet.dataCanvas == null) {
							MainMidlet.dataCanvas = new StatsCanvas(midlet);
						}
						show(MainMidlet.dataCanvas);
						MainMidlet.findGpsForm = null;
					} catch (SecurityException e1) {
						Alert alert = new Alert("");
						alert.setString(Strings.permissionDeniedMessage);
						show(alert);
					}
				}
				// Cleared whether or not an item was selected.
				MainMidlet.findGpsForm = null;
			} else if (c == backCommand) {
				// Dropping the reference lets the next search start a new thread; a scan already
				// running is not stopped by this.
				workerThread = null;
				buildMainMenu();
				show(mainMenu);
			}
		}
	}

	private void show(Displayable displayable) {
		Display.getDisplay(midlet).setCurrent(displayable);
	}

	private void startTask(int state) {
		// A new thread is started only when none is running; otherwise only the state changes. The
		// state is set first, so a new thread reads it.
		taskState = state;
		if (workerThread == null) {
			workerThread = new Thread(this);
			workerThread.start();
		}
	}

	public final void run() {
		switch (taskState) {
			case 0 : {							// Idle state
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex1) {
					ex1.printStackTrace();
				}
				break;
			}
			case 1 : { 							// SCANNING_STATE (Scan devices)
				// Old results are removed, and a ticker shows while scan blocks this thread.
				deviceChoice.deleteAll();
				gpsForm.setTicker(new Ticker(Strings.searchingTicker));
				BluetoothScanner.getInstance().scan(	// Do the scanning
						BluetoothScanner.createUuids());
				// Display the found devices
				int size = BluetoothScanner.getInstance().devices.size();
				for (int i = 0; i < size; i++) {
					deviceChoice.append(BluetoothScanner.getInstance().deviceName(i),
							null);
				}

				gpsForm.setTicker(null);
				// With no devices, an alert replaces the form on screen.
				if (size == 0) {
					show(new Alert(Strings.noDevicesFound));
				}

				// go simply idle.
				startTask(0);
				// startTask(0) above ran while this field was still set, so it only reset the
				// state to 0 without starting a thread; clearing the field now lets the next
				// search start one.
				workerThread = null;
				break;
			}
		}
	}
}
