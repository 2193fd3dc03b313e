import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text face: measures and draws strings in the bold small font, plain (mode 0) or with
 * a one-pixel outline (mode 1).
 */
public final class TextWidth {

    public static int measure(String text) {
        // Same font as drawString, so measured widths match the drawn text.
        return UiResources.smallFont.stringWidth(text);
    }

    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color, int outline, byte mode) {
        Font font = UiResources.smallFont;
        // Text has no VCENTER anchor, so the middle of the line is moved onto y instead.
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= font.getHeight() / 2;
        }
        g.setFont(font);
        // A negative outline turns the outline off even in mode 1.
        if (mode == 1 && outline >= 0) {
            // The four one-pixel shifted copies go first, so the main text is drawn over them.
            g.setColor(outline);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x, y - 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
