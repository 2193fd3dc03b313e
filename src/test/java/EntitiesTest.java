/*
 * Runs a level's entities through combat, skills, equipment, drops, experience, waves and the
 * level exit, mostly through the game loop via GameDriver.steps and press. Before each test a
 * level is started with GameDriver.newLevel, and the static state the tests read is reset:
 * Monster.entities and the double-experience purchase. The assertions fix the index conventions:
 * params[8] and params[9] are x and y, stats[2] is HP, stats[6] attack and stats[7] defence.
 * Damage is checked as attack minus defence.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The entities of a level, started the way a new game starts one, as the game's own loop runs
 * them.
 */
public class EntitiesTest {
    /**
     * The player returned by GameDriver.newLevel; gunfightersStrikeFiresOneShot replaces it with a
     * hero from newLevel(1, 3).
     */
    private Player2 hero;

    @Before
    public void newGame() {
        // Level index 3 is where hits cost HP and skills cost stamina; the tests set levelIndex to
        // 2 to see the earlier rule.
        hero = GameDriver.newLevel(0, 3);
        // Monster.entities is static and outlives a test, while the drop tests wait for it to stop
        // being empty.
        Monster.entities.removeAllElements();
        // purchased[3] doubles experience (see the experience test), so it is cleared to keep
        // experience single.
        GameSmsBilling.purchased[3] = false;
    }

    // An enemy of the first wave, live, dx pixels ahead of the hero on his row
    private Enemy enemyAhead(int dx) {
        // Actors 2 and 3 are the members of the wave at actors[1]; activate makes this one live
        // before it is placed dx pixels to the hero's right.
        Enemy enemy = (Enemy) GameState.actors[2];
        enemy.activate();
        enemy.setPosition((short) (hero.params[8] + dx), hero.params[9]);
        return enemy;
    }

    /**
     * Moves the hero onto the drop after 20 steps and holds key 53, the key that collects it.
     */
    private void standOn(Actor4 drop) {
        GameDriver.steps(20);
        hero.setPosition(drop.params[8], drop.params[9]);
        GameDriver.press(53, 10);
    }

    @Test
    public void heroAndEnemyHitEachOtherThroughDefence() {
        Enemy enemy = enemyAhead(30);
        int enemyHp = enemy.stats[2];
        assertTrue(enemy.receiveHit(hero, hero.stats[6]));
        // For example, with attack 20 and defence 5 the enemy loses 15.
        assertEquals(enemyHp - (hero.stats[6] - enemy.stats[7]), enemy.stats[2]);
        int heroHp = hero.stats[2];
        hero.receiveHit(enemy, enemy.stats[6]);
        assertEquals(heroHp - (enemy.stats[6] - hero.stats[7]), hero.stats[2]);
        // before stage 3 the hero is only knocked about
        GameState.levelIndex = 2;
        heroHp = hero.stats[2];
        hero.receiveHit(enemy, enemy.stats[6]);
        assertEquals(heroHp, hero.stats[2]);
        // a killing blow kills whatever the HP
        hero.stats[2] = 9999;
        hero.takeBigHit(0);
        assertTrue(hero.stats[2] <= 0);
        // armour above the blow still costs a boss HP
        short[] record = new short[57];
        record[6] = 7;
        record[0] = 2;
        Monster3 boss = (Monster3) GameState.createActor(record, false);
        boss.init();
        // Defence 500 is above the blow of 100, so attack minus defence is negative, yet the boss
        // must still lose HP.
        boss.stats[7] = 500;
        int bossHp = boss.stats[2];
        boss.receiveHit(hero, 100);
        assertTrue(boss.stats[2] < bossHp);
    }

    @Test
    public void skillCostsItsStaminaOnceAndNothingBeforeStage3() {
        hero.skills[0].activate();
        hero.stats[4] = hero.stats[5];
        hero.setState((short) 11);
        // stats[4] is stamina and stats[5] its maximum; entering state 11 charges the skill's cost
        // exactly once.
        assertEquals(hero.stats[5] - hero.skills[0].getFirstStat(), hero.stats[4]);
        GameState.levelIndex = 2;
        // The cooldown is cleared so the skill can start again; the hero does reach state 11 but
        // keeps full stamina.
        hero.skills[0].resetCooldown(0);
        hero.stats[4] = hero.stats[5];
        hero.setState((short) 11);
        assertEquals(11, hero.params[3]);
        assertEquals(hero.stats[5], hero.stats[4]);
    }

    @Test
    public void takingOffAPieceKeepsTheOtherPiecesResistances() {
        Equipment sword = Equipment.createEquipment((short) 1, (short) 0, new int[3]);
        Equipment armour = Equipment.createEquipment((short) 1, (short) 10, new int[3]);
        // The first value picks the resistance (0 maps to stats[42], 1 to stats[43]) and the
        // second is the amount.
        sword.resistBonuses = new short[] {0, 20};
        armour.resistBonuses = new short[] {1, 30};
        hero.addItem(sword, false, null);
        hero.addItem(armour, false, null);
        int fire = hero.stats[42], ice = hero.stats[43];
        hero.equipBagItem(sword);
        hero.equipBagItem(armour);
        assertEquals(fire + 20, hero.stats[42]);
        // Removing the armour takes back only its ice bonus: fire keeps the sword's 20 and ice
        // returns to its starting value.
        hero.unequipBagItem(armour);
        assertEquals(fire + 20, hero.stats[42]);
        assertEquals(ice, hero.stats[43]);
    }

