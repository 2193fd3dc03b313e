import static org.junit.Assert.*;

import org.junit.Test;

/**
 * What a player builds up: levels, attribute points, skills, pets, quests and achievements, kept
 * in a save slot and continued from the main menu.
 */
public class ProgressTest {
    private static final int FIRE = 53, LEFT_SOFT = -6, UP = -1, DOWN = -2;

    @Test
    public void savedGameContinuesFromTheMainMenu() {
        // Class 1 is not the default class 0, so a restored stats[20] of 1 shows it came from the
        // slot.
        Player2 hero = GameDriver.newLevel(1, 3);
        hero.setPosition((short) 200, (short) 150);
        hero.setGold(777);
        // a pet hatched from an egg in the bag, made the companion on the pets page
        hero.addItems(Equipment.createEquipment((short) 0, (short) 46, null), 1, false);
        GameDriver.menu(4);
        // The first FIRE opens the egg's page and the second hatches it, which adds one pet.
        GameDriver.press(FIRE, 0);
        GameDriver.press(FIRE, 0);
        assertEquals(1, hero.petItems.size());
        GameDriver.menu(7);
        GameDriver.press(FIRE, 0);
        Monster pet = hero.companion;
        assertNotNull(pet);
        // it follows the hero
        GameDriver.menu(0);
        hero.setPosition((short) 600, (short) 150);
        GameDriver.steps(60);
        // Within 60 frames the pet has come within 100 px of the hero.
        assertTrue(Math.abs(pet.params[8] - 600) < 100);
        // The hero goes back to x 200 before saving, so the position restored later can be
        // checked.
        hero.setPosition((short) 200, (short) 150);
        // a quest taken
        GameDriver.menu(8);
        GameDriver.press(FIRE, 0);
        // Entry 3 writes the save and returns to play.
        GameDriver.menu(3);
        assertEquals(4, GameState.state);
        // a write that fails (a store it has no layout for) is no save
        assertFalse(SaveSlots.saveSlot("RMS_SJL_TMP_HD2", SaveSlots.slot));
        // the main menu is the last entry
        GameDriver.press(LEFT_SOFT, 1);
        GameDriver.press(UP, 1);
        GameDriver.press(FIRE, 2);
        assertEquals(0, GameState.state);
        // Clears the in-memory progress so that every value seen after continuing comes from the
        // slot.
        GameState.player = null;
        GameState.gold = 0;
        QuestInfo.entries[1].status = 0;
        GameState.killQuests = null;
        // this run went straight into the level, so the title is still up
        GameDriver.press(FIRE, 1);
        GameDriver.press(DOWN, 1);
        GameDriver.press(FIRE, 1);
        assertEquals(3, MainMenu.state);
        GameDriver.press(FIRE, 2);
        assertEquals(4, GameState.state);
        hero = GameState.player;
        // Reads back 1, the class that newLevel was given.
        assertEquals(1, hero.stats[20]);
        assertEquals(200, hero.params[8]);
        assertEquals(777, GameState.gold);
        assertEquals(pet.id, hero.companion.id);
        // a gold pile picked up with the pet along pays too
        ((JumpAttack) GameState.createFromBlueprint(GameState.getBlueprint(Actor3.goldBlueprintId), false)).onFrameUpdate(hero);
        // Picking up gold with the pet present still pays, and the pet stays in its own actor
        // slot.
        assertTrue(GameState.gold > 777);
        assertSame(hero.companion, GameState.actors[hero.companion.params[1]]);
        // The quest taken before saving is restored with status 1 and a kill counter of "1".
        assertEquals(1, QuestInfo.entries[1].status);
        assertEquals("1", GameState.killQuests.elementAt(0));
        // the pet is released on the pets page
        GameDriver.menu(7);
        GameDriver.press(FIRE, 0);
        assertNull(GameState.player.companion);
        // a new game over the used slot clears it
        GameDriver.press(-7, 0);
        GameDriver.press(UP, 1);
        GameDriver.press(FIRE, 2);
        GameDriver.press(FIRE, 1);
        GameDriver.press(FIRE, 1);
        GameDriver.press(FIRE, 1);
        assertEquals(3, GameState.state);
        // Confirming a new game over a used slot empties saves[0].
        assertNull(SaveSlots.saves[0]);
        // at the level's own start, not where the save stood
        GameDriver.press('0', 5);
        // 48 is the level's start x, not the x of 200 where the save stood.
        assertEquals(48, GameState.player.params[8]);
    }

