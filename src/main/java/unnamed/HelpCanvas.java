/*
 * Shows a scrollable help screen for a MIDlet whose text is fixed tables of titles and paragraphs.
 * The constructor wraps each section's paragraphs once, at the canvas width at construction time.
 * paint draws every title and its wrapped lines centred, shifted by a vertical offset, and records
 * the total content height on its first call. The up and down keys move that offset in 100-pixel
 * steps, bounded by that height. The back command returns to the main menu and drops the stored
 * help screen.
 */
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

public final class HelpCanvas extends Canvas implements CommandListener {
   
   /**
    * Shared by wrapping and painting, so line widths measured at wrap time match the font that
    * draws them.
    */
   private static final Font defaultFont = Font.getDefaultFont();
   /**
    * ui command for going back the main menu
    */
   public Command backCommand;

   private MIDlet midlet;

   private static final String[] emptySection = { "" };

   private static final String[] dataEntryHelp = {
       "נתונים שיש להכניס במסך ההגדרות:",
       "",
       "•	מספר נקודות אחרונות לציור – מספר הנקודות האחרונות במסלול שיצטיירו על המסך.",
           "•	מרווח זמן להוספת נקודות – כל כמה שניות תישמר נקודה נוכחית מהמסלול בזיכרון.",
           "•	משקל ובחירת פעילות - יש להכניס משקל מדויק ולבחור פעילות, לצורך חישוב שריפת קלוריות מותאמת למשתמש."
   };

   private static final String[] menuKeyHelp = {
       "•	מקש # : לחיצה קצרה - מעבר לתצוגת מסלול מתכווץ , לחיצה מעל 2 שניות - מעבר למסך מלא / מסך חלקי.",
           "•	מקש * : הפעלה / כיבוי של תאורת רקע קבועה.",
           "•	מקש 0 : לחיצה קצרה - השמעה קולית של הנתונים (מהירות, קלוריות שנשרפו ומרחק), לחיצה מעל 2 שניות - איפוס מסלול והתחלת מסלול חדש.",
           "•	מקש 3 : הצגת / אי הצגת גרפיקה.",
           "•	מקש 2 : הזזת התצוגה למעלה.",
           "•	מקש 8 : הזזת התצוגה למטה."
   };

   private static final String[] normalTrackHelp = {
       "•	מקש # : לחיצה קצרה - מעבר לתצוגת מסלול רגיל , לחיצה מעל 2 שניות - מעבר למסך מלא / מסך חלקי.",
           "•	מקש * : הפעלה / כיבוי של תאורת רקע קבועה.",
           "•	מקש 0 : לחיצה קצרה – היפוך תצוגת המסלול, לחיצה מעל 2 שניות - איפוס מסלול והתחלת מסלול חדש.",
           "•	מקש 1 : הצגת / אי הצגת טקסט.",
           "•	מקש 3 : הצגת / אי הצגת גרפיקה."
   };

   private static final String[] elevationHelp = {
       "•	מקש # : לחיצה קצרה - מעבר לתצוגת גבהים, לחיצה מעל 2 שניות - מעבר למסך מלא / מסך חלקי.",
           "•	מקש * : הפעלה / כיבוי של תאורת רקע קבועה.",
           "•	מקש 0 : לחיצה קצרה – היפוך תצוגת המסלול, לחיצה מעל 2 שניות - איפוס מסלול והתחלת מסלול חדש.",
           "•	מקש 1 : הצגת / אי הצגת טקסט.",
           "•	מקש 3 : הצגת / אי הצגת גרפיקה.",
           "•	מקש 2 : הזזת התצוגה למעלה.",
           "•	מקש 8 : הזזת התצוגה למטה.",
           "•	מקש 4 : הזזת התצוגה שמאלה.",
           "•	מקש 6 : הזזת התצוגה ימינה.",
           "•	מקש 7 : הקטנת התצוגה.",
           "•	מקש 9 : הגדלת התצוגה.",
           "•	מקש 5 : לחיצה קצרה – מרכוז התצוגה, לחיצה מעל 2 שניות – הפעלה / ביטול – של מרכוז וסיבוב מסלול אוטומאטי."
   };

