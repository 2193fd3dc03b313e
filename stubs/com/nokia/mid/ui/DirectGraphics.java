// Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui; not served by any registry).
// Written from the game's one call (HudRenderer.fillPolygonAlpha): only fillPolygon, drawn for real
// on the wrapped MIDP Graphics as an ARGB pixel buffer (even-odd scanline fill, pixel centres).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Fills the polygon of n points (xs[i] + xOff, ys[i] + yOff) with the ARGB colour argb, its alpha
     * byte blending it over what is already drawn. A pixel is filled when its centre is inside.
     */
    public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        // Null arrays here draw nothing. The Nokia DirectGraphics throws NullPointerException for
        // them.
        if (xs == null || ys == null || n < 3) {
            return;
        }
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            int x = xs[i] + xOff, y = ys[i] + yOff;
            if (x < minX) minX = x;
            if (x > maxX) maxX = x;
            if (y < minY) minY = y;
            if (y > maxY) maxY = y;
        }
        // Only the part inside the clip can show, so the buffer covers no more than that.
        int cx = g.getClipX(), cy = g.getClipY();
        int left = Math.max(minX, cx), top = Math.max(minY, cy);
        int right = Math.min(maxX, cx + g.getClipWidth());
        int bottom = Math.min(maxY, cy + g.getClipHeight());
        int w = right - left, h = bottom - top;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] buf = new int[w * h];
        double[] cross = new double[n];
        for (int row = 0; row < h; row++) {
            double yc = top + row + 0.5;
            int count = 0;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                double yi = ys[i] + yOff, yj = ys[j] + yOff;
                if ((yi > yc) != (yj > yc)) {
                    double xi = xs[i] + xOff, xj = xs[j] + xOff;
                    double x = xi + (yc - yi) * (xj - xi) / (yj - yi);
                    // insertion keeps the crossings sorted
                    int k = count++;
                    while (k > 0 && cross[k - 1] > x) {
                        cross[k] = cross[k - 1];
                        k--;
                    }
                    cross[k] = x;
                }
            }
            for (int c = 0; c + 1 < count; c += 2) {
                // pixels whose centre px + 0.5 lies in [cross[c], cross[c + 1])
                int from = (int) Math.ceil(cross[c] - 0.5) - left;
                int to = (int) Math.ceil(cross[c + 1] - 0.5) - left;
                if (from < 0) from = 0;
                if (to > w) to = w;
                for (int px = from; px < to; px++) {
                    buf[row * w + px] = argb;
                }
            }
        }
        g.drawRGB(buf, 0, w, left, top, w, h, true);
    }
}