    /**
     * Counts the Summon instances among the first actorCount entries of actorOrder.
     */
    private int summonsAlive() {
        int n = 0;
        for (int i = 0; i < GameState.actorCount; i++)
            if (GameState.actors[GameState.actorOrder[i]] instanceof Summon)
                n++;
        return n;
    }

    @Test
    public void gunfightersStrikeFiresOneShot() {
        hero = GameDriver.newLevel(1, 3);
        int before = summonsAlive();
        GameDriver.press(53, 5);
        assertEquals(before + 1, summonsAlive());
    }

    // What an enemy loses to the first blow of the hero (or of his shot) at a combo of 200, before defence
    private int topComboBlow(boolean shot) {
        Enemy enemy = enemyAhead(shot ? 60 : 20);
        // stats[13] is the enemy's dodge (see the dodge test); zeroing it makes every blow land.
        enemy.stats[13] = 0;
        hero.stats[8] = 0;
        // 50 points per combo step, so 200 * 50 puts the combo at 200.
        hero.comboPoints = 200 * 50;
        hero.comboTimer = 0;
        int hp = enemy.stats[2];
        if (shot)
            Summon.spawnFromTable((short) 32, hero);
        else
            GameDriver.press(53, 0);
        // Steps at most 30 times, stopping at the first change in HP.
        for (int i = 0; i < 30 && enemy.stats[2] == hp; i++)
            GameDriver.steps(1);
        // Defence is added back so the result is the blow before defence: HP 100 falling to 70
        // with defence 5 gives 35.
        return hp - enemy.stats[2] + enemy.stats[7];
    }

    @Test
    public void topComboTierTriplesTheBlow() {
        assertTrue(topComboBlow(false) >= 3 * hero.stats[6]);
        newGame();
        // A shot's base is attack + 5, as the dodge test also shows.
        assertTrue(topComboBlow(true) >= 3 * (hero.stats[6] + 5));
    }

    @Test
    public void shotHitsAnEnemyInTheAirOnceThoughItWouldDodge() {
        Enemy enemy = enemyAhead(60);
        enemy.stats[13] = 300;
        // a blow its defence takes whole knocks it into the air
        enemy.receiveHit(hero, 0);
        int hp = enemy.stats[2];
        Summon.spawnFromTable((short) 32, hero);
        for (int i = 0; i < 10 && enemy.stats[2] == hp; i++)
            GameDriver.steps(1);
        // Exactly one hit of attack + 5 minus defence, not two.
        assertEquals(hp - (hero.stats[6] + 5 - enemy.stats[7]), enemy.stats[2]);
    }

    @Test
    public void enemyGoesFromIdleToChaseToAttack() {
        // 150 pixels away the enemy starts idle (state 0); chasing is counted once it is more than
        // 40 pixels left of where it started.
        Enemy enemy = enemyAhead(150);
        assertEquals(0, enemy.params[3]);
        int startX = enemy.params[8];
        int heroHp = hero.stats[2];
        boolean chased = false;
        for (int i = 0; i < 400 && hero.stats[2] == heroHp; i++) {
            GameDriver.steps(1);
            chased |= enemy.params[8] < startX - 40;
        }
        assertTrue(chased);
        assertTrue(hero.stats[2] < heroHp);
    }

    @Test
    public void killedEnemyDropsGoldThatThePickupKeyCollects() {
        Enemy enemy = enemyAhead(20);
        // Flag 16384 marks the enemy as killed; each round the hero faces right again and the
        // enemy is put back 20 pixels ahead, since blows knock it away.
        for (int i = 0; i < 20 && !enemy.hasFlag(16384); i++) {
            hero.nextFacing = 1;
            hero.applyFacing();
            enemy.setPosition((short) (hero.params[8] + 20), hero.params[9]);
            GameDriver.press(53, 4);
        }
        // Waits up to 200 steps for the drop to appear in Monster.entities.
        for (int i = 0; i < 200 && Monster.entities.isEmpty(); i++)
            GameDriver.steps(1);
        JumpAttack gold = null;
        for (int i = 0; i < Monster.entities.size(); i++)
            if (Monster.entities.elementAt(i) instanceof JumpAttack)
                gold = (JumpAttack) Monster.entities.elementAt(i);
        assertNotNull(gold);
        int before = GameState.gold;
        standOn(gold);
        assertTrue(GameState.gold > before);
    }

