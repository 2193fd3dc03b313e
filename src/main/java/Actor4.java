import javax.microedition.lcdui.Graphics;

/**
 * The base of every entity in the world. params is the spawn record ([0] type, [1] slot, [2] team,
 * [3] state, [6] sprite set, [7] animation, [8]/[9] x/y, [15] direction, [16] facing), stats the
 * per-instance values that init builds from it, and frameInfo the animation cursor ([0] frame,
 * [1] ticks spent on it).
 *
 * Directions: 0 left, 1 right, 2 up, 3 down, 4 up-left, 5 up-right, 6 down-left, 7 down-right,
 * 14 a fall or jump. Facing: 0 left (drawn mirrored), 1 right.
 * Flag bits: 1 mirrored, 8 and 16 active, 512 engaged in a wave, 2048 scripted walk, 4096 held,
 * 8192 removed, 16384 dying.
 */
public abstract class Actor4 {
    /**
     * Read through the fixed indices listed above; records of 16 entries or fewer have no facing
     * slot, and the code then falls back to flag bit 1.
     */
    public short[] params;
    public short[] stats;
    public short[] frameInfo = new short[2];
    public short nextDir;
    public short nextFacing;
    public short destX;
    public short destY;
    public short destDir;
    // Position reached by the last move
    public short lastX;
    public short lastY;
    public int blockedTicks;
    // Scripted walks still under way
    public static int movingCount;
    public int stateTicks;
    public short prevState;
    public short lastState;
    public short requestedState;
    private int flagBits;
    private boolean animationDone;
    private short[] attackBox = new short[4];
    private short[] bodyBox = new short[4];

    public abstract void init();

    // Picks the animation when the state changes
    public abstract void updateAction();

    public abstract boolean canBeAttacked();

    public abstract byte[][] getCollisionMask();

    public boolean tick() {
        return false;
    }

    public void render(Graphics g, int x, int y) {
        SpriteSet sprites = getSpriteSet();
        if (sprites == null)
            return;
        // A record with a facing slot mirrors when facing is 0 (left). A shorter record mirrors on
        // flag bit 1.
        sprites.drawFrame(g, params[7], frameInfo[0], x, y, params.length > 16 ? params[16] == 0 : hasFlag(1), false);
        // Removed actors (8192) draw no overhead widget. The widget sits 50 above the sprite
        // anchor.
        if (!hasFlag(8192))
            drawStatus(g, x, y - 50);
    }

    public boolean receiveHit(Actor4 attacker, int power) {
        // Takes the hit without calling acceptHit and always reports it as taken. addHp stops HP
        // at 0.
        addHp(-power);
        return true;
    }

    public void setDirection(short dir) {
        params[15] = dir;
    }

    // Turns to nextFacing
    public void applyFacing() {
        if (params.length > 16)
            params[16] = nextFacing;
    }

    public void applyDirection() {
        params[15] = nextDir;
    }

    public boolean hasFlag(int bits) {
        // Every requested bit must be set: hasFlag(24) holds only with both 8 and 16.
        return (flagBits & bits) == bits;
    }

    public void setFlag(int bits) {
        flagBits |= bits;
    }

    public void clearFlag(int bits) {
        flagBits &= ~bits;
    }

    // Live and visible, and engaged in its wave (512)
    public void activate() {
        setFlag(16);
        setFlag(8);
        setFlag(512);
        // Clearing 8192 lets isActive hold again after a deactivate.
        clearFlag(8192);
    }

    public void deactivate() {
        clearFlag(16);
        clearFlag(8);
        // Bit 512 is left as it was.
        setFlag(8192);
    }

    public boolean isActive() {
        return hasFlag(16) && hasFlag(8) && !hasFlag(8192);
    }

    public void setState(short state) {
        // Recorded before the overwrite, so prevState is the state being left.
        prevState = params[3];
        params[3] = state;
        stateTicks = 0;
        frameInfo[0] = 0;
        frameInfo[1] = 0;
        animationDone = false;
        // Facing and direction are applied before updateAction, so the animation it picks matches
        // the new facing. The speed is read last because it depends on that animation.
        applyFacing();
        applyDirection();
        updateAction();
        if (stats != null && stats.length > 1)
            stats[1] = (short) getSpeed();
    }

    public void setAnimation(short animation) {
        params[7] = animation;
        frameInfo[0] = 0;
        frameInfo[1] = 0;
        animationDone = false;
    }

    public void setPosition(short x, short y) {
        params[8] = x;
        params[9] = y;
    }

    public short[] getPosition() {
        return new short[] {params[8], params[9]};
    }

    public SpriteSet getSpriteSet() {
        if (GameState.spriteSets == null || params[6] < 0 || params[6] >= GameState.spriteSets.length)
            return null;
        return GameState.spriteSets[params[6]];
    }

    // ---- animation ----

