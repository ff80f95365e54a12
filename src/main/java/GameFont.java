/*
 * Wraps one small system font for the menus and TextView, drawing each string in a fixed colour
 * and then restoring the caller's colour so later fills are unaffected.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menus' font: the phone's small system font, drawn in its own light colour so that text
 * shows on the strips MenuScreen fills; the Graphics keeps its colour.
 */
public final class GameFont {
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * The line pitch the menus lay out by: the font's ascent, so that the in-game menu's four rows
     * fit above the soft keys; descenders reach into the next line's leading.
     */
    public final int height() {
        return font.getBaselinePosition();
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        // Saved first because the setColor below changes the shared Graphics that every later fill
        // uses.
        int colour = g.getColor();
        g.setFont(font);
        g.setColor(0xF0F0F0);
        g.drawString(text, x, y, anchor);
        g.setColor(colour);
    }
}