    @Test
    public void droppedItemGoesIntoTheBag() {
        Actor3 item = (Actor3) GameState.createFromBlueprint(GameState.getBlueprint(Actor3.itemBlueprintId), false);
        item.setPosition(hero.params[8], hero.params[9]);
        item.stats[14] = 1;
        item.stats[15] = 10;
        Monster.entities.addElement(item);
        standOn(item);
        assertEquals(1, hero.bagItems.size());
    }

    @Test
    public void experienceLevelsTheHeroUpAndDoubleExperienceCountsTwice() {
        GameDriver.screen();
        int level = hero.stats[0];
        int maxHp = hero.stats[3];
        // One kill adds 50 pending experience; after purchase 3 the next adds 100, making 150.
        hero.addTargetExp(1);
        assertEquals(50, hero.pendingExp);
        GameSmsBilling.purchased[3] = true;
        hero.addTargetExp(1);
        assertEquals(150, hero.pendingExp);
        // Filling pendingExp to maxExp makes the next screen() level up, raising max HP and
        // refilling HP to it.
        hero.pendingExp = hero.maxExp;
        GameDriver.screen();
        assertEquals(level + 1, hero.stats[0]);
        assertTrue(hero.stats[3] > maxHp);
        assertEquals(hero.stats[3], hero.stats[2]);
    }

    @Test
    public void summonFliesFromItsOwnerAndHitsAnEnemy() {
        Enemy enemy = enemyAhead(60);
        int enemyHp = enemy.stats[2];
        Summon.spawnFromTable((short) 32, hero);
        // The newest actor sits last in actorOrder.
        Actor4 shot = GameState.actors[GameState.actorOrder[GameState.actorCount - 1]];
        assertTrue(shot instanceof Summon);
        int startX = shot.params[8];
        for (int i = 0; i < 30 && enemy.stats[2] == enemyHp; i++)
            GameDriver.steps(1);
        assertTrue(shot.params[8] > startX);
        assertTrue(enemy.stats[2] < enemyHp);
    }

    @Test
    public void projectileFromTheHeroHitsAnEnemy() {
        Enemy enemy = enemyAhead(60);
        int enemyHp = enemy.stats[2];
        assertNotNull(Projectile.spawn("shot", 0, false, hero.params[8] + 10, hero.params[9], 0, hero));
        for (int i = 0; i < 30 && enemy.stats[2] == enemyHp; i++)
            GameDriver.steps(1);
        assertTrue(enemy.stats[2] < enemyHp);
    }

    @Test
    public void waveHoldsTheCameraUntilItsEnemiesAreGone() {
        Party wave = (Party) GameState.actors[1];
        // At x = 300 the wave takes over: it becomes currentWave, the camera switches to mode 15
        // and its members get flag 16.
        hero.setPosition((short) 300, hero.params[9]);
        GameDriver.steps(2);
        assertSame(wave, GameState.currentWave);
        assertEquals(15, GameState.cameraMode);
        Actor4 first = GameState.actors[2];
        Actor4 second = GameState.actors[3];
        assertTrue(first.hasFlag(16) && second.hasFlag(16));
        first.deactivate();
        GameDriver.steps(5);
        assertSame(wave, GameState.currentWave);
        second.deactivate();
        // Once both members are gone the wave ends, gets flag 8192 and releases the camera back to
        // mode 0.
        GameDriver.steps(30);
        assertNull(GameState.currentWave);
        assertTrue(wave.hasFlag(8192));
        assertEquals(0, GameState.cameraMode);
    }

    @Test
    public void theNextLevelWaitsForTheLevelsToBeBought() {
        // Every actor is deactivated so no wave holds the hero back; he is then put 30 pixels
        // before the map's right end.
        for (int i = 0; i < GameState.actorCount; i++)
            GameState.actors[GameState.actorOrder[i]].deactivate();
        GameDriver.steps(1);
        hero.setPosition((short) (GameState.tileMap.getPixelWidth() - 30), hero.params[9]);
        GameDriver.steps(1);
        // State 19 waits on purchase 0 and levelIndex stays 3; after setState(4) and the purchase,
        // the exit leads on to level 4.
        assertEquals(19, GameState.state);
        assertEquals(0, GameSmsBilling.currentIndex);
        assertEquals(3, GameState.levelIndex);
        GameState.setState(4);
        GameSmsBilling.purchased[0] = true;
        hero.setPosition((short) (GameState.tileMap.getPixelWidth() - 30), hero.params[9]);
        GameDriver.steps(2);
        assertEquals(4, GameState.levelIndex);
    }

    @Test
    public void brokenFenceDropsLoot() {
        Fence fence = (Fence) GameState.actors[4];
        // Up to 10 blows of 100 bring the fence to 0 HP; 40 steps let it break (flag 8192) and
        // drop its loot.
        for (int i = 0; i < 10 && fence.stats[2] > 0; i++)
            fence.receiveHit(hero, 100);
        GameDriver.steps(40);
        assertTrue(fence.hasFlag(8192));
        assertFalse(Monster.entities.isEmpty());
    }
}
