/*
 * Holds a text split into lines at each "$r" marker. wrap rebuilds the line list so no line is
 * wider than the width unless a single word is. The draw methods set the lines one font height
 * apart through GameFont. lineCount always matches the current list, which keeps the draw loops in
 * range.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text in lines: the marker "$r" breaks a line, and wrap re-breaks the lines at spaces.
 */
public final class TextView {
    public int lineCount;
    private Vector lines = new Vector();

    public TextView(String text) {
        int start = 0, end;
        while ((end = text.indexOf("$r", start)) != -1) {
            lines.addElement(text.substring(start, end));
            start = end + 2;
        }
        // The rest after the last marker is always added: "a$rb" gives two lines, "a$r" gives "a"
        // and an empty line, and "" gives one empty line.
        lines.addElement(text.substring(start));
        lineCount = lines.size();
    }

    /** A word wider than width keeps a line of its own. */
    public final void wrap(int width) {
        Vector wrapped = new Vector();
        for (int i = 0; i < lineCount; i++) {
            String line = (String) lines.elementAt(i), row = "";
            // The <= lets the word after the final space be taken; a double space yields an empty
            // word and so an extra space in the row.
            for (int start = 0; start <= line.length(); ) {
                int space = line.indexOf(' ', start);
                if (space == -1) space = line.length();
                String word = line.substring(start, space);
                // If "ab cd" fits but "ab cd ef" does not, the line becomes "ab cd" and "ef".
                if (row.length() > 0 && Engine.engine.font.stringWidth(row + " " + word) > width) {
                    wrapped.addElement(row);
                    row = word;
                } else {
                    row = row.length() > 0 ? row + " " + word : word;
                }
                start = space + 1;
            }
            wrapped.addElement(row);
        }
        lines = wrapped;
        lineCount = wrapped.size();
    }

    /** Lines first..first+count-1, left-aligned at x, from y down. */
    public final void draw(Graphics g, int x, int y, byte first, byte count) {
        for (int i = Math.max(first, 0); i < first + count && i < lineCount; i++) {
            Engine.engine.font.drawString(g, (String) lines.elementAt(i), x, y + (i - first) * Engine.engine.font.height(), 20);
        }
    }

    /** Every line from y down; align 2 centres them on x, any other value aligns them left at x. */
    public final void drawAligned(Graphics g, int x, int y, byte align) {
        for (int i = 0; i < lineCount; i++) {
            // 17 is TOP | HCENTER and 20 is TOP | LEFT.
            Engine.engine.font.drawString(g, (String) lines.elementAt(i), x, y + i * Engine.engine.font.height(), align == 2 ? 17 : 20);
        }
    }
}
