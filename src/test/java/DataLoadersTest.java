import static org.junit.Assert.*;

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
        assertTrue(UiFormManager.frameTable.length > 36);
        assertTrue(UiFormManager.frameTable[27].length >= 7);
        assertEquals(18, UiFormManager.frameTable[27][6].length);
        Image screen = Image.createImage(320, 240);
        Graphics g = screen.getGraphics();
        int[] before = pixels(screen);
        UiFormManager.drawAt(g, 27, 2);
        UiFormManager.drawSelectable(g, 27, 3);
        assertFalse(java.util.Arrays.equals(before, pixels(screen)));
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
        assertEquals(0xFF3C3228, pixels(screen)[0] | 0xFF000000);
        assertEquals(0xFF3C6E3C, pixels(screen)[100 * 320 + 100] | 0xFF000000);
    }

    @Test
    public void flyerTablesHaveTheirRecordWidths() {
        FlyerData.loadFlyers();
        assertEquals(4, FlyerData.oort[32][0].length);
        assertEquals(14, FlyerData.pallet[0][0].length);
        assertEquals(3, FlyerData.trench[0][0].length);
        assertEquals(4, FlyerData.mtc[0].length);
    }

    @Test
    public void startUpLoadsQuestsShopSettingsSpritesAndShots() {
        assertNotNull(QuestInfo.entries[1].title);
        assertEquals(14, GameSmsBilling.smsCounts.length);
        assertTrue(GameSmsBilling.smsCounts[0][0] > 0);
        assertEquals(8, Projectile.templates[0].length);
        assertEquals(2, GameState.spriteSets[0].getFrameCount(3));
        assertTrue(GameState.spriteSets.length > GameState.projectileSpriteId);
    }

    @Test
    public void everyMusicTrackPlaysAndStops() {
        new MusicPlayer();
        for (int track = 0; track < 3; track++)
            MusicPlayer.playTrack(track, -1);
        MusicPlayer.stopAll();
        assertEquals(2, MusicPlayer.currentTrack);
    }
}
