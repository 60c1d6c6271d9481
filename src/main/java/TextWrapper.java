import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits text into lines narrower than maxWidth, breaking after spaces and dashes and at every
 * newline.
 */
public final class TextWrapper {

    /**
     * Wraps the provided text so that it can be contained within maxwidth
     *
     * @return String array containing the wrapped text
     */
    public static String[] wrapText(String text, Font f, int maxWidth) {
        boolean hardBreak = false;
        String currentWord;
        String currentLine = "";
        //            Vector containing the text broken into
        //            lines that fit within the maxWidth
        Vector textLines = new Vector();
        int textPos = 0;
        //            Position of the end of the current word
        int wordEnd;
        int newLineIndex;
        int midPoint;

        //Find first new line character
        newLineIndex = text.indexOf("\n", 0);
        //Find first dash position
        midPoint = text.indexOf('-', 0);

        //Loop through each word
        while (textPos < text.length()) {
            //Find next space after first character of word
            wordEnd = text.indexOf(' ', textPos);

            // A dash ends a word just as a space does. The dash stays on the line before the
            // break.
            if (midPoint > -1) {
                if (wordEnd == -1 || (midPoint < wordEnd)) {
                    wordEnd = midPoint;
                    //Save the next dash position for the next wrap
                    midPoint = text.indexOf('-', wordEnd + 1);
                }
            }

            //Find where the current word is in relation to the new line character
            if (wordEnd > 0 && (newLineIndex == -1 || wordEnd < newLineIndex)) {
                //New line char is after word so wrap on the word
                wordEnd = wordEnd + 1;
            } else if (newLineIndex > -1 && (wordEnd == -1 || newLineIndex < wordEnd)) {
                //New line char is before the end of word so we should wrap on the new line char
                wordEnd = newLineIndex;
                //**New line found**
                hardBreak = true;
            } else {
                //Must be on last line
                wordEnd = text.length();
                // The last word goes through the hard-break path too. textPos then ends one past
                // the end, which stops the loop.
                hardBreak = true;
            }

            //Go and wrap the word
            currentWord = text.substring(textPos, wordEnd);

            // Strict test: a line exactly maxWidth wide does not fit. A single word wider than
            // maxWidth is never split.
            if (f.stringWidth(currentLine + currentWord) < maxWidth) {
                currentLine += currentWord;
            } else {
                textLines.addElement(new String(currentLine));
                currentLine = currentWord;
            }

            textPos = wordEnd;

            //New line found
            if (hardBreak) {
                // Skips the newline itself so it never appears in the output.
                textPos = textPos + 1;
                //Append the current line to vector
                textLines.addElement(new String(currentLine));
                //Find the next new line character
                newLineIndex = text.indexOf("\n", textPos);
                //Next line is empty
                currentLine = "";
                hardBreak = false;
            }

        }

        // Empty text gives an empty array, and a trailing newline adds no empty last line.
        String[] ret = new String[textLines.size()];
        textLines.copyInto(ret);
        
        // Removes the space kept at the end of each word.
        for(int i = 0; i < ret.length; i++) {
        	ret[i] = ret[i].trim();
        }

        return ret;
    }
}
