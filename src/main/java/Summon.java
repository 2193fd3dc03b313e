/*
 * Spawns groups of projectile actors from the FlyerData tables and runs their flight and hits.
 * Each row of a spawn list selects a flight table, and each entry in that table becomes one
 * Summon. The entry sets the summon's sprite, launch angle and speed, acceleration, offset from
 * the owner, flags and extra damage. spawnFromTable must call init() before writing stats, because
 * init allocates that array. After spawning, render drives each frame: it calls move and
 * attackTarget, and it retires the summon through clearStateFlags once its end animation finishes
 * or it leaves a 320 by 240 window around its spawn point.
 */
import javax.microedition.lcdui.Graphics;

public final class Summon extends Actor4 {
    /**
     * Set at the end of spawnFromTable, after an Actor2 owner has been swapped for the player. Its
     * type picks the attackTarget branch. A null owner matches neither branch, so that summon
     * never hits anything.
     */
    private Actor4 owner;
    /**
     * The spawn point, which render uses for its range check. spawnFromTable overwrites originX
     * when it mirrors a summon, so the window stays centred on the mirrored position.
     */
    private int originX = 0;
    private int originY = 0;

    @Override
    public final void init() {
        // Slots 21 to 30 hold velocity, acceleration, owner id, config index, end animation,
        // flags, extra flag stats and extra damage, so this needs at least 31 entries.
        stats = new short[31];
        // Captures the current position as the spawn point, so params[8] and params[9] must
        // already hold the spawn position when init runs.
        originX = params[8];
        originY = params[9];
    }

    /**
     * Tests bits in stats[28], which spawnFromTable copies from entry[11].
     */
    private boolean hasSummonFlag(int flag) {
        // Reads the per-entry flag bits, not the actor flags that setFlag and clearFlag change.
        // Bit 1 keeps a summon alive off view, bit 2 lets it pass through targets, and bit 16
        // keeps it flying after its animation ends.
        return (stats[28] & flag) != 0;
    }

    /**
     * Every entry of every flight table named in spawnLists[spawnType] is spawned. If createActor
     * returns null, the whole method returns at once and skips the remaining entries and rows.
     * Entry slots used: 1 and 2 are the sprite set and animation, 3 extra damage, 4 angle in
     * degrees, 5 speed, 6 end animation, 7 and 8 acceleration, 9 and 10 offset, 11 flags, 12
     * copied to stats[29].
     */
    public static void spawnFromTable(short spawnType, Actor4 owner) {
        short[][] config = FlyerData.spawnLists[spawnType];
        for (int i = 0; i < config.length; i++) {
            short configIndex = config[i][0];
            short[][] configData = FlyerData.flights[configIndex];
            for (byte j = 0; j < configData.length; j++) {
                short[] entry = configData[j];
                short[] actorInput = new short[17];
                actorInput[0] = 13;
                actorInput[5] = -1;
                actorInput[6] = entry[1];
                actorInput[7] = entry[2];
                // The offset is added to the owner's position. With no owner, the offset is used
                // as an absolute position.
                actorInput[8] = (short) (entry[9] + (owner == null ? 0 : owner.params[8]));
                actorInput[9] = (short) (entry[10] + (owner == null ? 0 : owner.params[9]));
                actorInput[2] = owner == null ? 0 : owner.params[2];
                actorInput[4] = 100;
                Actor4 summon = GameState.createActor(actorInput, true);
                if (summon == null) {
                    return;
                }
                summon.init();
                summon.setFlag(16);
                summon.setFlag(8);
                // Converts degrees to 256 steps per turn. For example, entry[4] = 90 gives (90 <<
                // 8) / 360 = 64, a quarter turn, and entry[5] scales the result into the velocity.
                summon.stats[21] = (short) RandomUtil.scaledCos(entry[5], (entry[4] << 8) / 360);
                summon.stats[22] = (short) RandomUtil.scaledSin(entry[5], (entry[4] << 8) / 360);
                // The vertical speed is negated because y grows downward in Graphics. A positive
                // sine therefore moves the summon up the screen.
                summon.stats[22] = (short) -summon.stats[22];
                summon.stats[23] = entry[7];
                summon.stats[24] = entry[8];
                if (owner != null) {
                    if (owner instanceof Actor2) {
                        // This swap happens before the nextDir is read, so both the mirroring and
                        // the stored owner come from the player.
                        owner = GameState.player;
                    }
                    short ownerDir = owner.params[15];
                    // Direction 0 mirrors the launch horizontally. It flips the x velocity and x
                    // acceleration and reflects the offset about the owner: entry[9] = 30 with
                    // owner x = 100 gives 70 instead of 130. Direction 1 only sets facing 1, and
                    // any other direction leaves params[16] as it was.
                    if (ownerDir == 0) {
                        summon.stats[21] = (short) (-summon.stats[21]);
                        summon.stats[23] = (short) (-summon.stats[23]);
                        summon.params[8] = (short) (-entry[9] + owner.params[8]);
                        ((Summon) summon).originX = summon.params[8];
                        summon.params[16] = 0;
                    } else  if (ownerDir == 1) {
                        summon.params[16] = 1;
                    }
                    // Records the owner's params[1] in stats[25].
                    summon.stats[25] = owner.params[1];
                }
                summon.stats[26] = configIndex;
                summon.stats[27] = entry[6];
                summon.stats[28] = entry[11];
                summon.stats[29] = entry[12];
                summon.stats[30] = entry[3];
                ((Summon) summon).owner = owner;
            }
        }
    }

