import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared static helpers: random rolls, box tests on short[]{left, top, right, bottom}, integer
 * geometry on a 256-step circle, text wrapping, translucent fills, image loading and the array
 * I/O of the save slots.
 */
public final class RandomUtil {
    /**
     * One generator serves every roll, so nothing here can be replayed from a seed.
     */
    private static final Random random = new Random();
    /** tan(k * 2pi / 256) * 1024 for k = 0..32, that is the first octant of the circle. */
    private static final int[] tanTable = new int[33];
    /** Reused by fillRect; refilled on every call. */
    private static int[] rowBuffer = new int[0];

    static {
        for (int k = 0; k < tanTable.length; ++k) {
            // k * PI / 128 is k * 2pi / 256, rounded to nearest: k = 16 gives tan 22.5 degrees *
            // 1024 = 424, and k = 32 gives exactly 1024.
            tanTable[k] = (int) (Math.tan(k * Math.PI / 128) * 1024 + 0.5);
        }
    }

    private RandomUtil() {
    }

    // ---- random numbers ----

    /** Uniform value in 0..n-1; 0 when n is 0 or less. */
    public static int nextInt(int n) {
        // Random.nextInt throws for a bound of 0 or less, so those bounds are answered here.
        if (n <= 0)
            return 0;
        return random.nextInt(n);
    }

    /** Uniform value between a and b, both included, in either order: between(1, 2) is 1 or 2. */
    public static int between(int a, int b) {
        int lo = Math.min(a, b);
        int hi = Math.max(a, b);
        // hi - lo + 1 is how many values there are; between(3, 5) draws from 3.
        return lo + nextInt(hi - lo + 1);
    }

    /** True with probability p percent: 0 or less never, 100 or more always. */
    public static boolean rollPercent(int p) {
        // nextInt(100) is 0..99, so p = 0 can never pass and p = 100 always does.
        return nextInt(100) < p;
    }

    /** True with probability a/b: chance(30, 100) is 30%, chance(250, 1000) 25%. a >= b always. */
    public static boolean chance(int a, int b) {
        if (a <= 0)
            return false;
        if (a >= b)
            return true;
        // Here 0 < a < b, so b is a valid bound.
        return nextInt(b) < a;
    }

    // ---- boxes {left, top, right, bottom} ----

    /** True when the two boxes overlap; boxes that only touch, or have no area, do not. */
    public static boolean intersects(short[] a, short[] b) {
        // Strict comparisons, so shared edges do not count; a box whose right is not past its left
        // never overlaps.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /** True when the point x, y lies inside box r, edges included. */
    public static boolean pointInRect(int x, int y, short[] r) {
        // Unlike intersects, points on the edge count as inside.
        return x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
    }

    /** True when the point {x, y} (in [0] and [1]) lies inside box r. */
    public static boolean contains(short[] r, short[] point) {
        return pointInRect(point[0], point[1], r);
    }

    /** True when the point {x, y} (in [0] and [1]) lies inside box r. */
    public static boolean inArea(short[] point, short[] r) {
        return pointInRect(point[0], point[1], r);
    }

    /** Moves the box in place by dx, dy. */
    public static void offsetRect(short[] box, int dx, int dy) {
        // The short casts wrap once a coordinate passes 32767.
        box[0] = (short) (box[0] + dx);
        box[1] = (short) (box[1] + dy);
        box[2] = (short) (box[2] + dx);
        box[3] = (short) (box[3] + dy);
    }

    // ---- integer geometry; a full circle is 256 steps ----

    /** Integer square root, rounded down; 0 for n of 0 or less. */
    public static int sqrt(int n) {
        if (n <= 0)
            return 0;
        // The cast truncates, so sqrt(10) is 3.
        return (int) Math.sqrt(n);
    }

    /**
     * Direction of dx, dy in 0..255, with y pointing down: 0 is +x, 64 is +y (down), 128 is -x and
     * 192 is -y. 0 when both are 0.
     */
    public static int angle(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ax == 0 && ay == 0)
            return 0;
        // angle within the first quadrant, 0..64
        int a = ay <= ax ? octantSteps(ay, ax) : 64 - octantSteps(ax, ay);
        if (dx >= 0)
            return dy >= 0 ? a : (256 - a) & 255;
        // dx = -1, dy = 0 gives 128; dx = -1, dy = -1 gives 160.
        return dy >= 0 ? 128 - a : 128 + a;
    }

    // Steps 0..32 whose tangent is nearest to n/d, for 0 <= n <= d and d > 0.
    private static int octantSteps(int n, int d) {
        // tanTable[k] + tanTable[k + 1] is twice the midpoint, so k advances while n/d lies past
        // the midpoint. The long keeps n << 11 from overflowing, and n <= d keeps t <= 2048.
        long t = ((long) n << 11) / d; // 2 * 1024 * n / d, compared with midpoints
        int k = 0;
        // n = d gives t = 2048, past 975 + 1024, so k stops at 32.
        while (k < 32 && t > tanTable[k] + tanTable[k + 1])
            ++k;
        return k;
    }

    /** r * cos(a), rounded, with a in 256 steps. */
    public static int scaledCos(int r, int a) {
        return round(r * Math.cos(a * Math.PI / 128));
    }