    private int frameDuration() {
        // Needs a sprite set, so every caller checks hasAnimation first.
        int d = getSpriteSet().getFrameDuration(params[7], frameInfo[0]);
        // Durations below 1 count as 1, so each frame shows for at least one tick.
        return d < 1 ? 1 : d;
    }

    // True while the animation runs, so the frame it shows is taken into account this tick
    public boolean hasAnimation() {
        return getSpriteSet() != null && params[7] >= 0;
    }

    // Hook run at the start of each animated tick
    public void onFrameStart() {
    }

    // Extra ticks added to the frame clock by a tick that landed no hit, beyond the one each tick
    // counts; none unless an actor speeds its animation up
    public int frameStep() {
        return 0;
    }

    /**
     * Counts a tick on the current frame and moves to the next frame once its duration is over,
     * back to the first after the last. GameState runs it for every actor after tick().
     */
    public void updateAnimation() {
        if (!hasAnimation())
            return;
        // With a duration of 3, the counter goes 1, 2, then reaches 3 and resets, so the frame
        // changes on the third tick.
        if (++frameInfo[1] >= frameDuration()) {
            frameInfo[1] = 0;
            if (++frameInfo[0] >= getFrameCount()) {
                frameInfo[0] = 0;
                // Stays set until setState or setAnimation starts an animation again, even while
                // the frames keep looping.
                animationDone = true;
            }
        }
    }

    // From the last tick of the last frame on, until another animation starts
    public boolean isAnimationDone() {
        if (!hasAnimation() || animationDone)
            return true;
        // Before the first wrap, the last tick of the last frame already counts as done. With 4
        // frames of duration 3, that is frameInfo {3, 2}.
        return frameInfo[0] >= getFrameCount() - 1 && frameInfo[1] >= frameDuration() - 1;
    }

    public int getFrameCount() {
        return getSpriteSet().getFrameCount(params[7]);
    }

    public int getFrameIndex() {
        return frameInfo[0];
    }

    // Speed carried by the current frame's event (type 1), 0 when none
    public int getSpeedOverride() {
        SpriteSet s = getSpriteSet();
        if (s == null || s.getEventType(params[7], frameInfo[0]) != 1)
            return 0;
        return s.getEventParam1(params[7], frameInfo[0]);
    }

    public int getSpeed() {
        int speed = getSpeedOverride();
        if (speed != 0)
            return speed;
        SpriteSet s = getSpriteSet();
        return s == null || params[7] < 0 ? 0 : s.getAnimFirstAttr(params[7]);
    }

    public int getJumpSpeed() {
        SpriteSet s = getSpriteSet();
        // Negated, so a positive attribute gives an upward (negative y) speed. Up in move is -y.
        return s == null || params[7] < 0 ? 0 : -s.getAnimSecondAttr(params[7]);
    }

    public int getGravity() {
        SpriteSet s = getSpriteSet();
        return s == null || params[7] < 0 ? 0 : s.getAnimFourthAttr(params[7]);
    }

    // Attack type of the current frame
    public int getAttackType() {
        SpriteSet s = getSpriteSet();
        return s == null ? 0 : s.getEventParam1(params[7], frameInfo[0]);
    }

    // ---- boxes, in world coordinates ----

    private short[] worldBox(byte type, short[] box) {
        SpriteSet s = getSpriteSet();
        if (s == null || params[7] < 0) {
            // With no sprite set or animation the box is zero, so updateAttackBox reports no
            // attack.
            box[0] = box[1] = box[2] = box[3] = 0;
            return box;
        }
        short[] r = s.getRect(type, params[7], frameInfo[0]);
        boolean mirrored = params.length > 16 ? params[16] == 0 : hasFlag(1);
        // Mirroring flips the rect about the anchor x. With r = {-10, -40, 20, 0} at x 100, the
        // box is 90..120, or 80..110 when mirrored.
        box[0] = (short) (params[8] + (mirrored ? -r[2] : r[0]));
        box[2] = (short) (params[8] + (mirrored ? -r[0] : r[2]));
        box[1] = (short) (params[9] + r[1]);
        box[3] = (short) (params[9] + r[3]);
        return box;
    }

    // Takes the attack rect of the current frame; false when the frame has none
    public boolean updateAttackBox() {
        // The box arrays are reused: every call overwrites the array returned before, so a caller
        // that keeps a box must copy it.
        short[] box = worldBox((byte) 2, attackBox);
        // An empty or inverted rect counts as no attack.
        return box[2] > box[0] && box[3] > box[1];
    }

    public short[] getAttackBox() {
        return worldBox((byte) 2, attackBox);
    }

    public short[] getBounds() {
        return worldBox((byte) 1, bodyBox);
    }

    // ---- combat ----

    public boolean isHostileTo(Actor4 other) {
        // Team is params[2]. Teammates and the actor itself are never hostile.
        return other != this && other.params[2] != params[2];
    }

