/*
 * Holds every text the screens show as a public static field, read when a screen builds its
 * titles, labels and commands. load() assigns all of them in one of two branches, chosen by
 * AppSettings.language: 0 picks Hebrew and any other value picks English. Until load() runs the
 * fields are null, so it has to run before a screen reads them. A screen already built keeps the
 * texts it was given and shows a language change only once it is built again.
 */
package unnamed;

/**
 * Every text the screens show. load() fills them in Hebrew when AppSettings.language is 0 and in
 * English when it is 1; screens built after a call show the new language.
 */
public final class Strings {

	// menus
	public static String menuTitle, settingsItem, demoItem, aboutItem, exitItem, statsItem, mapItem,
			trailItem, graphItem, trailListItem, exportItem, waypointItem, gpsItem, helpItem;
	// demo menu
	public static String realTrailLabel, trailMapLabel, heightGraphLabel, rmsLabel, settingsLabel,
			helpLabel, exitLabel;
	// commands
	public static String backLabel, menuLabel, startLabel, stopLabel, pauseLabel, resumeLabel,
			recordLabel, okLabel, cancelLabel, saveLabel, deleteLabel, selectLabel;
	// messages flashed on the screens, alerts
	public static String switchMessage, flashMessage, exportSuccess, exportFailure,
			permissionDeniedMessage, noSavedDeviceMessage, noDevicesFound, searchingTicker,
			saveErrorMessage;
	// GPS menu
	public static String gpsTitle, devicesLabel, connectLastItem, searchItem, disconnectItem,
			returnItem;
	// saved trails
	public static String mainTitle, inputTitle, nameLabel, listHeader;
	// settings and way point forms
	public static String settingsTitle, weightLabel, intervalLabel, limitLabel, pathLabel,
			languageLabel, optionsLabel, firstOptionLabel, secondOptionLabel, thirdOptionLabel,
			wayPointTitle;

	/**
	 * No instances: every member is static.
	 */
	private Strings() {
	}

