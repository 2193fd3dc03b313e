import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Loads the shipped /bin/gameData.bin through GameData.load and checks what its callers index. */
public class GameDataTest {

    @BeforeClass
    public static void load() {
        // Runs once for the whole class, so every test reads the same loaded tables and none
        // reloads the file.
        GameData.load();
        // load() prints and swallows a read error, leaving the later tables null: the drop pools are read last
        assertNotNull(GameData.itemDrops);
    }

    @Test
    public void everyHeroClassHasSkillsGrowthAndEquipment() {
        // Class 0 and class 1 are the two hero classes that newLevel is called with.
        for (int cls = 0; cls < 2; cls++) {
            // A skill set holds pairs with the skill id at even indexes. Twelve skills therefore
            // need index 22: i = 11 reads skillSets[cls][22], which needs a length of at least 23.
            assertTrue(GameData.skillSets[cls].length >= 23);
            for (int i = 0; i < 12; i++) {
                int skill = GameData.skillSets[cls][i << 1];
                // A skill has three name strings, and its ints and shorts have at least ten values
                // each.
                assertEquals(3, GameData.skillNames[skill].length);
                assertTrue(GameData.skillInts[skill].length >= 10);
                assertTrue(GameData.skillShorts[skill].length >= 10);
            }
            assertGrowth(GameData.growthTables[cls]);
            assertTrue(GameData.classWeapons[cls].length > 0);
        }
        // Row 0 of the enemy growth table must have the same 12-by-4 shape as a class's table.
        assertGrowth(GameData.enemyGrowth[0]);
    }

    @Test
    public void itemsAndEquipmentFixedInCodeExist() {
        int[] items = {0, 1, 2, 3, 4, 5, 6, 7, 38, 39, 46, 47};
        for (int id : items) {
            assertEquals(3, GameData.itemTexts[id].length);
            assertEquals(12, GameData.itemStats[id].length);
            assertTrue(GameData.itemInfo[id].length >= 4);
        }
        // six 4-piece suits: pieces of one suit share a param and fill qualities (slots) 1..4
        for (int id = 50; id <= 73; id++) {
            assertEquals(12, GameData.equipStats[id].length);
            // The first piece of a suit holds the shared param. For id 57, 50 + 7 / 4 * 4 = 54,
            // and its slot is 1 + 7 % 4 = 4.
            assertEquals(GameData.equipTexts[50 + (id - 50) / 4 * 4][2], GameData.equipTexts[id][2]);
            assertEquals(1 + (id - 50) % 4, GameData.equipInfo[id][3]);
        }
    }

    @Test
    public void valuesArraysKeepEveryValueAndASpareSlot() {
        // itemInfo is written with 4 values and skillShorts with 10; before the fix, readShortArray
        // wrote slot 12 whatever the count, so neither could load
        assertEquals(5, GameData.itemInfo[0].length);
        // The spare slot past the written values must read 0.
        assertEquals(0, GameData.itemInfo[0][4]);
        assertEquals(11, GameData.skillShorts[0].length);
        assertTrue(GameData.skillShorts[0][9] > 0);
    }

    @Test
    public void dropPoolsAndChestsNameRowsThatExist() {
        // Pools are counted by itemDrops.length, so equipDrops needs at least as many rows.
        for (int pool = 0; pool < GameData.itemDrops.length; pool++) {
            assertTrue(GameData.equipDrops[pool].length > 0);
            assertTrue(GameData.itemDrops[pool].length > 0);
            for (short id : GameData.equipDrops[pool]) assertNotNull(GameData.equipInfo[id]);
            for (short id : GameData.itemDrops[pool]) assertNotNull(GameData.itemInfo[id]);
        }
        for (int chest = 0; chest < GameData.chestItems.length; chest++) {
            for (short id : GameData.chestEquips[chest]) assertNotNull(GameData.equipStats[id]);
            for (short id : GameData.chestItems[chest]) assertNotNull(GameData.itemStats[id]);
            for (short id : GameData.chestSpecials[chest]) assertNotNull(GameData.specialStats[id]);
        }
    }

    /**
     * A growth table has 12 rows of 4 values.
     */
    private static void assertGrowth(short[][] table) {
        assertEquals(12, table.length);
        for (short[] row : table) assertEquals(4, row.length);
    }
}
