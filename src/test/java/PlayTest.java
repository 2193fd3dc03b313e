import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A player's path through the real MIDlet: title, menu, a new game, the story, level play, a
 * cleared wave, death, the revive offer and game over.
 */
public class PlayTest {
    private static final int FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static Player2 hero() {
        return GameState.player;
    }

    // Fights the live enemies of the wave under way until none is left
    private static void clearWave() {
        // Capped at 60 rounds so that a wave that never ends fails the assert rather than looping.
        for (int round = 0; round < 60 && GameState.currentWave != null; round++) {
            Actor4 enemy = null;
            for (int i = 0; i < GameState.actorCount && enemy == null; i++) {
                Actor4 a = GameState.actors[GameState.actorOrder[i]];
                // Only an enemy with flag 16 set and 16384 clear is taken as a target.
                if (a instanceof Enemy && a.hasFlag(16) && !a.hasFlag(16384))
                    enemy = a;
            }
            if (enemy == null) {
                GameDriver.steps(5);
                continue;
            }
            // HP is refilled every round so the hero outlasts the wave.
            hero().stats[2] = hero().stats[3];
            int dy = enemy.params[9] - hero().params[9];
            if (Math.abs(dy) > 4)
                GameDriver.hold(dy > 0 ? DOWN : UP, Math.min(6, Math.abs(dy) / 3 + 1));
            int dx = enemy.params[8] - hero().params[8];
            if (Math.abs(dx) > 24)
                GameDriver.hold(dx > 0 ? RIGHT : LEFT, Math.min(6, Math.abs(dx) / 6));
            else
                GameDriver.press(dx >= 0 ? RIGHT : LEFT, 0);
            GameDriver.press(FIRE, 3);
        }
    }

    @Test
    public void titleMenuNewGameStoryLevelDeathAndGameOver() {
        GameDriver.start();
        assertEquals(0, GameState.state);
        GameDriver.steps(2);
        GameDriver.press(FIRE, 2);
        GameDriver.press(FIRE, 2);
        assertEquals(1, MainMenu.state);
        GameDriver.press(FIRE, 2);
        GameDriver.press(FIRE, 2);
        assertEquals(3, GameState.state);
        GameDriver.steps(30);
        // Key '0' leaves the story (state 3) for play (state 4).
        GameDriver.press('0', 5);
        assertEquals(4, GameState.state);
        assertEquals(0, hero().stats[20]);

        // walking, then a run on a double tap
        int x = hero().params[8];
        GameDriver.hold(RIGHT, 10);
        assertTrue(hero().params[8] > x);
        // A tap, then a press within two frames, makes a double tap, and params[3] becomes 2.
        GameDriver.press(RIGHT, 1);
        GameDriver.canvas.keyPressed(RIGHT);
        GameDriver.steps(2);
        assertEquals(2, hero().params[3]);
        GameDriver.canvas.keyReleased(RIGHT);
        GameDriver.steps(10);

        // the attack key, then a skill learnt in the menu and used with key 1
        GameDriver.press(FIRE, 0);
        assertTrue(hero().params[3] >= 3 && hero().params[3] <= 6);
        GameDriver.steps(10);
        // a level's experience gives the points to learn it
        hero().addTargetExp(hero().maxExp);
        GameDriver.steps(2);
        // One level's experience takes the hero from level 1 to level 2.
        assertEquals(2, hero().stats[0]);
        GameDriver.press(LEFT_SOFT, 1);
        assertEquals(17, GameState.state);
        GameDriver.press(DOWN, 0);
        GameDriver.press(FIRE, 0);
        GameDriver.press(FIRE, 0);
        GameDriver.press(RIGHT_SOFT, 0);
        GameDriver.press(RIGHT_SOFT, 0);
        assertEquals(4, GameState.state);
        GameDriver.press('1', 0);
        // The skill key puts the hero in action 11, a state different from the attack's 3..6.
        assertEquals(11, hero().params[3]);
        GameDriver.steps(10);

        // the wave: it holds the camera, its enemy chases and hits back, and the HUD shows it
        int hp = hero().stats[3];
        GameDriver.hold(RIGHT, 40);
        assertNotNull(GameState.currentWave);
        // Capped at 200 frames while waiting for the enemy's first hit.
        for (int i = 0; i < 200 && hero().stats[2] == hp; i++)
            GameDriver.steps(1);
        assertTrue(hero().stats[2] < hp);
        int[] screen = GameDriver.screen();
        assertEquals(0xE02020, screen[8 * 320 + 41] & 0xFFFFFF);
        clearWave();
        assertNull(GameState.currentWave);
        // The kill either paid gold or left a drop on the ground.
        assertTrue(GameState.gold > 0 || !Monster.entities.isEmpty());
        x = hero().params[8];
        GameDriver.hold(RIGHT, 30);
        assertTrue(hero().params[8] > x + 100);

        // standing still in the next wave until the hero falls: the revive offer, then game over
        GameDriver.hold(RIGHT, 60);
        // Capped at 3000 frames. Standing still lets the wave kill the hero.
        for (int i = 0; i < 3000 && GameState.state == 4; i++)
            GameDriver.steps(1);
        assertEquals(17, GameState.state);
        assertEquals(31, FrameManager.frameId);
        GameDriver.press(RIGHT_SOFT, 1);
        assertEquals(78, GameState.state);
        // the first key closes the platform's answer to the score report
        GameDriver.press(FIRE, 1);
        GameDriver.press(FIRE, 1);
        assertEquals(0, GameState.state);
    }
}
