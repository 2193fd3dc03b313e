import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One frame image: palette-indexed pixels, its palettes and the modules (x, y, width, height) cut
 * from it. A record without pixels only holds palettes and takes its image from a base frame
 * through copyFrom.
 *
 * Record: bool hasImage; s16 paletteCount, each s16 n and n ARGB ints; if hasImage s16 width,
 * s16 height and width*height palette indices; s16 moduleCount, each 4 shorts.
 */
public final class Frame {
    public boolean hasImage;
    private int[][] palettes;
    private int width;
    private int height;
    private byte[] pixels;
    private short[] modules;
    private Image image;
    private int paletteShown = -1;

    // The game's transform codes 0..7; each pair 0/4, 2/5, 1/6 and 3/7 is a horizontal mirror.
    private static final int[] TRANSFORMS = {
        Sprite.TRANS_NONE, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90,
        Sprite.TRANS_MIRROR, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_ROT270 };

    public static Frame read(DataInputStream in) throws IOException {
        Frame frame = new Frame();
        frame.hasImage = in.readBoolean();
        // Palettes come before the image in the record, and a record without an image still
        // carries them.
        frame.palettes = new int[in.readShort()][];
        for (int i = 0; i < frame.palettes.length; i++) {
            frame.palettes[i] = new int[in.readShort()];
            for (int j = 0; j < frame.palettes[i].length; j++)
                frame.palettes[i][j] = in.readInt();
        }
        if (frame.hasImage) {
            frame.width = in.readShort();
            frame.height = in.readShort();
            // One byte per pixel, used as a palette index 0..255 through & 0xFF.
            frame.pixels = new byte[frame.width * frame.height];
            in.readFully(frame.pixels);
        }
        // Each module is four shorts, so the array holds moduleCount << 2 entries.
        frame.modules = new short[in.readShort() << 2];
        for (int i = 0; i < frame.modules.length; i++)
            frame.modules[i] = in.readShort();
        return frame;
    }

    /**
     * Takes the pixels and modules of src and shows them in palette number palette: this frame's
     * own palettes where it has them, else those of src.
     */
    public void copyFrom(Frame src, int palette) {
        // Taken before src's fields are copied in, so a palette-only record keeps its own
        // palettes.
        int[][] own = palettes != null && palettes.length > 0 ? palettes : src.palettes;
        // A rebuild is skipped only when the same frame is already built in the same palette.
        if (src == this && image != null && paletteShown == palette)
            return;
        width = src.width;
        height = src.height;
        pixels = src.pixels;
        modules = src.modules;
        palettes = own;
        hasImage = true;
        // Dropped so that getImage rebuilds the image in the new palette.
        image = null;
        paletteShown = palette;
    }

    private Image getImage() {
        if (image == null && pixels != null) {
            // A palette number that is out of range falls back to palette 0.
            int[] palette = palettes[paletteShown < 0 || paletteShown >= palettes.length ? 0 : paletteShown];
            int[] argb = new int[pixels.length];
            for (int i = 0; i < argb.length; i++)
                argb[i] = palette[pixels[i] & 0xFF];
            // Built with alpha, so palette entries keep their transparency.
            image = Image.createRGBImage(argb, width, height, true);
        }
        return image;
    }

    public int getWidth(int module) {
        return modules[(module << 2) + 2];
    }

    public int getHeight(int module) {
        return modules[(module << 2) + 3];
    }

    public void draw(Graphics g, int module, int x, int y, int anchor, int transform) {
        Image img = getImage();
        int m = module << 2;
        // Draws nothing before pixels exist or for a module with no area.
        if (img == null || modules[m + 2] <= 0 || modules[m + 3] <= 0)
            return;
        g.drawRegion(img, modules[m], modules[m + 1], modules[m + 2], modules[m + 3],
                TRANSFORMS[transform & 7], x, y, anchor);
    }

    public void release() {
        // getImage returns null from here until copyFrom brings pixels back.
        image = null;
        pixels = null;
    }
}
