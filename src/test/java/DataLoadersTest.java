import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped data files read through the game's own loaders, checked where their callers index.
 */
public class DataLoadersTest {

    @BeforeClass
    public static void startEmulator() {
        // Images and fonts work only once MicroEmulator's device is up.
        GameDriver.start();
    }

    private static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void uiFormsAndTheirSpritesDraw() {
        new UiFormManager();
        UiFormManager.loadDefaults();
        // The draws below reach for form 27 and its seventh entry.
        assertTrue(UiFormManager.frameTable.length > 36);
        assertTrue(UiFormManager.frameTable[27].length >= 7);
        assertEquals(18, UiFormManager.frameTable[27][6].length);
        Image screen = Image.createImage(320, 240);
        Graphics g = screen.getGraphics();
        int[] before = pixels(screen);
        UiFormManager.drawAt(g, 27, 2);
        UiFormManager.drawSelectable(g, 27, 3);
        // At least one pixel must have changed.
        assertFalse(java.util.Arrays.equals(before, pixels(screen)));
        // A frame slides in from the side, past its place and back
        int calls = 0;
        // The cap of 100 calls fails the test rather than looping forever.
        while (!HudRenderer.slideIn(g, 0, 0, 0, 3, 0))
            assertTrue(++calls < 100);
    }

    @Test
    public void levelMapLoadsWithItsTilesAndWalls() {
        GameDriver.newLevel(0, 3);
        TileMap map = GameState.tileMap;
        assertEquals(16, map.getTileWidth());
        assertEquals(80 * 16, map.getPixelWidth());
        assertTrue(map.isBlocked(0, 0));
        assertFalse(map.isBlocked(80, 80));
        Image screen = Image.createImage(320, 240);
        map.render(screen.getGraphics(), 0, 0);
        // The OR forces full alpha, so only the RGB is compared.
        assertEquals(0xFF3C3228, pixels(screen)[0] | 0xFF000000);
        assertEquals(0xFF3C6E3C, pixels(screen)[100 * 320 + 100] | 0xFF000000);
        // Off the right end of an inner row is blocked, though the next row starts free
        map.setTile((byte) 2, 0, 96, (byte) 0);
        // x = 80 * 16 is one column past the last of the 80.
        assertTrue(map.isBlocked(80 * 16, 80));
        // Scaled scrolling fills the buffer for the offset that render shows: its left edge is
        // column 8, not column 29 (emptied), which takes the same place in the wrapping buffer
        map.setTile((byte) 0, 29 * 16, 96, (byte) -1);
        GameState.capabilityFlags = 2;
        TileMap.updateScaling();
        TileMap.clearMapCanvas();
        map.updateView(960, 0, true);
        map.render(screen.getGraphics(), 960, 0);
        // Restored before the assert, so a failure does not leave later tests scaled.
        GameState.capabilityFlags = 0;
        TileMap.updateScaling();
        assertNotEquals(0xFF000000, pixels(screen)[100 * 320] | 0xFF000000);
    }

    @Test
    public void flippedTurnedModulesDrawMirrored() throws IOException {
        // A 3x2 image whose top left pixel is red, drawn turned a quarter (transform 6) at 10,10
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(true);
        for (int v : new int[] {1, 2, 0xFFFF, 0, 0xFF00, 0xFF, 3, 2, 0x0001, 0x0101, 0x0101, 1, 0, 0, 3, 2})
            out.writeShort(v);
        Frame frame = Frame.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        bytes.reset();
        // One image (id 200), one module, one frame of that module, one animation of that frame;
        // a negative v is the byte -v - 1
        for (int v : new int[] {1, 200, 0, -1, 1, 200, 0, 1, 0, -2, 0, 1, 1, 0x6000, 0, 1, -1, -2, 0, 2, 1, 0, 0, 0, 0, 0})
            if (v < 0)
                out.writeByte(-v - 1);
            else
                out.writeShort(v);
        SpriteSet set = SpriteSet.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // Registers the frame under the image id 200 that the set's stream names.
        SpriteSet.frames[200] = frame;
        Image screen = Image.createImage(320, 240);
        set.drawFrame(screen.getGraphics(), 0, 0, 10, 10, true, false);
        // Index 10 * 320 + 8 is x 8, y 10: the red pixel lands two columns left of the draw point.
        assertEquals(0xFFFF0000, pixels(screen)[10 * 320 + 8] | 0xFF000000);
        screen = Image.createImage(320, 240);
        set.drawAnimationAndAdvance(screen.getGraphics(), 0, new short[2], 10, 10, true);
        assertEquals(0xFFFF0000, pixels(screen)[10 * 320 + 8] | 0xFF000000);
        // The same module as MapData holds it, drawn by Actor
        MapData data = new MapData();
        data.imageCount = 1;
        data.imageIds = new short[1];
        data.activeImageIds = new short[1];
        data.paletteSelection = new short[1];
        data.modules = new int[1];
        data.frameModuleCounts = new byte[] {1};
        data.frameModuleOffsets = data.animationOffsets = new short[1];
        // 6 << 28 carries the same transform 6 in the top four bits.
        data.frameModules = new int[] {6 << 28};
        data.animationFrames = new short[2];
        // MapData.frames is static, so this replaces it for anything drawn afterwards.
        MapData.frames = new Frame[] {frame};
        screen = Image.createImage(320, 240);
        new Actor(data).draw(screen.getGraphics(), 0, 0, 10, 10, true, null);
        assertEquals(0xFFFF0000, pixels(screen)[10 * 320 + 8] | 0xFF000000);
    }

    @Test
    public void flyerTablesHaveTheirRecordWidths() {
        FlyerData.loadFlyers();
        assertEquals(4, FlyerData.spawnLists[32][0].length);
        assertEquals(14, FlyerData.flights[0][0].length);
        assertEquals(3, FlyerData.pathLinks[0][0].length);
        assertEquals(4, FlyerData.paths[0].length);
    }

    @Test
    public void startUpLoadsQuestsShopSettingsSpritesAndShots() throws IOException {
        assertNotNull(QuestInfo.entries[1].title);
        assertEquals(14, GameSmsBilling.smsCounts.length);
        assertTrue(GameSmsBilling.smsCounts[0][0] > 0);
        assertEquals(8, Projectile.templates[0].length);
        assertEquals(2, GameState.spriteSets[0].getFrameCount(3));
        assertTrue(GameState.spriteSets.length > GameState.projectileSpriteId);
        // The sets read alike from a stream that gives one byte a read
        DataInputStream in = new DataInputStream(new FilterInputStream(GameState.openResource("sprite.bin")) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
        // Skips the file's leading short before the first set.
        in.readShort();
        for (SpriteSet set : GameState.spriteSets)
            assertEquals(set.getAnimationDuration(set.animationCount - 1), SpriteSet.read(in).getAnimationDuration(set.animationCount - 1));
        in.close();
    }

    @Test
    public void everyMusicTrackPlaysAndStops() {
        new MusicPlayer();
        for (int track = 0; track < 3; track++)
            MusicPlayer.playTrack(track, -1);
        MusicPlayer.stopAll();
        // currentTrack keeps the last track played even after stopAll.
        assertEquals(2, MusicPlayer.currentTrack);
    }
}
