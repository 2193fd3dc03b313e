/*
 * Runs one enemy type whose level-scaled stats come from a cubic growth table and whose behaviour
 * is a small state machine. init() copies the type, level and two other values from params into a
 * fresh stats array, then calls computeStats(). Each tick, tick() picks an action while the player
 * is near, moves through states 0 to 7 with setState(), and fires summons from animation frame
 * events. receiveHit() lowers HP, shows the damage as digit effects and starts a timer that
 * render() counts down while drawing the health bar. Reaching 0 HP enters state 7, where
 * onDefeated() finishes the death once the animation ends.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster3 extends Enemy {

    public Monster3() {
        levelStats = new short[12];
        hitTimer = 0;
        initialized = false;
        waitTicks = 0;
        waitLimit = 0;
    }

    /**
     * Each of the 12 derived stats is a cubic in the level stats[15], with coefficients from the
     * growth row of type stats[14]. Every term is divided by 100 on its own, so fractions drop per
     * term. With level 10 and coefficients 2, 50, 100, 500 this gives 2000/100 + 5000/100 +
     * 1000/100 + 500/100 = 20 + 50 + 10 + 5 = 85. Results above 32767 wrap in the short cast.
     */
    public final void computeStats() {
        short level = stats[15];
        for (int i = 0; i < 12; i++) {
            short a = GameData.enemyGrowth[stats[14]][i][0];
            short b = GameData.enemyGrowth[stats[14]][i][1];
            short c = GameData.enemyGrowth[stats[14]][i][2];
            short d = GameData.enemyGrowth[stats[14]][i][3];
            int value = (level * level * level * a / 100 + level * level * b / 100 + c * level / 100 + d / 100);
            levelStats[i] = ((short) value);
        }
        // levelStats[1] fills both current and maximum HP, levelStats[3] both of the other pair, so a
        // fresh monster starts full.
        stats[2] = (stats[3] = levelStats[1]);
        stats[4] = (stats[5] = levelStats[3]);
        stats[6] = levelStats[4];
        stats[7] = levelStats[5];
        stats[8] = levelStats[6];
        stats[1] = levelStats[7];
    }

    /**
     * Resets to state 0 and allocates stats before copying in the type and level, which
     * computeStats() reads, so those copies have to come before the call.
     */
    public final void init() {
        params[3] = 0;
        stats = new short[52];
        stats[14] = params[45];
        stats[15] = params[46];
        stats[43] = params[51];
        stats[51] = params[52];
        computeStats();
    }

    public final boolean canBeAttacked() {
        // State 7 is the one receiveHit() enters when HP reaches 0.
        return params[3] != 7;
    }

    /**
     * Called on every tick of state 7. Nothing happens until the death animation ends; then the
     * kill is counted, flag 8192 is set and flags 16 and 8 are cleared.
     */
    public final void onDefeated() {
        if (isAnimationDone()) {
            GameState.player.kills++;
            setFlag(8192);
            clearFlag(16);
            clearFlag(8);
            return;
        }
    }

    public final boolean receiveHit(Actor4 attacker, int damage) {
        // Armor stats[7] is subtracted first; every hit still costs at least 1, as in Enemy.
        int dealt = Math.max(damage - stats[7], 1);
        // render() shows the health bar for the next 30 calls.
        hitTimer = 30;
        stats[2] -= dealt;
        // Each digit of the damage becomes its own effect, with the digit value as its frame,
        // spaced 15 pixels apart and 52 above the monster in screen coordinates; 125 damage spawns
        // frames 1, 2 and 5.
        String s1 = String.valueOf(Math.abs(dealt));
        for (int i = 0; i < s1.length(); i++) {
            Effect.spawnInPool(GameState.effectSheet, (short) (0 + s1.charAt(i) - 48), params[8] + i * 15 - GameState.cameraX, params[9] - 52 - GameState.cameraY, 0, 0, 0, 0, null, (byte) 1);
        }

        Player2.showNumber = true;
        // Returns false once the hit drops HP to 0 or below, after switching to the dying state,
        // and true otherwise.
        if (stats[2] <= 0) {
            setState((byte) 7);
            return false;
        } else {
            return true;
        }
    }

    public final byte[][] getCollisionMask() {
        return null;
    }

    /**
     * Saves the old state in lastState, then restarts the state and frame counters before
     * updateAction() picks the new state's animation, so that animation begins at frame 0.
     */
    private void setState(byte state) {
        lastState = params[3];
        params[3] = state;
        resetStateTicks();
        resetTimers();
        updateAction();
    }

    // Restarts the tick count of the new state, as Enemy.setState does.
    private void resetStateTicks() {
        stateTicks = 0;
    }

    // Restarts the frame clock. The facing is left as it is, since this monster never turns.
    private void resetTimers() {
        frameInfo[0] = 0;
        frameInfo[1] = 0;
    }

    // Counts the tick in the current state, as Enemy.tick does.
    private void updateTimers() {
        stateTicks++;
    }

    public final void updateAction() {
        // animTable maps state n to animation n for states 0 to 7; a state past the end of the
        // table leaves the current animation playing.
        if (params[3] < animTable.length)
        {
            super.setAnimation(animTable[params[3]][0]);
        }
    }

    /**
     * Returns false on every path.
     */
    public final boolean tick() {
        if (isPaused()) {
            return false;
        }
        // selectAction() runs before the switch so that decideAction() in state 0 sees the action
        // chosen in this same tick.
        selectAction();
        updateTimers();
        switch (params[3]) {
            case 0:
                decideAction();
                break;

            // Once its animation ends, state 1 moves to state 2 or 3 with even odds; states 2 to 6
            // go back to 0 when theirs ends.
            case 1:
                if (isAnimationDone()) {
                    if (RandomUtil.rollPercent(50)) {
                        setState((byte) 2);
                    } else {
                        setState((byte) 3);
                    }
                }
                break;
            case 2:
                if (isAnimationDone()) {
                    setState((byte) 0);
                }
                break;
            case 3:
                if (isAnimationDone()) {
                    setState((byte) 0);
                }
                break;
            case 4:
                if (isAnimationDone()) {
                    setState((byte) 0);
                }
                break;
            case 5:
                if (isAnimationDone()) {
                    setState((byte) 0);
                }
                break;

            case 6:
                idleCheck();
                break;
            case 7:
                onDefeated();
                break;

            default:
                break;
        }

        if (hasAnimation()) {
            onFrameStart();
            onFrameStart();
            // Frame event type 7 spawns from summon table entry 32 plus the event's first
            // parameter. It fires only while frameInfo[1] is still 0, before the frameStep()
            // addition below.
            if (GameState.spriteSets[params[6]].getEventType(params[7], frameInfo[0]) == 7 && frameInfo[1] == 0)// spawn a monster
            {
                final int summonOffset = GameState.spriteSets[params[6]].getEventParam1(params[7], frameInfo[0]);
                Summon.spawnFromTable((short) (32 + summonOffset), this);
            }
        }
        if (hasAnimation()) {
            frameInfo[1] += frameStep();
        }
        return false;
    }

    // checks if current animation is done or not
    public final void idleCheck() {
        if (isAnimationDone()) {
            setState((byte) 0);
        }
    }

    /**
     * Action codes 1 to 5 lead straight to the state of the same number; 0 means nothing was
     * chosen, so the monster stays idle.
     */
    public final void decideAction() {
        switch (action) {
            case 1:
                setState((byte) 1);
                break;
            case 2:
                setState((byte) 2);
                break;
            case 3:
                setState((byte) 3);
                break;
            case 4:
                setState((byte) 4);
                break;
            case 5:
                setState((byte) 5);
                break;
            default:
                break;
        }
    }

    /**
     * Looks for the player in a 200 by 200 box centred on the monster. While the player is inside,
     * it waits waitLimit ticks, drawn from nextInt(50), where a draw of 0 means no wait. It then
     * picks action 1 with 15 percent odds, or else 1 plus nextInt(5), and clears both counters.
     * action is cleared at the start, so a choice lasts one tick. Outside the box the counters
     * keep their values.
     */
    public final void selectAction() {
        action = 0;
        final short[] rect = new short[4];
        rect[0] = (short) (params[8] - 100);
        rect[1] = (short) (params[9] - 100);
        rect[2] = (short) (params[8] + 100);
        rect[3] = (short) (params[9] + 100);
        if (RandomUtil.inArea(GameState.player.getPosition(), rect)) {
            if (waitLimit == 0) {
                waitLimit = RandomUtil.nextInt(50);
            }
            if (waitTicks < waitLimit) {
                waitTicks++;
                return;
            }
            if (RandomUtil.rollPercent(15)) {
                action = 1;
                waitTicks = 0;
                waitLimit = 0;
                return;
            }
            action = 1 + RandomUtil.nextInt(5);
            waitTicks = 0;
            waitLimit = 0;
        }
    }

    public final void render(Graphics g, int oX, int oY) {
        // params[15] is set to 1 on every draw, and the sprite is mirrored when params[16] is 1.
        params[15] = 1;
        SpriteSet sprite = getSpriteSet();
        sprite.drawFrame(g, params[7], frameInfo[0],
                oX, oY, params[16] == 1, false);
        // Flag 8192 is set by onDefeated() when the dying state finishes, which also hides the
        // status bar.
        if (!hasFlag(8192)) {
            drawStatus(g, oX, oY - 50);
        }
        // hitTimer counts render calls, not ticks, so how long the health bar stays follows the
        // drawing rate.
        if (hitTimer > 0) {
            hitTimer--;
            drawHealthBar(g, stats[2], stats[3]);
        }
    }

    private static short[][] animTable = {
        {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}
    };
    /**
     * Action code picked by selectAction() for this tick: 0 for none, 1 to 5 for a state to enter
     * from state 0.
     */
    private int action;
    /**
     * Ticks waited in the player's range since the last pick, compared with waitLimit; a waitLimit
     * of 0 makes selectAction() draw a new one.
     */
    private int waitTicks;
    private int waitLimit;
    /**
     * The 12 values from computeStats(); indexes 1 and 3 to 7 are copied into stats.
     */
    private short[] levelStats;
    private int hitTimer;
    private boolean initialized;
}
