import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A new start of the game with saves in the store: the start-up's loaders run again (their own
 * class, since they reload every table).
 */
public class RestartTest {
    @Test
    public void theGameStartsWithTwoSlotsSaved() throws Exception {
        GameDriver.newLevel(0, 3);
        // Each pass of menu(3) fills the selected slot, so slots 1 and 2 both hold a save.
        for (byte slot = 1; slot <= 2; slot++) {
            SaveSlots.slot = slot;
            GameDriver.menu(3);
        }
        // the start-up's loaders again, from a new start's defaults
        SaveSlots.slot = 1;
        SaveSlots.useSelectedSlot = false;
        // The cached saves are cleared, so the assertion passes only if startUp reads them back
        // from the store.
        java.util.Arrays.fill(SaveSlots.saves, null);
        java.lang.reflect.Method startUp = GameState.class.getDeclaredMethod("startUp");
        java.lang.reflect.Field startedUp = GameState.class.getDeclaredField("startedUp");
        startUp.setAccessible(true);
        startedUp.setAccessible(true);
        // startedUp goes back to false, as on a new start, before startUp is invoked.
        startedUp.set(null, false);
        startUp.invoke(null);
        assertNotNull(SaveSlots.saves[1]);
    }
}
