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
 * Trail view that scales the recorded points to fit the screen between AppSettings' min and max
 * bounds. A short press of # switches to MapCanvas2, and a long press of 0 resets the trail.
 */
public final class MapCanvas extends Canvas implements CommandListener {

	//	Command instances
	private Command toggleCommand;
	private Command menuCommand;
	private MIDlet midlet;

	//	Off-screen buffer and screen dimensions
	private Image buffer;
	/**
	 * Field initializers run before the constructor body, so both sizes are read before
	 * setFullScreenMode(false). They are never read again, so later full-screen toggles do not
	 * change them.
	 */
	private final int screenWidth = this.getWidth();
	private final int screenHeight = this.getHeight();

	//	Point images for trail display
	private Image pointImage;
	private Image groundImage;

	//	Timing variables for gesture detection
	private long keyPressTime;
	private long messageStartTime;

	//	Point images for trail display
	private Image startPointImage;
	private Image waypointImage;

	//	Map scaling factors
	private double scaleX = 0;
	private double scaleY = 0;
	private double zoom = 1;

	//	Constructor – initializes the canvas and loads required images
	public MapCanvas(MIDlet mid){
		this.setCommandListener(this);
		//	Remove fullscreen mode to access softkeys
		this.setFullScreenMode(false);

		this.midlet = mid;

		//	Create off-screen image buffer
		buffer = Image.createImage(screenWidth, screenHeight);

		//	Load graphics resources for trail visualization
		try{
			// An IOException here leaves this image and every later one in the block null, because
			// the catch does nothing.
			waypointImage = Image.createImage("/images/w_point.png");
			startPointImage = Image.createImage("/images/s_point.png");
			groundImage = Image.createImage("/images/ground.png");
			pointImage = Image.createImage("/images/point.png");
		}
		catch (IOException ex) {
			
		}

		// Placed on the BACK slot. Selecting it replaces the current menu with a new MainMenu.
		menuCommand = new Command(Strings.menuLabel, Command.BACK, 1);
		addCommand(menuCommand);

		//	Initialize toggle command to pause/resume recording
		toggleCommand = new Command(Strings.pauseLabel, Command.OK, 1);
		addCommand(toggleCommand);
	}

