package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import main.MainMidlet;

//	Scrollable help screen with section titles and wrapped text
public final class HelpCanvas2 extends Canvas implements CommandListener {
	/**
	 * This same font measures lines when wrapping and draws the body text, so wrapped lines fit.
	 */
	private static final Font defaultFont = Font.getDefaultFont();

	public Command backCommand;
	
	private MIDlet midlet;
	
	//	These arrays hold all help content in Hebrew
	//	Introduction text, always shown first
	private static final String[] introLines = 	{"\u05ea\u05d9\u05d0\u05d5\u05e8 \u05e4\u05e2\u05d5\u05dc\u05ea \u05d4\u05de\u05e7\u05e9\u05d9\u05dd \u05d1\u05de\u05e1\u05db\u05d9\u05dd \u05d4\u05e9\u05d5\u05e0\u05d9\u05dd:"};
	
	//	Keypad instructions for map movement
	private static final String[] keypadLines = { "\u05d4\u05d6\u05d6\u05ea \u05d4\u05de\u05e1\u05dc\u05d5\u05dc:", "",
			"2 - \u05dc\u05de\u05e2\u05dc\u05d4", "8 - \u05dc\u05de\u05d8\u05d4", "4 - \u05e9\u05de\u05d0\u05dc\u05d4",
			"6 - \u05d9\u05de\u05d9\u05e0\u05d4", "",
			"1 - \u05d4\u05ea\u05d7\u05dc\u05ea \u05de\u05e1\u05dc\u05d5\u05dc \u05d7\u05d3\u05e9" };
	
	//	Navigation and zoom instructions
	private static final String[] navigationLines = { "\u05d4\u05d6\u05d6\u05ea \u05d4\u05de\u05e1\u05dc\u05d5\u05dc:", "",
			"2 - \u05dc\u05de\u05e2\u05dc\u05d4", "8 - \u05dc\u05de\u05d8\u05d4", "4 - \u05e9\u05de\u05d0\u05dc\u05d4",
			"6 - \u05d9\u05de\u05d9\u05e0\u05d4", "",
			"\u05e9\u05d9\u05e0\u05d5\u05d9 \u05d2\u05d5\u05d3\u05dc \u05d4\u05de\u05e1\u05dc\u05d5\u05dc:", "",
			"7 - \u05d4\u05e7\u05d8\u05e0\u05d4", "9 - \u05d4\u05d2\u05d3\u05dc\u05d4", "",
			"5 - \u05de\u05d9\u05e8\u05db\u05d5\u05d6 \u05d4\u05de\u05e1\u05dc\u05d5\u05dc \u05d1\u05de\u05e1\u05da",
			"", "1 - \u05d4\u05ea\u05d7\u05dc\u05ea \u05de\u05e1\u05dc\u05d5\u05dc \u05d7\u05d3\u05e9"};
	
	//	Display movement instructions
	private static final String[] displayLines = {
		"\u05d4\u05d6\u05d6\u05ea \u05d4\u05ea\u05e6\u05d5\u05d2\u05d4:", "",
			"4 - \u05e9\u05de\u05d0\u05dc\u05d4", "6 - \u05d9\u05de\u05d9\u05e0\u05d4", "",
			"5 - \u05d0\u05d9\u05e4\u05d5\u05e1 \u05d4\u05ea\u05e6\u05d5\u05d2\u05d4 \u05dc\u05de\u05d9\u05e7\u05d5\u05dd \u05e0\u05d5\u05db\u05d7\u05d9",
			"", "1 - \u05d4\u05ea\u05d7\u05dc\u05ea \u05de\u05e1\u05dc\u05d5\u05dc \u05d7\u05d3\u05e9" };
	
