/*
 * Drives the bag and warehouse through the pause menu with real key presses from GameDriver, then
 * checks the hero's stats, stacks and containers. Each test starts from a new level-3 game for
 * class 0, with both static warehouse tables emptied and shop entry 11 unpaid, so nothing carries
 * over between tests. The helpers add items straight to the hero, find an item's row on the bag
 * page and open its action list, so each test only picks an action and reads the result.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/**
 * The bag and the warehouse of the in-game menu, as a player uses them: items, equipment, gems,
 * chests, suits.
 */
public class ItemsTest {
    /**
     * FIRE is the '5' key (53); the soft and arrow keys use the negative codes the canvas
     * receives.
     */
    private static final int FIRE = 53, RIGHT_SOFT = -7, UP = -1, DOWN = -2;
    private static final int[] PLAIN = {0, 0, 0};
    private Player2 hero;

    @Before
    public void newGame() {
        hero = GameDriver.newLevel(0, 3);
        MainMenu.warehouseItems.clear();
        MainMenu.warehouseEquipment.clear();
        // The warehouse test expects entry 11 unpaid at first, so it is reset here.
        GameSmsBilling.purchased[11] = false;
    }

    /**
     * Counts identity matches in enumeration order, which is the order the bag page lists rows in;
     * -1 when the value is absent.
     */
    private static int indexOf(Hashtable table, Object value) {
        int i = 0;
        for (Enumeration e = table.elements(); e.hasMoreElements(); i++)
            if (e.nextElement() == value)
                return i;
        return -1;
    }

    private static void down(int n) {
        for (int i = 0; i < n; i++)
            GameDriver.press(DOWN, 1);
    }

    // The item's page in the bag, then the action n of its list
    private void act(Equipment item, int n) {
        GameDriver.menu(4);
        int stored = indexOf(hero.storedItems, item);
        down(stored >= 0 ? stored : hero.storedItems.size() + indexOf(hero.bagItems, item));
        GameDriver.press(FIRE, 0);
        // Frame 35 is the action list, so a wrong row fails here instead of later.
        assertEquals(35, FrameManager.frameId);
        down(n);
        GameDriver.press(FIRE, 0);
    }

    private Equipment add(int kind, int id, int count) {
        // Kind 1 goes in one piece through addItem and ignores count; every other kind is added as
        // one stack of count.
        Equipment item = Equipment.createEquipment((short) kind, (short) id, PLAIN);
        if (kind == 1)
            hero.addItem(item, false, null);
        else
            hero.addItems(item, count, false);
        return item;
    }

    @Test
    public void potionHealsAndIsUsedUp() {
        Equipment potion = add(0, 0, 2);
        hero.stats[2] = 10;
        act(potion, 0);
        assertEquals(110, hero.stats[2]);
        // attrs[2] is the stack count: the stack of 2 drops to 1 while HP goes 10 to 110.
        assertEquals(1, potion.attrs[2]);
        // a full bar refuses it
        hero.stats[2] = hero.stats[3];
        GameDriver.press(FIRE, 0);
        assertEquals(1, potion.attrs[2]);
        hero.stats[2] = 10;
        // The last potion empties storedItems and the menu falls back to frame 33.
        GameDriver.press(FIRE, 0);
        assertTrue(hero.storedItems.isEmpty());
        assertEquals(33, FrameManager.frameId);
        assertEquals(1, hero.useStoredItem(potion));
    }

    @Test
    public void weaponIsWornByItsClassAtItsLevelAndRaisesAttack() {
        Equipment gun = add(1, 5, 0), heavySword = add(1, 2, 0), sword = add(1, 0, 0);
        int attack = hero.stats[6];
        act(gun, 0);
        act(heavySword, 0);
        // attrs[6] is the worn flag, so both refused weapons stay 0 and attack is unchanged.
        assertEquals(0, gun.attrs[6] + heavySword.attrs[6]);
        assertEquals(attack, hero.stats[6]);
        act(sword, 0);
        assertEquals(1, sword.attrs[6]);
        assertEquals(attack + sword.baseStats[4], hero.stats[6]);
        assertEquals(sword, hero.findEquippedItem(heavySword));
        // taking it off takes its attack away
        GameDriver.press(FIRE, 0);
        assertEquals(0, sword.attrs[6]);
        assertEquals(attack, hero.stats[6]);
    }

