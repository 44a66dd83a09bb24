/*
 * Document that accepts an insertion only if the whole resulting text parses as an int from theMin
 * to theMax inclusive, and beeps otherwise.
 */
package gui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

public class NumberDocument extends PlainDocument
{
    private int theMax;
    private int theMin;

    public NumberDocument(int theMin, int theMax)
    {
        super();
        this.theMin = theMin;
        this.theMax = theMax;
    }

    public void insertString(int off, String str, AttributeSet attr)
    {
        try {
            // Builds the text as it would read after the insertion; with range 0 to 100 and "10"
            // present, typing 5 at the end gives 105 and beeps.
            String oldval = this.getText(0, off);
            String newval = oldval + str;
            if (off < this.getLength()) {
                newval += this.getText(off, this.getLength() - off);
            }
            int value = Integer.parseInt(newval.trim());
            if (value > theMax || value < theMin) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                super.insertString(off, str.trim(), attr);
            }
        } catch (Throwable e) {
            // Non-numeric, empty or out-of-int text makes parseInt throw and lands here; an empty
            // or null insert is dropped without a beep.
            if (str != null && str.length() != 0) {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
}