	//	Warning footer
	private static final String[] warningLines = { "\u05d4\u05e2\u05e8\u05d4 \u05d7\u05e9\u05d5\u05d1\u05d4:", "",
			"\u05d1\u05e9\u05de\u05d9\u05e8\u05ea \u05de\u05e1\u05dc\u05d5\u05dc\u05d9\u05dd \u05d9\u05e9 \u05dc\u05d4\u05db\u05e0\u05d9\u05e1 \u05e9\u05de\u05d5\u05ea \u05d1\u05d0\u05e0\u05d2\u05dc\u05d9\u05ea \u05d1\u05dc\u05d1\u05d3!" };
	
	//	Section Headers, one per section
	private static final String[] sectionTitles = { "\u05e2\u05d6\u05e8\u05d4",
			"\u05ea\u05e6\u05d5\u05d2\u05ea \u05de\u05e1\u05dc\u05d5\u05dc \u05de\u05ea\u05db\u05d5\u05d5\u05e5",
			"\u05ea\u05e6\u05d5\u05d2\u05ea \u05de\u05e1\u05dc\u05d5\u05dc \u05e8\u05d2\u05d9\u05dc",
			"\u05ea\u05e6\u05d5\u05d2\u05ea \u05d2\u05d1\u05d4\u05d9\u05dd",
			"\u05e0\u05d9\u05d4\u05d5\u05dc \u05de\u05e1\u05dc\u05d5\u05dc\u05d9\u05dd" };
	
	//	All section bodies, in the order of their titles
	private static final String[][] allPages = { 
		introLines, keypadLines, navigationLines,
			displayLines, warningLines };
	
	//	Current vertical scroll offset for the canvas
	private int scrollOffset;
	
	//	Total pixel height of the full content
	private int contentHeight;
	
	//	Ensures the height is computed only on the first paint
	private boolean firstPaint = true;
	
	//	Pre-wrapped lines for display, cached to avoid repeated processing
	private String[][] wrappedLines;
	
	//	Validates that every section has a title
	static {
		// paint indexes wrappedLines by title index, so every title must have a body. A mismatch
		// makes class loading fail.
		if (sectionTitles == null || allPages == null
				|| sectionTitles.length != allPages.length) {
			IllegalStateException ise = null;
			try {
				// Thrown and caught only so the stack trace is printed before the same exception
				// is rethrown.
				throw (ise = new IllegalStateException());
			} catch (IllegalStateException iseTmp) {
				ise.printStackTrace();
				throw iseTmp;
			}
		}
	}
	
	//	Constructor – adds "Back" command and prepares wrapped lines for drawing
	public HelpCanvas2(MIDlet mIDlet) {
		
		this.midlet = mIDlet;
		this.setCommandListener(this);
		
		this.backCommand = new Command(Strings.backLabel, Command.OK, 1);
		this.addCommand(backCommand);
		
		// Initialize scroll offset
		this.scrollOffset = 0;

		// Prepare wrapped lines for each section
		this.wrappedLines = new String[allPages.length][];
		for(int i = 0; i < allPages.length; i++){
			// Wrapped once against the width at construction time. A later width change does not
			// rewrap the text.
			this.wrappedLines[i] = wrapLines(allPages[i], this.getWidth());
		}
	}
	
	//	Wraps each string to fit within line width
	private static String[] wrapLines(String[] lines, int width) {
		Vector sublines = new Vector(lines.length);
		for (int i = 0; i < lines.length; i += 1) {
			// Lines that fit are kept whole, and empty strings stay as blank spacer lines. Longer
			// lines are split at spaces by TextUtil.
			if(defaultFont.stringWidth(lines[i]) <= width){
				
				sublines.addElement(lines[i]);
			}
			else{
				String[] extraLines = TextUtil.wrapText(lines[i], " ", defaultFont,
						width);
				
				for(int j = 0 ;j < extraLines.length; j++){
			
				sublines.addElement(extraLines[j]);
			}
		}
		}
		// Copied into an array so paint can index lines without casting each one from the Vector.
		String[] sublinesArray = new String[sublines.size()];
		for (int i = 0; i < sublinesArray.length; i += 1) {
			sublinesArray[i] = (String) sublines.elementAt(i);
		}
		return sublinesArray;
	}
	
