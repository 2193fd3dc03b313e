/**
 * A destructible actor that shows one of three intact looks by damage, flashes a hit state when
 * struck, and breaks apart and drops loot once health is gone. params[3] acts as the state:
 * receiveHit moves it to hit state 1, 3 or 5 or to broken state 6, tick then lets rest return it
 * to 0, 2 or 4 (or 8 with no health) after the animation, and state 6 drives dropLoot. init
 * allocates stats from params, so it has to run before the other methods read stats.
 */
public final class Fence extends Actor4 {

    // First column is the animation shown for each state
    private static short[][] stateTable = {
        {0},
        {1},
        {2},
        {3},
        {4},
        {5},
        {6}
    };

    public Fence() {}

    /**
     * Slots 14 to 22 take params[16] to params[24], so slot n gets params[n + 2]; stats[14] names
     * the spawn table, stats[15] the drop table row, and stats[21] and stats[22] the gold count
     * and chance.
     */
    public final void init() {
        stats = new short[23];
        // Current health (stats[2]) and maximum (stats[3]) both start at the same configured
        // value.
        stats[3] = stats[2] = params[15];
        stats[14] = params[16];
        stats[15] = params[17];
        stats[16] = params[18];
        stats[17] = params[19];
        stats[18] = params[20];
        stats[19] = params[21];
        stats[20] = params[22];
        stats[21] = params[23];
        stats[22] = params[24];
        setState(params[7]);
    }

    /**
     * Always returns false; intact states 0, 2 and 4 and any other state, such as 8, need no work.
     */
    public final boolean tick() {
        if (isPaused()) {
            return false;
        }
        switch (params[3]) {
            case 0:
            case 2:
            case 4:
                break;
            case 1:
            case 3:
            case 5:
                rest();
                break;
            case 6:
                dropLoot();
                break;
            default:
                break;
        }
        return false;
    }

    public final void updateAction() {
        // State 8 has no row, so a fully broken fence keeps its last animation.
        if (params[3] < stateTable.length) {
            super.setAnimation(stateTable[params[3]][0]);
        }
    }

    /**
     * States 6 and 8 ignore hits and return false; otherwise health drops by the attacker's attack
     * plus damage.
     */
    public final boolean receiveHit(Actor4 attacker, int damage) {
        if (params[3] == 6 || params[3] == 8) {
            return false;
        }
        addHp(-(attacker.getAttack() + damage));
        if (stats[2] > 0) {
            // Damage stage 0..2 picks one of the hit states 1, 3 or 5
            int damageStage = (stats[3] - stats[2]) * 3 / stats[3];
            // Example: maximum 90 and health 50 give 40 * 3 / 90 = 1, so state 3; any health above
            // zero keeps the stage below 3.
            setState((short)(1 + ((short)(damageStage << 1))));
        } else {
            setState((short)6);
            // A stats[14] of -1 means nothing spawns on breaking.
            if (stats[14] != -1) {
                Summon.spawnFromTable(stats[14], null);
            }
        }
        return true;
    }

    public final void reset() {}

    public final void rest() {
        if (isAnimationDone()) {
            if (stats[2] <= 0) {
                setState((short)8);
            } else {
                // This is the even state for the same stage, so hit state 3 returns to 2 if no
                // further damage came in.
                int damageStage = (stats[3] - stats[2]) * 3 / stats[3];
                setState((short)(damageStage << 1));
            }
        }
    }

    /**
     * Acts only once the break animation is done; items and gold drop only when health is at or
     * below zero.
     */
    public final void dropLoot() {
        if (isAnimationDone()) {
            GameState.destroyedCount++;
            if (stats[2] <= 0) {
                // Half the first player's stats[32] is added to the spawn chance below.
                int luck = GameState.players[0].stats[32] >> 1;
                Actor4 blueprint = GameState.getBlueprint(Actor3.itemBlueprintId);
                if (blueprint instanceof Actor3) {
                    Actor3 item = (Actor3)GameState.createFromBlueprint(blueprint, false);
                    if (item != null) {
                        item.setPosition(params[8], (short)(params[9] + 3));
                        short[] dropPool;
                        // Equipment and ordinary items are equally likely, and item.stats[14]
                        // records which table the type comes from.
                        if (RandomUtil.rollPercent(50)) {
                            dropPool = GameData.equipDrops[stats[15]];
                            item.stats[14] = 1;
                        } else {
                            dropPool = GameData.itemDrops[stats[15]];
                            item.stats[14] = 0;
                        }
                        
                        // An empty pool leaves the item refreshed but never added to
                        // Monster.entities.
                        if (dropPool.length != 0) {
                            // Later entries of the pool are accepted less often
                            int index;
                            // Index n is kept with a chance of 100 - 10n percent, index 0 always.
                            do {
                                // For a three-entry pool, indices 0, 1 and 2 are kept 100, 90 and
                                // 80 percent of the time, and rejected draws repeat.
                                index = RandomUtil.nextInt(dropPool.length);
                            } while (!RandomUtil.chance(100 - index * 10, 100));
                            
                            short droppedType = dropPool[index];
                            item.stats[15] = droppedType;
                            if (item.stats[14] == 1) {
                                item.params[7] = GameData.equipInfo[droppedType][0];
                                // Equipment drops carry this fence's stats[17..19] as their
                                // status stats.
                                item.affixChances = new int[]{stats[17], stats[18], stats[19]};
                            } else {
                                item.params[7] = GameData.itemInfo[droppedType][0];
                            }
                            Monster.entities.addElement(item);
                        } else {
                            item.refresh();
                        }
                    } else {
                        System.out.println(">> ERROR: 物品不存在!");
                    }
                } else {
                    System.out.println(">>ERROR: 物品蓝本为无效蓝本!!");
                }
                
                // A zero stats[22] never spawns. Otherwise stats[21] actors are spawned
                // together, all at the fence's position.
                if (stats[22] != 0 && RandomUtil.rollPercent(stats[22] + luck)) {
                    for (int i = 0; i < stats[21]; i++) {
                        blueprint = GameState.getBlueprint(Actor3.goldBlueprintId);
                        if (blueprint instanceof JumpAttack) {
                            JumpAttack gold = (JumpAttack)GameState.createFromBlueprint(blueprint, false);
                            if (gold != null) {
                                gold.setPosition(params[8], params[9]);
                                Monster.entities.addElement(gold);
                            }
                        } else {
                            System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                        }
                    }
                }
            }
        }
        // Setting flag 8192 makes canBeAttacked return false from then on.
        if (isAnimationDone()) {
            // This runs whether or not health reached zero.
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }
    }

    public final boolean canBeAttacked() {
        return params[3] == 6 || params[3] == 8 || hasFlag(8192) ? false : true;
    }

    public final byte[][] getCollisionMask() {
        return null;
    }

    /**
     * params[15] is also the slot init reads as starting health.
     */
    public final void setDirection(short dir) {
        params[15] = dir;
        updateAction();
    }

    public final void applyFacing() {
        params[16] = nextFacing;
    }
}
