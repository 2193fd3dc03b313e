import javax.microedition.lcdui.Graphics;

public final class Party extends Entity {
    private short memberCount;
    private short[] members = new short[127];
    public byte moveMode;
    static int killCount = 0;
    private byte killLimit = 3;

    public final void addMember(Entity member) {
        short id = member.stats[1];
        if(this.memberCount < this.members.length) {
            this.members[this.memberCount++] = id;
        }
    }

    public final void enter() {
        killCount = 0;
        this.elapsedTicks = 0;
        this.values[20] = this.values[17];
        this.values[21] = this.values[18];
        GameState.centerOn(this.getPosition(), 15);
        int mode = 14;
        if(this.values[15] == 1) {
            mode = 15;
        }

        GameState.setMode(mode);

        for(int i = 0; i < this.memberCount; ++i) {
            Entity member;
            if((member = GameState.findEntity(this.members[i])) != null && !member.hasFlag(8192) && member.stats[17] == 0) {
                if(member instanceof Enemy) {
                    Enemy enemy;
                    (enemy = (Enemy)member).setupPatrol();
                    enemy.scripted = false;
                    this.markFlag(1024);
                }

                member.activate();
            }
        }

        this.activate();
        GameState.activeParty = this;
        if(GameState.statsResetPending) {
            GameState.player.damageDealt = 0;
            GameState.player.bestScore = 0;
            GameState.player.hits = 0;
            GameState.player.flashTimer = 49;
            GameState.statsResetPending = false;
        }

    }

    public final void init() {
        if(this.stats[34] == 1) {
            this.killLimit = 10;
        } else if(this.stats[34] == 1) {
            this.killLimit = 3;
        }

        this.values = new short[42];
        this.values[14] = this.stats[15];
        this.values[15] = this.stats[16];
        this.values[16] = this.stats[17];
        this.values[17] = (short)(this.stats[18] * 1000 / GameState.frameMillis);
        this.values[18] = (short)(this.stats[19] * 1000 / GameState.frameMillis);
        this.values[19] = this.stats[20];
        this.values[22] = (short)(this.stats[21] * 1000 / GameState.frameMillis);
        this.values[38] = this.stats[37];
        this.values[39] = this.stats[39];
        this.values[40] = this.stats[40];
        this.values[41] = this.stats[38];

        for(int i = 0; i < 12; ++i) {
            this.values[i + 24] = this.stats[i + 22];
        }

        GameState.timeLimit = this.values[39] * 1000 * 60 / GameState.frameMillis;
        if(this.values[39] > 0) {
            GameState.unlimitedTime = false;
        } else {
            GameState.unlimitedTime = true;
        }

    }

    public final boolean isBlocking() {
        return false;
    }

    public final byte[][] getCollisionMask() {
        return null;
    }

    public final void cleanup() {
    }

    public final boolean tick() {
        if(this.hasFlag(8)) {
            ++this.elapsedTicks;
            ++GameState.players[0].damageTaken;
            if(this.isComplete()) {
                return false;
            }

            this.triggerMembers(false);
            if(this.values[23] > 0) {
                --this.values[23];
                if(this.values[23] == 0) {
                    if(this.values[16] == 1) {
                        for(int i = 0; i < this.memberCount; ++i) {
                            Entity member;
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

            if(this.values[20] > 0) {
                --this.values[20];
            }

            if(this.values[21] > 0) {
                --this.values[21];
            }

            this.moveMode = -1;
            // 1 when there are members and none of them has flag 512 set
            int noneEngaged;
            if(this.memberCount != 0) {
                int index = 0;

                while(true) {
                    if(index >= this.memberCount) {
                        noneEngaged = 1;
                        break;
                    }

                    Entity member;
                    if((member = GameState.findEntity(this.members[index])) != null && !member.hasFlag(8192) && member.hasFlag(512)) {
                        noneEngaged = 0;
                        break;
                    }

                    ++index;
                }
            } else {
                noneEngaged = 0;
            }

            if(noneEngaged != 0) {
                this.moveMode = 0;
            } else if(this.values[17] > 0 && this.values[20] == 0) {
                this.moveMode = 1;
            } else if(this.values[18] > 0 && this.values[21] == 0) {
                this.moveMode = 2;
            }

            boolean triggered = this.moveMode != -1;

            if(triggered) {
                if(this.stats.length > 34 && this.stats[34] == 1 && this.moveMode == 0) {
                    ++killCount;
                    GameState.loadLevel(GameState.levelIndex);
                    TileMap.updateScaling();
                    Monster.entities.removeAllElements();
                    return false;
                }

                if(this.values[22] <= 0) {
                    this.values[23] = 1;
                } else {
                    this.values[23] = this.values[22];
                }

                this.setFlag(16384);
            }
        }

        return false;
    }

    public final void triggerMembers(boolean areaOnly) {
        for(int i = 0; i < this.memberCount; ++i) {
            Entity member;
            if((member = GameState.findEntity(this.members[i])) != null && !member.hasFlag(8192) && !member.hasFlag(8) && !member.hasFlag(16) && (!areaOnly || member.stats[17] == 1)) {
                // stats[17] selects what activates the member
                switch(member.stats[17]) {
                case 0:
                    if(this.stats[34] == 1 && killCount < this.killLimit) {
                        member.activate();
                    }
                    break;
                case 1:
                    if(RandomUtil.contains(GameState.viewArea, member.getPosition())) {
                        member.activate();
                    }
                    break;
                case 2: {
                    Entity target;
                    if((target = GameState.findEntity(member.stats[19])) != null && target.hasFlag(8192)) {
                        member.activate();
                    }
                    break;
                }
                case 3:
                    if(this.elapsedTicks >= member.stats[18] * 1000 / 70) {
                        member.activate();
                    }
                    break;
                case 4: {
                    Entity target;
                    if((target = GameState.findEntity(member.stats[19])) != null && target.values[2] < member.stats[18]) {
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