    /** r * sin(a), rounded, with a in 256 steps (positive is down on screen). */
    public static int scaledSin(int r, int a) {
        return round(r * Math.sin(a * Math.PI / 128));
    }

    private static int round(double v) {
        // Halves round up: 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.floor(v + 0.5);
    }

    // ---- text ----

    /**
     * Splits text into lines no wider than width, counting every character as 12 pixels (the cell
     * of the game's own font). '&' and '\n' end a line.
     */
    public static String[] wrapText(String text, int width) {
        return wrapText(text, null, width);
    }

    /** As wrapText(text, width), measuring each character with font. */
    public static String[] wrapText(String text, Font font, int width) {
        // Null gives one empty line, as an empty string does.
        if (text == null)
            text = "";
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '&' || c == '\n') {
                // The separator is dropped. Two separators in a row give an empty line.
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font == null ? 12 : font.charWidth(c);
            // a line always keeps at least one character
            if (lineWidth + w > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        // An empty text still yields one empty line. Text ending in a separator adds no trailing
        // empty line: "a&" gives {"a"}. With 12-pixel cells, wrapText("abcd", 30) gives {"ab",
        // "cd"}.
        if (start < text.length() || lines.size() == 0)
            lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws text wrapped inside box {outline colour, x, y, width, height}, clipped to the box, with
     * its first line at y. Returns the height of all the lines (15 pixels each).
     */
    public static int drawWrappedText(Graphics g, String text, int y, short[] box, int anchor, int color) {
        // y goes on as its distance below the box top box[2], and the outline colour box[0] goes
        // last.
        return TextRenderer.drawWrappedText(g, text, y - box[2], box[1], box[2], box[3], box[4], anchor, color, box[0]);
    }

    // ---- drawing ----

    /** Fills the rectangle with an ARGB colour; the alpha in the top byte blends it over. */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
        // kept inside the clip, since the host refuses pixels outside the surface
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        // Clipping first keeps w and h within the clip, and it can leave them zero or negative.
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        x = Math.max(x, g.getClipX());
        y = Math.max(y, g.getClipY());
        w = right - x;
        h = bottom - y;
        // A zero alpha draws nothing, so it returns before any buffer work.
        if ((argb >>> 24) == 0 || w <= 0 || h <= 0)
            return;
        // The buffer only grows; its first w entries are refilled each call.
        if (rowBuffer.length < w)
            rowBuffer = new int[w];
        for (int i = 0; i < w; ++i)
            rowBuffer[i] = argb;
        for (int j = 0; j < h; ++j)
            g.drawRGB(rowBuffer, 0, w, x, y + j, w, 1, true);
    }

    /** Fills the whole clip area (the screen) with an ARGB colour. */
    public static void fillScreen(Graphics g, int argb) {
        fillRect(g, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), argb);
    }

    /** Loads "/" + name + ".png"; prints the error and returns null when it cannot. */
    public static Image loadImage(String name) {
        try {
            // The leading "/" makes the name resolve from the root of the resources.
            return Image.createImage("/" + name + ".png");
        }
        catch (Exception e) {
            System.out.println("loadImage " + name + ": " + e);
            return null;
        }
    }

    // ---- save data ----

    /** Writes a short count and then the shorts; null is written as count 0. */
    public static void writeShorts(short[] a, DataOutputStream dos) throws IOException {
        if (a == null) {
            dos.writeShort(0);
            return;
        }
        // The count is a short, so only arrays of up to 32767 elements read back.
        dos.writeShort(a.length);
        for (int i = 0; i < a.length; ++i)
            dos.writeShort(a[i]);
    }

    /** Reads what writeShorts wrote; count 0 gives null. */
    public static short[] readShorts(DataInputStream dis) throws IOException {
        int n = dis.readShort();
        // An array written empty comes back null, not empty.
        if (n <= 0)
            return null;
        short[] a = new short[n];
        for (int i = 0; i < n; ++i)
            a[i] = dis.readShort();
        return a;
    }

    /** Writes a short count and then the ints; null is written as count 0. */
    public static void writeSkillCost(int[] a, DataOutputStream dos) throws IOException {
        int n = a == null ? 0 : a.length;
        dos.writeShort(n);
        for (int i = 0; i < n; ++i)
            dos.writeInt(a[i]);
    }

    /**
     * Reads what writeSkillCost wrote. Count 0 gives an empty array, not null, because the first
     * row of Player2.keySequences is an empty array that is read by length.
     */
    public static int[] readSkillCost(DataInputStream dis) throws IOException {
        int n = dis.readShort();
        // A negative count is read as 0.
        if (n < 0)
            n = 0;
        int[] a = new int[n];
        for (int i = 0; i < n; ++i)
            a[i] = dis.readInt();
        return a;
    }

    /** Part of a time in ms: unit 2 gives whole hours, 1 the minutes (0..59), 0 the seconds. */
    public static String formatTime(byte unit, int ms) {
        // Integer division truncates. 3725000 ms is 3725 s: hours 1, minutes 2, seconds 5. Any
        // unit other than 1 or 2 gives seconds.
        int seconds = ms / 1000;
        switch (unit) {
            case 2:
                return String.valueOf(seconds / 3600);
            case 1:
                return String.valueOf(seconds / 60 % 60);
            default:
                return String.valueOf(seconds % 60);
        }
    }
}
