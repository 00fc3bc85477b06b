package unnamed;

import java.io.IOException;
import java.util.Vector;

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

// canvas for height graph object
public final class GraphCanvas extends Canvas implements CommandListener
{
    /**
     * Draws AppSettings.heightPoints as an altitude line graph, one pixel column per point. Point idx
     * is drawn at x = idx + offset.
     */
    private Image buffer;           // image buffer object
    /**
     * Width and height are captured once when the canvas is created. They size the buffer, the
     * scale and the scrolling.
     */
    private final int width = getWidth();   // canvas width
    private final int height = getHeight(); // canvas height
    private MIDlet midlet;          // MIDlet object
    private Command toggleCommand;		// record / pause Command
    private Command menuCommand;          // back to menu Command
    private Image skyImage;          // sky background image
    private String label;
    private boolean autoScroll = true;

    private long keyDownTime;
    private long flashStart;
    /**
     * Horizontal pixel shift. A negative offset moves older points off the left edge.
     */
    private int offset = 0;
    private double scale;

    // constructor for building form object
    public GraphCanvas(MIDlet m)
    {
        midlet = m;

        // The scale must exist before the first paint.
        updateScale();

        try {
            skyImage = Image.createImage("/images/sky.png");
        } catch(IOException ex) {
        }

        setFullScreenMode(false);
        setCommandListener(this);
        menuCommand = new Command(Strings.menuLabel, Command.BACK, 1);
        addCommand(menuCommand);

        toggleCommand = new Command(Strings.recordLabel, Command.OK, 1);
        addCommand(toggleCommand);

        // Blank off-screen image, drawn as the plain background when sky mode is off.
        buffer = Image.createImage(width, height);
        repaint();
    }

