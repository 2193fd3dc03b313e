import static org.junit.Assert.*;

import org.junit.Test;

/**
 * What a player keeps: a save slot continued from the main menu, and achievements with their
 * rewards.
 */
public class ProgressTest {
    private static final int FIRE = 53, LEFT_SOFT = -6, UP = -1, DOWN = -2;

    @Test
    public void savedGameContinuesFromTheMainMenu() {
        Player2 hero = GameDriver.newLevel(1, 3);
        hero.setPosition((short) 200, (short) 150);
        hero.setGold(777);
        GameDriver.press(LEFT_SOFT, 1);
        for (int i = 0; i < 3; i++)
            GameDriver.press(DOWN, 1);
        GameDriver.press(FIRE, 1);
        assertEquals(4, GameState.state);
        // the main menu is the last entry
        GameDriver.press(LEFT_SOFT, 1);
        GameDriver.press(UP, 1);
        GameDriver.press(FIRE, 2);
        assertEquals(0, GameState.state);
        GameState.player = null;
        GameState.gold = 0;
        // this run went straight into the level, so the title is still up
        GameDriver.press(FIRE, 1);
        GameDriver.press(DOWN, 1);
        GameDriver.press(FIRE, 1);
        assertEquals(3, MainMenu.state);
        GameDriver.press(FIRE, 2);
        assertEquals(4, GameState.state);
        assertEquals(1, GameState.player.stats[20]);
        assertEquals(200, GameState.player.params[8]);
        assertEquals(777, GameState.gold);
    }

    @Test
    public void goldPastAThresholdUnlocksItsAchievementOnce() {
        Player2 hero = GameDriver.newLevel(0, 3);
        int points = GameState.points;
        hero.addGold(100000, null);
        assertTrue(GameState.achievements[SaveSlots.slot - 1][4]);
        assertTrue(GameState.points > points);
        points = GameState.points;
        hero.addGold(10, null);
        assertEquals(points, GameState.points);
    }
}
