/*
 * Draws the recorded track, held as Coordinate entries in AppSettings.heightPoints, as a blue line
 * with icons for the waypoints, the start point and the newest point, over a blank buffer or a
 * ground picture, along with a scale label and an optional readout of the current position. Each
 * coordinate is multiplied by 1,000,000 and by the static zoom, then shifted by the screen centre
 * and the pan offsets; autoRotate and flipped choose among three such mappings. centerOnLast
 * solves for the offsets that put the newest point at the centre and must use the same formulas as
 * paint. Number keys pan, zoom and toggle modes, and #, 0 and 5 are timed from keyPressed to
 * keyReleased to tell long presses from short ones.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.MainMidlet;

public final class MapCanvas2 extends Canvas implements CommandListener {
    /**
     * Ground distance shown by the scale label, recomputed from zoomX by updateScale.
     */
    private double scaleMeters = 0.0D;
    private Command toggleCommand;
    private Command menuCommand;
    private MIDlet midlet;
    /**
     * Blank image the size of the screen, drawn as the whole background whenever skyMode is off.
     */
    private Image buffer;
    private int centerX;
    private int centerY;
    /**
     * Captured once at construction; every mapping, margin and label position uses these stored
     * sizes.
     */
    private final int width = getWidth();
    private final int height = getHeight();
    private Image pointImage;
    private Image scaleImage;
    private Image groundImage;
    /**
     * Time of the last press of #, 0 or 5; keyReleased subtracts it from the release time, so the
     * three keys share it.
     */
    private long keyDownTime;
    /**
     * Start of the current red flash message; paint shows the message while less than 500 ms have
     * passed since this time.
     */
    private long flashStart;
    private Image startImage;
    private Image waypointImage;
    /**
     * Static, so the zoom outlasts any one canvas and is shared by every MapCanvas2. Every change
     * multiplies zoomX and zoomY by the same factor, so the two stay equal.
     */
    private static double zoomX = 0.2D;
    private static double zoomY = 0.2D;
    /**
     * Pan offsets in pixels, added after scaling; keys change them directly and centerOnLast
     * overwrites them to recentre.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    public MapCanvas2(MIDlet midlet) {
        this.setCommandListener(this);
        this.setFullScreenMode(false);
        this.buffer = Image.createImage(this.width, this.height);
        this.midlet = midlet;

        // A resource that fails to load throws IOException, which is ignored: that image and any
        // later one in the block stay null.
        try {
            this.startImage = Image.createImage("/images/s_point.png");
            this.scaleImage = Image.createImage("/images/scale.png");
            this.waypointImage = Image.createImage("/images/w_point.png");
            this.pointImage = Image.createImage("/images/point.png");
            this.groundImage = Image.createImage("/images/ground.png");
        } catch (IOException e) {
        }

        this.centerY = this.height / 2;
        this.centerX = this.width / 2;
        this.menuCommand = new Command(Strings.menuLabel, Command.BACK, 1);
        this.addCommand(this.menuCommand);
        this.toggleCommand = new Command(Strings.pauseLabel, Command.OK, 1);
        this.addCommand(this.toggleCommand);
        // Centering runs before the first paint so an existing track opens with its newest point
        // in the middle; updateScale then sets the label for the static zoom, which an earlier
        // canvas may have changed.
        this.centerOnLast();
        this.updateScale();
    }

    /**
     * Layers are drawn in order: background, scale icon and label, track segments, waypoint icons,
     * start icon, newest-point icon, optional readout, then the flash message on top.
     */
    public final void paint(Graphics g) {
        if (AppSettings.skyMode) {
            g.drawImage(this.groundImage, 0, 0, 0);
        } else {
            g.drawImage(this.buffer, 0, 0, 0);
        }

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawImage(this.scaleImage, 10, this.height - 25, 0);
        // Below 1000 the label is whole metres, otherwise whole kilometres, both truncated: 26.46
        // becomes "26 Meters" and 2500 becomes "2 KM".
        if ((int) this.scaleMeters < 1000) {
            g.drawString(String.valueOf((int) this.scaleMeters) + " Meters", 20, this.height - 20, 0);
        } else {
            g.drawString(String.valueOf((int) (this.scaleMeters / 1000.0D)) + " KM", 20, this.height - 20, 0);
        }

        int s = AppSettings.heightPoints.size();
        int nowX = 0;
        int nowY = 0;
        g.setColor(0, 0, 255);
        // With autoRotate on the view is recentred on every paint, so the newest point stays at
        // the centre while the track turns around it.
        if (AppSettings.autoRotate) {
            this.centerOnLast();
        }

        int startIndex;
        // Only the last pointLimit points are drawn: with 150 points and a limit of 100,
        // startIndex is 50 and segments from 50 to 51 through 148 to 149 are drawn.
        if (s < AppSettings.pointLimit) {
            startIndex = 0;
        } else {
            startIndex = s - AppSettings.pointLimit;
        }

        // With fewer than three points nothing below runs, so no track, markers or readout appear;
        // the block reads indexes 0 and s - 1.
        if (s > 2) {
            // The angle is 450 degrees minus the azimuth: an azimuth of 90 gives 360, a full turn
            // that leaves the track as it is, and an azimuth of 0 gives 450, the same as a quarter
            // turn.
            float rotation = 360.0F - MainMidlet.dataCanvas.azimuth + 90.0F;

            for (int i = startIndex; i < s - 1; ++i) {
                if (AppSettings.autoRotate) {
                    // Both ends are rotated about the newest point, index s - 1, so that point
                    // keeps its unrotated screen position; this is why centerOnLast can centre it
                    // with the plain formula.
                    Coordinate pt1 = new Coordinate(rotatePoint((Coordinate) AppSettings.heightPoints.elementAt(i),
                            (Coordinate) AppSettings.heightPoints.elementAt(s - 1), rotation));
                    Coordinate pt2 = new Coordinate(rotatePoint((Coordinate) AppSettings.heightPoints.elementAt(i + 1),
                            (Coordinate) AppSettings.heightPoints.elementAt(s - 1), rotation));
                    // Latitude maps to x and longitude to y. Outside the flipped view both are
                    // subtracted from the screen size, which mirrors the track. These formulas
                    // must match the ones in centerOnLast, or centering misses.
                    int x = this.width - toScreenX(pt1.latitude * 1000000.0D) + this.centerX + this.offsetX;
                    int y = this.height - toScreenY(pt1.longitude * 1000000.0D) - this.centerY + this.offsetY;
                    nowX = this.width - toScreenX(pt2.latitude * 1000000.0D) + this.centerX + this.offsetX;
                    nowY = this.height - toScreenY(pt2.longitude * 1000000.0D) - this.centerY + this.offsetY;
                    // Only the first end is tested against the screen plus a 10 pixel margin, so a
                    // segment whose first end is off screen is skipped even if its second end is
                    // visible.
                    if (this.isOnScreen(x, y)) {
                        g.drawLine(x, y, nowX, nowY);
                    }
                } else {
                    int x;
                    int y;
                    if (!AppSettings.flipped) {
                        x = this.width - toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(i)).latitude * 1000000.0D) + this.centerX + this.offsetX;
                        y = this.height - toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(i)).longitude * 1000000.0D) - this.centerY + this.offsetY;
                        nowX = this.width - toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(i + 1)).latitude * 1000000.0D) + this.centerX + this.offsetX;
                        nowY = this.height - toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(i + 1)).longitude * 1000000.0D) - this.centerY + this.offsetY;
                    } else {
                        x = toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(i)).latitude * 1000000.0D) + this.centerX + this.offsetX;
                        y = toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(i)).longitude * 1000000.0D) - this.centerY + this.offsetY;
                        nowX = toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(i + 1)).latitude * 1000000.0D) + this.centerX + this.offsetX;
                        nowY = toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(i + 1)).longitude * 1000000.0D) - this.centerY + this.offsetY;
                    }
                    if (this.isOnScreen(x, y)) {
                        g.drawLine(x, y, nowX, nowY);
                    }
                }
            }

            // Waypoints are drawn from index 1, so this loop gives no icon to the first entry of
            // wayPoints; each icon is shifted 3 pixels up and left of its mapped point.
            for (int i = 1; i < AppSettings.wayPoints.size(); ++i) {
                int x;
                int y;
                if (AppSettings.autoRotate) {
                    Coordinate pt1 = new Coordinate(rotatePoint(((Waypoint) AppSettings.wayPoints.elementAt(i)).position,
                            (Coordinate) AppSettings.heightPoints.elementAt(s - 1), rotation));
                    x = this.width - toScreenX(pt1.latitude * 1000000.0D) + this.centerX + this.offsetX;
                    y = this.height - toScreenY(pt1.longitude * 1000000.0D) - this.centerY + this.offsetY;
                } else if (!AppSettings.flipped) {
                    x = this.width - toScreenX(((Waypoint) AppSettings.wayPoints.elementAt(i)).position.latitude * 1000000.0D) + this.centerX + this.offsetX;
                    y = this.height - toScreenY(((Waypoint) AppSettings.wayPoints.elementAt(i)).position.longitude * 1000000.0D) - this.centerY + this.offsetY;
                } else {
                    x = toScreenX(((Waypoint) AppSettings.wayPoints.elementAt(i)).position.latitude * 1000000.0D) + this.centerX + this.offsetX;
                    y = toScreenY(((Waypoint) AppSettings.wayPoints.elementAt(i)).position.longitude * 1000000.0D) - this.centerY + this.offsetY;
                }

                g.drawImage(this.waypointImage, x - 3, y - 3, 0);
            }

            // The start icon marks index 0 of heightPoints even when startIndex has cut that
            // point's segments from the drawn track.
            if (AppSettings.autoRotate) {
                Coordinate pt1 = new Coordinate(rotatePoint((Coordinate) AppSettings.heightPoints.elementAt(0),
                        (Coordinate) AppSettings.heightPoints.elementAt(s - 1), rotation));
                int x = this.width - toScreenX(pt1.latitude * 1000000.0D) + this.centerX + this.offsetX;
                int y = this.height - toScreenY(pt1.longitude * 1000000.0D) - this.centerY + this.offsetY;
                g.drawImage(this.startImage, x - 4, y - 4, 0);
            } else if (!AppSettings.flipped) {
                int x = this.width - toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(0)).latitude * 1000000.0D) + this.centerX + this.offsetX;
                int y = this.height - toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(0)).longitude * 1000000.0D) - this.centerY + this.offsetY;
                g.drawImage(this.startImage, x - 4, y - 4, 0);
            } else {
                int x = toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(0)).latitude * 1000000.0D) + this.centerX + this.offsetX;
                int y = toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(0)).longitude * 1000000.0D) - this.centerY + this.offsetY;
                g.drawImage(this.startImage, x - 4, y - 4, 0);
            }

            // nowX and nowY still hold the end of the last segment drawn, the newest point, so the
            // position icon lands there; if the segment loop made no passes they stay 0.
            g.drawImage(this.pointImage, nowX - 4, nowY - 4, 0);
            if (AppSettings.showCoordinates) {
                g.setColor(0, 0, 0);
                // The readout shows AppSettings.gpsData and the data canvas azimuth, not the
                // values stored in the track.
                g.drawString("Latitude : " + String.valueOf(AppSettings.gpsData.latitude), 2, 0, 0);
                g.drawString("Longitude : " + String.valueOf(AppSettings.gpsData.longitude), 2, g.getFont().getHeight(), 0);
                g.drawString("Azimuth : " + String.valueOf(MainMidlet.dataCanvas.azimuth), 2, 2 * g.getFont().getHeight(), 0);
            }
        }

        // The flag is consumed here: the first paint after it is set stamps flashStart and clears
        // it, so the message appears in any paint within the next 500 ms.
        if (AppSettings.redrawPending) {
            this.flashStart = System.currentTimeMillis();
            AppSettings.redrawPending = false;
        }

        if (System.currentTimeMillis() - this.flashStart < 500L) {
            g.setColor(255, 0, 0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString(Strings.flashMessage, 30, this.height / 2, 0);
        }
    }

    /**
     * Accepts points up to 10 pixels beyond each edge of the stored width and height.
     */
    private boolean isOnScreen(int x, int y) {
        return x >= -10 && x <= this.width + 10 && y >= -10 && y <= this.height + 10;
    }

    /**
     * Rotates point about pivot by theta degrees, treating latitude as x and longitude as y:
     * subtract the pivot, apply the standard 2D rotation, add the pivot back. An offset of (1, 0)
     * with theta 90 comes out near (0, 1) from the pivot, with small errors from the float
     * radians. Only rotated is written; point and pivot are only read.
     */
    private static Coordinate rotatePoint(Coordinate point, Coordinate pivot, float theta) {
        Coordinate rotated = new Coordinate(point.latitude - pivot.latitude, point.longitude - pivot.longitude, 0.0D);
        float radians = (float) Math.toRadians(theta);
        double x = rotated.latitude * Math.cos(radians) - rotated.longitude * Math.sin(radians);
        double y = rotated.latitude * Math.sin(radians) + rotated.longitude * Math.cos(radians);
        rotated.latitude = x + pivot.latitude;
        rotated.longitude = y + pivot.longitude;
        return rotated;
    }

    /**
     * The scale is inversely proportional to zoomX: at the starting zoom of 0.2 it is 0.013229167
     * / 0.2 / 2.5 * 1000, about 26.46 metres.
     */
    private void updateScale() {
        this.scaleMeters = 0.013229167D / zoomX / 2.5D * 1000.0D;
    }

    /**
     * The int cast truncates toward zero, so positions move in whole pixels and nearby coordinates
     * can share a pixel at low zoom.
     */
    private static int toScreenX(double x) {
        return (int) (zoomX * x);
    }

    private static int toScreenY(double y) {
        return (int) (zoomY * y);
    }

    /**
     * Hands the reset to the data canvas, then brings the toggle command in line with the sampling
     * state.
     */
    private void resetTrail() {
        MainMidlet.dataCanvas.reset();
        this.updateToggleCommand();
    }

    // Shifts the view offsets until the newest point sits at the screen center.
    public final void centerOnLast() {
        // With no points the offsets are left unchanged.
        if (AppSettings.heightPoints.size() > 0) {
            // The autoRotate branch uses the unrotated formula because paint rotates about the
            // newest point, which leaves that point's own position unchanged.
            if (AppSettings.autoRotate) {
                int screenX = this.width - toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).latitude * 1000000.0D) + this.centerX + this.offsetX;
                int screenY = this.height - toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).longitude * 1000000.0D) - this.centerY + this.offsetY;
                // Screen position moves one for one with the offset, so the first pass adds the
                // exact error and lands on the centre; the condition still sees the old position
                // once more, and the second pass recomputes, adds zero and ends the loop. Example:
                // width 240, centerX 120, scaled latitude 300 and offsetX 0 give screenX 60,
                // offsetX becomes 60 and screenX becomes 120.
                while (Math.abs(this.centerX - screenX) > 0 || Math.abs(this.centerY - screenY) > 0) {
                    screenX = this.width - toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).latitude * 1000000.0D) + this.centerX + this.offsetX;
                    screenY = this.height - toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).longitude * 1000000.0D) - this.centerY + this.offsetY;
                    this.offsetX += this.centerX - screenX;
                    this.offsetY += this.centerY - screenY;
                }
                return;
            }
            if (!AppSettings.flipped) {
                int screenX = this.width - toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).latitude * 1000000.0D) + this.centerX + this.offsetX;
                int screenY = this.height - toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).longitude * 1000000.0D) - this.centerY + this.offsetY;
                while (Math.abs(this.centerX - screenX) > 0 || Math.abs(this.centerY - screenY) > 0) {
                    screenX = this.width - toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).latitude * 1000000.0D) + this.centerX + this.offsetX;
                    screenY = this.height - toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).longitude * 1000000.0D) - this.centerY + this.offsetY;
                    this.offsetX += this.centerX - screenX;
                    this.offsetY += this.centerY - screenY;
                }
                return;
            }
            // Flipped view: the same loop with the flipped formulas from paint.
            int screenX = toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).latitude * 1000000.0D) + this.centerX + this.offsetX;
            int screenY = toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).longitude * 1000000.0D) - this.centerY + this.offsetY;
            while (Math.abs(this.centerX - screenX) > 0 || Math.abs(this.centerY - screenY) > 0) {
                screenX = toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).latitude * 1000000.0D) + this.centerX + this.offsetX;
                screenY = toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).longitude * 1000000.0D) - this.centerY + this.offsetY;
                this.offsetX += this.centerX - screenX;
                this.offsetY += this.centerY - screenY;
            }
        }
    }

    /**
     * A MIDP Command's label cannot be changed, so the command is removed and replaced;
     * commandAction compares against this field by identity, so it keeps matching the new object.
     * While sampling the label is resumeLabel, otherwise pauseLabel.
     */
    public final void updateToggleCommand() {
        if (AppSettings.sampling) {
            this.removeCommand(this.toggleCommand);
            this.toggleCommand = new Command(Strings.resumeLabel, Command.OK, 1);
            this.addCommand(this.toggleCommand);
        } else {
            this.removeCommand(this.toggleCommand);
            this.toggleCommand = new Command(Strings.pauseLabel, Command.OK, 1);
            this.addCommand(this.toggleCommand);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Leaving for the menu builds a new MainMenu each time and clears MainMidlet's reference
        // to the trail canvas.
        if (command == this.menuCommand) {
            MainMidlet.menuList = new MainMenu(this.midlet);
            this.showScreen(MainMidlet.menuList.menu);
            MainMidlet.realTrailCanvas = null;
        } else if (command == this.toggleCommand) {
            // The toggle stops sampling when it is on; otherwise it starts sampling and switches
            // the backlight on. The label is refreshed afterwards from the new state.
            if (AppSettings.sampling) {
                MainMidlet.dataCanvas.stopThread();
            } else {
                MainMidlet.dataCanvas.startThread();
                MainMidlet.backLight.turnOn();
            }

            this.updateToggleCommand();
        }
    }

    public final void keyPressed(int keyCode) {
        // Keys #, 0 and 5 only record the press time here; keyReleased acts on how long they were
        // held.
        switch (keyCode) {
            case Canvas.KEY_POUND:
                this.keyDownTime = System.currentTimeMillis();
                break;
            case Canvas.KEY_STAR:
                // Star toggles the backlight and keeps AppSettings.backLightOn in step with the
                // calls.
                if (!AppSettings.backLightOn) {
                    AppSettings.backLightOn = true;
                    MainMidlet.backLight.turnOn();
                } else {
                    MainMidlet.backLight.turnOff();
                    AppSettings.backLightOn = false;
                }
                break;
            case Canvas.KEY_NUM0:
                this.keyDownTime = System.currentTimeMillis();
                break;
            case Canvas.KEY_NUM1:
                // Key 1 toggles the readout, which only appears once the track has more than two
                // points.
                if (!AppSettings.showCoordinates) {
                    AppSettings.showCoordinates = true;
                    this.repaint();
                } else {
                    AppSettings.showCoordinates = false;
                    this.repaint();
                }
                break;
            case Canvas.KEY_NUM2:
                // Pans by 20 pixels while zoomX is below 1.0, otherwise by 20 * zoomX * 1.5, which
                // is 30 pixels at zoom 1.0. Key 2 lowers offsetY and 8 raises it; 4 lowers offsetX
                // and 6 raises it.
                if (zoomX >= 1.0D) {
                    this.offsetY = (int) (this.offsetY - 20.0D * zoomX * 1.5D);
                } else {
                    this.offsetY -= 20;
                }

                this.repaint();
                break;
            case Canvas.KEY_NUM3:
                // Key 3 swaps the background between the blank buffer and the ground image.
                if (!AppSettings.skyMode) {
                    AppSettings.skyMode = true;
                    this.repaint();
                } else {
                    AppSettings.skyMode = false;
                    this.repaint();
                }
                break;
            case Canvas.KEY_NUM4:
                if (zoomX >= 1.0D) {
                    this.offsetX = (int) (this.offsetX - 20.0D * zoomX * 1.5D);
                } else {
                    this.offsetX -= 20;
                }

                this.repaint();
                break;
            case Canvas.KEY_NUM5:
                this.keyDownTime = System.currentTimeMillis();
                break;
            case Canvas.KEY_NUM6:
                if (zoomX >= 1.0D) {
                    this.offsetX = (int) (this.offsetX + 20.0D * zoomX * 1.5D);
                } else {
                    this.offsetX += 20;
                }

                this.repaint();
                break;
            case Canvas.KEY_NUM7:
                // Key 7 zooms out by 0.7 per press while the scale is under 1,000,000 metres:
                // going from zoom 0.2 to 0.14 moves the label from 26 to 37 metres. Scale and
                // centre are recomputed even when the limit blocks the change.
                if (this.scaleMeters < 1000000.0D) {
                    zoomX *= 0.7D;
                    zoomY *= 0.7D;
                }

                this.updateScale();
                // Recentring after a zoom keeps the newest point in the middle, since the zoom
                // changes where it maps.
                this.centerOnLast();
                this.repaint();
                break;
            case Canvas.KEY_NUM8:
                if (zoomX >= 1.0D) {
                    this.offsetY = (int) (this.offsetY + 20.0D * zoomX * 1.5D);
                } else {
                    this.offsetY += 20;
                }

                this.repaint();
                break;
            case Canvas.KEY_NUM9:
                // Key 9 zooms in by 1.3 only if the result stays at or below 1.0, so this key
                // never pushes zoomX past 1.0; 0.2 becomes 0.26.
                if (zoomX * 1.3D <= 1.0D) {
                    zoomX *= 1.3D;
                    zoomY *= 1.3D;
                }

                this.updateScale();
                this.centerOnLast();
                this.repaint();
                break;
            default:
                break;
        }
    }

    /**
     * A release with no matching press measures from whatever keyDownTime was last stored.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_POUND:
                // long press toggles full screen, short press opens the height graph
                if (System.currentTimeMillis() - this.keyDownTime > 2000L) {
                    if (!AppSettings.fullScreen) {
                        this.setFullScreenMode(true);
                        AppSettings.fullScreen = true;
                    } else {
                        this.setFullScreenMode(false);
                        AppSettings.fullScreen = false;
                    }
                } else {
                    // A short press creates the graph canvas on first use, refreshes its command
                    // and fit, shows it, raises the flash flag and drops MainMidlet's reference to
                    // the trail canvas.
                    if (MainMidlet.heightCanvas == null) {
                        MainMidlet.heightCanvas = new GraphCanvas(this.midlet);
                    }

                    MainMidlet.heightCanvas.updateToggleCommand();
                    MainMidlet.heightCanvas.fitToWidth();
                    this.showScreen(MainMidlet.heightCanvas);
                    AppSettings.redrawPending = true;
                    MainMidlet.realTrailCanvas = null;
                }
                break;
            case Canvas.KEY_NUM0:
                // Holding for over 2 s resets the trail. A short press flips the view and
                // re-centres, because flipping switches the screen mapping.
                if (System.currentTimeMillis() - this.keyDownTime > 2000L) {
                    // resetTrail acts through the data canvas, and the repaint then shows the
                    // result.
                    this.resetTrail();
                    this.repaint();
                } else if (!AppSettings.flipped) {
                    AppSettings.flipped = true;
                    this.centerOnLast();
                    this.repaint();
                } else {
                    AppSettings.flipped = false;
                    this.centerOnLast();
                    this.repaint();
                }
                break;
            case Canvas.KEY_NUM5:
                // Holding for over 2 s toggles autoRotate. A short press only re-centres on the
                // newest point.
                if (System.currentTimeMillis() - this.keyDownTime > 2000L) {
                    // A long press toggles autoRotate and recentres under the new mapping.
                    if (!AppSettings.autoRotate) {
                        AppSettings.autoRotate = true;
                        this.centerOnLast();
                        this.repaint();
                    } else {
                        AppSettings.autoRotate = false;
                        this.centerOnLast();
                        this.repaint();
                    }
                } else {
                    this.centerOnLast();
                    this.repaint();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Held keys repeat only panning and zooming, with 40-pixel pan steps, or 40 * zoomX * 1.5 at
     * zoom 1.0 and above, and the same zoom limits as keyPressed; toggles and timed keys do not
     * repeat.
     */
    public final void keyRepeated(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                if (zoomX >= 1.0D) {
                    this.offsetY = (int) (this.offsetY - 40.0D * zoomX * 1.5D);
                } else {
                    this.offsetY -= 40;
                }

                this.repaint();
                break;
            case Canvas.KEY_NUM4:
                if (zoomX >= 1.0D) {
                    this.offsetX = (int) (this.offsetX - 40.0D * zoomX * 1.5D);
                } else {
                    this.offsetX -= 40;
                }

                this.repaint();
                break;
            case Canvas.KEY_NUM6:
                if (zoomX >= 1.0D) {
                    this.offsetX = (int) (this.offsetX + 40.0D * zoomX * 1.5D);
                } else {
                    this.offsetX += 40;
                }

                this.repaint();
                break;
            case Canvas.KEY_NUM7:
                if (this.scaleMeters < 1000000.0D) {
                    zoomX *= 0.7D;
                    zoomY *= 0.7D;
                }

                this.updateScale();
                this.centerOnLast();
                this.repaint();
                break;
            case Canvas.KEY_NUM8:
                if (zoomX >= 1.0D) {
                    this.offsetY = (int) (this.offsetY + 40.0D * zoomX * 1.5D);
                } else {
                    this.offsetY += 40;
                }

                this.repaint();
                break;
            case Canvas.KEY_NUM9:
                if (zoomX * 1.3D <= 1.0D) {
                    zoomX *= 1.3D;
                    zoomY *= 1.3D;
                }

                this.updateScale();
                this.centerOnLast();
                this.repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Switches this canvas's MIDlet display to the given screen.
     */
    private void showScreen(Displayable displayable) {
        Display.getDisplay(this.midlet).setCurrent(displayable);
    }
}
