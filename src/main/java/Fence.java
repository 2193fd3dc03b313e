/**
 * Destructible actor: takes hits, steps through hit states by lost health, then breaks and may
 * drop loot and spawn actors.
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

    public final void initStats() {
        values = new short[23];
        // Current health (values[2]) and maximum (values[3]) both start at the same configured
        // value.
        values[3] = (short)(values[2] = params[15]);
        values[14] = params[16];
        values[15] = params[17];
        values[16] = params[18];
        values[17] = params[19];
        values[18] = params[20];
        values[19] = params[21];
        values[20] = params[22];
        values[21] = params[23];
        values[22] = params[24];
        setState(params[7]);
    }

    public final boolean tick() {
        if (isPaused()) {
            return false;
        }
        // Even states 0, 2 and 4 are idle, odd states 1, 3 and 5 play a hit, and 6 breaks the
        // fence.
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

    public final void applyState() {
        if (params[3] < stateTable.length) {
            super.setAnimation(stateTable[params[3]][0]);
        }
    }

    /**
     * States 6 and 8 are broken, so further hits are ignored and report false.
     */
    public final boolean attackTarget(Actor4 attacker, int damage) {
        if (params[3] == 6 || params[3] == 8) {
            return false;
        }
        addHp(-(attacker.getAttack() + damage));
        if (values[2] > 0) {
            // Damage stage 0..2 picks one of the hit states 1, 3 or 5
            int hpPercent = (values[3] - values[2]) * 3 / values[3];
            setState((short)(1 + ((short)(hpPercent << 1))));
        } else {
            setState((short)6);
            if (values[14] != -1) {
                Summon.spawnFromTable(values[14], null);
            }
        }
        return true;
    }

    public final void reset() {}

    /**
     * Once a hit animation ends, this falls back to the idle state of the same stage (0, 2 or 4),
     * or to 8 when health is gone.
     */
    public final void rest() {
        if (isAnimationDone()) {
            if (values[2] <= 0) {
                setState((short)8);
            } else {
                int hpPercent = (values[3] - values[2]) * 3 / values[3];
                setState((short)((short)(hpPercent << 1)));
            }
        }
    }

    public final void dropLoot() {
        if (isAnimationDone()) {
            GameState.previousFrame.destroyedCount++;
            if (values[2] <= 0) {
                // Half the first player's values[32] is added to the spawn chance below.
                int luck = GameState.players[0].values[32] >> 1;
                Actor4 mapData = GameState.getBlueprint(Actor3.hitOffsetX);
                if (mapData instanceof Actor3) {
                    Actor3 item = (Actor3)GameState.createFromBlueprint(mapData, false);
                    if (item != null) {
                        item.moveTo(params[8], (short)(params[9] + 3));
                        short[] dropPool;
                        // Equipment and ordinary items are equally likely, and item.values[14]
                        // records which table the type comes from.
                        if (RandomUtil.rollPercent(50)) {
                            dropPool = GameData.equipDrops[values[15]];
                            item.values[14] = 1;
                        } else {
                            dropPool = GameData.itemDrops[values[15]];
                            item.values[14] = 0;
                        }
                        
                        if (dropPool.length != 0) {
                            // Later entries of the pool are accepted less often
                            int index;
                            // Index 0 is always tried with a weight of 100 against 0, so the loop
                            // ends quickly when early entries exist.
                            do {
                                index = RandomUtil.nextInt(dropPool.length);
                            } while (!RandomUtil.chance(100 - index, index * 10));
                            
                            short droppedType = dropPool[index];
                            item.values[15] = droppedType;
                            if (item.values[14] == 1) {
                                item.params[7] = GameData.equipInfo[droppedType][0];
                                // Equipment drops carry this fence's values[17..19] as their
                                // status values.
                                item.statusValues = new int[]{values[17], values[18], values[19]};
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
                
                // A zero values[22] never spawns. Otherwise values[21] actors are spawned
                // together, all at the fence's position.
                if (values[22] != 0 && RandomUtil.rollPercent(values[22] + luck)) {
                    for (int i = 0; i < values[21]; i++) {
                        mapData = GameState.getBlueprint(Actor3.hitOffsetY);
                        if (mapData instanceof JumpAttack) {
                            JumpAttack monster = (JumpAttack)GameState.createFromBlueprint(mapData, false);
                            if (monster != null) {
                                monster.placeAt(params[8], params[9]);
                                Monster.entities.addElement(monster);
                            }
                        } else {
                            System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                        }
                    }
                }
            }
        }
        // Setting flag 8192 makes canMove return false from then on.
        if (isAnimationDone()) {
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }
    }

    public final boolean canMove() {
        return params[3] == 6 || params[3] == 8 || hasFlag(8192) ? false : true;
    }

    public final byte[][] getRawData() {
        return null;
    }

    public final void setLevel(short level) {
        params[15] = level;
        applyState();
    }

    public final void setFacing() {
        params[16] = z;
    }
}
