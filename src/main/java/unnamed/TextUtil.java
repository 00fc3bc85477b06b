/*
 * Splits text into words and packs them greedily into lines no wider than a pixel limit measured
 * with the given font. wrapText first calls split, then fills each line word by word and starts a
 * new line when the next word would pass the limit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextUtil
{
    private TextUtil()
    {
    }

    /**
     * Every occurrence of the separator cuts the text, so empty pieces are kept and the result has
     * at least one element: "a,,b" split on "," gives a, an empty string, and b.
     */
    private static String[] split(String original, String separator)
    {
        Vector nodes = new Vector();

        int index = original.indexOf(separator);
        while(index >= 0) {
            nodes.addElement( original.substring(0, index) );
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        nodes.addElement( original );

        String[] result = new String[ nodes.size() ];
        if( nodes.size() > 0 ) {
            for(int loop = 0; loop < nodes.size(); loop++)
            {
                result[loop] = (String)nodes.elementAt(loop);
            }
        }
        return result;
    }

    public static String[] wrapText(String text, String separator, Font font, int fontWidth)
    {
        String[] words = split(text, separator);

        Vector returnValue = new Vector();

        // Build a list of lines
        StringBuffer currentLine = new StringBuffer();
        int currentLineWidth = 0;
        for(int wordID = 0; wordID < words.length; wordID++)
        {
            String word = words[wordID];

            // A width of zero means the current line is still empty, so the word goes in without a
            // leading space.
            if(currentLineWidth != 0)
            {
                // Example with a limit of 50, words 20 pixels wide and " word" 25: the second word
                // brings the line to 45 and fits, while the third would reach 70 and opens a new
                // line.
                if((currentLineWidth +
                    font.stringWidth( " " + word)) > fontWidth)
                {
                    returnValue.addElement( currentLine.toString() );
                    currentLine.delete(0, currentLine.length());
                    currentLine.append(word);
                    // A word wider than the limit still gets a line of its own; words are never
                    // broken.
                    currentLineWidth = font.stringWidth(word);
                } else {
                    currentLine.append(' ').append(word); // One space
                    currentLineWidth += font.stringWidth(" " + word);
                }
            } else {
                currentLine.append(word);
                currentLineWidth += font.stringWidth(word);
            }
        }

        // Add the last element (should be word)
        if(currentLine.length() != 0)
        {
            returnValue.addElement( currentLine.toString() );
        }

        String[] lines = new String[ returnValue.size() ];

        // Convert to array
        for(int lineID = 0; lineID < lines.length; lineID++)
        {
            lines[lineID] = (String)returnValue.elementAt(lineID);
        }

        return lines;
    }
}
