/*
 * Draws a recorded trail from the shared AppSettings.heightPoints list as connected line segments.
 * Map coordinates are scaled by zoom and shifted by pan offsets, so the newest point can be kept
 * at the screen centre. Key presses pan, zoom, recentre and flip display flags kept in
 * AppSettings. The pound and zero keys compare press and release times to pick between two
 * actions. The two soft commands open a fresh main menu or start and stop the sampling thread held
 * in MainMidlet, relabelling the toggle to match AppSettings.sampling.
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

public final class TrailCanvas3 extends Canvas
  implements CommandListener
{
  /**
   * Pan offsets in screen pixels, added after scaling. Keys change them, and centerOnLast and
   * reset overwrite them.
   */
  private int offsetX = 0;
  private int offsetY = 0;
  /**
   * Set in keyPressed for the pound and zero keys, and read in keyReleased to measure how long the
   * key was held.
   */
  private long lastKeyTime;
  private MIDlet midlet;
  private Image buffer;
  private int centerX;
  private int centerY;
  private int width;
  private int height;
  /**
   * Screen pixels per map unit. Zooming changes it by a factor of 0.49 or 1.69 per step, so it
   * moves in jumps.
   */
  private double zoom = 0.5D;
  private Command menuCommand;
  private Command toggleCommand;
  /**
   * Grows by 0.5 on every paint and is never reset here, so it tracks the number of paints.
   */
  private double calories;
  private double distance;
  private int screenX;
  private int screenY;
  private int lastX;
  private int lastY;
  private Image pointImage;
  private Image startImage;
  private Image groundImage;
  /**
   * Counts paints since the last spoken announcement; key zero needs at least 50 before it speaks
   * again.
   */
  private int frameCounter;

  public TrailCanvas3(MIDlet midlet)
  {
    this.calories = 0.0D;
    this.distance = 0.0D;
    this.frameCounter = 0;
    this.width = getWidth();
    this.height = getHeight();
    // A missing image is ignored and leaves its field null.
    try {
      this.startImage = Image.createImage("/images/s_point.png");
    } catch (IOException ioe) {
    }
    try {
      this.pointImage = Image.createImage("/images/point.png");
    } catch (IOException ioe) {
    }
    try {
      this.groundImage = Image.createImage("/images/ground.png");
    } catch (IOException ioe) {
    }
    // Off-screen image the size of the canvas at construction. MIDP fills a new mutable image with
    // white, so it serves as a plain background.
    this.buffer = Image.createImage(this.width, this.height);

    this.midlet = midlet;

    setCommandListener(this);
    setFullScreenMode(false);

    // These centre values must be set before centerOnLast runs at the end of the constructor,
    // because it places the last point using them.
    this.centerX = (this.width / 2);
    this.centerY = (this.height / 2);

    this.menuCommand = new Command(Strings.menuLabel, Command.BACK, 1);
    addCommand(this.menuCommand);
    this.toggleCommand = new Command(Strings.startLabel, Command.OK, 1);

    addCommand(this.toggleCommand);
    centerOnLast();
  }

  public final void paint(Graphics g)
  {
    this.frameCounter += 1;

    // Sky mode paints the ground picture behind the trail; otherwise the plain buffer is used.
    if (AppSettings.skyMode)
      g.drawImage(this.groundImage, 0, 0, 0);
    else
      g.drawImage(this.buffer, 0, 0, 0);
    int startIndex;
    g.setColor(0, 0, 255);

    int size = AppSettings.heightPoints.size();

    // Only the most recent pointLimit points are drawn
    if (size < AppSettings.pointLimit)
      startIndex = 0;
    else {
      startIndex = size - AppSettings.pointLimit;
    }

    this.distance = 0.0D;
    for (int i = startIndex; i < size - 1; i++) {
      // Map y grows upwards on screen. For a 240 by 320 canvas at zoom 0.5 with no offsets, point
      // (100, 40) maps to x = 50 + 120 = 170 and y = 320 - 20 - 160 = 140.
      this.screenX = (toScreenX(((Point3D)AppSettings.heightPoints.elementAt(i)).pointX) + this.centerX + this.offsetX);
      this.screenY = (this.height - toScreenY(((Point3D)AppSettings.heightPoints.elementAt(i)).pointY) - this.centerY + this.offsetY);

      this.lastX = (toScreenX(((Point3D)AppSettings.heightPoints.elementAt(i + 1)).pointX) + this.centerX + this.offsetX);
      this.lastY = (this.height - toScreenY(((Point3D)AppSettings.heightPoints.elementAt(i + 1)).pointY) - this.centerY + this.offsetY);

      // A segment is drawn when either end is on screen, with one pixel of slack on each side.
      if (isOnScreen(this.screenX, this.screenY) || isOnScreen(this.lastX, this.lastY))
        g.drawLine(this.screenX, this.screenY, this.lastX, this.lastY);
      // Distance is summed anew on every paint, over the newest pointLimit points.
      this.distance += ((Point3D)AppSettings.heightPoints.elementAt(i)).distanceTo((Point3D)AppSettings.heightPoints.elementAt(i + 1));
    }

    // The start marker uses element 0 even when it lies before the drawn window. The end marker
    // uses lastX and lastY from the loop, which keep earlier values when fewer than two points
    // exist.
    if (AppSettings.heightPoints.size() > 0) {
      // Each marker image is shifted up and left by 4 pixels from its point.
      g.drawImage(this.startImage, toScreenX(((Point3D)AppSettings.heightPoints.elementAt(0)).pointX) + this.centerX + this.offsetX - 4, this.height - toScreenY(((Point3D)AppSettings.heightPoints.elementAt(0)).pointY) - this.centerY + this.offsetY - 4, 0);
      g.drawImage(this.pointImage, this.lastX - 4, this.lastY - 4, 0);
    }
    this.calories += 0.5D;
    if (AppSettings.showCoordinates)
    {
      g.setColor(0, 0, 0);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

      g.drawString("Points added : " + AppSettings.heightPoints.size(), 2, 0, 0);
      g.drawString("Burned calories : " + this.calories, 2, g.getFont().getHeight(), 0);
      // These two lines show the newest point's screen position, not a geographic one.
      g.drawString("Longitude : " + this.lastX, 2, 2 * g.getFont().getHeight(), 0);
      g.drawString("Latitude : " + this.lastY, 2, 3 * g.getFont().getHeight(), 0);
      // The cast binds before the division, so a distance of 2599.7 shows as 2599 / 100 = 25.
      g.drawString("Distance : " + (int)this.distance / 100, 2, 4 * g.getFont().getHeight(), 0);
      g.drawString("Speed  : " + 10, 2, 5 * g.getFont().getHeight(), 0);
      g.drawString("Free memory : " + Runtime.getRuntime().freeMemory(), 2, 6 * g.getFont().getHeight(), 0);
    }
  }

  private boolean isOnScreen(int x, int y)
  {
    if ((x < -1) || (x > this.width) || (y < -1) || (y > this.height))
      return false;
    return true;
  }

  private int toScreenX(double mapX)
  {
    return (int)(this.zoom * mapX);
  }

  private int toScreenY(double mapY)
  {
    return (int)(this.zoom * mapY);
  }

  /**
   * Rounds down when the tenths digit is 5 or less, otherwise up. For example, 2.5 gives 2 and 2.6
   * gives 3. Whole numbers come back unchanged, so the calls below yield 18, 96 and 11281.
   */
  private static int roundHalf(float coord)
  {
    if ((int)(coord * 10.0F) % 10 <= 5) {
      return (int)coord;
    }
    return (int)Math.ceil(coord);
  }

  // Press time is recorded in keyPressed; a hold longer than two seconds
  // selects the alternative action.
  public final void keyReleased(int keyCode)
  {
    long time;

    switch (keyCode) {
    case Canvas.KEY_POUND:
      time = System.currentTimeMillis();
      // Holding longer than two seconds toggles full screen. A shorter press switches to the trail
      // map canvas, which is created on first use and then reused.
      if (time - this.lastKeyTime > 2000L) {
        if (!AppSettings.fullScreen) {
          setFullScreenMode(true);
          AppSettings.fullScreen = true;
        }
        else {
          setFullScreenMode(false);
          AppSettings.fullScreen = false;
        }
      }
      else {
        if (MainMidlet.trailDemo == null)
          MainMidlet.trailDemo = new TrailMapCanvas(this.midlet);
        MainMidlet.trailDemo.updateToggleCommand();
        setDisplay(MainMidlet.trailDemo);
        // Flags the map canvas to redraw once it is shown.
        AppSettings.redrawPending = true;
      }break;
    case Canvas.KEY_NUM0:
      time = System.currentTimeMillis();
      // Holding longer than two seconds clears the trail. A shorter press speaks an announcement,
      // but only after at least 50 paints since the previous one.
      if (time - this.lastKeyTime > 2000L) {
        reset();
        repaint(); } else {
        if (this.frameCounter < 50)
          return;
        this.frameCounter = 0;
        SpeechAnnouncer sa = new SpeechAnnouncer(roundHalf(18.0F), roundHalf(96.0F), roundHalf(11281.0F));

        sa.start();
      }break;
    }
  }

  private void reset()
  {
    // The stopped sampler is replaced by a new SamplingThread so that a later start command starts
    // a fresh one. The label is then set back to start because sampling is now false.
    MainMidlet.repaintThread.stop();
    AppSettings.heightPoints.removeAllElements();
    MainMidlet.repaintThread = new SamplingThread();
    AppSettings.sampling = false;
    updateToggleCommand();
    this.offsetX = 0;
    // The view restarts with the origin shifted half a screen down from the centre.
    this.offsetY = (this.height / 2);
  }

  public final void keyPressed(int keyCode)
  {
    switch (keyCode)
    {
    case Canvas.KEY_POUND:
      this.lastKeyTime = System.currentTimeMillis();
      break;
    case Canvas.KEY_STAR:
      if (!AppSettings.backLightOn) {
        AppSettings.backLightOn = true;
        MainMidlet.backLight.turnOn();
      }
      else {
        MainMidlet.backLight.turnOff();
        AppSettings.backLightOn = false;
      }break;
    case Canvas.KEY_NUM0:
      this.lastKeyTime = System.currentTimeMillis();
      break;
    case Canvas.KEY_NUM1:
      if (!AppSettings.showCoordinates) {
        AppSettings.showCoordinates = true;
        repaint();
      }
      else {
        AppSettings.showCoordinates = false;
        repaint();
      }break;
    case Canvas.KEY_NUM2:
      // The pan step is 15 pixels below zoom 1. From zoom 1 upward it scales with zoom; at zoom
      // 1.183 the step is about 26.6 and is truncated along with the offset.
      if (this.zoom >= 1.0D)
        this.offsetY = (int)(this.offsetY - 15.0D * this.zoom * 1.5D);
      else
        this.offsetY -= 15;
      repaint();
      break;
    case Canvas.KEY_NUM3:
      if (!AppSettings.skyMode) {
        AppSettings.skyMode = true;
        repaint();
      }
      else {
        AppSettings.skyMode = false;
        repaint();
      }break;
    case Canvas.KEY_NUM4:
      if (this.zoom >= 1.0D)
        this.offsetX = (int)(this.offsetX - 15.0D * this.zoom * 1.5D);
      else
        this.offsetX -= 15;
      repaint();
      break;
    case Canvas.KEY_NUM5:
      centerOnLast();
      repaint();
      break;
    case Canvas.KEY_NUM6:
      if (this.zoom >= 1.0D)
        this.offsetX = (int)(this.offsetX + 15.0D * this.zoom * 1.5D);
      else
        this.offsetX += 15;
      repaint();
      break;
    case Canvas.KEY_NUM7:
      // For any positive zoom the test holds, so each press multiplies zoom by 0.49. For example,
      // 0.5 becomes 0.245.
      if (this.zoom * 0.7D > 0.0D) {
        this.zoom *= 0.7D;
        this.zoom *= 0.7D;
      }
      centerOnLast();
      repaint();
      break;
    case Canvas.KEY_NUM8:
      if (this.zoom >= 1.0D)
        this.offsetY = (int)(this.offsetY + 15.0D * this.zoom * 1.5D);
      else
        this.offsetY += 15;
      repaint();
      break;
    case Canvas.KEY_NUM9:
      // Zoom grows by 1.69 only while one 1.3 step stays at or below 1. Zoom can therefore end
      // above 1: 0.7 becomes 1.183, and then no further step is allowed.
      if (this.zoom * 1.3D <= 1.0D) {
        this.zoom *= 1.3D;
        this.zoom *= 1.3D;
      }
      centerOnLast();
      repaint();
    }
  }

  /**
   * Held keys pan twice as far per repeat as a single press. Zoom steps and recentring are the
   * same as in keyPressed.
   */
  public final void keyRepeated(int keyCode)
  {
    switch (keyCode) {
    case Canvas.KEY_NUM2:
      if (this.zoom >= 1.0D)
        this.offsetY = (int)(this.offsetY - 30.0D * this.zoom * 1.5D);
      else
        this.offsetY -= 30;
      repaint();
      break;
    case Canvas.KEY_NUM4:
      if (this.zoom >= 1.0D)
        this.offsetX = (int)(this.offsetX - 30.0D * this.zoom * 1.5D);
      else
        this.offsetX -= 30;
      repaint();
      break;
    case Canvas.KEY_NUM6:
      if (this.zoom >= 1.0D)
        this.offsetX = (int)(this.offsetX + 30.0D * this.zoom * 1.5D);
      else
        this.offsetX += 30;
      repaint();
      break;
    case Canvas.KEY_NUM7:
      if (this.zoom * 0.7D > 0.0D) {
        this.zoom *= 0.7D;
        this.zoom *= 0.7D;
      }
      centerOnLast();
      repaint();
      break;
    case Canvas.KEY_NUM8:
      if (this.zoom >= 1.0D)
        this.offsetY = (int)(this.offsetY + 30.0D * this.zoom * 1.5D);
      else
        this.offsetY += 30;
      repaint();
      break;
    case Canvas.KEY_NUM9:
      if (this.zoom * 1.3D <= 1.0D) {
        this.zoom *= 1.3D;
        this.zoom *= 1.3D;
      }
      centerOnLast();
      repaint();
    }
  }

  /**
   * A new Command replaces the old one each time. commandAction compares by identity against this
   * field, so the field must always hold the command that is currently added.
   */
  public final void updateToggleCommand()
  {
    if (AppSettings.sampling) {
      removeCommand(this.toggleCommand);
      this.toggleCommand = new Command(Strings.stopLabel, Command.OK, 1);
      addCommand(this.toggleCommand);
    }
    else {
      removeCommand(this.toggleCommand);
      this.toggleCommand = new Command(Strings.startLabel, Command.OK, 1);
      addCommand(this.toggleCommand);
    }
  }

  // Shifts the view offsets until the last recorded point sits at the screen centre.
  private void centerOnLast() {
    if (AppSettings.heightPoints.size() == 0)
      return;
    int x = (toScreenX(((Point3D)AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).pointX) + this.centerX + this.offsetX);
    int y = (this.height - toScreenY(((Point3D)AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).pointY) - this.centerY + this.offsetY);

    // The test reads x and y computed before the offsets moved, so the loop makes two passes. With
    // centerX 120 and the point at x 170, the first pass lowers offsetX by 50, and the second pass
    // recomputes x as 120 and adds 0.
    while ((Math.abs(this.centerX - x) > 0) || (Math.abs(this.centerY - y) > 0))
    {
      x = (toScreenX(((Point3D)AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).pointX) + this.centerX + this.offsetX);
      y = (this.height - toScreenY(((Point3D)AppSettings.heightPoints.elementAt(AppSettings.heightPoints.size() - 1)).pointY) - this.centerY + this.offsetY);
      this.offsetX += this.centerX - x;
      this.offsetY += this.centerY - y;
    }
  }

  public final void commandAction(Command command, Displayable display)
  {
    if (command == this.menuCommand) {
      // Each menu command builds a new main menu rather than reusing an earlier one.
      MainMidlet.menuListDemo = new MainMenu2(this.midlet);

      setDisplay(MainMidlet.menuListDemo.menu);
    }
    else if (command == this.toggleCommand) {
      // The toggle relabelling reads AppSettings.sampling after the start or stop call, so the
      // label follows whatever that flag then holds.
      if (AppSettings.sampling) {
        MainMidlet.repaintThread.stop();
      } else {
        MainMidlet.repaintThread.start();
        MainMidlet.backLight.turnOn();
      }
      updateToggleCommand();
    }
  }

  private void setDisplay(Displayable item) {
    Display.getDisplay(this.midlet).setCurrent(item);
  }
}
