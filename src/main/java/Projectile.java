/*
 * Runs a fixed pool of 40 projectiles. spawn picks flag bits from the shooter's class and reads
 * motion from a template row, then allocate claims the slot at nextFree. Each frame stepAll plays
 * each live projectile's animation, checks hits, moves it, bounces it once and runs its fuse, then
 * finishes it through advanceState and destroy. The slots share the static nextFree, liveCount and
 * attackType, and each live projectile keeps a marker on tile layer 3 at its position.
 */
import javax.microedition.lcdui.Graphics;

// Pooled projectile instance.
public final class Projectile {
    /**
     * Slot layout: [0] pool index or -1, [1] set to 1 in the final animation, [2] flag bits, [3]
     * sprite set, [4] frame, [5] follow-up frame or -1, [6] and [7] position, [8] height, [9] and
     * [10] velocity, [11] climb rate, [14] damage, [16] fuse.
     */
    public int[] data = new int[17];               // data[0] == -1: inactive

    /**
     * Set on the first landing, so the next landing starts the fuse or finishes the projectile
     * instead of bouncing again.
     */
    private boolean bounced;
    /**
     * Set to 1 only for the "grenade" name. It keeps the height moving while above ground even
     * when the rate is zero.
     */
    private int grenade;
    private short[] frameInfo = new short[2];
    /**
     * -1 while no fuse runs. Otherwise it counts frames down, and reaching -1 ends the projectile.
     */
    private int ttl;
    private Actor4 owner;

    /**
     * Shared by every projectile and overwritten on each spawn, so hit reactions use the attack type
     * from the most recent spawn.
     */
    private static int attackType = 0;
    /**
     * Template bytes: 0 frame, 1 follow-up frame, 2 vx, 3 vy, 4 rate, 5 fuse, 7 attack type.
     */
    static byte[][] templates = new byte[0][];
    public static Projectile[] pool = new Projectile[40];
    /**
     * Lowest slot that may be free; 40 means no free slot is known.
     */
    private static int nextFree = 0;
    public static int liveCount = 0;   // active count

    private int elapsed;
    private int curX;
    private int curY;

    static {
        for (int slot = 0; slot < 40; ++slot) {
            pool[slot] = new Projectile();
            pool[slot].data[0] = -1;
        }
    }

    /**
     * Releases every live projectile.
     */
    public static void releaseAll() {
        for (int slot = 0; slot < 40; ++slot) {
            if (pool[slot] != null && pool[slot].data[0] >= 0) {
                pool[slot].destroy();
            }
        }
    }

    // Spawns a projectile from a template, fired by the given shooter.
    public static Projectile spawn(String name, int templateId, boolean flipped, int x, int y, int height, Actor4 shooter) {
        int baseFlags;
        // 21 sets bits 1, 4 and 16 (players and fences), 25 sets bits 1, 8 and 16 (enemies and
        // fences), 29 sets all four. checkHits reads bits 4, 8 and 16.
        if (shooter instanceof Enemy) {
            baseFlags = 21;
        } else if (shooter instanceof Player2) {
            baseFlags = 25;
        } else {
            baseFlags = 29;
        }

        attackType = templates[templateId][7];
        int flags = baseFlags;
        if (flipped) {
            // Bit 32 mirrors the sprite in draw and sets the direction of the bounce.
            flags = baseFlags | 32;
        }
        short spriteId = GameState.projectileSpriteId;
        byte frame = templates[templateId][0];
        byte nextFrame = templates[templateId][1];
        int vx = templates[templateId][2];
        if (flipped) {
            vx = -vx;
        }

        byte vy = templates[templateId][3];
        byte rate = templates[templateId][4];
        byte fuse = templates[templateId][5];

        // Damage is the shooter's stats[6] + 5.
        int damage = shooter.stats[6] + 5;

        // May return null, and the caller then gets null too.
        Projectile projectile = allocate(x, y, height, flags, spriteId, frame, nextFrame, vx, vy, rate, fuse, shooter);
        if (projectile != null) {
            projectile.data[14] = damage;
            projectile.data[15] = 1;
            projectile.grenade = 0;
            projectile.bounced = false;
            if (name.equals("grenade")) {
                projectile.grenade = 1;
            }
        }
        return projectile;
    }

