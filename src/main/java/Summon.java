import javax.microedition.lcdui.Graphics;

/**
 * A moving, solid-less projectile spawned from FlyerData tables that hits for its owner, the
 * player or an enemy side, and stops once it leaves a screen-sized box around its spawn point.
 */
public final class Summon extends Actor4 {
    private Actor4 owner;
    private int originX = 0;
    private int originY = 0;

    @Override
    public final void init() {
        // Slots 21 to 30 hold velocity, acceleration, owner id, config index, end animation,
        // flags, extra flag data and extra damage, so this needs at least 31 entries.
        data = new short[31];
        // The spawn point is kept so render can measure how far the summon has travelled.
        originX = attrs[8];
        originY = attrs[9];
    }

    /**
     * Tests bits in data[28], which spawnFromTable copies from entry[11].
     */
    private boolean hasFlag(int flag) {
        return (data[28] & flag) != 0;
    }

    /**
     * Spawns every actor listed for spawnType, offsetting each entry from the owner's position; a
     * null owner places entries at their raw coordinates with no mirroring.
     */
    public static void spawnFromTable(short spawnType, Actor4 owner) {
        short[][] config = FlyerData.oort[spawnType];
        for (int i = 0; i < config.length; i++) {
            short configIndex = config[i][0];
            short[][] configData = FlyerData.pallet[configIndex];
            for (byte j = 0; j < configData.length; j++) {
                short[] entry = configData[j];
                short[] actorInput = new short[17];
                actorInput[0] = 13;
                actorInput[5] = (short) -1;
                actorInput[6] = entry[1];
                actorInput[7] = entry[2];
                actorInput[8] = (short) (entry[9] + (owner == null ? (short) 0 : owner.attrs[8]));
                actorInput[9] = (short) (entry[10] + (owner == null ? (short) 0 : owner.attrs[9]));
                actorInput[2] = owner == null ? (short) 0 : owner.attrs[2];
                actorInput[4] = (short) 100;
                // If the actor pool is full, all remaining spawns for this call are dropped, not
                // just this one.
                Actor4 summon = GameState.createActor(actorInput, true);
                if (summon == null) {
                    return;
                }
                summon.init();
                // Flags 16 and 8 mark a live summon; clearStateFlags removes both to end it.
                summon.addFlags(16);
                summon.addFlags(8);
                // The angle in degrees is rescaled to a 256-step circle, so 90 degrees gives (90
                // << 8) / 360 = 64.
                summon.data[21] = (short) RandomUtil.scaledCos(entry[5], (entry[4] << 8) / 360);
                summon.data[22] = (short) RandomUtil.scaledSin(entry[5], (entry[4] << 8) / 360);
                // Negated so a positive table angle moves upward, since screen y grows downward.
                summon.data[22] = (short) -summon.data[22];
                summon.data[23] = entry[7];
                summon.data[24] = entry[8];
                if (owner != null) {
                    if (owner instanceof Actor2) {
                        // This swap happens before the facing is read, so both the mirroring and
                        // the stored owner come from the player.
                        owner = GameState.player;
                    }
                    short ownerFacing = owner.attrs[15];
                    // Facing 0 mirrors the summon: x speed, x acceleration and the x offset all
                    // flip sign.
                    if (ownerFacing == 0) {
                        summon.data[21] = (short) (-summon.data[21]);
                        summon.data[23] = (short) (-summon.data[23]);
                        summon.attrs[8] = (short) (-entry[9] + owner.attrs[8]);
                        summon.attrs[16] = 0;
                    } else  if (ownerFacing == 1) {
                        summon.attrs[16] = 1;
                    }
                    summon.data[25] = owner.attrs[1];
                }
                summon.data[26] = configIndex;
                summon.data[27] = entry[6];
                summon.data[28] = entry[11];
                summon.data[29] = entry[12];
                summon.data[30] = entry[3];
                ((Summon) summon).owner = owner;
            }
        }
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void updateState() {
        if (isExpired()) {
            clearStateFlags();
        }
    }

    private void clearStateFlags() {
        clearFlags(16);
        clearFlags(8);
        addFlags(8192);
    }

    /**
     * Position is advanced with the old velocity before acceleration is applied.
     */
    @Override
    public final void move() {
        attrs[8] += data[21];
        attrs[9] += data[22];
        data[21] += data[23];
        data[22] += data[24];
    }

    @Override
    public final void attackTarget() {
        if (!isAlive() || !canAct()) {
            return;
        }
        // Enemy-side summons hit only the player, after a line-of-sight check and a positional
        // chance roll.
        if (owner instanceof Enemy || owner instanceof GameScreen) {
            Summon self = this;
            if (GameState.player == null || !GameState.player.isSolid() || !self.canSee(GameState.player)) {
                return;
            }
            if (!RandomUtil.intersects(self.getCenterX(), GameState.player.getCenterY())) {
                return;
            }
            if (self.owner instanceof GameScreen) {
                ((GameScreen) self.owner).tryAttack(true);
                return;
            }
            if (GameState.player.canTarget(self.owner)) {
                // The owner's accuracy minus the player's evasion is the percent chance to hit;
                // any negative value is always a miss and posts event 14 at the player.
                int hitChance = self.owner.data[7] - GameState.player.data[39];
                if (hitChance < 0 || !RandomUtil.rollPercent(hitChance)) {
                    GameState.events.addElement(new GameEvent(14, -1, GameState.player.attrs[8], GameState.player.attrs[9]));
                    return;
                }
                GameState.player.facing = directionTo((int) GameState.player.attrs[8], (int) self.owner.attrs[8]);
                GameState.player.flipState = facingFromFlag(self.owner.attrs[16]);
                Effect effect = Effect.slots[8];
                int hitMode = 2;
                int bonus = 0;
                if (self.owner.data[51] != 0) {
                    if (RandomUtil.rollPercent(self.owner.data[51])) {
                        int screenX = GameState.player.attrs[8] - GameState.cameraX;
                        int screenY = GameState.player.attrs[9] - GameState.cameraY;
                        switch (self.owner.data[43]) {
                            case 0:
                                // Adds 2% of player data[2]; with 500 that is 1000 / 100 = 10
                                // extra damage.
                                bonus = (GameState.player.data[2] << 1) / 100;
                                if (effect == null || effect.isAtRest()) {
                                    Effect.spawnSlot((byte) 8, GameState.effectSprite, (short) 43, screenX, screenY, GameState.player, (byte) 15);
                                }
                                break;
                            case 1:
                                bonus = (GameState.player.data[2] << 1) / 100;
                                if (effect == null || effect.isAtRest()) {
                                    Effect.spawnSlot((byte) 8, GameState.effectSprite, (short) 44, screenX, screenY, GameState.player, (byte) 15);
                                }
                                break;
                            case 2:
                                screenY += 5;
                                hitMode = 6;
                                if (effect == null || effect.isAtRest()) {
                                    Effect.spawnWithMode((byte) 8, GameState.effectSprite, (short) 45, screenX, screenY, (byte) 4, (byte) 6);
                                }
                                break;
                            case 3:
                                screenY -= 70;
                                hitMode = 5;
                                if (effect == null || effect.isAtRest()) {
                                    Effect.spawnWithMode((byte) 8, GameState.effectSprite, (short) 48, screenX, screenY, (byte) 10, (byte) 5);
                                }
                        }
                    }
                }
                // The hurt state and its effect are skipped while slot 8 still plays an effect, so
                // overlapping hits do not restart it, but damage is still applied below.
                if (effect == null || effect.isAtRest()) {
                    // Damage bases 0 to 3 map to states 25 to 28; anything higher also uses 28.
                    if (self.owner.getDamageBase() <= 3) {
                        GameState.player.setState((short) (25 + self.owner.getDamageBase()));
                    } else {
                        GameState.player.setState((short) 28);
                    }
                }
                GameState.player.receiveHit(self, self.owner.data[6] + bonus);
                if (hitMode == 6) {
                    GameState.player.setSpecialFlag(true);
                }
            }
        } else if (owner instanceof Player2) {
            Summon self = this;
            Player2 player = GameState.player;
            player.dirtyFlag = false;
            int zoneLevel = GameState.zones[self.attrs[6]].getZoneLevel(self.attrs[7], self.extras[0]);
            for (int i = 0; i < GameState.actorCount; i++) {
                Actor4 target = GameState.actors[GameState.actorIndex[i]];
                if (target == null) {
                    continue;
                }
                if (self.canSee(target)
                        && target.isVisible()
                        && target.isSolid()
                        && RandomUtil.intersects(self.getCenterX(), target.getCenterY())) {
                    if (!self.hasFlag(2)) {
                        self.setState((short) 8);
                    }
                    if (!(owner instanceof GameScreen) && target instanceof GameScreen) {
                        player.attackTarget(target, zoneLevel);
                    } else {
                        boolean dodged = false;
                        // Target types 3 to 7 dodge with a third of data[13] as their percent
                        // chance, and all others with the full value; data[13] = 30 gives 10%
                        // against 30%.
                        if ((target.attrs[3] != 3 && target.attrs[3] != 4 && target.attrs[3] != 5 && target.attrs[3] != 6 && target.attrs[3] != 7)
                                || !RandomUtil.chance(target.data[13] / 3, 100)) {
                            if (target.attrs[3] != 3 && target.attrs[3] != 4 && target.attrs[3] != 5 && target.attrs[3] != 6 && target.attrs[3] != 7
                                    && RandomUtil.chance(target.data[13], 100)) {
                                dodged = true;
                            }
                        } else {
                            dodged = true;
                        }
                        // an enemy that is off its ground line cannot dodge and takes a plain hit
                        if (dodged && target instanceof Enemy) {
                            Enemy enemy = (Enemy) target;
                            if (enemy.attrs[9] - enemy.baseY != 0) {
                                dodged = false;
                                target.receiveHit(self, player.data[6] + self.data[30]);
                                // Same message as the regular hit path further down, so a forced
                                // hit also reports it.
                                if (zoneLevel > 4) {
                                    GameState.showMessage(5, 400);
                                }
                                player.dirtyFlag = true;
                            }
                        }
                        if (dodged) {
                            target.setState((short) 9);
                            Effect.spawnEffect(GameState.effectSprite, (short) 54, target.attrs[8], target.attrs[9] - 40, (byte) 1);
                        }
                        if (!dodged) {
                            target.facing = directionTo((int) target.attrs[8], (int) self.attrs[8]);
                            if (!(target instanceof Monster3) && !(target instanceof Fence)) {
                                if (target.attrs[3] == 3 || target.attrs[3] == 4 || target.attrs[3] == 5 || target.attrs[3] == 6 || target.attrs[3] == 7) {
                                    Effect.spawnInPool(GameState.effectSprite, (short) (37 + RandomUtil.nextInt(3)), 160, 120, 0, 0, 0, 0, null, (byte) 1);
                                }
                                if (target.attrs[3] == 12) {
                                    int hurtState = 0;
                                    switch (self.getDamageBase()) {
                                        case 0:
                                        case 4: {
                                            hurtState = 13;
                                            break;
                                        }
                                        case 1: {
                                            hurtState = 11;
                                            break;
                                        }
                                        case 2: {
                                            hurtState = 15;
                                        }
                                    }
                                    target.setState((short) hurtState);
                                } else {
                                    target.setState((short) (10 + self.getDamageBase()));
                                }
                            }
                            // Adds 0 to 9 percent of player attack; with data[6] = 200 that is 0
                            // to 18.
                            int randomBonus = RandomUtil.nextInt(10) * player.data[6] / 100;
                            int damage = player.data[6] + self.data[30] + randomBonus;
                            short critChance = self.data[8];
                            Player2.hitX = target.attrs[8];
                            Player2.hitY = target.attrs[9];
                            if (RandomUtil.rollPercent(critChance)) {
                                // A critical hit doubles the damage and skips the normal hit
                                // effect.
                                damage <<= 1;
                                Player2.showCrit = true;
                                if (target instanceof Enemy) {
                                    Enemy enemy = (Enemy) target;
                                    enemy.bigDigits = true;
                                }
                            } else {
                                Player2.showCrit = false;
                                int hitEffect = RandomUtil.nextInt(6) + 31;
                                Effect.spawnEffect(GameState.effectSprite, (short) hitEffect, Player2.hitX, Player2.hitY, (byte) 1);
                                if (target instanceof Enemy) {
                                    Enemy enemy = (Enemy) target;
                                    enemy.bigDigits = false;
                                }
                            }
                            int comboLevel;
                            // attackTicks rises by 50 per hit, so comboLevel counts hits. Lower
                            // tiers add 5% from 20 hits, 20% from 50, 50% from 100 and 100% from
                            // 150.
                            if ((comboLevel = player.attackTicks / 50) >= 200) {
                                damage = damage * 150 / 100;
                            } else  if (comboLevel >= 150) {
                                damage += damage;
                            } else  if (comboLevel >= 100) {
                                damage += damage * 50 / 100;
                            } else  if (comboLevel >= 50) {
                                damage += damage * 20 / 100;
                            } else  if (comboLevel >= 20) {
                                damage += damage * 5 / 100;
                            }
                            // Only states 11 to 22 map onto player.skills, at indexes 0 to 11.
                            if (!(player.attrs[3] < 11) && player.attrs[3] <= 22) {
                                short[] skillBonus = player.skills[player.attrs[3] - 11].getBonus(player.skills[player.attrs[3] - 11].skillLevel, true);
                                damage += skillBonus[1];
                                damage += player.data[6] * skillBonus[2] / 100;
                            }
                            target.receiveHit(self, damage);
                            if (zoneLevel > 4) {
                                GameState.showMessage(5, 400);
                            }
                            player.dirtyFlag = true;
                            // One hit is worth 50 ticks, plus 2 or 3 more while a companion is
                            // present and its data[14] is not 3.
                            player.attackTicks += 50;
                            if (GameState.player.companion != null) {
                                if (GameState.player.companion.data[14] != 3) {
                                    if (GameState.player.companion.data[0] < 6) {
                                        player.attackTicks += 2;
                                    } else {
                                        player.attackTicks += 3;
                                    }
                                }
                            }
                            player.flashTimer = 0;
                        }
                        player.attackNearby();
                    }
                }
            }
        }
    }

    @Override
    public final void chooseAction() {
        // In state 8 an end animation of -1 means there is none, so the summon is cleared at once.
        switch (attrs[3]) {
            case 8:
                if (data[27] != -1) {
                    super.setAnimation(data[27]);
                    return;
                }
                break;
            default:
                super.setAnimation(attrs[7]);
                return;
        }
        clearStateFlags();
    }

    @Override
    public final void render(Graphics g, int cx, int cy) {
        Summon self = this;
        short posX = attrs[8];
        short posY = self.attrs[9];
        // only keep simulating while within a screen's distance of the spawn point
        if (Math.abs(self.originX - posX) <= 320 && Math.abs(self.originY - posY) <= 240) {
            // A summon whose flag 16 is clear and that is not yet in its end state keeps moving
            // and attacking until it expires.
            if (!self.hasFlag(16) && self.attrs[3] != 8) {
                self.move();
                self.attackTarget();
                if (self.isExpired()) {
                    self.setState((short) 8);
                }
            } else {
                switch (self.attrs[3]) {
                    case 8:
                        self.updateState();
                        break;
                    default:
                        // Unless flag 1 is set, a summon outside the view range is ended, yet it
                        // still moves and attacks this frame.
                        if (!self.hasFlag(1) && !RandomUtil.pointInRect(self.attrs[8], self.attrs[9], GameState.viewRange)) {
                            self.updateState();
                        }
                        self.move();
                        self.attackTarget();
                        break;
                }
            }
        } else {
            // Leaving the box ends the summon, but it is still drawn this one last frame.
            self.clearStateFlags();
        }
        super.render(g, cx, cy);
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final byte[][] getMapData() {
        return null;
    }
}
