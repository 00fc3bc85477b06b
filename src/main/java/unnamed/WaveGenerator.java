/*
 * Produces points that step one degree at a time around a circle of radius 200 offset by 2 in X
 * and Y, with Z following a sine of a separate phase. advance also widens the shared AppSettings
 * min and max bounds with the pending point before moving it to current.
 */
package unnamed;

public final class WaveGenerator extends Thread
{
    private double angle = 1, phase = 180.0;
    private int nextX, nextY, nextZ;
    // the current point is computed from the initial angle and phase
    private int curX = (2 - (int)(200.0 * Math.cos(angle * Math.PI / 180.0)));
    private int curY = (2 - ((int)(200.0 * Math.sin(angle * Math.PI / 180.0))));
    /**
     * sin of 180 degrees is a tiny nonzero double, so the cast truncates curZ to 0.
     */
    private int curZ = (int)Math.sin(phase * Math.PI / 180.0);

    public WaveGenerator()
    {
        // Initialize values
        this.angle = 2;

        this.nextX = (2 - (int)(200.0 * Math.cos(this.angle * Math.PI / 180.0)));
        this.nextY = (2 - (int)(200.0 * Math.sin(this.angle * Math.PI / 180.0)));
        this.nextZ = (int)(Math.sin(this.phase * Math.PI / 180.0));

        AppSettings.minX = curX;
        AppSettings.maxX = curX;
        AppSettings.minY = curY;
        AppSettings.maxY = curY;
        AppSettings.minAltitude = curZ;
        AppSettings.maxAltitude = curZ;
    }

    public final Point3D getCurrentPoint()
    {
        return new Point3D(this.curX, this.curY, this.curZ);
    }

    public final Point3D getNextPoint()
    {
        return new Point3D(this.nextX, this.nextY, this.nextZ);
    }

    public final void advance()
    {
        // A value that raises the max is not also tested against the min.
        if (AppSettings.maxX < this.nextX )
            AppSettings.maxX = nextX; else if (AppSettings.minX > this.nextX)
            AppSettings.minX = nextX;

        if (AppSettings.maxY < this.nextY)
            AppSettings.maxY = nextY; else if (AppSettings.minY > this.nextY)
            AppSettings.minY = nextY;

        if (AppSettings.maxAltitude < this.nextZ)
            AppSettings.maxAltitude = nextZ; else if (AppSettings.minAltitude > this.nextZ)
            AppSettings.minAltitude = nextZ;

        this.curZ = this.nextZ;
        this.curX = this.nextX;
        this.curY = this.nextY;

        this.angle++;
        this.phase++;

        // On the first advance, phase 181 gives nextZ = 2 - (int)(-3.49) = 5.
        this.nextX = (2 - (int)(200.0 * Math.cos(this.angle * Math.PI / 180.0)));
        this.nextY = (2 - (int)(200.0 * Math.sin(this.angle * Math.PI / 180.0)));
        this.nextZ = (2 - (int)(200.0 * Math.sin(this.phase * (Math.PI / 180.0))));
    }
}
