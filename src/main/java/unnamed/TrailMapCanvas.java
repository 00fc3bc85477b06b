/*
 * Draws the sampled points as a plan-view track: a blue polyline through the newest pointLimit
 * points, a start marker at the first point and a marker at the newest. Each paint refits scaleX
 * and scaleY to the shared bounds in AppSettings, and toScreenX and toScreenY turn each point's x
 * and y into pixels. Keys toggle the backlight, the coordinate text, the background and full
 * screen, and a long press of 0 clears the points; a short press of # switches to the shared
 * HeightGraphCanvas. The OK command starts or stops MainMidlet.repaintThread.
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

/**
 * Draws the track of AppSettings.heightPoints in plan view, with x across and y up,
 * inside a 5-pixel margin.
 */
public final class TrailMapCanvas extends Canvas implements CommandListener {

	private Image buffer;
	private int width = getWidth();
	private int height = getHeight();
	private double scaleX;
	private double scaleY;
	private MIDlet midlet;
	private Command menuCommand;
	private Command toggleCommand;
	
	private Image pointImage;
	private Image groundImage;
	/**
	 * Kept as fields, so their values survive from one paint to the next.
	 */
	private int startX;
	private int endY;
	private int endX;
	private int startY;
	private Image startImage;
	
	/**
	 * Press time of 0 or #, compared in keyReleased with the release time to tell a hold of over
	 * two seconds.
	 */
	private long keyTime;
	private long flashStart;
	
	public TrailMapCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setCommandListener(this);
		setFullScreenMode(false);

		updateScale();

		try {
			// Load the images form the resource files.
			startImage = Image.createImage("/images/s_point.png");
			pointImage = Image.createImage("/images/point.png");
			groundImage = Image.createImage("/images/ground.png");
		} catch (IOException ex) {
		}

		menuCommand = new Command(Strings.menuLabel, Command.BACK, 1);
		addCommand(menuCommand);
		toggleCommand = new Command(Strings.startLabel, Command.OK, 1);
		addCommand(toggleCommand);

		// Create the double buffer for the smooth screen updates.
		buffer = Image.createImage(width, height);