    @Override
    public final boolean tick() {
        // Does no per-frame work here; flight and hits run from render.
        return true;
    }

        public final void updateState() {
        // Retires the summon only once its current animation has finished.
        if (isAnimationDone()) {
            clearStateFlags();
        }
    }

    /**
     * Shared by updateState, updateAction and render. It removes flags 16 and 8, which
     * spawnFromTable set, and sets flag 8192.
     */
    private void clearStateFlags() {
        clearFlag(16);
        clearFlag(8);
        setFlag(8192);
    }

        /**
         * Steps position before velocity. With vx = 4 and ax = -1, x moves by 4 and the next step
         * moves by 3. All sums are truncated to short.
         */
        public final void move() {
        params[8] += stats[21];
        params[9] += stats[22];
        stats[21] += stats[23];
        stats[22] += stats[24];
    }

        /**
         * Does nothing unless an animation exists and the attack box updates. Summons owned by an
         * Enemy or GameScreen strike only the player; summons owned by a Player2 test every actor
         * in actorOrder.
         */
        public final void attackTarget() {
        if (!hasAnimation() || !updateAttackBox()) {
            return;
        }
        if (owner instanceof Enemy || owner instanceof GameScreen) {
            if (GameState.player == null || !GameState.player.canBeAttacked() || !this.isHostileTo(GameState.player)) {
                return;
            }
            if (!RandomUtil.intersects(this.getAttackBox(), GameState.player.getBounds())) {
                return;
            }
            // A GameScreen owner hands the hit to its own tryAttack, so no damage or hurt state is
            // applied here.
            if (this.owner instanceof GameScreen) {
                ((GameScreen) this.owner).tryAttack(true);
                return;
            }
            if (GameState.player.acceptHit(this.owner)) {
                // Owner accuracy minus player evasion gives the percent chance to hit. For
                // example, 80 - 30 = 50 gives a 50% roll, and a negative result always misses. A
                // miss queues event 14 at the player's position.
                int hitChance = this.owner.stats[7] - GameState.player.stats[39];
                if (hitChance < 0 || !RandomUtil.rollPercent(hitChance)) {
                    GameState.events.addElement(new GameEvent(14, -1, GameState.player.params[8], GameState.player.params[9]));
                    return;
                }
                GameState.player.nextDir = dirTowards(GameState.player.params[8], this.owner.params[8]);
                GameState.player.nextFacing = oppositeFacing(this.owner.params[16]);
                Effect effect = Effect.slots[8];
                int hitMode = 2;
                int bonus = 0;
                // Owner stats[51] is the percent chance of a special effect, and stats[43] selects
                // it. Effect slot 8 is only respawned when it is empty or at rest, so one effect
                // plays at a time.
                if (this.owner.stats[51] != 0) {
                    if (RandomUtil.rollPercent(this.owner.stats[51])) {
                        int screenX = GameState.player.params[8] - GameState.cameraX;
                        int screenY = GameState.player.params[9] - GameState.cameraY;
                        switch (this.owner.stats[43]) {
                            case 0:
                                // Adds 2% of player stats[2]; with 500 that is 1000 / 100 = 10
                                // extra damage.
                                bonus = (GameState.player.stats[2] << 1) / 100;
                                if (effect == null || effect.isAtRest()) {
                                    Effect.spawnSlot((byte) 8, GameState.effectSheet, (short) 43, screenX, screenY, GameState.player, (byte) 15);
                                }
                                break;
                            case 1:
                                bonus = (GameState.player.stats[2] << 1) / 100;
                                if (effect == null || effect.isAtRest()) {
                                    Effect.spawnSlot((byte) 8, GameState.effectSheet, (short) 44, screenX, screenY, GameState.player, (byte) 15);
                                }
                                break;
                            case 2:
                                screenY += 5;
                                // Hit mode 6 makes the player fall after receiveHit below.
                                hitMode = 6;
                                if (effect == null || effect.isAtRest()) {
                                    Effect.spawnWithMode((byte) 8, GameState.effectSheet, (short) 45, screenX, screenY, (byte) 4, (byte) 6);
                                }
                                break;
                            case 3:
                                screenY -= 70;
                                hitMode = 5;
                                if (effect == null || effect.isAtRest()) {
                                    Effect.spawnWithMode((byte) 8, GameState.effectSheet, (short) 48, screenX, screenY, (byte) 10, (byte) 5);
                                }
                        }
                    }
                }
                // Checks the slot value read before any spawn above. A null slot therefore still
                // lets the hurt state be set, even if an effect was just spawned into it.
                if (effect == null || effect.isAtRest()) {
                    // Attack types 0 to 3 map to states 25 to 28; anything higher also uses 28.
                    if (this.owner.getAttackType() <= 3) {
                        GameState.player.setState((short) (25 + this.owner.getAttackType()));
                    } else {
                        GameState.player.setState((short) 28);
                    }
                }
                // Damage is the owner's stats[6] plus any bonus from case 0 or 1.
                GameState.player.receiveHit(this, this.owner.stats[6] + bonus);
                if (hitMode == 6) {
                    GameState.player.setFalling(true);
                }
            }
        } else if (owner instanceof Player2) {
            Player2 player = GameState.player;
            // Reset on each call and set true by any damaging hit in the loop below.
            player.hitLanded = false;
            // The event type of the current animation frame. Values above 4 shake the screen after
            // a hit.
            int hitLevel = GameState.spriteSets[this.params[6]].getEventType(this.params[7], this.frameInfo[0]);
            for (int i = 0; i < GameState.actorCount; i++) {
                Actor4 target = GameState.actors[GameState.actorOrder[i]];
                if (target == null) {
                    continue;
                }
                if (this.isHostileTo(target)
                        && target.isActive()
                        && target.canBeAttacked()
                        && RandomUtil.intersects(this.getAttackBox(), target.getBounds())) {
                    // Without flag 2, the summon enters its ending state on first contact. The
                    // loop still finishes testing the other targets in this call.
                    if (!this.hasSummonFlag(2)) {
                        this.setState((short) 8);
                    }
                    // GameScreen targets go through the player's own attack routine instead of the
                    // dodge and damage steps below.
                    if (!(owner instanceof GameScreen) && target instanceof GameScreen) {
                        player.attackTarget(target, hitLevel);
                    } else {
                        boolean dodged = false;
                        boolean forced = false;
                        // Target types 3 to 7 dodge with a third of stats[13] as their percent
                        // chance, and all others with the full value; stats[13] = 30 gives 10%
                        // against 30%.
                        if ((target.params[3] != 3 && target.params[3] != 4 && target.params[3] != 5 && target.params[3] != 6 && target.params[3] != 7)
                                || !RandomUtil.chance(target.stats[13] / 3, 100)) {
                            if (target.params[3] != 3 && target.params[3] != 4 && target.params[3] != 5 && target.params[3] != 6 && target.params[3] != 7
                                    && RandomUtil.chance(target.stats[13], 100)) {
                                dodged = true;
                            }
                        } else {
                            dodged = true;
                        }
                        // an enemy that is off its ground line cannot dodge and takes a plain hit
                        if (dodged && target instanceof Enemy) {
                            Enemy enemy = (Enemy) target;
                            if (enemy.params[9] - enemy.baseY != 0) {
                                dodged = false;
                                forced = true;
                                // A forced hit deals the player's stats[6] plus this summon's
                                // stats[30], with no random bonus, crit, combo or skill bonus.
                                target.receiveHit(this, player.stats[6] + this.stats[30]);
                                if (hitLevel > 4) {
                                    GameState.shake(5, 400);
                                }
                                player.hitLanded = true;
                            }
                        }
                        if (dodged) {
                            // A dodge puts the target in state 9 and spawns effect 54 forty pixels
                            // above it.
                            target.setState((short) 9);
                            Effect.spawnEffect(GameState.effectSheet, (short) 54, target.params[8], target.params[9] - 40, (byte) 1);
                        }
                        if (!dodged && !forced) {
                            target.nextDir = dirTowards(target.params[8], this.params[8]);
                            if (!(target instanceof Monster3) && !(target instanceof Fence)) {
                                if (target.params[3] == 3 || target.params[3] == 4 || target.params[3] == 5 || target.params[3] == 6 || target.params[3] == 7) {
                                    // Target types 3 to 7 spawn a random effect 37 to 39 at the
                                    // fixed coordinates 160, 120.
                                    Effect.spawnInPool(GameState.effectSheet, (short) (37 + RandomUtil.nextInt(3)), 160, 120, 0, 0, 0, 0, null, (byte) 1);
                                }
                                if (target.params[3] == 12) {
                                    // Type 12 targets map attack type to hurt state: 0 and 4 give
                                    // 13, 1 gives 11, 2 gives 15, and any other type leaves 0. All
                                    // other targets use 10 plus the attack type.
                                    int hurtState = 0;
                                    switch (this.getAttackType()) {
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
                                    target.setState((short) (10 + this.getAttackType()));
                                }
                            }
                            // Adds 0 to 9 percent of player attack; with stats[6] = 200 that is 0
                            // to 18.
                            int randomBonus = RandomUtil.nextInt(10) * player.stats[6] / 100;
                            // For example, stats[6] = 200, stats[30] = 50 and a random bonus of 18
                            // give 268. A successful crit roll doubles that to 536.
                            int damage = player.stats[6] + this.stats[30] + randomBonus;
                            short critChance = this.stats[8];
                            Player2.hitX = target.params[8];
                            Player2.hitY = target.params[9];
                            if (RandomUtil.rollPercent(critChance)) {
                                damage <<= 1;
                                Player2.showCrit = true;
                                if (target instanceof Enemy) {
                                    ((Enemy) target).bigDigits = true;
                                }
                            } else {
                                Player2.showCrit = false;
                                Effect.spawnEffect(GameState.effectSheet, (short) (RandomUtil.nextInt(6) + 31), Player2.hitX, Player2.hitY, (byte) 1);
                                if (target instanceof Enemy) {
                                    ((Enemy) target).bigDigits = false;
                                }
                            }
                            int comboLevel;
                            // comboPoints rises by 50 per hit, so comboLevel counts hits. Lower
                            // tiers add 5% from 20 hits, 20% from 50, 50% from 100 and 100% from
                            // 150.
                            if ((comboLevel = player.comboPoints / 50) >= 200) {
                                damage += damage * 200 / 100;
                            } else  if (comboLevel >= 150) {
                                damage += damage;
                            } else  if (comboLevel >= 100) {
                                damage += damage * 50 / 100;
                            } else  if (comboLevel >= 50) {
                                damage += damage * 20 / 100;
                            } else  if (comboLevel >= 20) {
                                damage += damage * 5 / 100;
                            }
                            // Action states 11 to 22 select skill 0 to 11. The skill adds flat
                            // skillBonus[1] plus skillBonus[2] percent of attack; stats[6] = 200
                            // with 30 adds 60.
                            if (!(player.params[3] < 11) && player.params[3] <= 22) {
                                short[] skillBonus = player.skills[player.params[3] - 11].computeStats(player.skills[player.params[3] - 11].level, true);
                                damage += skillBonus[1];
                                damage += player.stats[6] * skillBonus[2] / 100;
                            }
                            target.receiveHit(this, damage);
                            if (hitLevel > 4) {
                                GameState.shake(5, 400);
                            }
                            player.hitLanded = true;
                            // One hit is worth 50 ticks, plus 2 or 3 more while a companion is
                            // present and its stats[14] is not 3.
                            player.comboPoints += 50;
                            if (GameState.player.companion != null) {
                                if (GameState.player.companion.stats[14] != 3) {
                                    if (GameState.player.companion.stats[0] < 6) {
                                        player.comboPoints += 2;
                                    } else {
                                        player.comboPoints += 3;
                                    }
                                }
                            }
                            // Restarting the timer keeps the combo alive after every landed hit.
                            player.comboTimer = 0;
                        }
                        // Runs for every hostile target that is hit, whether it dodged or not.
                        player.hitObjects();
                    }
                }
            }
        }
    }

    @Override
    public final void updateAction() {
        // State 8 plays the end animation in stats[27]. A value of -1 means there is none, so the
        // summon is retired immediately. Every other state plays params[7].
        switch (params[3]) {
            case 8:
                if (stats[27] != -1) {
                    super.setAnimation(stats[27]);
                    return;
                }
                break;
            default:
                super.setAnimation(params[7]);
                return;
        }
        clearStateFlags();
    }

    @Override
    public final void render(Graphics g, int cx, int cy) {
        short posX = params[8];
        short posY = this.params[9];
        // only keep simulating while within a screen's distance of the spawn point
        if (Math.abs(this.originX - posX) <= 320 && Math.abs(this.originY - posY) <= 240) {
            // In normal flight the summon moves, attacks and switches to state 8 when its
            // animation ends. With flag 16 it keeps moving and attacking, and it is retired early
            // only when it is off view, flag 1 is clear and the animation is done.
            if (!this.hasSummonFlag(16) && this.params[3] != 8) {
                this.move();
                this.attackTarget();
                if (this.isAnimationDone()) {
                    this.setState((short) 8);
                }
            } else {
                switch (this.params[3]) {
                    case 8:
                        this.updateState();
                        break;
                    default:
                        if (!this.hasSummonFlag(1) && !RandomUtil.pointInRect(this.params[8], this.params[9], GameState.viewRect)) {
                            this.updateState();
                        }
                        this.move();
                        this.attackTarget();
                        break;
                }
            }
        } else {
            // Leaving the window retires the summon whatever its state.
            this.clearStateFlags();
        }
        // Drawing happens every frame, including the frame on which the summon is retired.
        super.render(g, cx, cy);
    }

    @Override
    public final boolean canBeAttacked() {
        // Summons can never be targeted by other attacks.
        return false;
    }

    @Override
    public final byte[][] getCollisionMask() {
        return null;
    }
}