	//	Paints the trail of coordinates on the screen
	//	Applies scaling based on current min/max coordinates
	//	Adjusts drawing origin based on the flipped view (normal vs mirrored)
	public final void paint(Graphics g){
		// Recomputed on every paint from AppSettings' bounds and the 7/9 zoom, before any
		// coordinate is converted.
		updateScale();
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		if(AppSettings.skyMode){
			g.drawImage(groundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else{
		//	Restore previously drawn trail from buffer
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

		int heightPointsCount = AppSettings.heightPoints.size();

		int currentX, nextX = 0;
		int currentY, nextY = 0;

		//	Draw trail line in blue
		g.setColor(0, 0, 255);

		//	Only the last pointLimit points are drawn
		int startIdx;
		// Limits drawing to the newest pointLimit points. For example, 250 points with a
		// pointLimit of 200 gives startIdx 50.
		if (heightPointsCount < AppSettings.pointLimit) {
			startIdx = 0;
		}
		else{
			startIdx = heightPointsCount - AppSettings.pointLimit;
		}

		// Needs at least three points. With fewer, nothing but the switch message is drawn.
		if(heightPointsCount > 2){
			for(int i = startIdx; i < heightPointsCount - 1; i++){
				// When not flipped, X is mirrored across the screen width. When flipped, Y is
				// flipped against the screen height instead. The waypoint and start-point blocks
				// below follow the same rule.
				if(!AppSettings.flipped){
					currentX = screenWidth -
							toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(i)).latitude);
					currentY = toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(i)).longitude);
					nextX = screenWidth -
							toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(i + 1)).latitude);
					nextY = toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(i + 1)).longitude);
				}
				else{
					currentX = toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(i)).latitude);
					currentY = screenHeight -
							toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(i)).longitude);
					nextX = toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(i + 1)).latitude);
					nextY = screenHeight -
							toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(i+1)).longitude);
				}
				// After the loop, nextX and nextY hold the last point, where the current-position
				// marker is drawn.
				g.drawLine(currentX, currentY, nextX, nextY);
			}

			// Starts at 1, so wayPoints element 0 is never drawn as a waypoint.
			for(int i=1; i< AppSettings.wayPoints.size(); i++){
				if(!AppSettings.flipped){
					currentX = screenWidth -
							toScreenX( ((Waypoint) AppSettings.wayPoints.elementAt(i)).position.latitude);
					currentY = toScreenY(
							((Waypoint) AppSettings.wayPoints.elementAt(i)).position.longitude);
				}
				else{
					currentX = toScreenX( ((Waypoint) AppSettings.wayPoints.elementAt(i)).position.latitude);
					currentY = screenHeight -
							toScreenY(((Waypoint) AppSettings.wayPoints.elementAt(i)).position.longitude);
				}
				// The 3-pixel offset places the image around the point rather than below and to
				// the right of it.
				g.drawImage(waypointImage, currentX-3, currentY-3, Graphics.TOP
						| Graphics.LEFT);
			}
			
			// on dessine le point de depart de notre randonné
			if(!AppSettings.flipped){
				currentX = screenWidth -
						toScreenX(((Coordinate) AppSettings.heightPoints.elementAt(0)).latitude);
				currentY = toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(0)).longitude);

				g.drawImage(startPointImage, currentX-4, currentY-4, Graphics.TOP
						| Graphics.LEFT);
			}
			else{
				currentX = toScreenX( ((Coordinate) AppSettings.heightPoints.elementAt(0)).latitude);
				currentY = screenHeight -
						toScreenY(((Coordinate) AppSettings.heightPoints.elementAt(0)).longitude);

				g.drawImage(startPointImage, currentX-4, currentY-4, Graphics.TOP
						| Graphics.LEFT);
			}

			//	Draw the current position at the end of the trail
			g.drawImage(pointImage, nextX-4, nextY-4, Graphics.TOP | Graphics.LEFT);

			//	Draw coordinate text overlay if enabled
			if(AppSettings.showCoordinates){
				g.setColor(0, 0, 0);
				g.drawString("Latitude : " + AppSettings.gpsData.latitude, 2, 0,
						Graphics.TOP | Graphics.LEFT);
				g.drawString("Longitude : " + AppSettings.gpsData.longitude,
						2, g.getFont().getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
		}
		//	Show the switch message for 500ms after flag is set
		if(AppSettings.redrawPending){
			// The flag only starts the 500 ms window. Clearing it means later paints do not
			// restart the timer.
			messageStartTime = System.currentTimeMillis();
			AppSettings.redrawPending = false;
		}
		if(System.currentTimeMillis() - messageStartTime < 500){
			g.setColor(0xff, 0, 0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
			g.drawString(Strings.switchMessage, 20, screenHeight / 2,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	//	Scaling methods
	private void updateScale(){
		// The 5-pixel margin on each side gives (size - 10). For example, a 240-pixel width and a
		// span of 0.02 give 11500 pixels per unit. Equal min and max give Infinity or NaN, since
		// double division does not throw.
		scaleX = zoom * (screenWidth - 10) /
				(AppSettings.maxX - AppSettings.minX);
		scaleY = zoom * (screenHeight - 10) /
				(AppSettings.maxY - AppSettings.minY );
	}

	private int toScreenX(double val){
		// A value equal to the minimum maps to 5, and one equal to the maximum maps to screenWidth
		// - 5.
		return (int)(scaleX * (val - AppSettings.minX) + 5);
	}

	private int toScreenY(double val){
		// Inverted so that larger values appear higher on screen. The minimum maps to screenHeight
		// - 5.
		return screenHeight - (int)(scaleY * (val - AppSettings.minY) + 5);
	}

	//	Resets the trail and refreshes the toggle command
	private void resetTrail(){
		// Relabels the toggle afterwards so it matches AppSettings.sampling.
		MainMidlet.dataCanvas.reset();
		this.updateToggleCommand();

	}

	//	Updates the toggle command label based on recording state
	public final void updateToggleCommand(){
		// MIDP commands have no label setter, so a new Command replaces the old one. Removing
		// first avoids showing both.
		if(AppSettings.sampling){
			this.removeCommand(toggleCommand);
			toggleCommand = new Command(Strings.resumeLabel,
					Command.OK, 1);
			this.addCommand(toggleCommand);
		}
		else{
			this.removeCommand(toggleCommand);
			toggleCommand = new Command(Strings.pauseLabel,
					Command.OK, 1);
			this.addCommand(toggleCommand);
		}
	}

	//	Handles user interaction via soft keys
	public final void commandAction(Command c, Displayable d){
		if(c == menuCommand){
			// Dropping trailCanvas means the next visit to this view builds a new canvas.
			MainMidlet.menuList = new MainMenu(midlet);
			showScreen(MainMidlet.menuList.menu);
			MainMidlet.trailCanvas = null;
			return;
		}

		if(c == toggleCommand){
			if(AppSettings.sampling){
				MainMidlet.dataCanvas.stopThread();
				//	If resumed, show "pause" label next time
			}
			else{
				MainMidlet.dataCanvas.startThread();
				//	If paused, show "resume" label instead
				MainMidlet.backLight.turnOn();

			}

			updateToggleCommand();
		}
	}

	//	Key press detection (used for long-press detection)
	public final void keyPressed(int keyCode){
		switch(keyCode){
		case Canvas.KEY_POUND:
			// Only stamps the time here. keyReleased picks the action from how long the key was
			// held.
			keyPressTime = System.currentTimeMillis();
			break;

		case Canvas.KEY_STAR:
			if(!AppSettings.backLightOn){
				AppSettings.backLightOn = true;
				MainMidlet.backLight.turnOn();
			}
			else{
				MainMidlet.backLight.turnOff();
				AppSettings.backLightOn = false;
			}
			break;

		case Canvas.KEY_NUM0:
			keyPressTime = System.currentTimeMillis();
			break;

		case Canvas.KEY_NUM1:
			if(!AppSettings.showCoordinates){
				AppSettings.showCoordinates = true;
				this.repaint();
			}
			else{
				AppSettings.showCoordinates = false;
				this.repaint();
			}
			break;
		
		case Canvas.KEY_NUM3: 
			if (!AppSettings.skyMode) {
				AppSettings.skyMode = true;
				this.repaint(); // Redraw immediately
				
			} else {
				AppSettings.skyMode = false;
				this.repaint();
			}
			break;
		}
	}

	//	Key release handler with long-press detection
	public final void keyReleased(int keyCode){
		switch(keyCode){

		case Canvas.KEY_POUND:

			// Held longer than 2000 ms counts as a long press. Anything shorter counts as a short
			// press.
			long pressDuration = System.currentTimeMillis() - keyPressTime;
			//	Long press = fullscreen toggle
			if(pressDuration > 2000){
				if(!AppSettings.fullScreen){
					setFullScreenMode(true);
					AppSettings.fullScreen = true;
				}
				else{
					setFullScreenMode(false);
					AppSettings.fullScreen = false;
				}
			}
			else{
				//	Short press = switch to second map view
				if(MainMidlet.realTrailCanvas == null){
					// Built on first use and reused afterwards. It is re-centred on the last point
					// before being shown.
					MainMidlet.realTrailCanvas = new MapCanvas2(midlet);
				}
				MainMidlet.realTrailCanvas.updateToggleCommand();
				MainMidlet.realTrailCanvas.centerOnLast();
				showScreen(MainMidlet.realTrailCanvas);
				AppSettings.redrawPending = true;
				// Releases this canvas. The redrawPending flag set above triggers the switch
				// message on the next paint that reads it.
				MainMidlet.trailCanvas = null;
			}
			break;

		case Canvas.KEY_NUM0:

			long pressDuration2 = System.currentTimeMillis() - keyPressTime;
			if(pressDuration2 > 2000){
				//	Long press = reset trail
				resetTrail();
				this.repaint();
			}
			else{
				//	Short press flips the view
				if(!AppSettings.flipped){
					// In this view the flag only selects which axis paint mirrors.
					AppSettings.flipped = true;
					this.repaint();
				}
				else{
					AppSettings.flipped = false;
					this.repaint();
				}
			}
			break;
		}
	}

	//	Handles zooming
	public final void keyRepeated(int keyCode){
		switch(keyCode){
		case Canvas.KEY_NUM7:
			// Fires once per repeat event while 7 or 9 is held. Each event scales by 0.7 or 1.3, a
			// 30% step.
			zoom *= 0.7;
			this.repaint();
			break;

		case Canvas.KEY_NUM9:
			zoom *= 1.3;
			this.repaint();
			break;
		}
	}

	//	Shows the given screen (helper method)
	private void showScreen(Displayable screen){
		Display d = Display.getDisplay(midlet);
		d.setCurrent(screen);
	}
}
