/*
 * Turns the screen backlight on or off in one of two ways, picked once in the constructor. Mode 0
 * calls setBacklight directly. Mode 1 schedules a second instance of this class on a Timer, and
 * that instance's run flashes the backlight through Display every 5 seconds after a 1 second
 * delay. turnOn and turnOff act only while AppSettings.backLightOn is true, and turnOff cancels
 * both the task and the timer.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class BacklightController extends TimerTask {
	private MIDlet midlet;
	// 0: direct light control through af, 1: periodic flashBacklight timer
	private int mode = -1;
	private Timer timer;
	
	public BacklightController(MIDlet midlet) {
		this.midlet = midlet;
		// If loading class af throws, mode stays -1 and becomes 1 below; otherwise a non-null
		// vendor IMEI property selects mode 1 and a null one selects mode 0.
		try {
			Class.forName("af");
			String IMEI = System.getProperty("com.sonyericsson.imei");
			if (IMEI!=null){
				mode=1;
			}	
			else {
				mode=0;
			}
		} catch (Exception e) {
		}
		if (mode ==-1){
			mode = 1;
		}	
	}
	
	/**
	 * Nothing happens unless AppSettings.backLightOn is true.
	 */
	public final void turnOn() {
		if(AppSettings.backLightOn)
		switch (mode) {
			case 0: setBacklight(1); break;
			case 1: toggleTimer(1); break;
		}
	}

	public final void turnOff() {
		if(AppSettings.backLightOn)
		switch (mode) {
			case 0: setBacklight(0); break;
			case 1: toggleTimer(0); break;
		}
	}
	
	private static void setBacklight(int on) {
		try {
			if (on==0) {
				RangeChecker.checkRange(0,0); 
			} else {
				RangeChecker.checkRange(0,100);
			}
			System.out.println("Backlight "+((on!=0)?"on":"off"));
		} catch (Throwable t) {
		}
	}
	
	private BacklightController blinkTask;
	
	private void toggleTimer(int on) {
		try {
			if (on==0) {
				cancelTask();
			} else {
				// A non-null timer means a task is already scheduled, so repeated turnOn calls
				// never add a second one.
				if (timer==null){
					timer = new Timer();
					blinkTask = new BacklightController(midlet);
					timer.schedule(blinkTask, 1000,5000);
				}	
			}
			System.out.println("Backlight "+((on!=0)?"on":"off"));
		} catch (Throwable t) {
		}
	}
	
	// cancels the periodic backlight task and its timer
	private void cancelTask() {
		if (blinkTask != null) {
			blinkTask.cancel();
			blinkTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	// periodic backlight flash in timer mode
	public final void run() {
		if (mode==1)
        	Display.getDisplay(midlet).flashBacklight(1);
	}
}