    @Test
    public void newHeroStartsAtLevelOneAndSpendsAndResetsHisPoints() {
        Player2 hero = GameDriver.newLevel(0, 3);
        GameDriver.steps(2);
        assertEquals(1, hero.stats[0]);
        // At level 1, maxExp equals calcStat(11, -1, -1).
        assertEquals(hero.calcStat(11, -1, -1), hero.maxExp);
        assertTrue(hero.stats[6] > 0);
        // no skill point yet
        GameDriver.menu(1);
        GameDriver.press(FIRE, 0);
        assertEquals(0, hero.skills[0].getLevel());
        hero.levelUp(1);
        // One level-up gives 5 attribute points.
        assertEquals(5, hero.stats[38]);
        short[] before = hero.stats.clone();
        // strength once, agility three times, precision once, then a refused sixth point
        GameDriver.menu(6);
        GameDriver.press(FIRE, 0);
        GameDriver.press(DOWN, 1);
        for (int i = 0; i < 3; i++)
            GameDriver.press(FIRE, 0);
        GameDriver.press(DOWN, 1);
        GameDriver.press(DOWN, 1);
        GameDriver.press(FIRE, 0);
        GameDriver.press(FIRE, 0);
        // The sixth press finds no points left, so stats[38] stays at 0.
        assertEquals(0, hero.stats[38]);
        assertEquals(before[6] + 1, hero.stats[6]);
        assertEquals(before[7] + 1, hero.stats[7]);
        assertEquals(11, hero.stats[37]);
        // the points reset (shop item 13) gives back what was spent
        GameSmsBilling.currentIndex = 13;
        // Buys shop item 13 directly: pick the item, set its message, confirm it with the right
        // soft key, then run one update.
        GameSmsBilling.setMessage(2, null, false, false);
        GameSmsBilling.setKey(-7);
        GameSmsBilling.update();
        // Every stat the spent points changed must be back to its value before spending.
        for (int i : new int[] {3, 5, 6, 7, 8, 34, 35, 36, 37, 38, 39})
            assertEquals("stat " + i, before[i], hero.stats[i]);
    }

    @Test
    public void killQuestIsCountedToItsGoalAndRewardedOnce() {
        Player2 hero = GameDriver.newLevel(0, 3);
        GameDriver.menu(8);
        GameDriver.press(FIRE, 0);
        GameDriver.menu(0);
        // The enemies in slots 2, 3 and 6 of level 3 are woken and killed, with 40 frames after
        // each for the kill to be counted.
        for (int slot : new int[] {2, 3, 6}) {
            Enemy enemy = (Enemy) GameState.actors[slot];
            enemy.activate();
            enemy.receiveHit(hero, 9999);
            GameDriver.steps(40);
        }
        // The quest's counter at index 3 has reached "3".
        assertEquals("3", GameState.killQuests.elementAt(3));
        int gold = GameState.gold;
        GameDriver.menu(8);
        GameDriver.press(FIRE, 0);
        assertEquals(gold + 500, GameState.gold);
        GameDriver.press(FIRE, 0);
        // A second FIRE pays nothing more, and the quest stays done (status 2).
        assertEquals(gold + 500, GameState.gold);
        assertEquals(2, QuestInfo.entries[1].status);
    }

    @Test
    public void staminaAchievementsPayTheirPointsFromTheirThresholds() {
        Player2 hero = GameDriver.newLevel(0, 3);
        int points = GameState.points, life = hero.bonusStats[1];
        hero.stats[5] = 2500;
        AchievementManager.checkAchievements((byte) 7);
        // 1000 and 1500 reached, 3500 not: 50 + 150 max life and 25 + 50 points
        assertEquals(life + 200, hero.bonusStats[1]);
        assertEquals(points + 75, GameState.points);
    }

    @Test
    public void questRecordWithCode127IsRead() throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        // The record layout is a count, then a 2-byte code, four UTF strings and 4 more bytes. 127
        // is the largest positive byte value.
        out.writeShort(1);
        out.write(new byte[] {127, 0});
        for (int i = 0; i < 4; i++)
            out.writeUTF("q");
        out.write(new byte[4]);
        QuestInfo.read(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("q", QuestInfo.entries[127].title);
        // Removed again so that other tests do not see this entry.
        QuestInfo.entries[127] = null;
    }

    @Test
    public void goldPastAThresholdUnlocksItsAchievementOnce() {
        Player2 hero = GameDriver.newLevel(0, 3);
        int points = GameState.points;
        hero.addGold(100000, null);
        // Achievement rows are indexed by save slot minus 1, and 100000 gold sets entry 4.
        assertTrue(GameState.achievements[SaveSlots.slot - 1][4]);
        assertTrue(GameState.points > points);
        points = GameState.points;
        // A second gain after the unlock pays no more points.
        hero.addGold(10, null);
        assertEquals(points, GameState.points);
    }
}
