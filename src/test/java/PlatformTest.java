import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The QQ platform from the main menu and from play: the game centre link, the community, the
 * score report at the result screen and the PK rival it offers from that report.
 */
public class PlatformTest {
    private static final int FIRE = 53, RIGHT_SOFT = -7, DOWN = -2, LEFT = -3, RIGHT = -4, UP = -1;

    // The main menu, as the game opens it past the title, and its entry n chosen
    private static void menuEntry(int n) {
        GameDriver.start();
        // Skips the intro so that entry n counts from the first item of the main menu.
        MainMenu.loadImages();
        MainMenu.introDone = true;
        GameState.setState(0);
        for (int i = 0; i < n; i++)
            GameDriver.press(DOWN, 1);
        GameDriver.press(FIRE, 2);
    }

    @Test
    public void theGameCentreConfirmedOpensTheLinkOfL1() {
        String[] asked = new String[1];
        GameDriver.start();
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // The proxy records the request instead of opening it. A non-null URL returns false, so
        // the MIDlet keeps running.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (p, m, a) -> {
                    if (m.getName().equals("platformRequest"))
                        return (asked[0] = (String) a[0]) == null;
                    return m.invoke(emulator, a);
                }));
        try {
            menuEntry(2);
            // Nothing is requested until the link is confirmed.
            assertNull(asked[0]);
            GameDriver.press(FIRE, 2);
            assertEquals("http://localhost/", asked[0]);
            GameDriver.press(RIGHT_SOFT, 1);
        } finally {
            // Restored so that later tests get the real emulator.
            MIDletBridge.setMicroEmulator(emulator);
        }
    }

    @Test
    public void theCommunityOffersTheReportedHeroAsARivalThatFightsLosesAndPays() {
        // with no report yet, the community's answer shows on the menu until a key, and nothing more
        menuEntry(3);
        assertTrue(GameState.showMessage);
        assertEquals("10", GameState.message);
        GameDriver.steps(5);
        int[] screen = GameDriver.screen();
        boolean border = false;
        for (int i = 0; i < screen.length; i++)
            border |= (screen[i] & 0xFFFFFF) == 0xABE53C;
        assertTrue(border);
        GameDriver.press(FIRE, 1);
        assertFalse(GameState.showMessage);
        assertEquals(0, GameState.state);

        Player2 hero = GameDriver.newLevel(1, 3);
        // Taken before the fall: "1", the level, stats 6, 7 and 3, in the order the rival build is
        // compared.
        String[] build = {"1", String.valueOf(hero.stats[0]), String.valueOf(hero.stats[6]), String.valueOf(hero.stats[7]), String.valueOf(hero.stats[3])};
        // the hero falls and the revive is refused: the result screen reports him
        hero.stats[2] = 1;
        // 30000 exceeds any HP the hero has at 1 HP.
        hero.receiveHit(hero, 30000);
        // The 200-frame cap makes a hero who never falls fail the assert instead of hanging the
        // test.
        for (int i = 0; i < 200 && GameState.state == 4; i++)
            GameDriver.steps(1);
        GameDriver.press(RIGHT_SOFT, 1);
        assertEquals(78, GameState.state);
        assertEquals("\u67aa\u6597\u58eb " + GameState.points, GameState.message);
        // The first FIRE closes the platform's answer and the second goes back to the menu.
        GameDriver.press(FIRE, 1);
        GameDriver.press(FIRE, 1);
        assertEquals(0, GameState.state);

        // the community now offers that report as a rival: the same hero meets it in the arena, on
        // his feet at full HP and stamina, and the rival is built from the report
        menuEntry(3);
        assertEquals(0, GameState.levelIndex);
        assertSame(hero, GameState.player);
        assertEquals(0, hero.params[3]);
        assertTrue(hero.stats[2] > 0 && hero.stats[2] == hero.stats[3] && hero.stats[4] == hero.stats[5]);
        for (int i = 0; i < build.length; i++)
            assertEquals(build[i], GameState.rivalBuild[i]);
        assertEquals("\u67aa\u6597\u58eb Lv" + build[1], GameState.message);
        GameScreen rival = (GameScreen) GameState.actors[1];
        GameDriver.press(FIRE, 1);
        // Its start x is kept to prove that the rival moves.
        int x = rival.params[8];
        boolean hit = false;

        // it fights back and, beaten, pays the bonus for a rival of the hero's level
        int points = GameState.points;
        // one key a turn: up or down to its row, on to it, face it, strike
        for (int turn = 0; turn < 2000 && GameState.state == 4; turn++) {
            // Records that params[3] was in 25..28 at least once during the fight.
            hit |= hero.params[3] >= 25 && hero.params[3] <= 28;
            int dx = rival.params[8] - hero.params[8], dy = rival.params[9] - hero.params[9];
            // When the hero is close, even turns step toward the rival to face it and odd turns
            // strike.
            if (Math.abs(dy) > 4)
                GameDriver.hold(dy > 0 ? DOWN : UP, 2);
            else if (Math.abs(dx) > 24 || turn % 2 == 0)
                GameDriver.press(dx > 0 ? RIGHT : LEFT, 1);
            else
                GameDriver.press(FIRE, 3);
        }
        assertTrue(hit);
        assertNotEquals(x, rival.params[8]);
        assertEquals(78, GameState.state);
        assertTrue(GameState.enemyDefeated);
        // A rival at the hero's level pays 30 points.
        assertEquals(points + 30, GameState.points);
        // and the result screen reports the new score
        assertEquals("\u67aa\u6597\u58eb " + GameState.points, GameState.message);
        // and leads back to the main menu
        GameDriver.press(FIRE, 1);
        GameDriver.press(FIRE, 1);
        assertEquals(0, GameState.state);
    }
}
