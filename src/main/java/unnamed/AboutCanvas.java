/*
 * Shows a scrollable about screen with a centered logo, an underlined bold title and centered text
 * lines on a white background. The up and down keys move the view in 40-pixel steps, and the menu
 * command returns to the main menu. The constructor wraps each text block to the screen width
 * once. Each paint draws from the offset scrollY, and the first paint records the total content
 * height, which scrollDown then uses as its lower limit. Titles and text blocks are paired by
 * array index.
 */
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

public final class AboutCanvas extends Canvas implements CommandListener{
  /**
   * Compared by identity in commandAction to recognise the menu key.
   */
  public Command menuCommand;

  private static final Font defaultFont = Font.getDefaultFont();

  private static final String[] aboutTitles = new String[]{
    "About"
  };

  private static final String[] aboutLines = new String[]{
    "Fitness2me",  
    "",
    "Version 1.0 ",
    "Copyright (C) 2008",
    "",  
    "Written by:",
    "Alex Smith",
    "Sam Jones",
    "Kim Brown",
    "",
    "For more information visit:",
    "www.sportapp.example"
  };

  /**
   * One text block per entry of aboutTitles, at the same index; paint draws block i under title i.
   */
  private static final String[][] aboutTexts = {
    aboutLines
  };

  private MIDlet midlet;
  private Image logo = null;

  /**
   * Vertical offset added to every y in paint; scrollUp and scrollDown keep it at 0 or below.
   */
  private int scrollY;
  /**
   * Stays 0 until the first paint sets it, so scrolling down before then is limited only by the
   * screen height.
   */
  private int contentHeight;
  private boolean firstPaint = true;
  /**
   * Wrapped copy of aboutTexts, one array per block.
   */
  private String[][] wrappedLines;

  static {
    // Sanity check
    if (aboutTitles == null || 
      aboutTexts == null || 
      aboutTitles.length != aboutTexts.length) {
        try {
          throw new IllegalStateException();
        }
        catch (IllegalStateException e) {
          e.printStackTrace();
          throw e;
        }
    }
  }

  public AboutCanvas(MIDlet midlet){
    this.midlet=midlet;

    setCommandListener(this);

    menuCommand = new Command(Strings.menuLabel, Command.OK, 1);
    addCommand(menuCommand);

    try{
      logo = Image.createImage("/images/logo.png");
      scrollY = 0;

      // Do the word wrapping only once upon creation!
      wrappedLines = new String[aboutTexts.length][];
      for (int i=0; i<aboutTexts.length; i++) {
        // Wraps to the canvas width known at construction; a later change of width is not
        // rewrapped.
        wrappedLines[i] = wrapLines(aboutTexts[i], getWidth());
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Keeps each line that fits in width and splits wider ones at spaces with TextUtil.wrapText,
   * appending the pieces in order, then copies the Vector into an array. An empty line measures 0
   * wide, so it is kept as a blank row.
   */
  private static String[] wrapLines(String[] lines, int width) {
    Vector v = new Vector(lines.length);
    for (int i=0; i<lines.length; i++) {

      if (defaultFont.stringWidth(lines[i]) <= width) {
        // Line fits in width already
        v.addElement(lines[i]);
      }
      else {
        // Line must be wrapped
        String[] wrapped = TextUtil.wrapText(lines[i], " ", defaultFont, width);
        for (int j=0; j<wrapped.length; j++) {
          v.addElement(wrapped[j]);
        }
      }
    }

    String[] out = new String[v.size()];
    for (int i=0; i<out.length; i++) {
      out[i] = (String) v.elementAt(i);
    }
    return out;
  }

  public final void paint(Graphics g){
    int dy, i, j;
    int width = getWidth();

    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, width, getHeight());
    dy = scrollY;

    // Top margin of 5 pixels.
    dy += 5;

    if (logo != null) {
      g.drawImage(logo, width / 2, dy, Graphics.TOP | Graphics.HCENTER);
      // Logo height plus a 5-pixel gap before the title.
      dy += logo.getHeight() + 5;
    }

    g.setColor(0x000000);

    Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
    for (i=0; i<aboutTitles.length; i++) {
      int lineheight = defaultFont.getHeight();
      int titleheight = titleFont.getHeight();

      g.setFont(titleFont);
      String label = aboutTitles[i];
      // Centers the text: with width 176 and a title 96 pixels wide, x is 40.
      int x = (width - g.getFont().stringWidth(label)) / 2;
      // Anchor 0 is treated as TOP|LEFT, so dy is the top edge of the text.
      g.drawString(label, x, dy, 0);
      dy += titleheight;
      g.setFont(defaultFont);

      for (j=0; j<wrappedLines[i].length; j++) {
        String line = wrappedLines[i][j];
        x = (width - g.getFont().stringWidth(line)) / 2;
        g.drawString(line, x, dy, 0);
        dy += lineheight;
      }

      // Leaves one blank default-font line after each block.
      dy += lineheight;
    }

    // On the first paint scrollY is 0, so dy is the full content height. For example, 5 + a
    // 60-pixel logo + 5 + a 20-pixel title + 12 lines of 15 + a 15-pixel gap gives 285, and adding
    // a 5-pixel bottom margin stores 290.
    if (firstPaint) {
      contentHeight = dy + 5;
      firstPaint = false;
    }
  }

  public final void keyPressed(int keyCode){
    // Up and down game actions scroll; other keys are ignored.
    if (getGameAction(keyCode) == Canvas.UP) {
      scrollUp();
    }
    else if (getGameAction(keyCode) == Canvas.DOWN) {
      scrollDown();
    }
  }

  public final void keyRepeated(int keyCode){
    // Enable scrolling during repeated key press
    if (getGameAction(keyCode) == Canvas.UP) {
      scrollUp();
    }
    else if (getGameAction(keyCode) == Canvas.DOWN) {
      scrollDown();
    }
  }

  private void scrollUp() {
    // Clamps at 0 so the top of the content never moves below the screen top, for example -30 + 40
    // = 10 becomes 0.
    scrollY += 40;
    if (scrollY > 0) {
      scrollY = 0;
    }
    repaint();
  }

  private void scrollDown() {
    scrollY -= 40;
    // Limits scrolling so the content bottom stops at the screen bottom. With a 200-pixel screen
    // and 350 pixels of content, the lowest value is -150; shorter content stays at the top.
    if (scrollY < getHeight() - contentHeight) {
      scrollY = Math.min(0, getHeight() - contentHeight);
    }
    repaint();
  }

  public final void commandAction(final Command c, Displayable d){
    if (c==menuCommand)
    {
      // Creates the main menu on first use and reuses it on later returns.
      if(MainMidlet.menuListStart==null){
        MainMidlet.menuListStart = new MainMenu3(midlet);
      }

      showScreen(MainMidlet.menuListStart.menu);
      // Drops MainMidlet's reference to this about screen once the menu is shown.
      MainMidlet.aboutScreen=null;
    }
  }

  private void showScreen(final Displayable d) {
    final Display display = Display.getDisplay(midlet);
    display.setCurrent(d);
  }
}
