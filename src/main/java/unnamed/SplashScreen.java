/*
 * Paints a logo image centred on a white canvas; the image is loaded once, in the constructor.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The logo on white, shown while the MIDlet starts.
 */
public final class SplashScreen extends Canvas {
	private Image logo;

	public SplashScreen() {
		// An unreadable or missing image leaves logo null, and paint then draws only the white
		// fill.
		try {
			logo = Image.createImage("/images/logo.png");
		} catch (IOException e) {
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (logo != null)
			g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