    // Takes the next free pool slot; null when the pool is full or the tile is taken.
    private static Projectile allocate(int x, int y, int height, int flags, int spriteId,
                                       byte frame, byte nextFrame, int vx, int vy, int rate,
                                       byte fuse, Actor4 shooter) {
        Projectile projectile = null;
        // With bit 2 set, a spawn onto a layer-1 tile of value 0 or more is refused.
        if (nextFree != 40) {
            if ((flags & 0x02) == 2) {
                if (GameState.tileMap.getTile((byte) 1, x, y) >= 0) {
                    return null;
                }
            }

            projectile = pool[nextFree];
            projectile.data[0] = nextFree;
            projectile.data[1] = 0;
            projectile.data[2] = flags;
            projectile.data[3] = spriteId;
            projectile.data[4] = frame;
            projectile.data[5] = nextFrame;
            projectile.data[6] = x;
            projectile.data[7] = y;
            projectile.setMotion(height, vx, vy, rate);
            projectile.data[16] = fuse;
            projectile.owner = shooter;
            projectile.ttl = -1;
            // The scan moves nextFree past each taken slot. For example, claiming slot 3 with slot
            // 4 free leaves nextFree at 4, and if slots 4 to 39 are all taken it ends at 40.
            ++nextFree;

            for (int slot = nextFree; slot < 40; ++slot) {
                if (pool[slot].data[0] < 0) {
                    nextFree = slot;
                    break;
                }
                ++nextFree;
            }
            ++liveCount;
        }

        return projectile;
    }

    private void advanceState() {
        // With no follow-up frame the projectile goes at once. Otherwise data[1] = 1 makes stepAll
        // play the follow-up animation out and then destroy it.
        if (this.data[5] == -1) {
            destroy();
        } else {
            this.data[4] = this.data[5];
            this.data[1] = 1;
        }
    }

    private void destroy() {
        // Lowering nextFree to the freed index lets the next allocate reuse the lowest slot. If
        // the slot is already inactive, data[0] is -1 and the message is printed.
        if (this.data[0] < nextFree) {
            nextFree = this.data[0];
            if (this.data[0] < 0) System.out.println("destroy(): error!");
        }

        this.data[0] = -1;
        this.owner = null;
        --liveCount;
        // Clears this projectile's marker on tile layer 3 at its last position.
        GameState.tileMap.setTile((byte) 3, this.data[6], this.data[7], (byte) 0);
    }

    public final void draw(Graphics g, int x, int y) {
        // Drawn higher on screen by the current height.
        y -= this.data[8];
        GameState.spriteSets[this.data[3]].drawFrame(g, this.data[4], this.frameInfo[0], x, y, (this.data[2] & 32) == 32, false);

        // While the fuse runs, the countdown is drawn in red, centred above the sprite and
        // anchored at its bottom (HCENTER | BOTTOM = 33).
        if (this.ttl >= 0) {
            g.setColor(16711680);
            // ttl counts frames; times frameMillis / 1000 shows approximate seconds.
            g.drawString(String.valueOf(this.ttl * GameState.frameMillis / 1000), x, y - 10, 33);
        }
    }

    /**
     * elapsed restarts at 0, so each new motion starts its steps and its height curve from t = 0.
     */
    private void setMotion(int height, int vx, int vy, int rate) {
        this.data[8] = height;
        this.data[9] = vx;
        this.data[10] = vy;
        this.data[11] = rate;
        this.elapsed = 0;
    }

