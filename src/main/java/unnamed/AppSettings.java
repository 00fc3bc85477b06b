package unnamed;

import java.util.Vector;

/**
 * Shared state, read and written directly by every screen.
 */
public final class AppSettings {

	public static boolean firstSave = true;
	public static int updateInterval = 1;
	/**
	 * Screens draw only the newest pointLimit entries of heightPoints.
	 */
	public static int pointLimit = 3600;
	public static int activityMode = 0;
	public static float weight = 70.0f;
	public static String dataRoot = "E:/";
	public static int language = 1;
	public static boolean backLightOn = true;
	public static boolean skyMode = true;
	public static boolean fullScreen = false;
	public static boolean showCoordinates = true;
	public static boolean flipped = false;
	
	/**
	 * The map screen divides by max − min, so equal bounds give an infinite scale.
	 * x holds the latitude of a GPS trail and y its longitude; the demo's points fill them as they are.
	 */
	public static double minX = 0.0D;
	public static double minY = 0.0D;
	public static double maxX = 0.0D;
	public static double maxY = 0.0D;
	public static double minAltitude = 0.0D;
	public static double maxAltitude = 0.0D;

	// Current position and the latest GPS reading
	public static Coordinate position = new Coordinate();
	public static GpsData gpsData = new GpsData();
	// Points drawn by the height and trail screens.
	public static Vector heightPoints = new Vector();
	public static Vector wayPoints = new Vector();
	// Sampling loop running?
	public static boolean sampling = false;
	public static boolean autoRotate = true;
	// Redraw Pending?
	public static boolean redrawPending = false;
}