	//	Paints section headers and their wrapped lines
	public final void paint(Graphics g) {
		// Clear the canvas
		int width = this.getWidth();
		// Clears the whole canvas, since each paint redraws all content at the current offset.
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, this.getHeight());
		
		// scrollOffset is zero or negative, so adding it moves the content up. The extra 5 is the
		// top margin.
		int y = this.scrollOffset;
		y += 5;
		
		g.setColor(0);

		// Prepare fonts
		Font regularFont = defaultFont;
		Font boldFont = Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE);

		//	Draw each section: header + wrapped lines 
		for(int i = 0; i < sectionTitles.length; i++){
			int lineHeight = regularFont.getHeight();
			int titleHeight = boldFont.getHeight();

			// Draw section title centered
			g.setFont(boldFont);
			String title = sectionTitles[i];
			// Centred horizontally. A title wider than the screen gets a negative x and is clipped
			// at both ends.
			int titleX = (width - g.getFont().stringWidth(title))
					/2;
			g.drawString(title, titleX, y,
					Graphics.TOP | Graphics.LEFT);
			y += titleHeight;

			//	Draw wrapped body lines
			g.setFont(regularFont);
			for(int j=0; j< this.wrappedLines[i].length; j++){
				String line = this.wrappedLines[i][j];
				int xPos = (width - g.getFont().stringWidth(line))
						/2;
				g.drawString(line, xPos, y, Graphics.TOP | Graphics.LEFT);
				y += lineHeight;

			}

			//	Add extra spacing after block
			y += lineHeight;
		}
	
		// Measured only on the first paint, when the offset is normally 0, so y is the full
		// content height. Adding 5 gives a bottom margin.
		if(this.firstPaint){
			this.contentHeight = y + 5;
			this.firstPaint = false;
		}
	}

	//	Handle key press for scrolling
	public final void keyPressed(int keyCode) {
		// Uses game actions, so the UP and DOWN keys work whatever key codes the device assigns
		// them.
		if (this.getGameAction(keyCode) == Canvas.UP) {
			this.scrollUp();
		} else if (this.getGameAction(keyCode) == Canvas.DOWN) {
			this.scrollDown();
		}
	}

	//	Handle key repeat (also for scrolling)
	public final void keyRepeated(int keyCode) {
		if (this.getGameAction(keyCode) == Canvas.UP) {
			this.scrollUp();
		} else if (this.getGameAction(keyCode) == Canvas.DOWN) {
			this.scrollDown();
		}
	}

	//	Scroll up, stopping at the top of the content
	private void scrollUp() {
		// Scrolls 40 pixels per step. The clamp at 0 keeps the first title at the top edge.
		this.scrollOffset += 40;
		if(this.scrollOffset > 0){
			this.scrollOffset = 0;
		}
		this.repaint();
	}

	//	Scroll down, stopping at the end of the content
	private void scrollDown() {
		this.scrollOffset -= 40;
		// The lower bound puts the end of the content at the screen bottom. For example, a
		// 300-pixel screen and 800 pixels of content give -500; shorter content stays at the top.
		if(this.scrollOffset < this.getHeight() - this.contentHeight){
			this.scrollOffset = Math.min(0, this.getHeight() - this.contentHeight);
		}
		this.repaint();
	}

	//	Command handler to return to previous screen
	public final void commandAction(Command c, Displayable d){
		if(c == this.backCommand){
			// Built on first use and kept for reuse. The help screen itself is dropped once the
			// menu is shown.
			if(MainMidlet.menuListDemo == null){
				MainMidlet.menuListDemo = new MainMenu2(midlet);
			}
			showScreen(MainMidlet.menuListDemo.menu);
			
			//	Clear the reference to allow garbage collection
			MainMidlet.helpScreenDemo = null;
		}
	}

	//	Shows the given screen (helper method)
	private void showScreen(Displayable screen){
		Display d = Display.getDisplay(midlet);
		d.setCurrent(screen);
	}
}