    // Advances every live projectile: animation, fuse, hits, motion and bounce.
    public static void stepAll() {
        for (int slot = 39; slot >= 0; --slot) {
            if (pool[slot] != null && pool[slot].data[0] >= 0) {
                Projectile projectile = pool[slot];
                // Updates frameInfo (frame, tick) for the current animation even while a fuse is
                // running.
                GameState.spriteSets[projectile.data[3]].advance((short) projectile.data[4], projectile.frameInfo);

                // While the fuse runs, hits and movement are skipped.
                if (projectile.ttl >= 0) {
                    --projectile.ttl;
                    if (projectile.ttl == -1) {
                        projectile.advanceState();
                        continue;
                    }
                } else {
                    if (projectile.data[1] == 1) {
                        // Final animation: destroy once it has played out.
                        checkHits(projectile);
                        // Zero frame and zero ticks mean the final animation has finished.
                        if (projectile.frameInfo[0] == 0 && projectile.frameInfo[1] == 0) {
                            projectile.destroy();
                        }
                        continue;
                    }

                    // Hits are checked before moving, so a projectile that hits at its current
                    // position does not move on that frame.
                    if (checkHits(projectile)) {
                        projectile.advanceState();
                        continue;
                    }

                    projectile.curX = projectile.data[6];
                    projectile.curY = projectile.data[7];
                    ++projectile.elapsed;

                    boolean landed = false;

                    // Apply horizontal motion.
                    if (projectile.data[9] != 0) {
                        // data[6] is replaced by curX each frame, so steps grow with elapsed. With
                        // vx 3 it moves 3, then 6, then 9 pixels.
                        projectile.curX += projectile.data[9] * projectile.elapsed;
                    }
                    // Apply motion along y.
                    if (projectile.data[10] != 0) {
                        projectile.curY += projectile.data[10] * projectile.elapsed;
                    }
                    // Height changes by rate * t - 4 * t^2; landing when it reaches the ground.
                    if (projectile.data[11] != 0 || projectile.data[8] > 0 && projectile.grenade > 0) {
                        // A worked case from the bounce (height 30, rate 3): t=1 gives 29, t=2
                        // gives 19, and t=3 gives -8, which lands.
                        projectile.data[8] += projectile.data[11] * projectile.elapsed + (-8 * projectile.elapsed * projectile.elapsed >> 1);
                        // It also lands early when one more change of the same size would take the
                        // height to zero or below.
                        if (projectile.data[8] <= 0 || projectile.data[11] * projectile.elapsed + (-8 * projectile.elapsed * projectile.elapsed >> 1) + projectile.data[8] <= 0) {
                            projectile.setMotion(0, 0, 0, 0);
                            landed = true;
                        }
                    }

                    if (landed) {
                        if (!projectile.bounced) {
                            // First landing: bounce once.
                            projectile.bounced = true;
                            // The first landing bounces on in the way it was fired.
                            projectile.setMotion(30, (projectile.data[2] & 32) == 32 ? -2 : 2, 2, 3);
                        } else {
                            // A fuse of -1 ends the projectile at once. Otherwise the fuse in
                            // seconds becomes frames: fuse 2 at 50 ms per frame gives a ttl of 40.
                            if (projectile.data[16] == -1) {
                                // No fuse: finish immediately.
                                projectile.advanceState();
                                continue;
                            }
                            // Wait out the fuse.
                            projectile.ttl = (projectile.data[16] * 1000 / GameState.frameMillis);
                        }
                    }

                    // Bound check: finish if out of world bounds.
                    if (RandomUtil.pointInRect(projectile.curX, projectile.curY, GameState.viewRect)) {
                        // Inside the view, a projectile without bit 1 finishes unless bit 2 is set
                        // and its tile is free. With bit 1 set it always moves on.
                        if ((projectile.data[2] & 1) != 1
                                && ((projectile.data[2] & 2) != 2 || GameState.tileMap.isBlocked(projectile.curX, projectile.curY))) {
                            projectile.advanceState();
                        } else {
                            // Move the projectile's tile marker to the new position.
                            GameState.tileMap.setTile((byte) 3, projectile.data[6], projectile.data[7], (byte) 0);
                            projectile.data[6] = projectile.curX;
                            projectile.data[7] = projectile.curY;
                            // The marker value is -127 plus the slot index, so slot 0 writes -127
                            // and slot 39 writes -88.
                            GameState.tileMap.setTile((byte) 3, projectile.data[6], projectile.data[7], (byte) (-127 + projectile.data[0]));
                        }
                    } else {
                        // Leaving the view rectangle ends the projectile.
                        projectile.advanceState();
                    }
                }
            }
        }

    }

