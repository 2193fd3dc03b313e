/*
 * An invisible actor that groups other actors into a wave. It stores member ids, up to 127, and
 * looks each member up through GameState.findEntity on every use. Members with flag 8192 set are
 * skipped, the same flag the party sets on itself once it finishes. enter starts the wave,
 * activates members whose trigger is 0, and sets the camera mode. tick then activates further
 * members by their trigger rules, decides when the wave ends, and waits a short delay before
 * endLevel.
 */
import javax.microedition.lcdui.Graphics;

public final class Party extends Actor4 {
    private short memberCount;
    /**
     * Ids beyond the 127th member are silently dropped by addMember.
     */
    private short[] members = new short[127];
    public byte endReason;
    /**
     * Shared across all parties; enter resets it to 0 and a cleared round in repeat mode
     * increments it.
     */
    static int roundCount = 0;
    private byte roundLimit = 3;

    public final void addMember(Actor4 member) {
        short id = member.params[1];
        if(this.memberCount < this.members.length) {
            this.members[this.memberCount++] = id;
        }
    }

    /**
     * Members with trigger 0 start at once. Any Enemy among them gets its patrol set up and leaves
     * scripted control, and the party is marked with flag 1024.
     */
    public final void enter() {
        roundCount = 0;
        this.stateTicks = 0;
        // stats[20] and stats[21] are the running countdowns for the two time limits; init stores
        // the limits themselves in stats[17] and stats[18].
        this.stats[20] = this.stats[17];
        this.stats[21] = this.stats[18];
        GameState.centerOn(this.getPosition(), 15);
        int mode = 14;
        if(this.stats[15] == 1) {
            mode = 15;
        }

        GameState.setMode(mode);

        for(int i = 0; i < this.memberCount; ++i) {
            Actor4 member;
            if((member = GameState.findEntity(this.members[i])) != null && !member.hasFlag(8192) && member.params[17] == 0) {
                if(member instanceof Enemy) {
                    Enemy enemy;
                    (enemy = (Enemy)member).setupPatrol();
                    enemy.scripted = false;
                    this.setFlag(1024);
                }

                member.activate();
            }
        }

        this.activate();
        GameState.currentWave = this;
        if(GameState.statsResetPending) {
            GameState.player.damageTaken = 0;
            GameState.player.bestScore = 0;
            GameState.player.kills = 0;
            GameState.player.comboTimer = 49;
            GameState.statsResetPending = false;
        }

    }

    /**
     * Converts seconds in params to frame counts. For example, params[18] = 30 with frameMillis =
     * 100 gives stats[17] = 300 ticks.
     */
    public final void init() {
        if(this.params[34] == 1) {
            this.roundLimit = 10;
        } else if(this.params[34] == 1) {
            this.roundLimit = 3;
        }

        this.stats = new short[42];
        this.stats[14] = this.params[15];
        this.stats[15] = this.params[16];
        this.stats[16] = this.params[17];
        this.stats[17] = (short)(this.params[18] * 1000 / GameState.frameMillis);
        this.stats[18] = (short)(this.params[19] * 1000 / GameState.frameMillis);
        this.stats[19] = this.params[20];
        this.stats[22] = (short)(this.params[21] * 1000 / GameState.frameMillis);
        this.stats[38] = this.params[37];
        this.stats[39] = this.params[39];
        this.stats[40] = this.params[40];
        this.stats[41] = this.params[38];

        for(int i = 0; i < 12; ++i) {
            this.stats[i + 24] = this.params[i + 22];
        }

        // The limit here is in minutes: 2 minutes at 100 ms per frame gives 1200 ticks. A value of
        // zero or below marks the time as unlimited.
        GameState.timeLimit = this.stats[39] * 1000 * 60 / GameState.frameMillis;
        if(this.stats[39] > 0) {
            GameState.unlimitedTime = false;
        } else {
            GameState.unlimitedTime = true;
        }

    }

    public final boolean canBeAttacked() {
        return false;
    }

    public final byte[][] getCollisionMask() {
        return null;
    }

    public final void updateAction() {
    }