   private static final String[] dataViewHelp = {
       "•	מקש # : לחיצה קצרה - מעבר לתצוגת נתונים, לחיצה מעל 2 שניות - מעבר למסך מלא / מסך חלקי.",
           "•	מקש * : הפעלה / כיבוי של תאורת רקע קבועה.",
           "•	מקש 0 : לחיצה מעל 2 שניות - איפוס מסלול והתחלת מסלול חדש.",
           "•	מקש 3 : הצגת / אי הצגת גרפיקה.",
           "•	מקש 4 : הזזת התצוגה שמאלה.",
           "•	מקש 6 : הזזת התצוגה ימינה.",
           "•	מקש 5 : מרכוז התצוגה."
   };

   private static final String[] trackViewHelp = {
       "•	מקש * : הפעלה / כיבוי של תאורת רקע קבועה.",
           "•	מקש 0 : היפוך תצוגת המסלול.",
           "•	מקש 1 : הצגת / אי הצגת טקסט.",
           "•	מקש 3 : הצגת / אי הצגת גרפיקה."
   };

   private static final String[] saveHelp = {
       "•	בעת שמירת מסלול, יש להכניס שם מסלול באנגלית. (במכשירים מסוימים לא ניתן למחוק מסלולים עם שמות בעברית). "
   };

   private static final String[] exportHelp = {
       "•	על מנת לשמור מסלולים בכרטיס הזיכרון של מכשיר הטלפון הסלולארי (במידה ותומך בכך), יש לבחור את האפליקציה במנהל היישומים \uf0df אפשרויות \uf0df גישה ליישום \uf0df גישה לנתונים \uf0df הוסף וערוך נתונים \uf0df אישור בכל פעם. (פעולה חד פעמית לאחר התקנת האפליקציה במכשיר). "
   };

   private static final String[] waypointHelp = {
       "•	בעת הוספת נקודת ציון דרך - יש להכניס שם באנגלית."
   };

   /**
    * Each title is drawn above the section at the same index in helpSections, so the two arrays
    * must stay the same length and in the same order.
    */
   private static final String[] sectionTitles = {
       "עזרה  - Fitness2me",
           "הגדרות",
           "תצוגת נתונים",
           "תצוגת מסלול מתכווץ",
           "תצוגת מסלול רגיל",
           "תצוגת גבהים",
           "תצוגת מסלול שמור",
           "שמירה וטעינת מסלולים",
           "ייצוא מסלול ל-KML",
           "הוספת נקודת ציון דרך"
   };

   /**
    * Entry i holds the paragraphs shown under sectionTitles[i]; the first title gets a single
    * empty line, which shows as one blank line.
    */
   private static final String[][] helpSections = {
       emptySection,
           dataEntryHelp,
           menuKeyHelp,
           normalTrackHelp,
           elevationHelp,
           dataViewHelp,
           trackViewHelp,
           saveHelp,
           exportHelp,
           waypointHelp
   };

   /**
    * Vertical offset added to every drawn y; it is 0 at the top and only ever zero or negative,
    * because scrollUp clamps it at 0.
    */
   private int scrollY;

   /**
    * Total drawn height including top and bottom margins; it stays 0 until the first paint sets it
    * and is not measured again afterwards.
    */
   private int contentHeight;

   private boolean firstPaint = true;

   /**
    * Wrapped copy of helpSections, one row per section, filled once in the constructor.
    */
   private String[][] wrappedLines;

   static {
       // Both arrays hold ten entries. If their lengths differed, the exception would escape the
       // static initializer and the class would fail to load, so the mismatch shows at startup
       // instead of as an index error in paint.
       if (sectionTitles == null || helpSections == null || sectionTitles.length != helpSections.length) {
           try {
               throw new IllegalStateException();
           } catch (IllegalStateException ex) {
               ex.printStackTrace();
               throw ex;
           }
       }
   }

   public HelpCanvas(MIDlet midlet) {
       this.midlet = midlet;
       setCommandListener(this);
       backCommand = new Command(Strings.backLabel, Command.OK, 1);
       addCommand(backCommand);
       scrollY = 0;
       wrappedLines = new String[helpSections.length][];
       // Wraps against getWidth() as it is during construction; later size changes do not rewrap
       // the text.
       for (int i = 0; i < helpSections.length; ++i) {
           wrappedLines[i] = wrapLines(helpSections[i], getWidth());
       }
   }