    @Test
    public void gemUpgradesTheWornWeaponOnce() {
        Equipment sword = add(1, 0, 0);
        hero.equipBagItem(sword);
        add(0, 33, 1);
        int attack = hero.stats[6], swordAttack = sword.baseStats[4];
        act(sword, 1);
        assertEquals(2, sword.attrs[4]);
        assertTrue(hero.storedItems.isEmpty());
        // The gem adds a tenth of the base attack, rounded down: 25 becomes 27.
        assertEquals(swordAttack + swordAttack / 10, sword.baseStats[4]);
        assertEquals(attack + swordAttack / 10, hero.stats[6]);
        // no gem left
        GameDriver.press(FIRE, 0);
        assertEquals(2, sword.attrs[4]);
    }

    @Test
    public void chestOpensIntoOneOfItsLoot() {
        Equipment chest = add(0, 40, 1);
        // act matches rows by identity, so the object held by storedItems is used.
        chest = (Equipment) hero.storedItems.elements().nextElement();
        act(chest, 0);
        assertNull(hero.storedItems.get(String.valueOf(chest.getId())));
        assertEquals(1, hero.storedItems.size() + hero.bagItems.size());
        Equipment got = (Equipment) (hero.bagItems.isEmpty() ? hero.storedItems : hero.bagItems).elements().nextElement();
        boolean inLoot = false;
        // The loot list holds other objects than the one received, so names are compared.
        for (Equipment loot : Equipment.getChestLoot((byte) 0))
            inLoot |= Equipment.sameName(loot, got);
        assertTrue(inLoot);
    }

    @Test
    public void fourPiecesOfOneSuitCompleteIt() {
        // stats[0] is the level; pieces 54..57 are the second four-piece suit.
        hero.stats[0] = 15;
        Equipment[] suit = new Equipment[4];
        for (int i = 0; i < 4; i++)
            suit[i] = add(1, 54 + i, 0);
        for (int i = 0; i < 3; i++)
            hero.equipBagItem(suit[i]);
        act(suit[3], 0);
        // The fourth piece sets bit 8 in palette selections 2 and 3; the next FIRE takes it off
        // and clears it.
        assertEquals(1 << 8, hero.paletteSelection[2]);
        assertEquals(1 << 8, hero.paletteSelection[3]);
        GameDriver.press(FIRE, 0);
        assertEquals(0, hero.paletteSelection[2]);
    }

    @Test
    public void itemDroppedOnAWallMovesToTheNearestFreeTile() {
        Actor3 item = (Actor3) GameState.createFromBlueprint(GameState.getBlueprint(Actor3.itemBlueprintId), false);
        int tile = GameState.tileMap.getTileWidth();
        // the bottom wall: the free tiles are in the row above
        item.setPosition((short) 200, (short) (GameState.tileMap.getPixelHeight() - tile / 2));
        assertTrue(Math.abs(item.params[8] - 200) <= tile);
        assertFalse(GameState.tileMap.isBlocked(item.params[8], item.params[9]));
    }

    @Test
    public void warehouseOpensOnceBoughtAndKeepsItems() {
        // Unpaid, entry 5 opens billing state 19 on shop entry 11; RIGHT_SOFT leaves it for play.
        GameDriver.menu(5);
        assertEquals(19, GameState.state);
        assertEquals(11, GameSmsBilling.currentIndex);
        GameDriver.press(RIGHT_SOFT, 2);
        assertEquals(4, GameState.state);
        GameSmsBilling.purchased[11] = true;
        Equipment potion = add(0, 0, 3), sword = add(1, 0, 0);
        GameDriver.menu(5);
        assertEquals(34, FrameManager.frameId);
        GameDriver.press(FIRE, 0);
        down(1);
        // Everything moves into the warehouse; the stack of 3 stays one entry keyed by the item
        // id.
        GameDriver.press(FIRE, 0);
        assertTrue(hero.storedItems.isEmpty() && hero.bagItems.isEmpty());
        assertEquals(3, ((Equipment) MainMenu.warehouseItems.get(String.valueOf(potion.getId()))).attrs[2]);
        assertSame(sword, MainMenu.warehouseEquipment.elements().nextElement());
        GameDriver.press(FIRE, 0);
        // The row above on that list brings all of it back to the hero.
        GameDriver.press(UP, 1);
        GameDriver.press(FIRE, 0);
        assertTrue(MainMenu.warehouseItems.isEmpty() && MainMenu.warehouseEquipment.isEmpty());
        assertEquals(3, hero.getItemTypeValue(potion));
        assertTrue(hero.bagItems.contains(sword));
    }
}