    /**
     * Runs only while flag 8 is set, and counts ticks even while paused. Once stats[23] is
     * non-zero the wave is ending, and only that countdown advances; when it reaches 0 the party
     * ends the level, sets flag 8192 and returns true.
     */
    public final boolean tick() {
        if(this.hasFlag(8)) {
            ++this.stateTicks;
            ++GameState.players[0].partyTicks;
            if(this.isPaused()) {
                return false;
            }

            this.triggerMembers(false);
            if(this.stats[23] > 0) {
                --this.stats[23];
                if(this.stats[23] == 0) {
                    // With stats[16] = 1, every remaining Enemy member is put into state 19 as the
                    // wave closes.
                    if(this.stats[16] == 1) {
                        for(int i = 0; i < this.memberCount; ++i) {
                            Actor4 member;
                            if((member = GameState.findEntity(this.members[i])) != null && !member.hasFlag(8192) && member instanceof Enemy) {
                                member.setState((short)19);
                            }
                        }
                    }

                    this.endLevel();
                    this.setFlag(8192);
                    return true;
                }

                return false;
            }

            if(this.stats[20] > 0) {
                --this.stats[20];
            }

            if(this.stats[21] > 0) {
                --this.stats[21];
            }

            this.endReason = -1;
            // 1 when there are members and none of them has flag 512 set
            int noneEngaged;
            // A party with no members never counts as cleared, so it can end only through one of
            // the two time limits.
            if(this.memberCount != 0) {
                int index = 0;

                while(true) {
                    if(index >= this.memberCount) {
                        noneEngaged = 1;
                        break;
                    }

                    Actor4 member;
                    if((member = GameState.findEntity(this.members[index])) != null && !member.hasFlag(8192) && member.hasFlag(512)) {
                        noneEngaged = 0;
                        break;
                    }

                    ++index;
                }
            } else {
                noneEngaged = 0;
            }

            // endReason 0 means cleared, 1 means the first limit ran out, and 2 means the second
            // did. A limit of 0 disables its check.
            if(noneEngaged != 0) {
                this.endReason = 0;
            } else if(this.stats[17] > 0 && this.stats[20] == 0) {
                this.endReason = 1;
            } else if(this.stats[18] > 0 && this.stats[21] == 0) {
                this.endReason = 2;
            }

            if(this.endReason != -1) {
                // In repeat mode, a cleared round reloads the current level and clears
                // Monster.entities instead of ending the wave. Trigger-0 members then reactivate
                // only while roundCount stays below roundLimit.
                if(this.params.length > 34 && this.params[34] == 1 && this.endReason == 0) {
                    ++roundCount;
                    GameState.loadLevel(GameState.levelIndex);
                    TileMap.updateScaling();
                    Monster.entities.removeAllElements();
                    return false;
                }

                // The closing delay is stats[22] ticks, at least one. For example, params[21] = 2
                // s at 100 ms per frame gives 20 ticks before endLevel.
                if(this.stats[22] <= 0) {
                    this.stats[23] = 1;
                } else {
                    this.stats[23] = this.stats[22];
                }

                this.setFlag(16384);
            }
        }

        return false;
    }

    // Ends the wave that enter() began: the camera follows the hero again and the wave's drop
    // tables stop applying.
    public final void endLevel() {
        GameState.setMode(0);
        GameState.follow(GameState.player, 15);
        GameState.currentWave = null;
    }

    /**
     * Members already carrying flag 8 or 16 are skipped. With areaOnly true, only members
     * triggered by entering the view are checked.
     */
    public final void triggerMembers(boolean areaOnly) {
        for(int i = 0; i < this.memberCount; ++i) {
            Actor4 member;
            if((member = GameState.findEntity(this.members[i])) != null && !member.hasFlag(8192) && !member.hasFlag(8) && !member.hasFlag(16) && (!areaOnly || member.params[17] == 1)) {
                // params[17] selects what activates the member
                switch(member.params[17]) {
                // Trigger 0 reactivates only in repeat mode, within the round limit.
                case 0:
                    if(this.params[34] == 1 && roundCount < this.roundLimit) {
                        member.activate();
                    }
                    break;
                case 1:
                    if(RandomUtil.contains(GameState.viewRect, member.getPosition())) {
                        member.activate();
                    }
                    break;
                // Triggers 2 and 4 watch another entity whose id is in params[19]. Trigger 2 fires
                // once that entity has flag 8192, and trigger 4 fires once its stats[2] drops
                // below params[18].
                case 2: {
                    Actor4 target;
                    if((target = GameState.findEntity(member.params[19])) != null && target.hasFlag(8192)) {
                        member.activate();
                    }
                    break;
                }
                case 3:
                    // params[18] is a delay in seconds, compared against the party's tick count in
                    // frames.
                    if(this.stateTicks >= member.params[18] * 1000 / GameState.frameMillis) {
                        member.activate();
                    }
                    break;
                case 4: {
                    Actor4 target;
                    if((target = GameState.findEntity(member.params[19])) != null && target.stats[2] < member.params[18]) {
                        member.activate();
                    }
                    break;
                }
                default:
                    break;
                }
            }
        }

    }

    public final void render(Graphics graphics, int x, int y) {
        if(GameState.showMessage) {
            HudRenderer.drawMessageBox(graphics, GameState.message);
        }

    }
}
