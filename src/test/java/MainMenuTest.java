import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The title menu's own pages, as a new player tries them: sound off, About, Help and Exit.
 */
public class MainMenuTest {
    private static final int FIRE = 53, RIGHT_SOFT = -7, DOWN = -2;

    @Test
    public void soundOffAsksThenAboutHelpAndExitAsk() {
        GameDriver.start();
        GameDriver.steps(2);
        // The first FIRE gets past the title.
        GameDriver.press(FIRE, 2);
        for (int i = 0; i < 4; i++)
            GameDriver.press(DOWN, 1);
        GameDriver.press(FIRE, 1);
        assertEquals(4, MainMenu.state);
        GameDriver.press(DOWN, 1);
        GameDriver.press(FIRE, 1);
        // it asks before the music stops
        assertEquals(4, MainMenu.state);
        GameDriver.press(FIRE, 1);
        assertEquals(0, MainMenu.state);
        assertFalse(GameState.soundEnabled);
        for (int state = 5; state <= 7; state++) {
            GameDriver.press(DOWN, 1);
            GameDriver.press(FIRE, 1);
            assertEquals(state, MainMenu.state);
            // About and Help fill pageLines, while Exit (state 7) does not have to.
            assertTrue(state == 7 || GameState.pageLines.length > 0);
            GameDriver.press(RIGHT_SOFT, 1);
            assertEquals(0, MainMenu.state);
        }
        // None of these pages leaves the main menu state.
        assertEquals(0, GameState.state);
    }
}