    // Hits players, enemies or fences depending on the flag bits; true when something was hit.
    private static boolean checkHits(Projectile projectile) {
        boolean hit = false;
        short[] box;
        // The hit box is frame rect type 2, moved to the projectile's position and raised by its
        // height.
        RandomUtil.offsetRect(box = GameState.spriteSets[projectile.data[3]].getRect((byte) 2, projectile.data[4], projectile.frameInfo[0]),
                projectile.data[6], projectile.data[7] - projectile.data[8]);

        if ((projectile.data[2] & 4) == 4) {
            // Check players.
            for (int i = 0; i < GameState.players.length; ++i) {
                short[] bounds = GameState.players[i].getBounds();

                // The depth test needs the y gap to be under half a tile width, so with 16-pixel
                // tiles the gap must be at most 7.
                if (Math.abs(GameState.players[i].params[9] - projectile.data[7]) < (GameState.tileMap.getTileWidth() >> 1)
                        && RandomUtil.intersects(box, bounds) && GameState.players[i].canBeAttacked()) {
                    // Knockback direction follows the sign of vx, and a vx of zero counts as
                    // direction 0. Every overlapping player is hit, not only the first.
                    if (projectile.data[9] > 0) {
                        GameState.players[i].nextDir = Player2.directionOf((short) 1);
                    } else {
                        GameState.players[i].nextDir = Player2.directionOf((short) 0);
                    }
                    // attackType comes from the latest spawn of any projectile, so the reaction
                    // state may match a different template.
                    GameState.players[i].setState((short) (25 + attackType));
                    GameState.players[i].receiveHit(projectile.owner, projectile.data[14]);
                    hit = true;
                }
            }
        }

        if ((projectile.data[2] & 8) == 8) {
            // Only the first matching Enemy in actorOrder is hit, then the loop stops.
            for (int i = 0; i < GameState.actorCount; ++i) {
                Actor4 actor;
                if ((actor = GameState.actors[GameState.actorOrder[i]]) != null
                        && !actor.hasFlag(8192)
                        && actor.canBeAttacked()
                        && Math.abs(actor.params[9] - projectile.data[7]) < (GameState.tileMap.getTileWidth() >> 1)
                        && RandomUtil.intersects(box, actor.getBounds())
                        && actor instanceof Enemy) {
                    if (projectile.data[9] > 0) {
                        actor.nextDir = Actor4.directionOf((short) 1);
                    } else {
                        actor.nextDir = Actor4.directionOf((short) 0);
                    }
                    // Enemies get reaction state 10 + attackType, while players get 25 +
                    // attackType.
                    actor.setState((short) (10 + attackType));
                    actor.receiveHit(projectile.owner, projectile.data[14]);
                    hit = true;
                    break;
                }
            }
        }

        if ((projectile.data[2] & 16) == 16) {
            // Fences take damage without a state change, and the first one hit returns true at
            // once.
            for (int i = 0; i < GameState.actorCount; ++i) {
                Actor4 actor;
                if ((actor = GameState.actors[GameState.actorOrder[i]]) != null
                        && !actor.hasFlag(8192)
                        && actor.canBeAttacked()
                        && Math.abs(actor.params[9] - projectile.data[7]) < (GameState.tileMap.getTileWidth() >> 1)
                        && RandomUtil.intersects(box, actor.getBounds())
                        && actor instanceof Fence) {
                    if (projectile.data[9] > 0) {
                        actor.nextDir = Actor4.directionOf((short) 1);
                    } else {
                        actor.nextDir = Actor4.directionOf((short) 0);
                    }
                    actor.receiveHit(projectile.owner, projectile.data[14]);
                    return true;
                }
            }
            return hit;
        }
        return hit;
    }
}
