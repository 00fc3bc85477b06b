/*
 * Holds one receiver's latest position, quality and speed values as public fields that other code
 * reads and overwrites directly. The no-argument constructor sets every number to zero, every
 * string to "0" and the time and date to new default objects, so no field starts null. The copy
 * constructor gives the copy its own TimeOfDay and DateStamp, built from the source's, and shares
 * the string references; strings are immutable, so a later write to the source replaces its
 * reference and does not reach the copy.
 */
package unnamed;

public final class GpsData {
    public TimeOfDay time;
    public double latitude;
    public String latitudeDirection;
    public double longitude;
    public String longitudeDirection;
    public int fixQuality;
    public int satelliteCount;
    /**
     * Dilution, geoid height, geoid unit and the DGPS fields stay as the raw text of their
     * sentence fields; GpsReceiver never parses them to numbers.
     */
    public String horizontalDilution;
    public float altitude;
    public String altitudeUnit;
    public String geoidHeight;
    public String geoidUnit;
    public String dgpsAge;
    public String dgpsStationId;
    public float speedKnots;
    public DateStamp date;
    public float speedKmh;

    public GpsData() {
        this.time = new TimeOfDay();
        this.latitude = 0.0;
        this.latitudeDirection = "0";
        this.longitude = 0.0;
        this.longitudeDirection = "0";
        this.fixQuality = 0;
        this.satelliteCount = 0;
        this.horizontalDilution = "0";
        this.altitude = 0.0f;
        this.altitudeUnit = "0";
        this.geoidHeight = "0";
        this.geoidUnit = "0";
        this.dgpsAge = "0";
        this.dgpsStationId = "0";
        this.speedKnots = 0;
        this.date = new DateStamp();
        this.speedKmh = 0f;
    }

    /**
     * Numbers are copied by value, while time and date go through their own copy constructors so
     * the two objects do not share them.
     */
    public GpsData(GpsData other) {
        this.time = new TimeOfDay(other.time);
        this.latitude = other.latitude;
        this.latitudeDirection = other.latitudeDirection;
        this.longitude = other.longitude;
        this.longitudeDirection = other.longitudeDirection;
        this.fixQuality = other.fixQuality;
        this.satelliteCount = other.satelliteCount;
        this.horizontalDilution = other.horizontalDilution;
        this.altitude = other.altitude;
        this.altitudeUnit = other.altitudeUnit;
        this.geoidHeight = other.geoidHeight;
        this.geoidUnit = other.geoidUnit;
        this.dgpsAge = other.dgpsAge;
        this.dgpsStationId = other.dgpsStationId;
        this.speedKnots = other.speedKnots;
        this.date = new DateStamp(other.date);
        this.speedKmh = other.speedKmh;
    }
}
