/*
 * Draws text either through TextWidth's custom font renderer or, when useCustomFont is false, with
 * the MIDP Graphics font. In the MIDP case the outline is emulated by drawing the text four times,
 * offset by one pixel, before drawing it in the main colour.
 */
import javax.microedition.lcdui.Graphics;

public final class TextDraw
{
    public static boolean useCustomFont = true;

    public static void drawText(Graphics g, String text, int px, int py, int flags, int color)
    {
        if (useCustomFont)
        {
            TextWidth.drawString(g, text, px, py, flags, color, -1, (byte) 0);
            return;
        }

        g.setColor(color);

        // Vertically centred anchors are emulated with a fixed offset
        switch (flags)
        {
            // MIDP drawString does not accept VCENTER, so the centre is approximated. Example:
            // VCENTER|HCENTER at py 100 draws as TOP|HCENTER at py 89. Any other anchor passes
            // through unchanged.
            case Graphics.VCENTER|Graphics.HCENTER:
            {
                py -= 11;
                flags = Graphics.TOP|Graphics.HCENTER;
                break;
            }

            case Graphics.VCENTER|Graphics.LEFT:
            {
                py -= 11;
                flags = Graphics.TOP|Graphics.LEFT;
                break;
            }

            case Graphics.VCENTER|Graphics.RIGHT:
            {
                py -= 11;
                flags = Graphics.TOP|Graphics.RIGHT;
                break;
            }

            default:
                break;
        }

        g.drawString(text, px, py, flags);
    }

    public static void drawOutlinedText(Graphics g, String text, int px, int py, int flags, int color, int outlineColor)
    {
        if (useCustomFont)
        {
            // An outline colour of -1 selects mode 0, and any other value selects mode 1.
            byte mode = 1;

            if (outlineColor == -1)
                mode = 0;

            TextWidth.drawString(g, text, px, py, flags, color, outlineColor, mode);
            return;
        }

        // A negative outline colour skips the four offset copies.
        if (outlineColor >= 0)
        {
            g.setColor(outlineColor);
            g.drawString(text, px + 1, py, flags);
            g.drawString(text, px - 1, py, flags);
            g.drawString(text, px, py + 1, flags);
            g.drawString(text, px, py - 1, flags);
        }

        g.setColor(color);
        g.drawString(text, px, py, flags);
    }
}