    public boolean acceptHit(Actor4 attacker) {
        // A held actor (4096) takes no hits.
        return canBeAttacked() && !hasFlag(4096);
    }

    public int getAttack() {
        return stats != null && stats.length > 6 ? stats[6] : 0;
    }

    public void addHp(int amount) {
        // HP is clamped to 0..stats[3]. With max 100 and HP 30, -50 gives 0 and +90 gives 100.
        stats[2] = (short) Math.max(0, Math.min(stats[3], stats[2] + amount));
    }

    public void healHp(int amount) {
        addHp(amount);
    }

    public void onStatsChanged() {
        // Lowers a current value left above a reduced maximum. stats[4] is held under stats[5] the
        // same way.
        if (stats[2] > stats[3])
            stats[2] = stats[3];
        if (stats[4] > stats[5])
            stats[4] = stats[5];
    }

    public void onStateExit() {
    }

    public void setFalling(boolean falling) {
        if (falling)
            setFlag(4096);
        else
            clearFlag(4096);
    }

    public boolean isPaused() {
        // Paused only while held and in state 0.
        return hasFlag(4096) && params[3] == 0;
    }

    // ---- movement ----

    /**
     * Steps sx across and sy along direction dir (a fall or jump, 14, moves sx along the facing and
     * sy down). 0 takes the speed in stats[1]. Returns false, without moving, into a blocked cell.
     */
    public boolean move(int dir, int sx, int sy) {
        // A step of 0 always takes stats[1], so a zero step cannot be asked for. To move on one
        // axis only, pick a direction that has no other component.
        if (sx == 0)
            sx = stats[1];
        if (sy == 0)
            sy = stats[1];
        int dx = 0;
        int dy = 0;
        switch (dir) {
            case 0: dx = -sx; break;
            case 1: dx = sx; break;
            case 2: dy = -sy; break;
            case 3: dy = sy; break;
            case 4: dx = -sx; dy = -sy; break;
            case 5: dx = sx; dy = -sy; break;
            case 6: dx = -sx; dy = sy; break;
            case 7: dx = sx; dy = sy; break;
            // Falls and jumps move along the facing in params[16].
            case 14: dx = params[16] == 0 ? -sx : sx; dy = sy; break;
        }
        // Set before the block test, so lastX/lastY hold the attempted target even when the move
        // is refused.
        lastX = (short) (params[8] + dx);
        lastY = (short) (params[9] + dy);
        // Only the target cell is tested, not the path. Falls and jumps (14) skip the test. Any
        // other direction value adds nothing and still returns true unless the current cell is
        // blocked.
        if (GameState.tileMap != null && dir != 14 && GameState.tileMap.isBlocked(lastX, lastY))
            return false;
        params[8] = lastX;
        params[9] = lastY;
        return true;
    }

    public static short directionOf(short facing) {
        return facing == 0 ? (short) 0 : (short) 1;
    }

    public short facingOf(short dir) {
        switch (dir) {
            case 0: case 4: case 6: return 0;
            case 1: case 5: case 7: return 1;
        }
        // Up, down and fall directions keep the current facing.
        return params[16];
    }

    public short oppositeFacing(short facing) {
        return facing == 0 ? (short) 1 : (short) 0;
    }

    // Direction pushed away from an attacker the actor faces
    public short knockbackDir(short facing) {
        // Returns the direction value (0 left, 1 right) opposite the facing.
        return facing == 0 ? (short) 1 : (short) 0;
    }

    public short dirTowards(int fromX, int toX) {
        // Equal x counts as right.
        return toX < fromX ? (short) 0 : (short) 1;
    }

    public short oppositeDirection(short dir) {
        switch (dir) {
            case 0: return 1;
            case 1: return 0;
            case 2: return 3;
            case 3: return 2;
        }
        // The diagonals pair off as 4 with 7 and 5 with 6, because each pair sums to 11.
        return (short) (11 - dir);
    }

    // ---- drawing ----

    // Overhead widget; actors that show one draw it themselves
    public void drawStatus(Graphics g, int x, int y) {
    }

    public void drawHealthBar(Graphics g, int hp, int max) {
        if (max <= 0)
            return;
        g.setColor(0);
        g.fillRect(110, 20, 100, 6);
        g.setColor(0xE02020);
        // The fill is scaled to a 100 px bar: 30 of 120 HP gives 25 px. Negative HP draws an empty
        // bar.
        g.fillRect(110, 20, 100 * Math.max(0, hp) / max, 6);
    }

    public void drawOverlay() {
    }

    /**
     * Loads frame image id into SpriteSet.frames from /bin/Sprite/<id>.mm.
     */
    public static void loadFrame(int id) {
        try {
            java.io.DataInputStream in = GameState.openResource("Sprite/" + id + ".mm");
            // On a read error the trace is printed and the slot keeps its previous value.
            SpriteSet.frames[id] = Frame.read(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
