/*
 * Draws an altitude profile of AppSettings.heightPoints, one pixel column per point, with the
 * newest altitude marked by a red line and a label. Each paint recomputes the vertical scale from
 * the shared altitude bounds and shifts the columns by scrollOffset. Auto-scroll keeps the newest
 * point at the right edge. Keys toggle the backlight, the sky background and full screen, scroll
 * by hand, and on long presses clear the points; a short press of # switches to the shared
 * TrailCanvas3. The OK command starts or stops MainMidlet.repaintThread.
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

public final class HeightGraphCanvas extends Canvas implements CommandListener {

	private Image buffer;
	private int width = getWidth();
	private int height = getHeight();
	/**
	 * Pixels per meter, set from the current bounds by updateScale.
	 */
	private double scale;

	private String heightText = "";
	private MIDlet midlet;
	private Command menuCommand;
	private Command toggleCommand;
	/**
	 * Added to a point's index to get its x; negative values shift the profile left.
	 */
	private int scrollOffset = 0;
	private Image skyImage;
	private boolean autoScroll = true;
	/**
	 * Time of the last 0 or # press, which keyReleased reads to tell a hold of over two seconds
	 * from a tap.
	 */
	private long lastKeyTime;
	/**
	 * Start of a one-second window that begins when a paint finds redrawPending set.
	 */
	private long flashStart;

	public HeightGraphCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setCommandListener(this);
		setFullScreenMode(false);

		updateScale();

		try {
			// Load the images form the resource files.
			skyImage = Image.createImage("/images/sky.png");
		} catch (IOException ex1) {
		}

		// Create the double buffer for the smooth screen updates.
		buffer = Image.createImage(width, height);

		// Create the commands for the menu.
		menuCommand = new Command(Strings.menuLabel, Command.BACK, 1);
		toggleCommand = new Command(Strings.startLabel, Command.OK, 1);

		addCommand(toggleCommand);
		addCommand(menuCommand);
		repaint();
	}

	/**
	 * The extra 100 leaves headroom at the top. Example: height 200, minAltitude 100 and
	 * maxAltitude 300 give 200 / 300 ≈ 0.667 pixels per meter, so the maximum lands at y 67.
	 */
	private void updateScale() {
		scale = height
				/ (AppSettings.maxAltitude + 100.0 - AppSettings.minAltitude);
	}

	/**
	 * True for x from -1 through width, one column beyond each edge.
	 */
	private boolean isInView(int i) {
		if (i < -1 || i > width) {
			return false;
		}
		return true;
	}

	public final void paint(Graphics g) {
		Point3D point;
		
		// Recomputed on every paint, so new altitude bounds take effect without rebuilding the
		// canvas.
		updateScale();

		if (AppSettings.skyMode) {
			g.drawImage(skyImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}

		int size = AppSettings.heightPoints.size();
		// Reads the newest point, so the vector must hold at least one point when paint runs.
		point = (Point3D) AppSettings.heightPoints.elementAt(size - 1);
		int z = point.pointZ;
		int lastHeightPoint = altitudeToY(z);

		int startIndex;
		g.setColor(0, 0, 0);
		int thisAltitude, nextAltitude;
		// Only the newest pointLimit points are drawn. Example: 4000 points with a limit of 3600
		// start at index 400.
		if (size < AppSettings.pointLimit) {
			startIndex = 0;
		} else {
			startIndex = size - AppSettings.pointLimit;
		}

		for (int i = startIndex; i < size - 1; i++) {
			point = (Point3D) AppSettings.heightPoints.elementAt(i);
			thisAltitude = point.pointZ;
			point = (Point3D) AppSettings.heightPoints.elementAt(i + 1);
			nextAltitude = point.pointZ;

			// In sky mode, column i+1 of each segment gets a vertical fill line down to the
			// bottom.
			if (isInView(i + scrollOffset)) {
				if (AppSettings.skyMode) {
					// The fill lines at the first drawn column and the newest column are black,
					// not shaded.
					if (i == AppSettings.heightPoints.size() - 2 || i == startIndex) {
						g.setColor(0, 0, 0);
						g.drawLine(i + 1 + scrollOffset,
								altitudeToY(nextAltitude), i + 1 + scrollOffset,
								height);
					} else {
						// The shade darkens toward the bottom of the screen. Example: y 200 gives
						// RGB (130, 74, 40); on a screen over 360 pixels tall it ends in black.
						g.setColor(Math.max(0, 180 - altitudeToY(nextAltitude) / 4),
								Math.max(0, 140 - altitudeToY(nextAltitude) / 3),
								Math.max(0, 90 - altitudeToY(nextAltitude) / 4));

						g.drawLine(i + 1 + scrollOffset,
								altitudeToY(nextAltitude), i + 1 + scrollOffset,
								height);
					}
					
					// The profile segment is drawn over the fill in black.
					g.setColor(0, 0, 0);
					g.drawLine(i + scrollOffset, altitudeToY(thisAltitude), i + 1
							+ scrollOffset, altitudeToY(nextAltitude));
				} else {
					g.setColor(122, 68, 21);
					g.drawLine(i + scrollOffset, altitudeToY(thisAltitude), i + 1
							+ scrollOffset, altitudeToY(nextAltitude));
				}
			}
		}

		// Example: width 176 and 170 points with offset 0 exceed 156, so each paint moves the
		// profile one pixel left.
		if (AppSettings.heightPoints.size() + scrollOffset > width - 20) {
			scrollOffset--;
		}

		g.setColor(0xFF0000);
		g.drawLine(0, lastHeightPoint, width, lastHeightPoint);

		// The figure is the newest altitude.
		heightText = String.valueOf(z) + " Meters";
		g.setColor(0, 0, 0);
		
		// The label sits 20 pixels above the red line unless that line is within 30 pixels of the
		// top; there it is pinned at y 10.
		if (lastHeightPoint > 30) {
			g.drawString(heightText, 0, lastHeightPoint - 20, Graphics.LEFT
					| Graphics.TOP);
		} else {
			g.drawString(heightText, 0, 10, Graphics.LEFT | Graphics.TOP);
		}

		if (autoScroll) {
			// Auto-scroll overrides the step above by bringing size + scrollOffset to exactly
			// width. Example: width 176 and 200 points give an offset of -24.
			clampScroll();
		}

		if (AppSettings.redrawPending) {
			flashStart = System.currentTimeMillis();
			AppSettings.redrawPending = false;
		}

		if ((System.currentTimeMillis() - flashStart) < 1000) {
			g.setColor(0xFF0000);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));	
		}
	}

	/**
	 * Moves scrollOffset one step at a time, from either side, until size + scrollOffset equals
	 * width.
	 */
	private void clampScroll() {
		int size = AppSettings.heightPoints.size();
		if (size + scrollOffset > width) {
			while (size + scrollOffset > width) {
				scrollOffset--;
			}
		} else if (size + scrollOffset < width) {
			while (size + scrollOffset < width) {
				scrollOffset++;
			}
		}
	}

	/**
	 * Higher altitudes give smaller y, so the profile rises upward. Example, with the scale from
	 * updateScale's example: altitude 250 gives 200 − 100 = y 100.
	 */
	private int altitudeToY(int altitude) {
		return height
				- (int) (scale * (altitude - AppSettings.minAltitude));
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_STAR : { // Backlight
				// Toggles the flag and the backlight together.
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
				// Only the press time is recorded; the action happens on release.
				lastKeyTime = System.currentTimeMillis();
				break;
			}
			case Canvas.KEY_NUM1 : {
				// Key 1 has no effect on this screen.
				break;
			}

			case Canvas.KEY_POUND : { // Full screen
				lastKeyTime = System.currentTimeMillis();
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

			case Canvas.KEY_NUM4 : {
				// Manual scrolling turns auto-scroll off, so the next paint keeps the offset.
				autoScroll = false;
				scrollOffset -= 20;
				repaint();
				break;
			}
			case Canvas.KEY_NUM6 : {
				autoScroll = false;
				scrollOffset += 20;
				repaint();
				break;
			}
			case Canvas.KEY_NUM5 : {
				// Key 5 restores auto-scroll and realigns at once.
				autoScroll = true;
				clampScroll();
				repaint();
				break;
			}
		}
	}

	public final void keyReleased(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM0 : {
				long time = System.currentTimeMillis();
				// A hold of over two seconds clears the profile; a shorter press does nothing.
				if (time - lastKeyTime > 2000) {
					resetView();
					repaint();
				}
				break;
			}
			case Canvas.KEY_POUND : {

				long time = System.currentTimeMillis();
				if (time - lastKeyTime > 2000) {
					// A hold of over two seconds toggles full screen; a tap switches to the trail
					// screen and sets redrawPending for it.
					if (!AppSettings.fullScreen) {
						setFullScreenMode(true);
						AppSettings.fullScreen = true;
					} else {
						setFullScreenMode(false);
						AppSettings.fullScreen = false;
					}
				} else {
					if (MainMidlet.realTrailDemo == null) {
						MainMidlet.realTrailDemo = new TrailCanvas3(midlet);
					}
					MainMidlet.realTrailDemo.updateToggleCommand();
					show(MainMidlet.realTrailDemo);
					AppSettings.redrawPending = true;
				}
				break;
			}
		}
	}

	private void resetView() {
		// The running sampler is stopped before the points are cleared, then replaced with a new
		// SamplingThread so the next start command acts on the new instance. sampling is set false
		// so the label reads start.
		MainMidlet.repaintThread.stop();
		AppSettings.heightPoints.removeAllElements();
		MainMidlet.repaintThread = new SamplingThread();
		AppSettings.sampling = false;
		updateToggleCommand();
		scrollOffset = 0;
	}

	public final void keyRepeated(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM4 : {
				// Held keys scroll 50 pixels per repeat instead of 20.
				autoScroll = false;
				scrollOffset -= 50;
				repaint();
				break;
			}
			case Canvas.KEY_NUM6 : {
				autoScroll = false;
				scrollOffset += 50;
				repaint();
				break;
			}
		}
	}

	public final void updateToggleCommand() {
		// The OK command is removed before its replacement is added, so only one is present. While
		// sampling it shows the stop label.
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
		// Opens a newly built MainMenu2 each time.
		if (c == menuCommand) {
			MainMidlet.menuListDemo = new MainMenu2(midlet);
			show(MainMidlet.menuListDemo.menu);
			return;
		}
		// sampling is not changed here, so the label follows whatever value it has after the thread
		// call.
		if (c == toggleCommand) {
			// Sampling decides the action: a running sampler is stopped, otherwise it is started
			// and the backlight is switched on.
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
