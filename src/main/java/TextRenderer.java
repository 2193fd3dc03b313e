import javax.microedition.lcdui.Graphics;

// Text drawing helpers: wrapped text, scrolling text and anchor offsets.
public final class TextRenderer {

    private static int originalClipX;
    private static int originalClipY;
    private static int originalClipW;
    private static int originalClipH;
    private static short scrollOffset = 0;
    private static String lastScrollText = "";

    private static void saveClip(Graphics g) {
        originalClipX = g.getClipX();
        originalClipY = g.getClipY();
        originalClipW = g.getClipWidth();
        originalClipH = g.getClipHeight();
    }

    private static void restoreClip(Graphics g) {
        g.setClip(originalClipX, originalClipY, originalClipW, originalClipH);
    }

    // Draws text wrapped to the given width; '&' forces a line break.
    // Returns the height consumed by all lines.
    public static int drawWrappedText(Graphics g, String text, int scrollY, int x, int y, int width, int height, int align, int color, int outlineColor) {
        saveClip(g);
        String line = null;
        int lineStartX = x;
        int lineY = y;
        int lineEndY = 0;
        int lastBreakPos = 0;
        int lineWidth = 0;
        int markedLines = 0;
        int lineColor = color;

        // Process each character for word wrapping / paragraph breaks.
        for (int pos = 0; pos < text.length(); ++pos) {
            // Every character is taken as 12 px wide, so width limits roughly width / 12
            // characters per line.
            lineWidth += 12;
            if (text.charAt(pos) == '&') {
                // Paragraph break: capture line from lastBreakPos to here, reset.
                line = text.substring(lastBreakPos, pos - 1 + 1);
                lastBreakPos = pos + 1;
                lineWidth = 0;
            } else if (lineWidth > width) {
                // Line too wide — wrap here.
                // Step back one char.
                pos--;
                line = text.substring(lastBreakPos, pos + 1);
                lineWidth = 0;
                lastBreakPos = pos + 1;
            } else if (pos == text.length() - 1) {
                // End of string — capture final line.
                line = text.substring(lastBreakPos, pos + 1);
                lineWidth = 0;
            }

            if (line != null) {
                // Set clip region for clipped rendering.
                g.setClip(x, y, width, height);

                // Only anchors 17 and 20 draw anything; for any other value, lines still take up
                // height but are not drawn.
                switch (align) {
                    case 17:
                        // Center alignment.
                        lineStartX = x + (width >> 1);
                        TextDraw.drawOutlinedText(g, line, lineStartX, lineY + scrollY, align, color, outlineColor);
                        break;
                    case 20:
                        // Marked line: count marked lines and change color.
                        if (line.startsWith("@")) {
                            // Strip the leading marker character.
                            String markedText = line.substring(1);
                            markedLines++;
                            switch (markedLines) {
                                case 1:
                                    // First marked line: white.
                                    TextDraw.drawOutlinedText(g, markedText, lineStartX, lineY + scrollY, align, 0x00FFFFFF, outlineColor);
                                    // lineColor persists, so unmarked lines after a marked one use
                                    // that marked line's colour.
                                    lineColor = 0x00FFFFFF;
                                    break;
                                case 2:
                                    // Second marked line: base color.
                                    TextDraw.drawOutlinedText(g, markedText, lineStartX, lineY + scrollY, align, color, outlineColor);
                                    lineColor = color;
                                    break;
                                case 3:
                                    // Third marked line: yellow.
                                    TextDraw.drawOutlinedText(g, markedText, lineStartX, lineY + scrollY, align, 0x00FFFF00, outlineColor);
                                    lineColor = 0x00FFFF00;
                                    break;
                                case 4:
                                    // Fourth marked line: white.
                                    TextDraw.drawOutlinedText(g, markedText, lineStartX, lineY + scrollY, align, 0x00FFFFFF, outlineColor);
                                    lineColor = 0x00FFFFFF;
                                    break;
                                case 5:
                                    // Fifth marked line: red.
                                    TextDraw.drawOutlinedText(g, markedText, lineStartX, lineY + scrollY, align, 0x00FF0000, outlineColor);
                                    lineColor = 0x00FF0000;
                                    break;
                            }
                            // Past the fifth marked line, draw in the base color.
                            if (markedLines > 5) {
                                TextDraw.drawOutlinedText(g, markedText, lineStartX, lineY + scrollY, align, color, outlineColor);
                                lineColor = color;
                            }
                            break;
                        }
                        // Normal line.
                        TextDraw.drawOutlinedText(g, line, lineStartX, lineY + scrollY, align, lineColor, outlineColor);
                        break;
                    default:
                        break;
                }
                // Advance to next line (15 pixels).
                lineY += 15;
                // Height is 15 px per line drawn, e.g. three lines give 45.
                lineEndY = lineY;
                line = null;
            }
        }

        restoreClip(g);
        return lineEndY - y;  // Returns total height consumed.
    }

    // Draws text scrolling horizontally inside the rectangle.
    public static final void drawScrollingText(Graphics g, String text, Rect rect, int color, int outlineColor) {
        // == compares references, so only the literal empty string is caught here; an empty string
        // built at run time reaches the drawing code.
        if (text == null || text == "") return;

        // Reset scroll when text changes.
        if (!lastScrollText.equals(text)) {
            // Starting at minus half the width lets the text enter from the middle of the box.
            scrollOffset = (short) (-(rect.width / 2));
            lastScrollText = text;
        }

        saveClip(g);
        // The right 3 px are clipped off.
        g.setClip(rect.x, rect.y, rect.width - 3, rect.height);

        // Draw text with left align and shift +1 px.
        TextDraw.drawOutlinedText(g, text, rect.x - scrollOffset + 1, rect.y, 20, color, outlineColor);

        scrollOffset = (short) (scrollOffset + 3);
        // Once all the text has scrolled past, it restarts from off the right edge.
        if (scrollOffset > TextWidth.measure(text)) {
            scrollOffset = (short) (-rect.width);
        }

        restoreClip(g);
    }

    // Applies an anchor offset to a box — no shrinking.
    public static short[] computeOffset(short[] box, int anchor, boolean unused) {
        short[] result = new short[2];
        result[0] = box[0];
        result[1] = box[1];

        // Bit 0x20 moves to the bottom edge. Bit 1 takes priority over bit 8 for the horizontal
        // position (centre or right edge).
        if ((anchor & 0x20) != 0) result[1] = (short) (result[1] + box[3]);
        if ((anchor & 1) != 0) result[0] = (short) (result[0] + (box[2] >> 1));
        else if ((anchor & 8) != 0) result[0] = (short) (result[0] + box[2]);

        return result;
    }
}
