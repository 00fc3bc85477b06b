/*
 * Holds an integer point with three coordinates, built either from values or from bytes, and
 * measures its distance to another point.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class Point3D {

    public int pointX;
    public int pointY;
    public int pointZ;

    public Point3D() {
        pointZ = 0;
        pointX = 0;
        pointY = 0;

    }

    public Point3D(final int x, final int y, final int z) {
        pointX = x;
        pointY = y;
        pointZ = z;
        return;
    }

    /**
     * Reads three 4-byte ints in x, y, z order from the start of data. On an IOException, the
     * coordinates read so far are kept and the rest stay 0.
     */
    public Point3D(final byte[] data) {
        ByteArrayInputStream istream = null;
        DataInputReader is = null;

        try {
            istream = new ByteArrayInputStream(data);
            is = new DataInputReader(istream);
            
            pointX = is.readInt();
            pointY = is.readInt();
            pointZ = is.readInt();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                
                istream.close();
                is.close();
                
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 for a null point. Otherwise the distance uses only X and Y; for example, (0,0,5)
     * to (3,4,9) gives sqrt(9+16) = 5.
     */
    public final double distanceTo(final Point3D p) {
        double d = -1;

        if (p != null) {
            d = Math.sqrt((pointX - p.pointX) * (pointX - p.pointX) + (pointY - p.pointY) * (pointY - p.pointY));
        }

        return d;
    }
}
