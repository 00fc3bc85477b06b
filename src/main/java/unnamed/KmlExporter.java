/*
 * Writes a recorded track and its waypoints to a KML file in the given directory. exportKml builds
 * a file name from the GPS date and the current time of day, then creates that file or empties it.
 * It writes one red line through the track points, followed by a Markers folder with one placemark
 * per waypoint plus an "End" placemark at the end position. The caller's waypoints vector is
 * changed during the call: the end marker is appended before the marker loop and removed again
 * once the markers are written.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class KmlExporter {
   // Returns 1 on success, 0 when there are fewer than 3 points, -1 on error.
   public static int exportKml(int pointCount, Vector points, Vector waypoints, GpsData gpsData, Coordinate endPosition, String directory) {
      byte result = 1;
      // Three points is the minimum. With 0, 1 or 2 points no file is opened or written and the
      // method returns 0.
      if(pointCount < 3) {
         result = 0;
      } else {
         FileConnection connection = null;
         DataOutputStream out = null;
         try {
            Date now = new Date();
            String text = now.toString();
            Tokenizer tokenizer = new Tokenizer(text, " :");
            // skip weekday, month and day; the next three tokens are hours, minutes and seconds
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            StringBuffer buffer;
            // For a time of 14:05:09 the name is the compact GPS date followed by "_140509.kml".
            // Two exports within the same second therefore get the same name.
            String fileName = (buffer = new StringBuffer()).append(gpsData.date.toCompactString()).append("_").append(tokenizer.nextToken()).append(tokenizer.nextToken()).append(tokenizer.nextToken()).append(".kml").toString();
            // The directory is joined directly to the file name, so it must end with a separator.
            // An existing file of the same name is truncated to zero length and overwritten, not
            // appended to.
            if(!(connection = (FileConnection)Connector.open((buffer = new StringBuffer()).append("file:///").append(directory).append(fileName).toString())).exists()) {
               connection.create();
            } else {
               connection.truncate(0L);
            }

            OutputStream stream = connection.openOutputStream();
            out = new DataOutputStream(stream);
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://earth.google.com/kml/2.0\"><Folder>\n".getBytes());
            text = (buffer = new StringBuffer()).append("<name>").append(fileName).append("</name>\n").toString();
            out.write(text.getBytes());
            out.write("<Style id=\"style\"><LineStyle><color>ff0000ff</color><width>1.5</width></LineStyle><PolyStyle><fill>0</fill></PolyStyle></Style><open>1</open><Placemark><styleUrl>#style</styleUrl><LineString><extrude>0</extrude><altitudeMode>clampToGround</altitudeMode><coordinates>\n ".getBytes());

            int index;
            // Each point becomes one line "longitude,latitude,altitude", which is the coordinate
            // order KML expects.
            for(index = 0; index < pointCount; ++index) {
               buffer = new StringBuffer();
               text = buffer.append(String.valueOf(((Coordinate)points.elementAt(index)).longitude)).append(",").toString();
               out.write(text.getBytes());
               buffer = new StringBuffer();
               text = buffer.append(String.valueOf(((Coordinate)points.elementAt(index)).latitude)).append(",").toString();
               out.write(text.getBytes());
               buffer = new StringBuffer();
               text = buffer.append(String.valueOf(((Coordinate)points.elementAt(index)).altitude)).append("\n").toString();
               out.write(text.getBytes());
            }

            out.write("</coordinates></LineString></Placemark><Folder><name>Markers</name>\n".getBytes());
            // temporarily add the end position as a marker
            waypoints.addElement(new Waypoint(endPosition, "End"));

            for(index = 0; index < waypoints.size(); ++index) {
               buffer = new StringBuffer();
               String longitudeText = buffer.append(String.valueOf(((Waypoint)waypoints.elementAt(index)).position.longitude)).append(",").toString();
               buffer = new StringBuffer();
               String latitudeText = buffer.append(String.valueOf(((Waypoint)waypoints.elementAt(index)).position.latitude)).append(",").toString();
               buffer = new StringBuffer();
               // Markers carry no altitude: each one is written as "longitude,latitude,0" followed
               // by a space.
               String altitudeText = (buffer.append(String.valueOf(0)).append(" ")).toString();
               String name = ((Waypoint)waypoints.elementAt(index)).name;
               buffer = new StringBuffer();
               text = buffer.append("<Placemark><name>").append(name).append("</name><Point><coordinates>").append(longitudeText).append(latitudeText).append(altitudeText).append("</coordinates></Point></Placemark>\n").toString();
               out.write(text.getBytes());
            }

            // Removes the End marker appended above, leaving the vector as it was before the call.
            // This works only because nothing else is appended to the vector in between.
            waypoints.removeElementAt(waypoints.size() - 1);
            out.write("</Folder></Folder></kml>\n".getBytes());
            // The stream is closed before the connection, so the written data reaches the file
            // before the file is closed.
            out.close();
            connection.close();
         } catch (Exception e) {
            e.printStackTrace();
            // Any failure after the point check lands here. The file may already exist and be
            // partly written; the file and its connection are closed.
            result = -1;
            try {
               if(out != null) {
                  out.close();
               }
               if(connection != null) {
                  connection.close();
               }
            } catch (Exception closing) {
            }
         }
      }

      return result;
   }
}
