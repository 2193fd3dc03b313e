import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's full-screen 320x240 canvas and its shared state.
 */
public final class GameState extends Canvas {
    // Number of tile frame files Map/<i>.mm a map may use
    public static final int NUM_TILE_FRAMES = 64;
    // Capability flags; 2 or 4 switch TileMap to scaled scrolling, which a 320x240 screen does not use
    public static byte AP_RES_capSet = 0;
    // Off-screen buffer; the canvas is double-buffered by the platform, so there is none
    public static Image screen;
    // Frames drawn since start
    public static int frameCount;
    public static int state;
    public static boolean soundEnabled = true;

    public GameState() {
        setFullScreenMode(true);
    }

    /**
     * Opens a data file packed under /bin, for example "Map/1.m".
     */
    public static DataInputStream openResource(String name) {
        InputStream in = GameState.class.getResourceAsStream("/bin/" + name);
        return in == null ? null : new DataInputStream(in);
    }

    public static void setState(int next) {
        state = next;
    }

    public void hideNotify() {
        KeyInput.reset();
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
