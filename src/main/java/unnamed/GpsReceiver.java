/*
 * Reads NMEA text sentences from a stream connection on a background thread and folds them into
 * one shared GpsData. setUrl stores the address, and start opens the connection and, only if that
 * works, spawns a thread running run, which calls parseSentence over and over while running is
 * true. parseSentence reads one line when bytes are waiting and updates position fields from GGA
 * sentences and date and speed fields from RMC sentences. Failures end in close, which clears
 * running through stopReading, releases the streams and clears connected, so a failure inside the
 * thread ends the read loop.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class GpsReceiver implements Runnable {
    /**
     * running steers the loop in run, and connected says whether input holds an open stream; close
     * clears connected as its last step.
     */
    public boolean running;
    public boolean connected;
    public String url;
    public StreamConnection connection;
    public DataInputReader input;
    public DataOutputStream output;
    public GpsData data;
    /**
     * The raw text of the most recent line, whatever its type; it is set before any field is
     * parsed, so it also holds a line whose fields failed to parse.
     */
    public String lastSentence;
    public static GpsReceiver instance;

    /**
     * Creates the receiver on the first call and returns that same object on every later call.
     */
    public static GpsReceiver getInstance() {
        if (instance == null) {
            instance = new GpsReceiver();
        }
        return instance;
    }

    public GpsReceiver() {
        this.running = false;
        this.url = "";
        this.connection = null;
        this.input = null;
        this.output = null;
        this.data = new GpsData();
        this.lastSentence = null;
        // Both flags start false. start sets them once a connection opens.
        this.connected = (this.running = false);
    }

    /**
     * Only the address is stored; no connection is made until start or the read loop calls
     * openConnection.
     */
    public final void setUrl(String url, String extra) {
        this.url = url;
    }

    public final void start() {
        // A receiver that is already reading is stopped and its connection closed before a new one
        // is opened from the current url.
        if (this.running) {
            stopReading();
        }
        openConnection();
        // The thread is started only when openConnection succeeded; otherwise running stays false
        // and start returns without error.
        if (this.connected) {
            this.running = true;
            (new Thread(this)).start();
        }
    }

    /**
     * Clears running first so run leaves its loop, then calls close until connected turns false,
     * pausing 100 ms between tries; the nested close finds running already false, so it goes
     * straight to releasing the streams. If sleeping or closing throws, close is tried once more.
     */
    private void stopReading() {
        if (this.running) {
            this.running = false;
            try {
                while (this.connected) {
                    close();
                    Thread.sleep(100L);
                }
            } catch (Throwable e) {
                close();
            }
        }
    }

    /**
     * While disconnected each pass retries openConnection; otherwise it handles at most one line,
     * and since parseSentence returns at once when nothing is waiting, the loop polls without
     * blocking.
     */
    public final void run() {
        this.running = true;
        while (this.running) {
            try {
                if (!this.connected && this.running) {
                    openConnection();
                    continue;
                }
                parseSentence();
            } catch (Throwable e) {
                close();
            }
        }
        close();
        this.running = false;
    }

    private void parseSentence() {
        try {
            if (!this.connected) {
                return;
            }
            // available() keeps readLine from being called until input has started to arrive.
            if (this.input.available() <= 0) {
                return;
            }
            // The read and all field updates run while holding this receiver's monitor, so a
            // thread that also synchronizes on the receiver never reads data in the middle of an
            // update.
            synchronized (this) {
                this.lastSentence = new String(this.input.readLine());
                // Fields are split on commas, and the first token names the sentence type.
                Tokenizer tokens = new Tokenizer(this.lastSentence, ",");
                String type;
                if ((type = tokens.nextToken()).equals("$GPGGA")) {
                    // GGA fields are taken in their standard order: UTC time, latitude, N/S,
                    // longitude, E/W, quality indicator, satellite count, horizontal dilution,
                    // altitude, its unit, geoid separation, its unit, DGPS age and station id.
                    // Latitude and longitude are stored as parsed from the text, in the sentence's
                    // degrees-and-minutes form.
                    this.data.time = new TimeOfDay(tokens.nextToken());
                    // A value that Double.parseDouble, Integer.parseInt or Float.parseFloat
                    // rejects throws NumberFormatException, caught below; fields already assigned
                    // from this sentence keep their new values.
                    this.data.latitude = Double.parseDouble(tokens.nextToken());
                    this.data.latitudeDirection = tokens.nextToken();
                    this.data.longitude = Double.parseDouble(tokens.nextToken());
                    this.data.longitudeDirection = tokens.nextToken();
                    this.data.fixQuality = Integer.parseInt(tokens.nextToken());
                    this.data.satelliteCount = Integer.parseInt(tokens.nextToken());
                    this.data.horizontalDilution = tokens.nextToken();
                    this.data.altitude = Float.parseFloat(tokens.nextToken());
                    this.data.altitudeUnit = tokens.nextToken();
                    this.data.geoidHeight = tokens.nextToken();
                    this.data.geoidUnit = tokens.nextToken();
                    this.data.dgpsAge = tokens.nextToken();
                    this.data.dgpsStationId = tokens.nextToken();
                } else if (type.equals("$GPRMC")) {
                    // skip time, status, latitude, N/S, longitude, E/W
                    tokens.nextToken();
                    tokens.nextToken();
                    tokens.nextToken();
                    tokens.nextToken();
                    tokens.nextToken();
                    tokens.nextToken();
                    // knots feeds the km/h value below, which multiplies by 1.852: 10.0 knots
                    // gives 18.52 km/h.
                    float knots = Float.parseFloat(tokens.nextToken());
                    this.data.speedKnots = Float.parseFloat(tokens.nextToken());
                    this.data.date = new DateStamp(tokens.nextToken());
                    // knots to km/h
                    this.data.speedKmh = (float) (knots * 1.852D);
                }
            }
        } catch (Exception e) {
            // Any read or parse exception closes the connection, and because close also clears
            // running, the read loop then stops.
            close();
        }
    }

    private void openConnection() {
        // A null or blank url leaves connected false without calling Connector.
        if (this.url == null || this.url.trim().compareTo("") == 0) {
            this.connected = false;
            return;
        }
        try {
            // The connection is opened for reading and writing, but only its input stream is
            // wrapped; connected becomes true only after both calls succeed.
            this.connection = (StreamConnection) Connector.open(this.url, Connector.READ_WRITE);
            this.input = new DataInputReader(this.connection.openInputStream());
            this.connected = true;
        } catch (IOException e) {
            // An IOException from either call goes to close, which releases whatever did open and
            // leaves connected false.
            close();
        }
    }

    /**
     * Stops the read loop first, then closes input, output and connection in that order; an
     * exception from any of them skips the remaining closes, but the finally block still drops all
     * three references. Repeated calls pass the null checks and only reset the flags.
     */
    public final void close() {
        this.stopReading();

        try {
            if (this.input != null) {
                this.input.close();
            }

            if (this.output != null) {
                this.output.close();
            }

            if (this.connection != null) {
                this.connection.close();
            }

            this.input = null;
            this.output = null;
            this.connection = null;
        } catch (Throwable e) {
        } finally {
            this.input = null;
            this.output = null;
            this.connection = null;
        }

        this.connected = false;
    }
}