		repaint();
	}

	private void updateScale() {
		// Fits the bounding box into width − 10 by height − 10. Example: width 176 over 0.01
		// gives 16600 pixels per unit.
		scaleX = (width - 10) / (AppSettings.maxX - AppSettings.minX);
		scaleY = (height - 10) / (AppSettings.maxY - AppSettings.minY);
	}

	// Draw the map
	public final void paint(Graphics g) {
		// Refitted on each paint, so changed bounds take effect.
		updateScale();

		if (AppSettings.skyMode) {
			g.drawImage(groundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		} else {
			// Draw from the frame buffer the result.
			g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}

		g.setColor(0, 0, 255);

		int startIndex;
		int size = AppSettings.heightPoints.size();
		// Example: with pointLimit 3600 and 3700 points, drawing starts at index 100.
		if (size < AppSettings.pointLimit) {
			startIndex = 0;
		} else {
			startIndex = size - AppSettings.pointLimit;
		}

		// With fewer than two points the loop draws nothing, and endX and endY keep their values
		// from the last paint, 0 on the first.
		for (int i = startIndex; i < size - 1; i++) {
			startX = toScreenX(((Point3D) AppSettings.heightPoints.elementAt(i)).pointX);
			endX = toScreenX(((Point3D) AppSettings.heightPoints.elementAt(i + 1)).pointX);
			startY = toScreenY(((Point3D) AppSettings.heightPoints.elementAt(i)).pointY);
			endY = toScreenY(((Point3D) AppSettings.heightPoints.elementAt(i + 1)).pointY);

			g.drawLine(startX, startY, endX, endY);
		}
		// The start marker uses element 0 of the vector even when the line starts later, so at
		// least one point must exist. Both markers are shifted 4 pixels up and left.
		g.drawImage(startImage, toScreenX(((Point3D) AppSettings.heightPoints.elementAt(0)).pointX) - 4,
				toScreenY(((Point3D) AppSettings.heightPoints.elementAt(0)).pointY) - 4, 0);
		
		// After the loop, endX and endY hold the newest point's screen position.
		g.drawImage(pointImage, endX - 4, endY - 4, 0);

		if (AppSettings.showCoordinates) {
			g.setColor(0, 0, 0);
			// The figures shown are the screen pixels endX and endY of the newest point.
			g.drawString("Longitude : " + String.valueOf(endX), 2, 0, Graphics.LEFT | Graphics.TOP);
			g.drawString("Latitude : " + String.valueOf(endY), 2,
					g.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
		}

		// A set redrawPending starts a one-second window and is cleared, so it fires once.
		if (AppSettings.redrawPending) {
			flashStart = System.currentTimeMillis();
			AppSettings.redrawPending = false;
		}

		if ((System.currentTimeMillis() - flashStart) < 1000) {
			g.setColor(0xFF0000);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));	
		}
	}

	private int toScreenX(double x) {
		// minX maps to x 5. Example: a scale of 16600 and 0.005 above the minimum give x 88.
		return (int) ((scaleX * (x - AppSettings.minX)) + 5);
	}

	/**
	 * Example: height 208, scale 20000 and a point 0.004 above the minimum give 208 − 85 = y 123.
	 */
	private int toScreenY(double y) {
		// minY maps to height − 5, so larger y is up.
		return height
				- (int) ((scaleY * (y - AppSettings.minY)) + 5);
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_STAR : { // Backlight
				if (!AppSettings.backLightOn) {
					AppSettings.backLightOn = true;
					MainMidlet.backLight.turnOn();
				} else {
					MainMidlet.backLight.turnOff();
					AppSettings.backLightOn = false;
				}
				break;
			}
			case Canvas.KEY_NUM0 : {
				keyTime = System.currentTimeMillis();
				break;
			}
			case Canvas.KEY_NUM1 : { // Show coordinates
				// Key 1 toggles the coordinate text and repaints.
				if (!AppSettings.showCoordinates) {
					AppSettings.showCoordinates = true;
					repaint();
				} else {
					AppSettings.showCoordinates = false;
					repaint();
				}
				break;
			}
			case Canvas.KEY_POUND : { // Full screen
				keyTime = System.currentTimeMillis();
				break;
			}
			case Canvas.KEY_NUM3 : { // Sky map
				if (!AppSettings.skyMode) {
					AppSettings.skyMode = true;
					repaint();
				} else {
					AppSettings.skyMode = false;
					repaint();
				}
				break;
			}
		}
	}

	public final void keyReleased(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_POUND : {
			long time = System.currentTimeMillis();
			// A hold of over two seconds toggles full screen; a tap switches to the height screen,
			// refreshing its label from the shared sampling state first.
			if (time - keyTime > 2000) {
				if (!AppSettings.fullScreen) {
					setFullScreenMode(true);
					AppSettings.fullScreen = true;
				} else {
					setFullScreenMode(false);
					AppSettings.fullScreen = false;
				}
			} else {
				if (MainMidlet.heightDemo == null) {
					MainMidlet.heightDemo = new HeightGraphCanvas(
							midlet);
				}
				MainMidlet.heightDemo.updateToggleCommand();
				show(MainMidlet.heightDemo);
				AppSettings.redrawPending = true;
			}
			break;
		}
		case Canvas.KEY_NUM0 : {
			long time = System.currentTimeMillis();
			// Only a hold of over two seconds clears the track.
			if (time - keyTime > 2000) {
				resetTrail();
				repaint();
			}
			break;
		}
		}
	}

	private void resetTrail() {
		// Stops the sampler before clearing the points, then assigns a new SamplingThread so the
		// next start acts on the new instance.
		MainMidlet.repaintThread.stop();
		AppSettings.heightPoints.removeAllElements();
		MainMidlet.repaintThread = new SamplingThread();
		AppSettings.sampling = false;
		updateToggleCommand();
	}

	/**
	 * Removes the OK command before adding its replacement, so only one is present; the label
	 * reads stop while sampling.
	 */
	public final void updateToggleCommand() {
		if (AppSettings.sampling) {
			removeCommand(toggleCommand);
			toggleCommand = new Command(Strings.stopLabel, Command.OK, 1);
			addCommand(toggleCommand);
		} else {
			removeCommand(toggleCommand);
			toggleCommand = new Command(Strings.startLabel, Command.OK, 1);
			addCommand(toggleCommand);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == menuCommand) {
			// A new MainMenu2 is built on each visit.
			MainMidlet.menuListDemo = new MainMenu2(midlet);
			show(MainMidlet.menuListDemo.menu);
			return;
		}
		// sampling itself is not changed here; updateToggleCommand picks the label from its value
		// afterwards.
		if (c == toggleCommand) {// 恢复或者结束跟踪
			if (AppSettings.sampling) {
				MainMidlet.repaintThread.stop();
			} else {
				MainMidlet.repaintThread.start();
				MainMidlet.backLight.turnOn();
			}
			updateToggleCommand();
		}
	}

	private void show(Displayable displayable) {
		Display.getDisplay(midlet).setCurrent(displayable);
	}
}
