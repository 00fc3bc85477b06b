/*
 * Shows live GPS activity statistics on a scrollable canvas and runs the sampling loop that feeds
 * them. startThread runs run on a new thread, which about once a second copies the receiver's data
 * into AppSettings.gpsData. It also keeps five-sample means of speed and segment distance, and
 * adds to distance, average speed and calories when movement passes the thresholds. It appends
 * trail points and their bounds to AppSettings for other canvases to draw. The loop ends when
 * stopThread clears AppSettings.sampling or drops the thread reference. Key presses scroll the
 * view, toggle the backlight, sky mode and full screen, reset, open the map canvas or speak a
 * summary.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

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

public final class StatsCanvas extends Canvas implements CommandListener,Runnable{ 
	/**
	 * The screen size is read once in the constructor and sizes the off-screen buffer; because the
	 * fields are final, later size changes are not picked up.
	 */
	private final int screenWidth, screenHeight;
	private Command menuCommand;
	private Thread thread;
	private GpsReceiver gpsReader = null;
	private Image buffer, backgroundImage;//offScreen image for our scene
	/**
	 * Time in milliseconds when 0 or # went down; keyReleased compares it with the release time to
	 * tell a hold of more than 2 seconds from a tap.
	 */
	private long keyPressTime;
	/**
	 * counter counts samples since the last spoken summary and gates the next one; velIndex and
	 * distIndex are the next write positions in the five-slot rings vel and dist.
	 */
	private int  counter=0, velIndex=0, distIndex=0;
	private float[] vel= new float[5],dist= new float[5];
	/**
	 * smoothVelocity and smoothDistance are five-sample means used as movement thresholds;
	 * velocitySum divided by validSamples gives velAverage, the mean speed over moving samples
	 * only.
	 */
	private float speed,smoothVelocity,velocitySum,velAverage,smoothDistance,  distance, kcal;
	private int samples = 0, validSamples = 0, scroll = 0;
	public float azimuth;
	/**
	 * reading is the latest GPS sample and lastReading the one before; segmentDistance needs both
	 * of them.
	 */
	private  GpsData reading,lastReading;
	private SpeechAnnouncer announcer= null;
	
	private MIDlet midlet;
	/**
	 * Set by run to Connected or Disconnected and shown in paint.
	 */
	private String gpsState="";
	
	private Command toggleCommand;
	
	/**
	 * Fields get the same start values reset uses, but the shared AppSettings lists and the
	 * sampling flag are left untouched here.
	 */
	public StatsCanvas(MIDlet midlet) {
		azimuth=0;
		counter=0;
		scroll=0;
		velIndex=0;
		distIndex=0;
		vel=new float[5];
		dist=new float[5];
		speed=0;
		smoothVelocity=0;
		velocitySum=0;
		velAverage=0;
		smoothDistance=0;
		distance=0;
		samples=0;
		validSamples=0;
		kcal=0;
		reading=null;
		lastReading=null;
		speed=0;
		
		 setCommandListener(this);
		setFullScreenMode(false);
		this.midlet = midlet;
		screenWidth=getWidth();// gets width
		screenHeight=getHeight();// gets height
		// A mutable image of screen size, which MIDP creates filled with white; it is drawn as the
		// background when sky mode is off.
		buffer=Image.createImage(screenWidth, screenHeight);
		 try {
			 // A load failure is ignored and leaves backgroundImage null.
			 backgroundImage = Image.createImage("/images/background.png");
         } catch (IOException iOException) {}
        menuCommand = new Command(Strings.menuLabel, Command.BACK, 1);
        addCommand(menuCommand);
        toggleCommand = new Command(Strings.startLabel,Command.OK,1);
    	addCommand(toggleCommand);
		
	} 
	

	
	/**
	 * Rows are placed at multiples of the small font height plus scroll, which is 0 or negative
	 * and moves the text up; with a 15 pixel font and scroll -20, row 4 (Distance) is drawn at 60
	 * - 20 = 40.
	 */
	public final void paint(Graphics g) {
		if (AppSettings.skyMode)
			g.drawImage(backgroundImage,0,0 , Graphics.TOP | Graphics.LEFT );
    	else g.drawImage(buffer,0,0 , Graphics.TOP | Graphics.LEFT );
    	////////////////////
    	g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
    	g.setColor(0xFF0000);
    	// Until the sampling loop has stored a GpsData, only labels and the memory figures are
    	// shown.
    	if (AppSettings.gpsData !=null){
    		
    	g.drawString("Burned calories: "+MathUtils.round2(kcal), 2, 0+scroll, Graphics.LEFT | Graphics.TOP);
    	g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
    	g.setColor(0x000000);
    	g.drawString("Saved trail points: "+ AppSettings.heightPoints.size(), 2, g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        g.drawString("Velocity: "+MathUtils.round2(AppSettings.gpsData.speedKmh)+" Km/H", 2, 2*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        g.drawString("Velocity average: "+MathUtils.round2(velAverage)+" Km/H", 2, 3*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        	// Distances above 999 meters are shown in kilometers; for example, 1520.4 meters is
        	// passed to round2 as 1.5204.
        	if ( distance <=999)
        		g.drawString("Distance: "+MathUtils.round2(distance)+" Meters", 2, 4*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        	else g.drawString("Distance: "+(MathUtils.round2(distance/1000))+" KiloMeters", 2, 4*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        	
        	
        	
        	g.drawString("Activity time: "+new TimeOfDay(samples).toString(), 2, 5*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        
        	// Splits Date.toString(), whose standard form is weekday, month, day, hh:mm:ss, zone
        	// and year, on spaces; the fourth token is the clock time.
        	Date date=new Date();
        	Tokenizer token = new Tokenizer(date.toString()," ");
        	String auxToken;
        	auxToken=token.nextToken();
        	auxToken=token.nextToken();
        	auxToken=token.nextToken();
        	auxToken=token.nextToken();
        	g.drawString("Time: "+auxToken, 2, 6*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        	g.drawString("Date: "+AppSettings.gpsData.date.toString(), 2, 7*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);

        	
        	g.drawString("Azimuth: "+azimuth, 2, 8*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        	g.drawString("Latitude: "+(AppSettings.gpsData.latitude+" "+AppSettings.gpsData.latitudeDirection), 2, 9*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        	g.drawString("Longitude: "+(AppSettings.gpsData.longitude+" "+AppSettings.gpsData.longitudeDirection), 2, 10*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        	g.drawString("Altitude: "+(AppSettings.gpsData.altitude +" Meters"), 2, 11*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        	// One is subtracted from the count, which leaves out the first entry, added by run as
        	// Start; with 3 stored entries, 2 are shown.
        	if (AppSettings.wayPoints.size()==0)
        		g.drawString("Saved way points: 0", 2, 12*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);	
        	else g.drawString("Saved way points: "+(AppSettings.wayPoints.size()-1), 2, 12*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);	
 
        	g.drawString("Satelites: "+AppSettings.gpsData.satelliteCount, 2, 13*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        	g.drawString("Bluetooth state: "+gpsState, 2, 14*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
        	g.drawString("Free memory:" +Runtime.getRuntime().freeMemory(), 2, 15*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
       		g.drawString("Total memory: " +Runtime.getRuntime().totalMemory(), 2, 16*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
       		
    	}
    	else {
   	     g.drawString("Burned calories: ", 2, 0+scroll, Graphics.LEFT | Graphics.TOP);
   	        	g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
   	        	g.setColor(0x000000);
   	        	g.drawString("Saved trail points: ", 2, g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	        	
   	        	g.drawString("Velocity: ", 2, 2*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	        g.drawString("Velocity average: ", 2, 3*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	        	
   	        	g.drawString("Distance: ", 2, 4*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	        	
   	        	g.drawString("Activity time: ", 2, 5*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	           	g.drawString("Time: ", 2, 6*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	        	g.drawString("Date: ", 2, 7*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	           	g.drawString("Azimuth: ", 2, 8*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	        	g.drawString("Latitude: ", 2, 9*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	        	g.drawString("Longitude: ", 2, 10*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	        	g.drawString("Altitude: ", 2, 11*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	        	
   	        	g.drawString("Saved way points: ", 2, 12*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);	
   	        	
   	        	g.drawString("Satelites: ", 2, 13*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	        	g.drawString("Bluetooth state: ", 2, 14*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	        	g.drawString("Free memory:" +Runtime.getRuntime().freeMemory(), 2, 15*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
   	       		g.drawString("Total memory: " +Runtime.getRuntime().totalMemory(), 2, 16*g.getFont().getHeight()+scroll, Graphics.LEFT | Graphics.TOP);
    	}
	}
	/**
	 * Clears the statistics and ring buffers, stops sampling and empties the shared trail and way
	 * point lists, so the other canvases lose that data too.
	 */
	public final void reset(){
		azimuth=0;
		counter=0;
		velIndex=0;
		distIndex=0;
		vel=new float[5];
		dist=new float[5];
		speed=0;
		smoothVelocity=0;
		velocitySum=0;
		velAverage=0;
		smoothDistance=0;
		distance=0;
		samples=0;
		validSamples=0;
		scroll = 0;
		kcal=0;
		reading=null;
		lastReading=null;
		speed=0;
		stopThread();
		AppSettings.heightPoints.removeAllElements();
		AppSettings.wayPoints.removeAllElements();
		// Runs after stopThread() has cleared AppSettings.sampling, so the command goes back to the
		// start label.
		updateToggleCommand();
	}

	/**
	 * A Command's label cannot be changed, so the old command is removed and a new one is added.
	 * AppSettings.sampling true means sampling is running and the command reads as stop.
	 */
	public final void updateToggleCommand() {
        if (AppSettings.sampling) {
            removeCommand(toggleCommand);
            toggleCommand = new Command(Strings.stopLabel,Command.OK,1);
        	addCommand(toggleCommand);
        }	
        else{
        	removeCommand(toggleCommand);
        	toggleCommand = new Command(Strings.startLabel,Command.OK,1);
    		addCommand(toggleCommand);
        }	
    }
	public final void commandAction(Command command, Displayable d2) {
        if (command == menuCommand) {
            MainMidlet.menuList = new MainMenu(midlet);
            showScreen(MainMidlet.menuList.menu);
        } else if (command == toggleCommand) {
            // sampling true means the loop is running, so this press stops it.
            if (AppSettings.sampling){
            	MainMidlet.dataCanvas.stopThread();
            	
            }
            else{ 
            	MainMidlet.dataCanvas.startThread();
            	// Starting also turns on the backlight, which turnOn honours only while
            	// AppSettings.backLightOn is true; stopping leaves the backlight as it is.
            	MainMidlet.backLight.turnOn();
            	 
            }	
            updateToggleCommand();
        }
    }
//	##################################################################
	public final void stopThread() {
		// The running loop ends when it next checks AppSettings.sampling and thread, which can be up
		// to 5 seconds later during the reconnect sleep; a start before then runs a new loop.
		if (thread != null) {
			AppSettings.sampling = false;
			thread = null;
		}
	}
	public final void startThread() {
		// A non-null thread means a loop already exists, so a second start is ignored; sampling is
		// set before start() so that run's loop condition holds on entry.
		if (thread == null) {
			thread = new Thread(this);
			AppSettings.sampling = true;
			thread.start();
		}
	} 
	public final void run() {
		
		// The identity check lets an older loop exit once startThread has replaced thread with a
		// newer one, even if sampling is true again.
		while(AppSettings.sampling && thread==Thread.currentThread()){
			// The receiver is looked up once and then kept; while it is not connected, each pass
			// asks it to start and then sleeps 5 seconds.
			if (gpsReader==null)gpsReader=GpsReceiver.getInstance();
			if (gpsReader.connected){
				gpsState="Connected";
				AppSettings.gpsData=gpsReader.data;//a GpsData generada por el lector se pone en AppSettings				
				// A satellite count of -1 or less skips the statistics, trail update and repaint
				// for this pass, but the 1 second sleep still runs.
				if (AppSettings.gpsData.satelliteCount>-1){
					
					speed=AppSettings.gpsData.speedKmh;
					
					// calculo promedio de velocidad////////////////////
						vel[velIndex]=speed;
						
						// velIndex wraps at 5, which makes vel a ring of the last five speeds;
						// unfilled slots hold 0, so speeds 4 and 6 give smoothVelocity
						// (4+6+0+0+0)/5 = 2.
						velIndex++;
						if (velIndex==5)velIndex=0;
						
						float aux=0;
						for (int jaux=0;jaux<vel.length;jaux++)aux=aux+vel[jaux];
						smoothVelocity=aux/vel.length;

					// calculo promedio de distancia////////////////////
						dist[distIndex]=(float)(segmentDistance());
						
						// The distance just stored is still the segment between the previous pair
						// of readings, because reading and lastReading are shifted only below.
						distIndex++;
						if (distIndex==5)distIndex=0;
						float aux2=0;
						for (int jaux=0;jaux<dist.length;jaux++)aux2=aux2+dist[jaux];
						smoothDistance=aux2/dist.length;
 
					samples++;
					counter++;
					// A new GpsData is built from the current data and the previous reading moves
					// to lastReading; after that, segmentDistance covers these two samples.
					if (reading==null){
						reading=new GpsData(AppSettings.gpsData);
					}else{
						lastReading=new GpsData(reading);
						reading=new GpsData(AppSettings.gpsData);
					
					}
					// calculo de velocidad media////////////////
					if (!(speed<=1) && !(segmentDistance()<=1) && smoothVelocity>1 && smoothDistance>1){
						// Reached only when speed and the new segment both exceed 1 and both
						// five-sample means exceed 1; only such moving samples add to distance,
						// average speed and calories.
						azimuth=AppSettings.gpsData.speedKnots;
						validSamples++;
						distance=distance+(float)(segmentDistance());
						velocitySum=velocitySum+speed;
						// Mean over moving samples only; for example, 10 and 14 km/h over two
						// valid samples give 12.
						velAverage=velocitySum/validSamples;
						kcal=kcal+ ElevationScale.calories(AppSettings.activityMode, AppSettings.weight, speed);
					}
					
					
					// current point built from the latest GPS reading
					AppSettings.position=new Coordinate(parseCoordinate(AppSettings.gpsData.latitude,AppSettings.gpsData.latitudeDirection),parseCoordinate(AppSettings.gpsData.longitude,AppSettings.gpsData.longitudeDirection),AppSettings.gpsData.altitude);
					
					// store a trail point every updateInterval samples while moving
					if ( !(speed<=1) && !(segmentDistance()<=1) && (samples%AppSettings.updateInterval)==0 && smoothVelocity>1 && smoothDistance>1){
						
				// With updateInterval 5, a trail point can only be added on samples 5, 10, 15 and
				// so on, and only when the same movement test passes.
				AppSettings.heightPoints.addElement(new Coordinate(AppSettings.position));

						updateHeightCanvasBounds(AppSettings.position.latitude,AppSettings.position.longitude,AppSettings.position.altitude);									
					}
					
					// The first trail point also becomes the Start way point, once, while the way
					// point list is still empty.
					if ( AppSettings.wayPoints.size()==0 && AppSettings.heightPoints.size()==1) // guarda el primer punto del total, como "Start"
						AppSettings.wayPoints.addElement(new Waypoint(AppSettings.position,"Start"));
					refreshDisplay();
				}
				
				try {
                	Thread.sleep(1000); 
                	
                } catch (InterruptedException ie) {
                	ie.printStackTrace();
                }
			}
			else {
				gpsState="Disconnected";
                GpsReceiver.getInstance().start();
                try {
                	Thread.sleep(5000);
                } catch (InterruptedException ie) {
                	ie.printStackTrace();
                }
            }
            
		}
		
	}

	/**
	 * Only the first non-null canvas in the chain is checked, so if realTrailCanvas exists but is
	 * hidden, trailCanvas and heightCanvas are not repainted.
	 */
	private void refreshDisplay(){
		if (MainMidlet.dataCanvas.isShown())
			repaint();
		else if (MainMidlet.realTrailCanvas!=null) {
			if (MainMidlet.realTrailCanvas.isShown())
				MainMidlet.realTrailCanvas.repaint();
		}
		else if (MainMidlet.trailCanvas!=null) {
			if (MainMidlet.trailCanvas.isShown())
				MainMidlet.trailCanvas.repaint();
		}
		else if (MainMidlet.heightCanvas!=null && MainMidlet.heightCanvas.isShown())
			MainMidlet.heightCanvas.repaint();
	}
	
	/**
	 * Values are rounded with roundHalf and spoken by a SpeechAnnouncer, then the reference is dropped.
	 */
	private void announce(float speed, float calories,float distance){
		// announces the three rounded values
	    announcer=new SpeechAnnouncer(MathUtils.roundHalf(speed), MathUtils.roundHalf(calories), MathUtils.roundHalf(distance));
    	announcer.start();
    	announcer=null;
	}
	
	/**
	 * The first trail point sets all six bounds and later points widen them; since min never
	 * exceeds max, a value above max cannot also be below min, so else-if loses nothing.
	 */
	private static void updateHeightCanvasBounds(double x, double y, double altitude){
		if (AppSettings.heightPoints.size()==1){
			AppSettings.minX=x;
			AppSettings.maxX=x;
			AppSettings.minY=y;
			AppSettings.maxY=y;
			AppSettings.minAltitude=altitude;
			AppSettings.maxAltitude=altitude;
		} else {
			if (AppSettings.maxX<x)AppSettings.maxX=x;
			else if (AppSettings.minX>x)AppSettings.minX= x;
			if (AppSettings.maxY<y)AppSettings.maxY=y;
			else if (AppSettings.minY>y)AppSettings.minY=y ;
			if (AppSettings.maxAltitude<altitude)AppSettings.maxAltitude=altitude;
			else if (AppSettings.minAltitude>altitude) AppSettings.minAltitude=altitude;
		}
	}
	
	// converts a ddmm.mmmm NMEA coordinate to signed decimal degrees
	private static double parseCoordinate(double cord, String direc) {
		// For example, 4026.5 gives 40 degrees plus 26.5/60 = 40.44167; S or W then makes the
		// value negative.
		double d = 0;
		d = (int) (cord / 100);
		d = d + ((cord - (100 * d)) / 60);
		if (direc.equals("S") || direc.equals("W"))
			d = d * (-1);
		return d;
	}
	private double segmentDistance(){
		double lat1=0, lon1=0, lat2=0, lon2=0, result=0 ;
		// With fewer than two readings the result is 0, which fails the movement tests in run.
		if (reading!=null && lastReading!=null){
			lat1=parseCoordinate(lastReading.latitude,lastReading.latitudeDirection);
			lat2=parseCoordinate(reading.latitude,reading.latitudeDirection);
			lon1=parseCoordinate(lastReading.longitude,lastReading.longitudeDirection);
			lon2=parseCoordinate(reading.longitude,reading.longitudeDirection);
			// The spherical formula is symmetric, so the order of the two points does not change
			// the result.
			result=distanceBetween(lat2,lon2,lat1,lon1,'K');
		}
		return (result*1000); //pasa km a metros
	}
	
	private static double distanceBetween(double lat1, double lon1,
			   double lat2, double lon2, char unit) {
		// Spherical law of cosines: the central angle in degrees times 60 gives nautical miles,
		// times 1.1515 gives statute miles, and times 1.609344 gives kilometers; one degree of
		// latitude comes to about 60*1.1515*1.609344 = 111.2 km.
		double theta = lon1 - lon2, dist = Math.sin(MathUtils.degToRad(lat1)) * Math.sin(MathUtils.degToRad(lat2))
				+ Math.cos(MathUtils.degToRad(lat1)) * Math.cos(MathUtils.degToRad(lat2)) * Math.cos(MathUtils.degToRad(theta));
		dist = MathUtils.acos(dist);
		dist = MathUtils.radToDeg(dist);
		dist = dist * 60 * 1.1515;
		if (unit == 'K') {
			dist = dist * 1.609344;
		} else if (unit == 'N') {
			dist = dist * 0.8684;
		}
		return (dist);
	}
	
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case KEY_NUM8:
			// Single presses move scroll in 20 pixel steps between 0 and -80, so at most four
			// steps down.
			if (scroll-20 >=-80){
				scroll-=20;
				repaint();
			}
			break;
		case KEY_NUM2:
			if (scroll+20 <=0){
				scroll+=20;
				repaint();
			}
			break;
		case KEY_STAR:
			// The flag is set before turnOn() and cleared after turnOff(), because both calls act
			// only while AppSettings.backLightOn is true.
			if (!AppSettings.backLightOn){
				AppSettings.backLightOn=true;
				MainMidlet.backLight.turnOn();
			}	
			else {
				MainMidlet.backLight.turnOff();
				AppSettings.backLightOn=false;				
			}
		break;	
	// holding 0 is measured on release
	case KEY_NUM0:
		keyPressTime = System.currentTimeMillis();
		break;
	
	case KEY_POUND:
		keyPressTime = System.currentTimeMillis();
		break;
	
	case KEY_NUM3:
		if (AppSettings.skyMode==false){
			repaint();
			AppSettings.skyMode=true;
		}	
		else {
			AppSettings.skyMode=false;
			repaint();	
			}
		
		break;
}
}
public final void keyReleased(int keyCode) {
        switch (keyCode) {
         case KEY_POUND:
         	// Holding # for more than 2 seconds toggles full screen and stays on this screen; a
         	// shorter press opens the map canvas, creating it on first use.
         	if ((System.currentTimeMillis() -this.keyPressTime)  > 2000L) {
                 if(!AppSettings.fullScreen) { 
                     this.setFullScreenMode(true);
                     AppSettings.fullScreen = true ; 
                 } 
                 else {
                     this.setFullScreenMode(false); 
                     AppSettings.fullScreen = false;
                 }
                 break;
             }
        	 if (MainMidlet.trailCanvas== null )MainMidlet.trailCanvas=new MapCanvas(midlet);
				
				MainMidlet.trailCanvas.updateToggleCommand();
				showScreen(MainMidlet.trailCanvas);
				AppSettings.redrawPending=true;
				break;
         	
			case KEY_NUM0:
				// A hold of more than 2 seconds resets everything. A tap speaks a summary if at
				// least 15 samples have passed since the last one, or while fewer than 15 exist in
				// total; after 40 samples with a summary at sample 30, counter is 10 and nothing
				// is spoken.
				if ((System.currentTimeMillis() -this.keyPressTime)  > 2000L) {
					reset();
					repaint();
					break;
				}
				if (counter>=15 || samples<15)
				{
				
				counter=0;
	        	announce(speed,kcal,distance);

				}
				break;
	        	
         }
     }
	/**
	 * Held keys repeat the scroll step, but downward repeats stop at -40, two steps, while single
	 * presses can reach -80.
	 */
	public final void keyRepeated(int keyCode) {
		switch(keyCode){
		
		case KEY_NUM2:
			if (scroll+20 <=0){
				scroll+=20;
				repaint();
			}
			break;
		case KEY_NUM8:
			if (scroll-20 >=-40){
				scroll-=20;
				repaint();
			}	
			break; 
		}
		
	}
	
//	#######################################
	private void showScreen(Displayable d){
		Display.getDisplay(midlet).setCurrent(d);
	}
}