   /**
    * Keeps input order. A line that already fits is kept whole; a longer one is split on spaces by
    * TextUtil. An empty string has width 0, so it stays as a single blank line.
    */
   private static String[] wrapLines(String[] strings, int width) {
       Vector vector = new Vector(strings.length);
       for (int i = 0; i < strings.length; ++i) {
           // Fit is measured with the shared default font, the same font paint uses for body
           // lines.
           if (defaultFont.stringWidth(strings[i]) <= width) {
               vector.addElement(strings[i]);
           } else {
               String[] pieces = TextUtil.wrapText(strings[i], " ", defaultFont, width);
               for(int k=0;k<pieces.length;k++)
               {
            	   vector.addElement(pieces[k]);
               }
           }
       }
       String[] wrapped = new String[vector.size()];
       for (int i = 0; i < wrapped.length; ++i) {
           wrapped[i] = (String) vector.elementAt(i);
       }
       return wrapped;
   }

   public final void paint(Graphics graphics) {
       int width = getWidth();
       graphics.setColor(0xffffff);
       graphics.fillRect(0, 0, width, getHeight());
       // Drawing starts at the scroll offset plus a 5-pixel top margin, so scrolling moves all
       // content together.
       int y = scrollY;
       y += 5;
       graphics.setColor(0);
       Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
       // Each section advances y by one title height, one line height per wrapped line and one
       // extra line height as a gap. For example, with a title height of 20 and a line height of
       // 15, a section of three lines advances y by 20 + 45 + 15 = 80.
       for (int i = 0; i < sectionTitles.length; ++i) {
           int lineHeight = defaultFont.getHeight();
           int titleHeight = font.getHeight();
           graphics.setFont(font);
           String s = sectionTitles[i];
           // Anchor 0 means top-left, so subtracting the string width from the screen width and
           // halving it centres the text horizontally.
           graphics.drawString(s, (width - graphics.getFont().stringWidth(s)) / 2, y, 0);
           y += titleHeight;
           graphics.setFont(defaultFont);
           for (int k = 0; k < wrappedLines[i].length; k++) {
               String s1 = wrappedLines[i][k];
               graphics.drawString(s1, (width - graphics.getFont().stringWidth(s1)) / 2, y, 0);
               y += lineHeight;
           }
           y += lineHeight;
       }
       // The final y plus a 5-pixel bottom margin gives the content height that scrollDown clamps
       // against; y already includes scrollY as it was at this first paint.
       if (firstPaint) {
           contentHeight = y + 5;
           firstPaint = false;
       }
   }

   public final void keyPressed(int keyCode) {
       if (getGameAction(keyCode) == UP) {
           scrollUp();
           return;
       }
       if (getGameAction(keyCode) == DOWN) {
           scrollDown();
       }
   }

   /**
    * Held keys scroll repeatedly, the same way single presses do.
    */
   public final void keyRepeated(int keyCode) {
       if (getGameAction(keyCode) == UP) {
           scrollUp();
           return;
       }
       if (getGameAction(keyCode) == DOWN) {
           scrollDown();
       }
   }

   private void scrollUp() {
       // Moving up raises the offset toward 0, and 0 is the top of the content.
       scrollY += 100;
       if (scrollY > 0) {
           scrollY = 0;
       }
       repaint();
   }

   private void scrollDown() {
       scrollY -= 100;
       // Lowest allowed offset puts the content's end at the bottom of the screen. For example,
       // height 320 and contentHeight 1000 give a minimum scrollY of -680; shorter content stays
       // at the top.
       if (scrollY < (getHeight() - contentHeight)) {
           // Math.min keeps the offset at 0 when the content is shorter than the screen, where
           // getHeight() - contentHeight would be positive.
           scrollY = Math.min(0, getHeight() - contentHeight);
       }
       repaint();
   }

   public final void commandAction(Command c, Displayable s) {
       if (c == backCommand) {
           // The main menu is created lazily, on the first time it is needed, and reused after
           // that through the shared static field.
           if (MainMidlet.menuList == null) {
               MainMidlet.menuList = new MainMenu(midlet);
           }
           showScreen(MainMidlet.menuList.menu);
           // Clears the stored help-screen reference after switching screens, so the next help
           // request can build a new canvas.
           MainMidlet.helpScreen = null;
       }
   }

   private void showScreen(Displayable s) {
       Display.getDisplay(midlet).setCurrent(s);
   }
}