    // override canvas paint method
    public final void paint(Graphics g)
    {
        // Recomputed on every paint, because the min and max altitude widen as samples arrive.
        updateScale();

        if(AppSettings.skyMode) {
            g.drawImage(skyImage, 0, 0, 0);
        } else {
            g.drawImage(buffer, 0, 0, 0);
        }

        Vector values = AppSettings.heightPoints;
        Coordinate tp1, tp2;
        int size;

        double alt1, alt2;
        int limitStart = 0;

        int currY = 0;

        // The red current-height line needs at least two points; otherwise it stays at y 0.
        if ((size = values.size()) > 1)
        {
            tp1 = (Coordinate) values.elementAt(size - 1);
            currY =  toScreenY(tp1.altitude);
        }

        g.setColor(0, 0, 0);

        // limit points by limit...
        if(size < AppSettings.pointLimit) {
            limitStart = 0;
        } else {
            limitStart = size - AppSettings.pointLimit;
        }

        // draw graph
        if (size > 2)
        {
            // Each pass draws the segment from point idx to point idx+1.
            for (int idx = limitStart; idx < size - 1; idx++)
            {
                tp1 = (Coordinate) values.elementAt(idx);
                alt1 = tp1.altitude;

                tp2 = (Coordinate) values.elementAt(idx + 1);
                alt2 = tp2.altitude;

                // check if point is in view and draw point (including vertical offset)
                if( isInView(idx + offset) ) {
                    // check if sky mode is selected
                    if(AppSettings.skyMode) {
                        // check if last point or first point
                        if( idx != (AppSettings.heightPoints.size() - 2) && idx != 0) {
                            // set color
                            g.setColor(Math.max(0, 180 - (toScreenY(alt2) / 4)), Math.max(0, 140 - (toScreenY(alt2) / 3)), Math.max(0, 90 - (toScreenY(alt2) / 4)));
                            g.drawLine(idx + 1 + offset, toScreenY(alt2), idx + 1 + offset, height);
                        } else {
                            // set color
                            g.setColor(0, 0, 0);
                            g.drawLine(idx + 1 + offset, toScreenY(alt2), idx + 1 + offset, height);
                        }

                        // set color
                        g.setColor(0, 0, 0);
                        g.drawLine(idx + offset, toScreenY(alt1), idx + 1 + offset, toScreenY(alt2));
                    } else {
                        g.setColor(122, 68, 21);
                        // draw line bewtwen each two points (including vertical offset)
                        g.drawLine(idx + offset, toScreenY(alt1), idx + 1 + offset, toScreenY(alt2));
                    }
                }
            }

            // if point is off screen
            if(size + offset > width - 20) offset--;

            // draw current height point
            // set color
            g.setColor(255,0,0);
            g.drawLine(0, currY, width, currY);

            // write the current height point above the line
            if(size > 1) {
                tp1 = (Coordinate) values.elementAt(size - 1);
                label = String.valueOf((int)tp1.altitude) + " Meters";

                g.setColor(0, 0, 0);
                // if we have enough space without cropping the label
                if(currY > 30) {
                    g.drawString(label, 0, currY - 20, 0);
                } else {
                    g.drawString(label, 0, 10, 0);
                }
            }

            // check if autoScroll is enabled
            if(autoScroll) fitToWidth();
        }

        // flash message if redrawPending
        if( AppSettings.redrawPending ) {
            // save time for counting length of text
            flashStart = System.currentTimeMillis();
            AppSettings.redrawPending = false;
        }

        if( (System.currentTimeMillis() - flashStart) < 500 ) {
            g.setColor(255, 0, 0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString(Strings.flashMessage, 55, height / 2, 0);
        }
    }

    // calculate the scale of the graph, so size of screen will reflect max and min values (+/- some margin)
    private void updateScale()
    {
        // calculate the scale
        scale = height/ ((AppSettings.maxAltitude + 50.0) - AppSettings.minAltitude);
    }
    
    private boolean isInView(int point)
    {
        return point >= -1 && point <= width;
    }

    // auto scroll images to fit size of screen (for multiple image usage)
    public final void fitToWidth()
    {
        int length;

        if( (length = AppSettings.heightPoints.size()) + offset > width) {
            // move left
            while(length + offset > width) {
                offset--;
            }
        } else if(length + offset < width){
            // move right
            while(length + offset < width) {
                offset++;
            }
        }
    }

    private void restart() {
        // Resets the recorded data and relabels the toggle to match the new state.
        MainMidlet.dataCanvas.reset();
        updateToggleCommand();
    }

    /**
     * Screen y grows downward, so minAltitude maps to the bottom row (y = height). With scale 1,
     * minAltitude + 100 maps to height - 100.
     */
    private int toScreenY(double altitude) {
        return (height - (int)(scale * (altitude - AppSettings.minAltitude)));
    }

    /**
     * MIDP Command labels cannot be changed, so the command is removed and replaced. While sampling
     * is true, it reads pauseLabel and triggers stopThread; otherwise it reads recordLabel and
     * triggers startThread.
     */
    public final void updateToggleCommand() {
        // update java command for recording / pause feature
        if(AppSettings.sampling) {
            removeCommand(toggleCommand);
            toggleCommand = new Command(Strings.pauseLabel, Command.OK, 1);
            addCommand(toggleCommand);
        } else {
            removeCommand(toggleCommand);
            toggleCommand = new Command(Strings.recordLabel, Command.OK, 1);
            addCommand(toggleCommand);
        }
    }

    // process input from user
    public final void commandAction (Command c, Displayable d)
    {
        if (c == menuCommand) {
            // Returning to the menu builds a fresh MainMenu and drops this canvas reference.
            MainMidlet.menuList = new MainMenu(midlet);
            this.show (MainMidlet.menuList.menu);
            MainMidlet.heightCanvas = null;
        } else if(c == toggleCommand) {
            if(AppSettings.sampling) {
                MainMidlet.dataCanvas.stopThread();
            } else {
                MainMidlet.dataCanvas.startThread();
                MainMidlet.backLight.turnOn();
            }

            updateToggleCommand();
        }
    }

    // process input from user (Keys)
    public final void keyPressed (int keyCode)
    {
        // Keys 4 and 6 scroll by 40 px and turn off autoScroll, so paint does not snap the graph
        // back. Key 5 restores autoScroll, and key 3 toggles sky mode.
        switch(keyCode) {
            case Canvas.KEY_NUM4:
                autoScroll = false;
                offset = offset - 40;
                repaint();
                break;
            case Canvas.KEY_NUM6:
                autoScroll = false;
                offset = offset + 40;
                repaint();
                break;
            case Canvas.KEY_NUM5:
                autoScroll = true;
                fitToWidth();
                repaint();
                break;
            case Canvas.KEY_NUM3:
                if(!AppSettings.skyMode) {
                    AppSettings.skyMode = true;
                    repaint();
                } else {
                    AppSettings.skyMode = false;
                    repaint();
                }
                break;
            case Canvas.KEY_NUM0:
                // Keys 0 and # only record the press time; the action is chosen on release by hold
                // length.
                keyDownTime = System.currentTimeMillis();
                break;
            case Canvas.KEY_STAR:
                // The star key toggles the backlight and keeps AppSettings.backLightOn in step.
                if(!AppSettings.backLightOn) {
                    AppSettings.backLightOn = true;
                    MainMidlet.backLight.turnOn();
                } else {
                    MainMidlet.backLight.turnOff();
                    AppSettings.backLightOn = false;
                }
                break;
            case Canvas.KEY_POUND:
                keyDownTime = System.currentTimeMillis();
                break;
       }
    }

    // process input from user (Keys)
    public final void keyReleased(int keyCode)
    {
        switch ( keyCode )
        {
            case Canvas.KEY_POUND:
                // Holding # for more than 2000 ms toggles full-screen. A shorter press switches to
                // the stats canvas, creating it if needed, and drops this canvas.
                if( System.currentTimeMillis() - keyDownTime > 2000 )
                {
                    if(!AppSettings.fullScreen) {
                        setFullScreenMode(true);
                        AppSettings.fullScreen = true;
                    } else {
                        setFullScreenMode(false);
                        AppSettings.fullScreen = false;
                    }
                }
                else
                {
                    if(MainMidlet.dataCanvas == null) MainMidlet.dataCanvas = new StatsCanvas(midlet);
                    MainMidlet.dataCanvas.updateToggleCommand();
                    this.show (MainMidlet.dataCanvas);
                    MainMidlet.heightCanvas = null;
                    Runtime.getRuntime().gc();
                }

                break;

            case Canvas.KEY_NUM0:
                // Holding 0 for more than 2000 ms restarts recording.
                if( System.currentTimeMillis() - keyDownTime > 2000 ) {
                    restart();  repaint();
                }

                break;
        }
    }

    // process input from user (Keys)
    public final void keyRepeated (int keyCode)
    {
        // Held keys scroll 80 px per repeat, twice a single press.
        switch ( keyCode ) {
            case Canvas.KEY_NUM6:
                autoScroll = false;
                offset = offset + 80;
                repaint();
                break;
            case Canvas.KEY_NUM4:
                autoScroll = false;
                offset = offset - 80;
                repaint();
                break;
        }
    }

    // show displayable object
    private void show (Displayable d)
    {
        Display.getDisplay(midlet).setCurrent(d);
    }


}