	/**
	 * Both branches assign the same fields, so after any call no field is null and none keeps the
	 * other language's text. A field added to one branch has to be added to the other as well.
	 */
	public static void load() {
		// Only 0 selects Hebrew; 1, and any other value, falls through to the English branch.
		if (AppSettings.language == 0) {
			// DemoTest checks this exact text after choosing language 0 in the settings form, and
			// "Menu" after choosing 1.
			menuTitle = "תפריט";
			settingsItem = "הגדרות";
			demoItem = "הדגמה";
			aboutItem = "אודות";
			exitItem = "יציאה";
			statsItem = "סטטיסטיקה";
			mapItem = "מפה";
			trailItem = "מסלול מסתובב";
			graphItem = "גרף גובה";
			trailListItem = "מסלולים שמורים";
			exportItem = "ייצוא KML";
			waypointItem = "נקודת ציון";
			gpsItem = "GPS";
			helpItem = "עזרה";
			realTrailLabel = "מסלול";
			trailMapLabel = "מפת מסלול";
			heightGraphLabel = "גרף גובה";
			rmsLabel = "מסלולים שמורים";
			settingsLabel = "הגדרות";
			helpLabel = "עזרה";
			exitLabel = "יציאה";
			backLabel = "חזור";
			menuLabel = "תפריט";
			startLabel = "התחל";
			stopLabel = "עצור";
			pauseLabel = "השהה";
			resumeLabel = "המשך";
			recordLabel = "הקלט";
			okLabel = "אישור";
			cancelLabel = "ביטול";
			saveLabel = "שמור";
			// Besides labelling the delete command, TrailCanvas2 sets this as mainForm's title
			// while delete mode is on and puts mainTitle back after one deletion. DemoTest asserts
			// both titles against these fields.
			deleteLabel = "מחק";
			selectLabel = "בחר";
			switchMessage = "מחליף תצוגה";
			flashMessage = "טוען...";
			exportSuccess = "קובץ KML נשמר";
			exportFailure = "הייצוא נכשל: פחות מ-3 נקודות";
			permissionDeniedMessage = "הגישה ל-Bluetooth נדחתה";
			noSavedDeviceMessage = "אין מכשיר שמור";
			noDevicesFound = "לא נמצאו מכשירים";
			searchingTicker = "מחפש מכשירים...";
			// TrailCanvas2 shows this alert both when the typed name is empty and when there are 4
			// points or fewer.
			saveErrorMessage = "לא ניתן לשמור: חסר שם או נקודות";
			gpsTitle = "GPS";
			devicesLabel = "מכשירים";
			connectLastItem = "התחבר לאחרון";
			searchItem = "חיפוש";
			disconnectItem = "התנתק";
			returnItem = "חזרה";
			mainTitle = "מסלולים שמורים";
			inputTitle = "שמירת מסלול";
			nameLabel = "שם";
			// TrailCanvas2 always appends this as item 0 of the trail list, and selecting item 0
			// loads no trail.
			listHeader = "בחר מסלול";
			settingsTitle = "הגדרות";
			// The backslash escapes a double quote inside the string literal.
			weightLabel = "משקל (ק\"ג)";
			intervalLabel = "מרווח נקודות";
			limitLabel = "נקודות מוצגות";
			pathLabel = "תיקיית נתונים";
			languageLabel = "שפה";
			optionsLabel = "פעילות";
			firstOptionLabel = "הליכה";
			secondOptionLabel = "ריצה";
			thirdOptionLabel = "רכיבה";
			wayPointTitle = "נקודת ציון";
		} else {
			menuTitle = "Menu";
			settingsItem = "Settings";
			demoItem = "Demo";
			aboutItem = "About";
			exitItem = "Exit";
			statsItem = "Statistics";
			mapItem = "Map";
			trailItem = "Rotating trail";
			graphItem = "Height graph";
			trailListItem = "Saved trails";
			exportItem = "Export KML";
			waypointItem = "Way point";
			gpsItem = "GPS";
			helpItem = "Help";
			realTrailLabel = "Trail";
			trailMapLabel = "Trail map";
			heightGraphLabel = "Height graph";
			rmsLabel = "Saved trails";
			settingsLabel = "Settings";
			helpLabel = "Help";
			exitLabel = "Exit";
			backLabel = "Back";
			menuLabel = "Menu";
			startLabel = "Start";
			stopLabel = "Stop";
			pauseLabel = "Pause";
			resumeLabel = "Resume";
			recordLabel = "Record";
			okLabel = "OK";
			cancelLabel = "Cancel";
			saveLabel = "Save";
			deleteLabel = "Delete";
			selectLabel = "Select";
			switchMessage = "Switching view";
			flashMessage = "Loading...";
			exportSuccess = "KML file saved";
			exportFailure = "Export failed: fewer than 3 points";
			permissionDeniedMessage = "Bluetooth access denied";
			noSavedDeviceMessage = "No saved device";
			noDevicesFound = "No devices found";
			searchingTicker = "Searching for devices...";
			saveErrorMessage = "Cannot save: no name or too few points";
			gpsTitle = "GPS";
			devicesLabel = "Devices";
			connectLastItem = "Connect to last";
			searchItem = "Search";
			disconnectItem = "Disconnect";
			returnItem = "Return";
			mainTitle = "Saved trails";
			inputTitle = "Save trail";
			nameLabel = "Name";
			listHeader = "Select a trail";
			settingsTitle = "Settings";
			weightLabel = "Weight (kg)";
			intervalLabel = "Points interval";
			limitLabel = "Points drawn";
			pathLabel = "Data folder";
			languageLabel = "Language";
			optionsLabel = "Activity";
			firstOptionLabel = "Walking";
			secondOptionLabel = "Running";
			thirdOptionLabel = "Cycling";
			wayPointTitle = "Way point";
		}
	}
}
