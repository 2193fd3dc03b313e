// Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui; not served by any registry).
// Written from the game's one call (HudRenderer.fillPolygonAlpha): only getDirectGraphics(Graphics).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    /** Wraps the MIDP Graphics so that DirectGraphics calls draw on it. */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
