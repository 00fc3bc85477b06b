/*
 * GpsStandIn: a stand-in for a Bluetooth GPS receiver (a device), on BlueCove's emulated radio.
 * A real receiver cannot be had here, so this program plays one for the MIDlet.
 *
 * It serves the BlueCove emulator itself (its RMI registry on localhost:<port>), joins that
 * emulated radio as its own device (address 0B1000000090, name "GPS", discoverable with GIAC),
 * offers a serial port service (btspp://localhost:1101;name=GPS, UUID 0x1101) and, to each phone
 * that connects, writes the NMEA lines of the track file, one fix (the $GPGGA and $GPRMC lines up
 * to and including a $GPRMC line) a second, CR LF ended. At the end of the track it starts over
 * from the first fix (the sample track is a round walk that ends where it starts). When a write
 * fails (the phone disconnected) it closes that connection and waits for the next one; the track
 * goes on from where it stopped.
 *
 * Run from the repository root, with bluecove and bluecove-emu 2.1.0 on the class path:
 *   java -cp bluecove-2.1.0.jar:bluecove-emu-2.1.0.jar stubs/gps/GpsStandIn.java [port] [track]
 * port defaults to 8090, track to stubs/gps/track.nmea. It prints "GPS ready ..." once the
 * service can be found and connected to. The phone's JVM runs with -Dbluecove.stack=emulator
 * -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=<port>.
 */

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.server.RMISocketFactory;
import java.util.ArrayList;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class GpsStandIn {

    /** Fixed, so a URL the phone saved ("connect to last") stays valid after a restart. */
    static final String ADDRESS = "0B1000000090";

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : "8090";
        String trackFile = args.length > 1 ? args[1] : "stubs/gps/track.nmea";
        List<String> fixes = readFixes(trackFile);
        if (fixes.isEmpty()) {
            throw new IOException("no $GPRMC line in " + trackFile);
        }

        // The emulator's configuration (read when it starts) names this device "GPS".
        File config = File.createTempFile("bluecove-emu", ".properties");
        config.deleteOnExit();
        try (FileWriter w = new FileWriter(config)) {
            w.write(ADDRESS + ".deviceName=GPS\n");
        }
        System.setProperty("bluecove.emulator.properties", config.getPath());

        // The emulator's RMI registry and service listen on the loopback address only.
        System.setProperty("java.rmi.server.hostname", "localhost");
        RMISocketFactory.setSocketFactory(new RMISocketFactory() {
            public Socket createSocket(String host, int p) throws IOException {
                return new Socket(host, p);
            }

            public ServerSocket createServerSocket(int p) throws IOException {
                return new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
            }
        });
        com.intel.bluetooth.rmi.Server.start(port);

        // This program is also a device on that radio; set before the first javax.bluetooth call.
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", port);
        System.setProperty("bluecove.deviceAddress", ADDRESS);

        LocalDevice device = LocalDevice.getLocalDevice();
        device.setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier notifier =
                (StreamConnectionNotifier) Connector.open("btspp://localhost:1101;name=GPS");
        System.out.println("GPS ready: device " + device.getBluetoothAddress() + " \""
                + device.getFriendlyName() + "\", emulator on localhost:" + port + ", "
                + fixes.size() + " fixes from " + trackFile);

        int next = 0;
        while (true) {
            StreamConnection connection = notifier.acceptAndOpen();
            RemoteDevice phone = RemoteDevice.getRemoteDevice(connection);
            System.out.println("GPS connected: " + phone.getBluetoothAddress());
            try (OutputStream out = connection.openOutputStream()) {
                while (true) {
                    // The emulator notices a phone whose JVM died (no close) only when someone
                    // asks about it; this question makes it drop that phone and its connection,
                    // so the write fails instead of blocking once the link's buffer is full.
                    phone.getFriendlyName(true);
                    out.write(fixes.get(next).getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    next = (next + 1) % fixes.size();
                    Thread.sleep(1000);
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("GPS disconnected: " + e);
            } finally {
                try {
                    connection.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** One string per fix: its lines up to and including a $GPRMC line, each ended by CR LF. */
    static List<String> readFixes(String file) throws IOException {
        List<String> fixes = new ArrayList<>();
        StringBuilder fix = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.US_ASCII)) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            fix.append(line).append("\r\n");
            if (line.startsWith("$GPRMC")) {
                fixes.add(fix.toString());
                fix.setLength(0);
            }
        }
        return fixes;
    }
}
