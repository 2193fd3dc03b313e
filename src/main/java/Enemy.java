/*
 * Runs one enemy through three modes. A scripted enemy only replays one animation. Otherwise the
 * enemy first follows an optional waypoint flight path and then hands over to AI. In the AI mode,
 * each tick calls selectAction, which picks an action from detection boxes and hold timers, and
 * then a switch on the state in params[3] turns that action into movement, attacks or a state
 * change through setState. Damage enters through receiveHit and adjustHealth, which drive the
 * enemy through the dying states 18 and 19; onDefeated then pays rewards and spawns drops. init
 * must run before the first tick, and computeStats must run before the difficulty scaling.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Enemy actor driven by a per-tick state machine held in params[3]. stats holds its combat and AI
 * values, the holdTimer fields keep one chosen behaviour running for several ticks, and waypoints
 * drives an optional scripted flight path before normal AI begins.
 */
public class Enemy extends Actor4
{
    private boolean chargingFire = false;
    private FrameEffect bodySprite = new FrameEffect(GameState.effectSheet, (short)66, 0, 0, 0, 0, false, 0, 100);
    private FrameEffect shadowSprite = new FrameEffect(GameState.effectSheet, (short)66, 0, 0, 0, 0, false, 0, 100);
    private FrameEffect deathSprite = new FrameEffect(GameState.effectSheet, (short)66, 0, 0, 0, 0, false, 0, 100);
    private int burstCount = 0;
    /**
     * Maps each state from 0 to 19 to the animation that updateAction plays. Every row holds its
     * own index, so state n plays animation n. Row 0 is the only column read.
     */
    private static short[][] actionTable = 
    { {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18}, {19} };
    /**
     * Written by selectAction on every AI tick. 0 is idle. 1-8 walk in one of eight directions,
     * and 9-16 are the same directions for state 2. 17 leads to state 7, 18 to attack state 3 +
     * attackVariant, and 19 to state 8.
     */
    private int action = 0;
    /**
     * Recomputed on every AI tick in tick. States 1 and 2 read it and drop back to idle instead of
     * moving.
     */
    private boolean facingAway;
    /**
     * Always 0, 1 or 2, drawn by nextInt(3) when selectAction picks action 18. Added to 3 it
     * selects attack state 3, 4 or 5, and setState resets it to 0 when the enemy leaves state 0.
     */
    private int attackVariant = 0;
    /**
     * Created in init and restarted by onDefeated. render draws it only while stats[2] is 0 or
     * less.
     */
    private FrameEffect fireEffect;
    private FrameEffect loopingEffect;
    /**
     * The seven hold timers. -1 means inactive. A branch of selectAction that is taken sets its
     * own timer to a count (15, 5, 2 or 1) and lowers it on each later tick that branch runs, and
     * it resets all the others to -1. As a result, at most one timer is 0 or above when
     * selectAction returns.
     */
    private int holdTimerA = -1;
    private int holdTimerB = -1;
    private int holdTimerC = -1;
    private int holdTimerD = -1;
    private int holdTimerE = -1;
    private int holdTimerF = -1;
    private int holdTimerG = -1;
    /**
     * Incremented on every AI tick and zeroed by receiveHit. A gap of more than 5 ticks makes the
     * next hit refill stats[15].
     */
    private int ticksSinceHit = 0;
    /**
     * When true, tick forces state 0 unless the enemy is in state 10, 12, 17 or 19.
     */
    private boolean paused = false;
    public boolean scripted = false;
    /**
     * The animation index taken from params[7] when flag 1024 is set. tick restarts it each time
     * the current animation ends.
     */
    private short scriptedAnimation = 0;
    /**
     * Filled by computeStats. Index 1 becomes health, index 3 goes to stats[4] and stats[5],
     * indices 4 to 6 go to stats[6] to stats[8], and index 11 is the experience reward paid in
     * onDefeated.
     */
    private short[] levelStats = new short[12];
    /**
     * Clamped by adjustHealth to 0..maxHealth and shown by the health bar in render.
     */
    private int health;
    private int maxHealth;
    /**
     * One row of five shorts per path segment, built by setupPatrol and consumed by the
     * path-following part of tick.
     */
    private short[][] waypoints;
    /**
     * Counts the extra passes over the whole path when stats[36] is positive, so that tick knows
     * when to hand over to AI.
     */
    private int patrolLoops;
    /**
     * Splits onDefeated into two phases: a one-time reward payout, then a drop phase that runs
     * once both animations have finished.
     */
    private boolean effectStarted;
    /**
     * Set to 30 by the damage and dying states and counted down once per render.
     */
    private int healthBarTimer = 0;
    /**
     * When true, the damage digits use the effect frames 10 higher, which is the second digit set.
     */
    boolean bigDigits;
    /**
     * Starts at -1 and is set only by the stats[24] box branch of selectAction, which keeps
     * walking in this direction after re-aiming stops.
     */
    private int sightDirection = -1;
    /**
     * Set when attackPlayer lands on the player. While it is true, tick does not advance
     * frameInfo[1], so the current sub-frame holds until attackPlayer clears it again on a later
     * frame that has an active attack box.
     */
    private boolean hasAttacked;
    /**
     * Ground height. tick copies params[9] into it while the enemy is not jumping, and jumps and
     * falls end when y reaches it again.
     */
    public short baseY;
    /**
     * True from startJump until tick detects landing. While set, tick applies jumpSpeed and
     * jumpGravity to params[9].
     */
    private boolean isJumping;
    private short jumpSpeed;
    private short jumpGravity;
    /**
     * Static and shared by all enemies. Set to true when any enemy lands in state 12 and moves to
     * state 14. Nothing in this class clears it.
     */
    public static boolean levelCleared = false;

    /**
     * Adds percent of each value on top of it, so 50 turns 200 into 300 and 100 doubles it. The
     * integer division truncates each value on its own, for example 3 with 50 gives 3 + 150/100 =
     * 4.
     */
    private void scaleStats(int percent)
    {
        // Covers stats 14 through 33 inclusive, which takes in the AI box sizes and the chance
        // values that selectAction reads.
        short i = 14;
        while (i <= 33)
        {
            // The compound assignment narrows the int result back to short without a check, so
            // values above 32767 after scaling wrap.
            stats[i] += stats[i] * percent / 100;
            i = (short)(i + 1);
        }

        // These are the combat attributes that computeStats has just filled in, plus stats[13].
        short[] indices = { 1, 2, 3, 4, 5, 6, 7, 8, 13 };
        for (i = 0; i < indices.length; i = (short)(i + 1))
        {
            stats[indices[i]] += stats[indices[i]] * percent / 100;
        }
    }

    /**
     * Copies the spawn parameters into stats, derives levelStats from level, and sets up patrol or
     * scripted mode. The difficulty scaling then runs last, so it applies on top of the computed
     * levelStats.
     */
    public void init()
    {
        // The stage bonus is added to params before they are copied, so it reaches stats[45],
        // stats[40], stats[42] and stats[51]. stats[45] is the level used by computeStats. Because
        // params itself is changed, calling init twice adds the bonus twice.
        params[46] += Party.roundCount;
        params[48] += Party.roundCount;
        params[50] += Party.roundCount;
        params[52] += Party.roundCount;

        // Builds a new 52-entry array, so any stats held before init are discarded.
        stats = new short[52];
        // The starting direction and facing come from the spawn params. The first setState applies
        // them through applyDirection and applyFacing.
        nextDir = params[15];
        nextFacing = params[16];

        // stats[16] and stats[17] are the width and height of the first detection box that
        // selectAction tests. A value of 0 or less falls back to 600 by 200, which is a box that
        // reaches 300 px to each side and 100 px up and down.
        stats[16] = params[25];
        stats[17] = params[26];

        if (stats[16] <= 0)
        {
            stats[16] = 600;
        }

        if (stats[17] <= 0)
        {
            stats[17] = 200;
        }

        stats[18] = params[27];
        stats[19] = params[28];
        stats[20] = params[29];
        stats[21] = params[30];
        stats[22] = params[31];
        stats[23] = params[32];
        stats[24] = params[33];
        stats[25] = params[34];
        stats[26] = params[35];
        stats[27] = params[36];
        stats[28] = params[37];
        stats[31] = params[40];
        stats[32] = params[41];
        stats[29] = params[38];
        stats[30] = params[39];
        // stats[13] is copied here because scaleStats later includes it in its list of scaled
        // indices.
        stats[13] = params[23];
        stats[33] = params[42];
        stats[34] = params[43];
        stats[38] = params[44];
        stats[39] = params[47];
        stats[40] = params[48];
        stats[41] = params[49];
        stats[42] = params[50];
        stats[43] = params[51];
        stats[51] = params[52];
        stats[44] = params[45];
        stats[45] = params[46];
        stats[46] = params[55];
        stats[48] = params[56];
        stats[49] = params[53];
        // Stored as one less than the spawn value, so a spawn value of 1 becomes 0.
        stats[50] = (short)(params[54] - 1);

        // Resetting the hold timers lets a re-initialised enemy start selectAction with no
        // behaviour held over.
        holdTimerA = -1;
        holdTimerB = -1;
        holdTimerC = -1;
        holdTimerD = -1;
        holdTimerE = -1;
        holdTimerG = -1;
        holdTimerF = -1;
        // Must run after stats[44] and stats[45] are set, because it indexes the growth table by
        // stats[44] and uses stats[45] as the level.
        computeStats();

        fireEffect = new FrameEffect(GameState.effectSheet, (short)51, 0, 0, 0, 0, false, 0, 100);

        // loopingEffect exists only when stats[49] is 1. render draws it under the same test, so the
        // two checks must stay in step.
        if (stats[49] == 1)
        {
            loopingEffect = new FrameEffect(GameState.effectSheet, (short)52, 0, 0, 0, 0, false, -1, 100);
        }

        // Scripted enemies only replay scriptedAnimation in tick and skip patrol and AI entirely.
        if (hasFlag(1024))
        {
            scripted = true;
            // params[7] is the animation being drawn at spawn, so a scripted enemy keeps replaying
            // whatever it was spawned with.
            scriptedAnimation = params[7];
        }

        if (!scripted)
        {
            // Scripted enemies never get waypoints or stats[37], because tick returns before it
            // would read them.
            setupPatrol();
        }

        // The scaling comes after computeStats. Otherwise the recomputed levelStats would overwrite the
        // scaled values.
        if (GameState.difficulty == 1)
        {
            scaleStats(50);
        }
        else if (GameState.difficulty == 2)
        {
            scaleStats(100);
        }
    }

    /**
     * Each of the 12 levelStats is a cubic in level with coefficients in hundredths. Every term is
     * truncated separately. For example, level 10 with coefficients 100, 50, 0, 0 gives 1000 + 50
     * = 1050.
     */
    public void computeStats()
    {
        short level = stats[45];

        for (int i = 0; i < 12; i++)
        {
            short coef1 = GameData.enemyGrowth[stats[44]][i][0];
            short coef2 = GameData.enemyGrowth[stats[44]][i][1];
            short coef3 = GameData.enemyGrowth[stats[44]][i][2];
            short coef4 = GameData.enemyGrowth[stats[44]][i][3];
            // Each term is computed in int and divided by 100 on its own before the terms are
            // added. For example, level 5 with coefficients 0, 0, 250, 99 gives 0 + 0 + 12 + 0 =
            // 12.
            int value = level * level * level * coef1 / 100 + level * level * coef2 / 100 + coef3 * level / 100 + coef4 / 100;

            if (i == 1)
            {
                // maxHealth keeps the full int value, but levelStats[1] is cast to short. A value
                // above 32767 therefore differs between the two.
                maxHealth = value;
            }

            levelStats[i] = (short)value;
        }

        // stats[2] and stats[3] both start at full health. receiveHit later lowers stats[2], and
        // render watches it for the fire effect.
        stats[2] = stats[3] = levelStats[1];
        health = maxHealth;
        stats[4] = stats[5] = levelStats[3];
        stats[6] = levelStats[4];
        stats[7] = levelStats[5];
        stats[8] = levelStats[6];
    }

    public void updateAction()
    {
        // State 100 is the move-to state handled by updateMoveTo, and it always plays animation 1.
        if (params[3] == 100)
        {
            super.setAnimation((short)1);
            return;
        }

        // States 20 and above (except 100) leave the current animation unchanged.
        if (params[3] < actionTable.length)
        {
            super.setAnimation(actionTable[params[3]][0]);
        }
    }

    /**
     * amount is signed: negative values hurt and positive values heal. The result is clamped to
     * the range 0..maxHealth.
     */
    public final void adjustHealth(int amount)
    {
        health += amount;

        if (health < 0)
        {
            health = 0;
        }
        else if (health > maxHealth)
        {
            health = maxHealth;
        }

        // The value shown is the magnitude only, so healing and damage look the same. For example,
        // -123 becomes "123".
        String text = String.valueOf(Math.abs(amount));
        int offset = 0 + (bigDigits ? 10 : 0);

        for (int i = 0; i < text.length(); i++)
        {
            // Subtracting 48 turns an ASCII digit into 0..9, which is added to the digit-set
            // offset. Each digit is placed 15 px to the right of the previous one and 52 px above
            // the enemy, in screen coordinates. For "123" that gives three effects at x offsets 0,
            // 15 and 30.
            Effect.spawnInPool(GameState.effectSheet, (short)(offset + text.charAt(i) - 48), params[8] + i * 15 - GameState.cameraX, params[9] - 52 - GameState.cameraY, 0, 0, 0, 0, null, (byte)1);
        }

        // Entering state 18 with a jump and flag 16384 marks the enemy as dying. After that,
        // receiveHit takes its else branch.
        if (health <= 0)
        {
            // The dying sequence starts with a jump from the current height. State 18 lands on
            // baseY and then moves to state 19.
            setState((short)18);
            startJump();
            setFlag(16384);
        }
    }

    public boolean tick()
    {
        // tick returns false on every path.
        if (scripted)
        {
            if (isAnimationDone())
            {
                setAnimation(scriptedAnimation);
            }
            return false;
        }
        else
        {
            if (isJumping)
            {
                // Velocity is added before gravity is applied. For example, with jumpSpeed -6 and
                // jumpGravity 1 from y = 100, y goes 94, 89, 85 and so on, and the jump ends when
                // y gets back to 100 or beyond, where it is snapped to baseY.
                params[9] += jumpSpeed;
                jumpSpeed += jumpGravity;

                if (params[9] >= baseY)
                {
                    params[9] = baseY;
                    params[4] = 0;
                    isJumping = false;
                }
            }
            else
            {
                // Tracking y while grounded makes the next jump land at the height where it
                // started.
                baseY = params[9];
            }

            // Forces idle while paused, except in the states listed here: 10, 12, 17 and 19.
            if (paused && params[3] != 19 && params[3] != 10 && params[3] != 10 && params[3] != 12 && params[3] != 12 && params[3] != 17 && params[3] != 19)
            {
                setState((short)0);
            }

            // stats[37] == 0 means the enemy is still following its waypoint path, and no AI runs
            // until the path hands over.
            if (stats[37] == 0)
            {
                Enemy enemy = this;
                if (stats[37] != 1)
                {
                    // Each waypoint row is: path index, repeat count, repeats done, current step,
                    // animation. A path row in FlyerData.paths lists x,y offset pairs, so step n reads
                    // entries 2n and 2n+1.
                    short[][] pathTable = FlyerData.paths;
                    // stats[35] is the current waypoint row. Column 0 selects the path in
                    // FlyerData.paths, and column 3 is the step inside it.
                    short pathIndex = enemy.waypoints[enemy.stats[35]][0];
                    short pathStep = enemy.waypoints[enemy.stats[35]][3];
                    int newX = enemy.params[8] + pathTable[pathIndex][pathStep << 1];
                    int newY = enemy.params[9] + pathTable[pathIndex][(pathStep << 1) + 1];

                    // Keeps the enemy half a tile inside the map on each axis. A target x of 0 or
                    // less becomes half a tile width, and one at or past the map width becomes the
                    // width minus half a tile.
                    if (newX <= 0)
                    {
                        newX = GameState.tileMap.getTileWidth() >> 1;
                    }
                    else if (newX >= GameState.tileMap.getPixelWidth())
                    {
                        newX = GameState.tileMap.getPixelWidth() - (GameState.tileMap.getTileWidth() >> 1);
                    }

                    if (newY <= 0)
                    {
                        newY = GameState.tileMap.getTileHeight() >> 1;
                    }
                    else if (newY >= GameState.tileMap.getPixelHeight())
                    {
                        newY = GameState.tileMap.getPixelHeight() - (GameState.tileMap.getTileHeight() >> 1);
                    }

                    enemy.setPosition((short)newX, (short)newY);
                    // The step counts offset pairs. Steps start at 1, because setupPatrol and
                    // every reset store 1, so a pass ends when the step reaches the number of
                    // pairs in the path row.
                    enemy.waypoints[enemy.stats[35]][3]++;

                    if (enemy.waypoints[enemy.stats[35]][3] >= pathTable[enemy.waypoints[enemy.stats[35]][0]].length / 2)
                    {
                        // Column 2 counts finished passes of this row, and column 1 is how many
                        // passes the row needs.
                        enemy.waypoints[enemy.stats[35]][2]++;

                        if (enemy.waypoints[enemy.stats[35]][2] < enemy.waypoints[enemy.stats[35]][1])
                        {
                            // Another pass of the same row restarts at step 1.
                            enemy.waypoints[enemy.stats[35]][3] = 1;
                        }
                        else
                        {
                            // Moves on to the next row. That row's pass count is zeroed and its
                            // animation from column 4 is started.
                            enemy.stats[35]++;

                            if (enemy.stats[35] < enemy.waypoints.length)
                            {
                                enemy.waypoints[enemy.stats[35]][2] = 0;
                                enemy.setAnimation(enemy.waypoints[enemy.stats[35]][4]);
                            }
                            else if (enemy.stats[36] == -1)
                            {
                                enemy.stats[35] = 0;

                                for (int row = 0; row < enemy.waypoints.length; row++)
                                {
                                    for (int col = 0; col < enemy.waypoints[0].length; col++)
                                    {
                                        enemy.waypoints[row][2] = 0;
                                        enemy.waypoints[row][3] = 1;
                                    }
                                }
                            }
                            else if (enemy.stats[36] > enemy.patrolLoops + 1)
                            {
                                enemy.stats[35] = 0;

                                for (int row = 0; row < enemy.waypoints.length; row++)
                                {
                                    for (int col = 0; col < enemy.waypoints[0].length; col++)
                                    {
                                        enemy.waypoints[row][2] = 0;
                                        enemy.waypoints[row][3] = 1;
                                    }
                                }

                                enemy.patrolLoops++;
                            }
                            else
                            {
                                // Marks the path as finished and enters the AI start state
                                // stats[38]. From the next tick on, tick runs the AI branch.
                                enemy.stats[37] = 1;
                                enemy.setState(enemy.stats[38]);
                            }
                        }
                    }
                }

                // Path movement uses the whole tick. No AI, state switch or frame advance runs on
                // these ticks.
                return false;
            }
            else if (isPaused())
            {
                return false;
            }
            else
            {
                // stateTicks feeds the wait in decideAction, and ticksSinceHit feeds the refill
                // rule in receiveHit.
                stateTicks++;
                ticksSinceHit++;
                // Must run before the state switch below, because every movement state reads the
                // action chosen here.
                selectAction();

                // States 12, 14 and 16 keep their direction. The other states turn toward the
                // player and map action onto nextDir.
                if (params[3] != 12 && params[3] != 16 && params[3] != 14)
                {
                    Enemy enemy = this;
                    facingAway = false;
                    // Facing always turns toward the player, even while action walks elsewhere,
                    // for example away in the stats[18] branch.
                    enemy.nextFacing = facingOf(enemy.getDirection(GameState.player.params[8], GameState.player.params[9], 8));

                    // actions 1 through 8 and 9 through 16 are the same eight directions for
                    // two movement styles. Both sets map to the same nextDir.
                    switch (enemy.action)
                    {
                        case 1:
                        case 9:
                            enemy.nextDir = 2;
                            break;
                        case 2:
                        case 10:
                            enemy.nextDir = 3;
                            break;
                        case 3:
                        case 11:
                            enemy.nextDir = 0;
                            break;
                        case 4:
                        case 12:
                            enemy.nextDir = 1;
                            break;
                        case 5:
                        case 13:
                            enemy.nextDir = 4;
                            break;
                        case 6:
                        case 14:
                            enemy.nextDir = 5;
                            break;
                        case 7:
                        case 15:
                            enemy.nextDir = 6;
                            break;
                        case 8:
                        case 16:
                            enemy.nextDir = 7;
                            break;
                    }

                    // facingAway is set when the current direction is the exact opposite of the
                    // intended one. The opposite pairs are 2/3, 0/1, 4/7 and 5/6. The walking
                    // states then drop back to idle instead of moving.
                    if (enemy.nextDir == 2 && enemy.params[15] == 3)
                    {
                        enemy.facingAway = true;
                    }
                    else if (enemy.nextDir == 3 && enemy.params[15] == 2)
                    {
                        enemy.facingAway = true;
                    }
                    else if (enemy.nextDir == 0 && enemy.params[15] == 1)
                    {
                        enemy.facingAway = true;
                    }
                    else if (enemy.nextDir == 1 && enemy.params[15] == 0)
                    {
                        enemy.facingAway = true;
                    }
                    else if (enemy.nextDir == 4 && enemy.params[15] == 7)
                    {
                        enemy.facingAway = true;
                    }
                    else if (enemy.nextDir == 7 && enemy.params[15] == 4)
                    {
                        enemy.facingAway = true;
                    }
                    else if (enemy.nextDir == 5 && enemy.params[15] == 6)
                    {
                        enemy.facingAway = true;
                    }
                    else if (enemy.nextDir == 6 && enemy.params[15] == 5)
                    {
                        enemy.facingAway = true;
                    }
                }

                if (hasAnimation())
                {
                    onFrameStart();

                    // A frame event of type 7 spawns a summon from the table, using the frame's
                    // first parameter plus 32. The frameInfo[1] == 0 test limits it to the first
                    // sub-frame, so each frame spawns it at most once.
                    if (GameState.spriteSets[params[6]].getEventType(params[7], frameInfo[0]) == 7 && frameInfo[1] == 0)
                    {
                        Summon.spawnFromTable((short)(GameState.spriteSets[params[6]].getEventParam1(params[7], frameInfo[0]) + 32), this);
                    }
                }

                // Each state reads action and the animation's progress to move, attack or change
                // state. Many states leave through setState once isAnimationDone is true.
                switch (params[3])
                {
                    case 0:
                        decideAction();
                        break;
                    case 1:
                        chooseMove();
                        break;
                    // State 2 handles movement like chooseMove (state 1), except that actions 9-16
                    // keep walking here instead of switching state, and each frame with an
                    // animation may land an attack.
                    case 2:
                    {
                        Enemy enemy = this;

                        if (facingAway)
                        {
                            enemy.setState((short)0);
                            break;
                        }

                        switch (enemy.action)
                        {
                            case 0:
                                enemy.setState((short)0);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                // Turning calls applyFacing so that the new direction's animation
                                // starts from its first frame.
                                if (enemy.params[15] != enemy.nextDir)
                                {
                                    enemy.applyFacing();
                                    enemy.applyDirection();
                                }

                                // Both speed arguments are stats[1], which setState refreshes from
                                // the current animation.
                                enemy.move(enemy.params[15], enemy.stats[1], enemy.stats[1]);
                                break;
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                                if (enemy.params[15] != enemy.nextDir)
                                {
                                    enemy.applyFacing();
                                    enemy.applyDirection();
                                }

                                enemy.move(enemy.params[15], enemy.stats[1], enemy.stats[1]);
                                break;
                            case 17:
                                enemy.setState((short)7);
                                break;
                            case 18:
                                enemy.setState((short)6);
                                break;
                            case 19:
                                enemy.setState((short)8);
                                break;
                        }

                        if (enemy.hasAnimation())
                        {
                            // attackPlayer only acts on frames whose attack box updateAttackBox
                            // reports as active.
                            enemy.attackPlayer();
                        }

                        break;
                    }
                    // States 3 to 5 are the three attack variants picked by attackVariant. The
                    // direction is derived from the current facing params[16] through
                    // knockbackDir, and the enemy moves along it while attacking.
                    case 3:
                    case 4:
                    case 5:
                    {
                        Enemy enemy = this;
                        nextDir = knockbackDir(enemy.params[16]);
                        enemy.applyDirection();
                        enemy.move(enemy.params[15], enemy.stats[1], enemy.stats[1]);

                        if (enemy.hasAnimation())
                        {
                            enemy.attackPlayer();
                        }

                        switch (enemy.action)
                        {
                            case 0:
                                if (enemy.isAnimationDone())
                                {
                                    enemy.setState((short)0);
                                }
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                // When the attack animation ends, a walking action goes on into
                                // state 1 and a running action (9-16) goes into state 2. Idle and
                                // action 18 return to state 0.
                                if (enemy.isAnimationDone())
                                {
                                    enemy.setState((short)1);
                                }

                                if (enemy.params[15] != enemy.nextDir)
                                {
                                    enemy.applyFacing();
                                    enemy.applyDirection();
                                }

                                enemy.move(enemy.params[15], enemy.stats[1], enemy.stats[1]);
                                break;
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                                // Unlike actions 1-8, actions 9-16 only turn here and make no
                                // second move call.
                                if (enemy.isAnimationDone())
                                {
                                    enemy.setState((short)2);
                                }

                                if (enemy.params[15] != enemy.nextDir)
                                {
                                    enemy.applyFacing();
                                    enemy.applyDirection();
                                }

                                break;
                            case 17:
                                enemy.setState((short)7);
                                break;
                            case 18:
                                if (enemy.isAnimationDone())
                                {
                                    enemy.setState((short)0);
                                }
                                break;
                            case 19:
                                enemy.setState((short)8);
                                break;
                        }

                        break;
                    }
                    // States 6 and 7 move at getSpeed() instead of stats[1], attack on active
                    // frames, and return to idle when their animation ends.
                    case 6:
                    {
                        Enemy enemy = this;

                        if (enemy.isAnimationDone())
                        {
                            enemy.setState((short)0);
                        }

                        enemy.move(enemy.params[15], enemy.getSpeed(), enemy.stats[1]);

                        if (enemy.hasAnimation())
                        {
                            enemy.attackPlayer();
                        }

                        break;
                    }
                    case 7:
                    {
                        Enemy enemy = this;

                        if (enemy.isAnimationDone())
                        {
                            enemy.setState((short)0);
                        }

                        enemy.move(enemy.params[15], enemy.getSpeed(), enemy.stats[1]);

                        if (enemy.hasAnimation())
                        {
                            enemy.attackPlayer();
                        }

                        break;
                    }
                    // State 8 is the ranged attack that action 19 selects. A params[22] of 0 or
                    // more fires that projectile on each frame with an animation, and a negative
                    // value uses a melee hit instead.
                    case 8:
                    {
                        Enemy enemy = this;

                        if (enemy.hasAnimation())
                        {
                            if (enemy.params[22] >= 0)
                            {
                                short bulletX = enemy.getAttackBox()[0];
                                short bulletY = enemy.getAttackBox()[1];
                                // The projectile starts at the attack box's x and the enemy's y.
                                // The gap between the box's y and the enemy's y is passed as a
                                // height, and params[16] == 0 is passed as the direction flag.
                                Projectile.spawn("Enemy " + enemy.params[1] + ": bulletID=" + enemy.params[22], enemy.params[22], enemy.params[16] == 0, bulletX, enemy.params[9], Math.abs(bulletY - enemy.params[9]), enemy);
                            }
                            else
                            {
                                enemy.attackPlayer();
                            }
                        }

                        if (enemy.isAnimationDone())
                        {
                            enemy.setState((short)0);
                        }

                        break;
                    }
                    // State 9 re-aims at the player on every tick through getDirection, facingOf
                    // and directionOf, so the enemy tracks the player while the animation plays.
                    case 9:
                    {
                        Enemy enemy = this;
                        updateAttackBox();
                        enemy.nextDir = directionOf(facingOf(enemy.getDirection(GameState.player.params[8], GameState.player.params[9], 8)));
                        enemy.applyDirection();

                        if (enemy.isAnimationDone())
                        {
                            // stats[34] is the chance of following up. Each follow-up needs its
                            // own 30% roll, and if all three fail the enemy stays in state 9 and
                            // rolls again next tick.
                            if (RandomUtil.rollPercent(enemy.stats[34]))
                            {
                                // Both state 3 and state 4 depend on stats[32], and state 7
                                // depends on stats[29]. With stats[34] at 100, the first roll
                                // sends the enemy to state 3 30% of the time.
                                if (RandomUtil.chance(30, 100) && enemy.stats[32] != 0)
                                {
                                    enemy.setState((short)3);
                                }
                                else if (RandomUtil.chance(30, 100) && enemy.stats[32] != 0)
                                {
                                    enemy.setState((short)4);
                                }
                                else if (RandomUtil.chance(30, 100) && enemy.stats[29] != 0)
                                {
                                    enemy.setState((short)7);
                                }
                            }
                            else
                            {
                                enemy.setState((short)0);
                            }
                        }

                        enemy.move(enemy.params[15], enemy.stats[1], enemy.stats[1]);

                        if (enemy.hasAnimation())
                        {
                            enemy.attackPlayer();
                        }

                        break;
                    }
                    // State 10 is a hit reaction that shows the health bar and keeps the current
                    // direction and facing.
                    case 10:
                    {
                        healthBarTimer = 30;
                        Enemy enemy = this;
                        applyDirection();
                        enemy.applyFacing();

                        if (enemy.isAnimationDone())
                        {
                            // At the end of the animation, y is snapped to the ground line. The
                            // enemy leaves the state only once it is no longer jumping, so an
                            // airborne enemy waits for the landing.
                            enemy.params[9] = enemy.baseY;

                            if (!enemy.isJumping)
                            {
                                enemy.setState((short)0);
                            }
                        }

                        enemy.move(enemy.params[15], enemy.getSpeed(), enemy.stats[1]);

                        // A frame can carry its own speed, which replaces stats[1] from that frame
                        // on.
                        if (enemy.hasAnimation() && enemy.getSpeedOverride() != 0)
                        {
                            // getSpeedOverride is read only on frames with an animation, and the
                            // new stats[1] lasts until the next setState refreshes it.
                            enemy.stats[1] = (short)enemy.getSpeedOverride();
                        }

                        break;
                    }
                    // State 11 turns according to its facing, moves with direction 14 at
                    // getSpeed() and getGravity(), and then starts a jump into state 12.
                    case 11:
                    {
                        Enemy enemy = this;
                        nextDir = knockbackDir(enemy.params[16]);
                        enemy.applyDirection();
                        enemy.applyFacing();

                        if (enemy.isAnimationDone())
                        {
                            enemy.setState((short)12);
                            enemy.startJump();
                        }

                        enemy.move(14, enemy.getSpeed(), enemy.getGravity());
                        break;
                    }
                    case 12:
                    {
                        healthBarTimer = 30;
                        Enemy enemy = this;

                        // When the animation ends, the enemy is set to falling. Landing is
                        // detected below by y reaching baseY.
                        if (enemy.isAnimationDone())
                        {
                            enemy.setFalling(true);
                        }

                        if (enemy.params[9] >= enemy.baseY)
                        {
                            // Landing clears flag 4096, releases the player's target, and raises
                            // the shared levelCleared flag before moving to state 14.
                            enemy.clearFlag(4096);
                            GameState.player.targetSlot = -1;
                            levelCleared = true;
                            enemy.setState((short)14);
                        }

                        // Movement happens only while flag 4096 is clear.
                        if (!enemy.hasFlag(4096))
                        {
                            enemy.move(14, enemy.getSpeed(), enemy.getJumpSpeed());
                        }

                        break;
                    }
                    // State 13 moves with direction 14 until its animation ends, then jumps into
                    // state 12.
                    case 13:
                    {
                        healthBarTimer = 30;
                        Enemy enemy = this;
                        applyDirection();
                        enemy.applyFacing();

                        if (enemy.isAnimationDone())
                        {
                            enemy.setState((short)12);
                            enemy.startJump();
                        }

                        enemy.move(14, enemy.getSpeed(), enemy.stats[1]);
                        break;
                    }
                    // State 14 moves along the current direction and then jumps into state 16.
                    // State 15 leads here with its own jump.
                    case 14:
                    {
                        healthBarTimer = 30;
                        Enemy enemy = this;
                        applyDirection();
                        enemy.applyFacing();

                        if (enemy.isAnimationDone())
                        {
                            enemy.setState((short)16);
                            enemy.startJump();
                        }

                        enemy.move(enemy.params[15], enemy.getSpeed(), enemy.stats[1]);
                        break;
                    }
                    case 15:
                    {
                        healthBarTimer = 30;
                        Enemy enemy = this;
                        applyDirection();
                        enemy.applyFacing();

                        if (enemy.isAnimationDone())
                        {
                            enemy.setState((short)14);
                            enemy.startJump();
                        }

                        enemy.move(14, enemy.getSpeed(), enemy.stats[1]);
                        break;
                    }
                    // State 16 waits for both the animation and the jump to end, then moves to
                    // state 17.
                    case 16:
                    {
                        healthBarTimer = 30;
                        Enemy enemy = this;

                        if (enemy.isAnimationDone() && !enemy.isJumping)
                        {
                            enemy.setState((short)17);
                        }

                        break;
                    }
                    // State 17 attacks on each tick without moving and returns to idle when the
                    // animation ends.
                    case 17:
                    {
                        Enemy enemy = this;
                        attackPlayer();

                        if (enemy.isAnimationDone())
                        {
                            enemy.setState((short)0);
                        }

                        break;
                    }
                    // State 18 is the dying fall entered from adjustHealth and receiveHit. It
                    // turns according to its facing, falls once the animation ends, and lands in
                    // state 19 when y reaches baseY.
                    case 18:
                    {
                        healthBarTimer = 30;
                        Enemy enemy = this;
                        nextDir = knockbackDir(enemy.params[16]);
                        enemy.applyDirection();
                        enemy.applyFacing();

                        if (enemy.isAnimationDone())
                        {
                            enemy.setFalling(true);
                        }

                        if (enemy.params[9] >= enemy.baseY)
                        {
                            enemy.clearFlag(4096);
                            enemy.setState((short)19);
                        }

                        if (!enemy.hasFlag(4096))
                        {
                            enemy.move(14, enemy.getSpeed(), enemy.getJumpSpeed());
                        }

                        break;
                    }
                    case 19:
                    {
                        // State 19 is the defeated state. onDefeated pays out rewards once and
                        // then rolls drops when both animations finish.
                        onDefeated();
                        break;
                    }
                    // State 100 walks to destX/destY through updateMoveTo, one axis at a time.
                    case 100:
                        updateMoveTo();
                        break;
                }

                // The sub-frame counter advances only on ticks when no attack has landed, so a
                // connecting hit holds the frame.
                if (hasAnimation() && !hasAttacked)
                {
                    frameInfo[1] += frameStep();
                }

                return false;
            }
        }
    }

    /**
     * Idle-state decision. Type 0 waits more than 40 ticks and then wanders 70% of the time or
     * advances 30%. Directional types first turn to face nextDir and only start walking once
     * they face it.
     */
    public void decideAction()
    {
        switch (action)
        {
            case 0:
                if (stateTicks > 40)
                {
                    if (RandomUtil.chance(70, 100))
                    {
                        setState((short)1);
                    }
                    else
                    {
                        setState((short)2);
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // A turn takes a whole tick. State 1 starts on a later tick, once params[15]
                // matches nextDir.
                if (params[15] != nextDir)
                {
                    applyFacing();
                    applyDirection();
                }
                else
                {
                    setState((short)1);
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setState((short)2);
                break;
            case 17:
                setState((short)7);
                break;
            case 18:
                // The argument is evaluated before setState resets attackVariant on leaving state
                // 0, so the variant chosen by selectAction still takes effect.
                setState((short)(3 + attackVariant));
                break;
            case 19:
                setState((short)8);
                break;
        }
    }

    /**
     * A params[21] of -1 means no flight path, and the enemy goes straight to its AI start state
     * stats[38].
     */
    public final void setupPatrol()
    {
        if (params[21] != -1)
        {
            short[][][] links = FlyerData.pathLinks;
            // One row per link entry. Columns 0, 1 and 4 come from the link (path index, repeat
            // count, animation), and columns 2 and 3 start at 0 passes and step 1.
            waypoints = new short[links[params[21]].length][5];

            for (int i = 0; i < waypoints.length; i++)
            {
                for (int j = 0; j < waypoints[0].length; j++)
                {
                    waypoints[i][0] = links[params[21]][i][0];
                    waypoints[i][1] = links[params[21]][i][1];
                    waypoints[i][2] = 0;
                    waypoints[i][3] = 1;
                    waypoints[i][4] = links[params[21]][i][2];
                }
            }

            // The path starts with the first row's animation. stats[37] = 0 tells tick to follow
            // the path instead of running AI.
            setAnimation(waypoints[0][4]);
            stats[37] = 0;
        }
        else
        {
            stats[37] = 1;
            setState(stats[38]);
        }
    }

    /**
     * Handler for state 1. Actions 1-8 walk here without attacking, and actions 9-16 hand over to
     * state 2. The remaining actions behave as in decideAction.
     */
    public final void chooseMove()
    {
        if (facingAway)
        {
            setState((short)0);
            return;
        }

        switch (action)
        {
            case 0:
                setState((short)0);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (params[15] != nextDir)
                {
                    applyFacing();
                    applyDirection();
                }
                move(params[15], stats[1], stats[1]);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setState((short)2);
                break;
            case 17:
                setState((short)7);
                break;
            case 18:
                setState((short)(3 + attackVariant));
                break;
            case 19:
                setState((short)8);
                break;
        }
    }

    public void onDefeated()
    {
        if (!effectStarted)
        {
            chargingFire = false;
            // The base reward is levelStats[11], before the level-gap and companion bonuses.
            int bonus = levelStats[11];

            // The reward doubles when the enemy's level stats[45] is more than 6 above the
            // player's stats[0]. For example, level 20 against player level 13 gives 19 < 20, so
            // the reward doubles.
            if (GameState.players[0].stats[0] + 6 < stats[45])
            {
                bonus += bonus;
            }

            Monster monster;
            // A companion whose stats[14] is not 3 earns a kill count in stats[15], levels up once
            // the count passes stats[16], and raises the reward by 10% per point of its stats[0].
            // For example, 100 with stats[0] = 3 becomes 130.
            if (GameState.player.companion != null && (monster = GameState.player.companion).stats[14] != 3)
            {
                monster.stats[15]++;

                if (monster.stats[15] > monster.stats[16])
                {
                    monster.levelUp();
                }

                bonus += bonus * (monster.stats[0] * 10) / 100;
            }

            GameState.player.addTargetExp(bonus);
            GameState.player.kills++;

            // Reuses the effect built in init, restarted at 120,160 so that it plays once. The
            // drop phase waits for it to finish.
            FrameEffect effect = fireEffect;
            effect.spriteIndex = GameState.effectSheet;
            effect.animation = 51;
            effect.reset();
            effect.originX = 120;
            effect.originY = 160;
            effect.looping = false;
            effect.repeatCount = 1;
            stateTicks = 2;
            effectStarted = true;
        }
        else if (isAnimationDone() && fireEffect.isDone())
        {
            int dropIndex = -1;
            // Luck is the player's stats[32], plus the companion's stats[0] when the companion's
            // stats[14] is 3. Every drop roll below adds it.
            int luck = GameState.players[0].stats[32];
            Monster monster;

            if (GameState.player.companion != null && (monster = GameState.player.companion).stats[14] == 3)
            {
                luck += monster.stats[0];
            }

            short dropId;
            // The stage drop chance comes from the current wave's stats[40] in thousandths, and is
            // 0 when there is no wave.
            if (GameState.currentWave != null)
            {
                dropId = GameState.currentWave.stats[40];
            }
            else
            {
                dropId = 0;
            }

            Actor4 blueprint;
            // The fixed drop stats[39] rolls against its chance plus luck, with a per-mille stage
            // chance as the alternative. If spawning fails, the method returns before the kill is
            // recorded, so it retries on the next call.
            if (stats[39] != -1 && (RandomUtil.rollPercent(stats[40] + luck) || RandomUtil.chance(dropId, 1000)))
            {
                if ((blueprint = GameState.getBlueprint(Actor3.itemBlueprintId)) instanceof Actor3)
                {
                    dropIndex++;
                    Actor3 actor;

                    if ((actor = (Actor3)GameState.createFromBlueprint(blueprint, false)) == null)
                    {
                        return;
                    }

                    actor.setPosition(params[8], (short)(baseY + 3));
                    // The drop's sprite comes from column 0 of the item's info row, and stats[15]
                    // stores the item id itself.
                    actor.params[7] = GameData.itemInfo[stats[39]][0];
                    actor.stats[14] = 0;
                    actor.stats[15] = stats[39];
                    Monster.entities.addElement(actor);
                }
                else
                {
                    System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                }
            }

            // stats[46] extra pickups can spawn, all from a single roll.
            if (stats[46] != 0 && RandomUtil.rollPercent(stats[48] + luck))
            {
                // Each of the stats[46] pickups fetches the blueprint again. A pickup that fails
                // to be created is skipped, and the loop goes on.
                for (int i = 0; i < stats[46]; i++)
                {
                    if ((blueprint = GameState.getBlueprint(Actor3.goldBlueprintId)) instanceof JumpAttack)
                    {
                        dropIndex++;
                        JumpAttack jump;

                        if ((jump = (JumpAttack)GameState.createFromBlueprint(blueprint, false)) != null)
                        {
                            jump.setPosition(params[8], (short)(baseY + 3));
                            Monster.entities.addElement(jump);
                        }
                    }
                    else
                    {
                        System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                    }
                }
            }

            // A wave with an item table in stats[41] (not -1) drops one item from it with chance
            // luck + 50 percent.
            if (GameState.currentWave != null && (dropId = GameState.currentWave.stats[41]) != -1 && RandomUtil.rollPercent(luck + 50))
            {
                if ((blueprint = GameState.getBlueprint(Actor3.itemBlueprintId)) instanceof Actor3)
                {
                    dropIndex++;
                    Actor3 actor;

                    if ((actor = (Actor3)GameState.createFromBlueprint(blueprint, false)) != null)
                    {
                        // dropIndex counts the drops spawned so far. Each one is shifted 4 px to the
                        // right so they do not stack.
                        actor.setPosition((short)(params[8] + (dropIndex << 2)), (short)(baseY + 3));

                        short[] dropTable;
                        // One table-drop in five comes from the equipment table and the rest from
                        // the item table. stats[14] records which one, so that params[7] is read
                        // from the matching table.
                        if (RandomUtil.rollPercent(20))
                        {
                            dropTable = GameData.equipDrops[dropId];
                            actor.stats[14] = 1;
                        }
                        else
                        {
                            dropTable = GameData.itemDrops[dropId];
                            actor.stats[14] = 0;
                        }

                        // later entries in the table are rarer
                        int idx;
                        do
                        {
                            // Index idx is accepted with chance 100 - 10 * idx percent. Index 0 is
                            // always kept, index 4 is kept 60% of the time, and an index of 10 or
                            // more is never kept, so the loop draws again.
                            idx = RandomUtil.nextInt(dropTable.length);
                        }
                        while (!RandomUtil.chance(100 - idx * 10, 100));

                        short itemId = dropTable[idx];
                        actor.stats[15] = itemId;

                        if (actor.stats[14] == 1)
                        {
                            actor.params[7] = GameData.equipInfo[itemId][0];
                        }
                        else
                        {
                            actor.params[7] = GameData.itemInfo[itemId][0];
                        }

                        Monster.entities.addElement(actor);
                    }
                    else
                    {
                        System.out.println(">> ERROR: 物品不存在!");
                    }
                }
                else
                {
                    System.out.println(">>ERROR: 物品蓝本为无效蓝本!!");
                }
            }

            // Reached only by the drop phase, so the kill is counted once the effects end.
            // Clearing flags 16 and 8 also makes canBeAttacked return false.
            GameState.enemiesKilled++;
            // Flag 8192 marks the kill as handled. render then stops drawing the health bar, and
            // canBeAttacked and receiveHit ignore the enemy.
            setFlag(8192);
            clearFlag(16);
            clearFlag(8);
            burstCount = 0;
        }

        // Runs on every call in both phases, so the defeated body keeps moving at getSpeed() along
        // its direction.
        move(params[15], getSpeed(), stats[1]);
    }

    private void startJump()
    {
        // Velocity and gravity are reloaded on every call, even in mid-air, but params[4] and
        // baseY are set only when a jump starts from the ground.
        jumpSpeed = (short)getJumpSpeed();
        jumpGravity = (short)getGravity();

        if (!isJumping)
        {
            isJumping = true;
            params[4] = 100;
            baseY = params[9];
        }
    }

    public final void updateMoveTo()
    {
        Enemy enemy = this;
        // Travels along x first and then along y. Direction 1 is chosen while x < destX, 0 while x
        // > destX, 3 while y < destY, and 2 while y > destY. When both match, newDir stays 1.
        int newDir = 1;

        if (enemy.params[8] < enemy.destX)
        {
            newDir = 1;
        }
        else if (enemy.params[8] > enemy.destX)
        {
            newDir = 0;
        }
        else if (enemy.params[9] < enemy.destY)
        {
            newDir = 3;
        }
        else if (enemy.params[9] > enemy.destY)
        {
            newDir = 2;
        }

        if (newDir != enemy.params[15])
        {
            enemy.setDirection((short)newDir);
            enemy.nextFacing = facingOf((short)newDir);
            enemy.applyFacing();
        }

        // Each tick in which move reports no movement adds to blockedTicks, and four such ticks
        // end the walk below.
        if (!enemy.move(enemy.params[15], 0, 0))
        {
            enemy.blockedTicks++;
        }

        // When lastX or lastY lies past the destination for the current travel direction, the
        // matching coordinate is snapped onto the destination.
        switch (enemy.params[15])
        {
            case 0:
                if (enemy.lastX < enemy.destX)
                {
                    enemy.params[8] = enemy.destX;
                }
                break;
            case 1:
                if (enemy.lastX > enemy.destX)
                {
                    enemy.params[8] = enemy.destX;
                }
                break;
            case 2:
                if (enemy.lastY < enemy.destY)
                {
                    enemy.params[9] = enemy.destY;
                }
                break;
            case 3:
                if (enemy.lastY > enemy.destY)
                {
                    enemy.params[9] = enemy.destY;
                }
                break;
        }

        // The walk ends on arrival or after 4 blocked ticks. Either way, the enemy idles and faces
        // destDir.
        if (enemy.blockedTicks >= 4 || enemy.params[8] == enemy.destX && enemy.params[9] == enemy.destY)
        {
            enemy.setState((short)0);
            enemy.setDirection(enemy.destDir);
            enemy.nextFacing = facingOf(enemy.destDir);
            enemy.applyFacing();

            // Flag 2048 counts this enemy in the shared movingCount, so clearing it and
            // decrementing the count must happen together.
            if (enemy.hasFlag(2048))
            {
                enemy.clearFlag(2048);
                movingCount--;
            }
        }
    }

    public void render(Graphics graphics, int screenX, int screenY)
    {
        SpriteSet spriteSet;

        if ((spriteSet = getSpriteSet()) == null)
        {
            return;
        }

        // The frame is drawn mirrored when params[16] is 0.
        spriteSet.drawFrame(graphics, params[7], frameInfo[0], screenX, screenY, params[16] == 0, false);

        if (!hasFlag(8192))
        {
            // healthBarTimer counts down here in render, so the health bar stays for 30 drawn frames
            // after a state sets it.
            if (healthBarTimer > 0)
            {
                healthBarTimer--;
                drawHealthBar(graphics, health, maxHealth);
            }

            // The status display is drawn 50 px above the sprite position, until flag 8192 is set.
            drawStatus(graphics, screenX, screenY - 50);
        }

        // stats[2] starts at full health in computeStats and is lowered by receiveHit, so the fire
        // effect shows once it reaches 0.
        if (stats[2] <= 0 && fireEffect != null)
        {
            fireEffect.draw(graphics, params[8] - GameState.cameraX, params[9] - GameState.cameraY, 100);
        }

        if (stats[49] == 1)
        {
            loopingEffect.draw(graphics, params[8] - GameState.cameraX, params[9] - GameState.cameraY, 100);
        }
    }

    public byte[][] getCollisionMask()
    {
        return null;
    }

    public boolean canBeAttacked()
    {
        // && binds tighter than ||, so this reads as (stats not null and health below 0) or state
        // 19.
        if (stats != null && health < 0 || params[3] == 19)
        {
            return false;
        }
        else if (!hasFlag(16) || !hasFlag(8) || hasFlag(8192) || params[3] == 10 && getFrameCount() - getFrameIndex() >= 8 || params[3] == 17 || params[3] == 19)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Chooses action each tick. The player's 10-by-20 body box is tested against six detection
     * boxes in a fixed priority order, and each box has its own chance. A running hold timer keeps
     * its branch chosen without testing the box.
     */
    public void selectAction()
    {
        // Resets to idle, so any path that does not set action leaves the enemy at 0.
        action = 0;
        // dist comes from RandomUtil.sqrt of the squared distance. Together with absDy it defines
        // "close", meaning dist <= 16 and absDy <= 4, which several branches test.
        int dist = RandomUtil.sqrt(Math.abs((params[8] - GameState.player.params[8]) * (params[8] - GameState.player.params[8]) + (params[9] - GameState.player.params[9]) * (params[9] - GameState.player.params[9])));
        int absDy = Math.abs(params[9] - GameState.player.params[9]);

        // The visible rectangle is widened by 10 px on each side in x. An enemy outside it skips
        // all box tests and heads for the player using hold timer B.
        if (!RandomUtil.pointInRect(params[8], params[9], new short[]
        {
            (short)(GameState.viewRect[0] - 10), GameState.viewRect[1], (short)(GameState.viewRect[2] + 10), GameState.viewRect[3]
        }))
        {
            holdTimerA = -1;
            holdTimerC = -1;
            holdTimerD = -1;
            holdTimerE = -1;
            holdTimerF = -1;
            holdTimerG = -1;

            if (holdTimerB < 0)
            {
                holdTimerB = 15;
            }
            else if (holdTimerB >= 0)
            {
                holdTimerB--;
            }

            short dir = getDirection(GameState.player.params[8], GameState.player.params[9], 8);

            // Off screen, the choice is a running walk toward the player 80% of the time, a normal
            // walk 16% of the time (20% x 80%), and attack action 18 4% of the time.
            if (RandomUtil.chance(80, 100))
            {
                if (GameState.tileMap.isBlocked(params[8] + 16, params[9]) || GameState.tileMap.isBlocked(params[8] - 16, params[9]))
                {
                    action = 2;
                }

                switch (dir)
                {
                    case 0:
                        action = 11;
                        break;
                    case 1:
                        action = 12;
                        break;
                    case 2:
                        action = 9;
                        break;
                    case 3:
                        action = 10;
                        break;
                    case 4:
                        action = 13;
                        break;
                    case 5:
                        action = 14;
                        break;
                    case 6:
                        action = 15;
                        break;
                    case 7:
                        action = 16;
                        break;
                }
            }
            else if (RandomUtil.chance(80, 100))
            {
                switch (dir)
                {
                    case 0:
                        action = 3;
                        break;
                    case 1:
                        action = 4;
                        break;
                    case 2:
                        action = 1;
                        break;
                    case 3:
                        action = 2;
                        break;
                    case 4:
                        action = 5;
                        break;
                    case 5:
                        action = 6;
                        break;
                    case 6:
                        action = 7;
                        break;
                    case 7:
                        action = 8;
                        break;
                }
            }
            else
            {
                RandomUtil.rollPercent(50);
                action = 18;
            }

            return;
        }

        // First box: stats[16] by stats[17] centred on the enemy, tested against the player's
        // 10-by-20 body, with chance stats[28]. The branch is also taken when timer B is the only
        // one running, which keeps the enemy walking toward the player.
        if (holdTimerB >= 0 && holdTimerA < 0 && holdTimerC < 0 && holdTimerD < 0 && holdTimerE < 0 && holdTimerF < 0 && holdTimerG < 0 || RandomUtil.intersects(new short[]
        {
            (short)(GameState.player.params[8] - 5), (short)(GameState.player.params[9] - 20), (short)(GameState.player.params[8] + 5), GameState.player.params[9]
        }, new short[]
        {
            (short)(params[8] - stats[16] / 2), (short)(params[9] - stats[17] / 2), (short)(params[8] + stats[16] / 2), (short)(params[9] + stats[17] / 2)
        }) && RandomUtil.rollPercent(stats[28]) && holdTimerA < 0 && holdTimerC < 0 && holdTimerD < 0 && holdTimerE < 0 && holdTimerF < 0 && holdTimerG < 0)
        {
            // When the enemy is close, it attacks instead with action 18, timer E, and a new
            // random variant.
            if (dist <= 16 && absDy <= 4)
            {
                holdTimerB = -1;
                holdTimerA = -1;
                holdTimerC = -1;
                holdTimerD = -1;
                holdTimerG = -1;
                holdTimerF = -1;

                if (holdTimerE < 0)
                {
                    holdTimerE = 1;
                }
                else if (holdTimerE >= 0)
                {
                    holdTimerE--;
                }

                RandomUtil.rollPercent(50);
                action = 18;
                attackVariant = RandomUtil.nextInt(3);
                return;
            }

            holdTimerA = -1;
            holdTimerC = -1;
            holdTimerD = -1;
            holdTimerE = -1;
            holdTimerF = -1;
            holdTimerG = -1;

            if (holdTimerB < 0)
            {
                holdTimerB = 15;
            }
            else if (holdTimerB >= 0)
            {
                holdTimerB--;
            }

            switch (getDirection(GameState.player.params[8], GameState.player.params[9], 8))
            {
                case 0:
                    action = 3;
                    break;
                case 1:
                    action = 4;
                    break;
                case 2:
                    action = 1;
                    break;
                case 3:
                    action = 2;
                    break;
                case 4:
                    action = 5;
                    break;
                case 5:
                    action = 6;
                    break;
                case 6:
                    action = 7;
                    break;
                case 7:
                    action = 8;
                    break;
            }

            return;
        }

        // Second box: stats[18] by stats[19], chance stats[31], held by timer A. Timer A is also
        // set by the fallback at the end, so a close enemy with no other choice backs off through
        // this branch.
        if (holdTimerA >= 0 && holdTimerB < 0 && holdTimerC < 0 && holdTimerD < 0 && holdTimerE < 0 && holdTimerF < 0 && holdTimerG < 0 || RandomUtil.intersects(new short[]
        {
            (short)(GameState.player.params[8] - 5), (short)(GameState.player.params[9] - 20), (short)(GameState.player.params[8] + 5), GameState.player.params[9]
        }, new short[]
        {
            (short)(params[8] - stats[18] / 2), (short)(params[9] - stats[19] / 2), (short)(params[8] + stats[18] / 2), (short)(params[9] + stats[19] / 2)
        }) && RandomUtil.rollPercent(stats[31]) && holdTimerB < 0 && holdTimerC < 0 && holdTimerD < 0 && holdTimerE < 0 && holdTimerF < 0 && holdTimerG < 0)
        {
            holdTimerB = -1;
            holdTimerC = -1;
            holdTimerD = -1;
            holdTimerE = -1;
            holdTimerG = -1;
            holdTimerF = -1;

            if (holdTimerA < 0)
            {
                holdTimerA = 15;
            }
            else if (holdTimerA >= 0)
            {
                holdTimerA--;
            }

            // This direction goes through oppositeDirection, unlike the other branches, before it is
            // turned into a walk.
            switch (oppositeDirection(getDirection(GameState.player.params[8], GameState.player.params[9], 8)))
            {
                case 0:
                    action = 3;
                    break;
                case 1:
                    action = 4;
                    break;
                case 2:
                    action = 1;
                    break;
                case 3:
                    action = 2;
                    break;
                case 4:
                    action = 5;
                    break;
                case 5:
                    action = 6;
                    break;
                case 6:
                    action = 7;
                    break;
                case 7:
                    action = 8;
                    break;
            }

            return;
        }

        // Third box: stats[20] by stats[21], chance stats[32]. Here the test is reversed: the
        // enemy attacks when it is not close, holding with timer E at 5. When it is close, it sets
        // timer A and stays idle on this tick.
        if (holdTimerE >= 0 && holdTimerA < 0 && holdTimerC < 0 && holdTimerD < 0 && holdTimerB < 0 && holdTimerF < 0 && holdTimerG < 0 || RandomUtil.intersects(new short[]
        {
            (short)(GameState.player.params[8] - 5), (short)(GameState.player.params[9] - 20), (short)(GameState.player.params[8] + 5), GameState.player.params[9]
        }, new short[]
        {
            (short)(params[8] - stats[20] / 2), (short)(params[9] - stats[21] / 2), (short)(params[8] + stats[20] / 2), (short)(params[9] + stats[21] / 2)
        }) && RandomUtil.rollPercent(stats[32]) && holdTimerA < 0 && holdTimerC < 0 && holdTimerD < 0 && holdTimerB < 0 && holdTimerF < 0 && holdTimerG < 0)
        {
            if (dist > 16 || absDy > 4)
            {
                holdTimerB = -1;
                holdTimerA = -1;
                holdTimerC = -1;
                holdTimerD = -1;
                holdTimerG = -1;
                holdTimerF = -1;

                if (holdTimerE < 0)
                {
                    holdTimerE = 5;
                }
                else if (holdTimerE >= 0)
                {
                    holdTimerE--;
                }

                RandomUtil.rollPercent(50);
                action = 18;
                attackVariant = RandomUtil.nextInt(3);
                return;
            }

            holdTimerB = -1;
            holdTimerC = -1;
            holdTimerD = -1;
            holdTimerE = -1;
            holdTimerG = -1;
            holdTimerF = -1;

            if (holdTimerA < 0)
            {
                holdTimerA = 15;
            }
            else if (holdTimerA >= 0)
            {
                holdTimerA--;
            }

            return;
        }

        // Fourth box: stats[22] by stats[23], chance stats[29]. It selects action 17 (state 7).
        // The direction is aimed only when timer D starts, so it stays fixed for the rest of the
        // hold.
        if (holdTimerD >= 0 && holdTimerA < 0 && holdTimerC < 0 && holdTimerE < 0 && holdTimerB < 0 && holdTimerF < 0 && holdTimerG < 0 || RandomUtil.intersects(new short[]
        {
            (short)(GameState.player.params[8] - 5), (short)(GameState.player.params[9] - 20), (short)(GameState.player.params[8] + 5), GameState.player.params[9]
        }, new short[]
        {
            (short)(params[8] - stats[22] / 2), (short)(params[9] - stats[23] / 2), (short)(params[8] + stats[22] / 2), (short)(params[9] + stats[23] / 2)
        }) && RandomUtil.rollPercent(stats[29]) && holdTimerA < 0 && holdTimerC < 0 && holdTimerE < 0 && holdTimerB < 0 && holdTimerF < 0 && holdTimerG < 0)
        {
            holdTimerB = -1;
            holdTimerA = -1;
            holdTimerC = -1;
            holdTimerE = -1;
            holdTimerG = -1;
            holdTimerF = -1;

            if (holdTimerD < 0)
            {
                nextDir = getDirection(GameState.player.params[8], GameState.player.params[9], 8);
                holdTimerD = 5;
            }
            else if (holdTimerD >= 0)
            {
                holdTimerD--;
            }

            action = 17;
            return;
        }

        // Fifth box: stats[24] by stats[25], chance stats[30]. A close enemy attacks, and
        // otherwise it runs along sightDirection, held by timer C.
        if (holdTimerC >= 0 && holdTimerA < 0 && holdTimerD < 0 && holdTimerE < 0 && holdTimerB < 0 && holdTimerF < 0 && holdTimerG < 0 || RandomUtil.intersects(new short[]
        {
            (short)(GameState.player.params[8] - 5), (short)(GameState.player.params[9] - 20), (short)(GameState.player.params[8] + 5), GameState.player.params[9]
        }, new short[]
        {
            (short)(params[8] - stats[24] / 2), (short)(params[9] - stats[25] / 2), (short)(params[8] + stats[24] / 2), (short)(params[9] + stats[25] / 2)
        }) && RandomUtil.rollPercent(stats[30]) && holdTimerA < 0 && holdTimerD < 0 && holdTimerE < 0 && holdTimerB < 0 && holdTimerF < 0 && holdTimerG < 0)
        {
            if (dist <= 16 && absDy <= 4)
            {
                holdTimerB = -1;
                holdTimerA = -1;
                holdTimerC = -1;
                holdTimerD = -1;
                holdTimerG = -1;
                holdTimerF = -1;

                if (holdTimerE < 0)
                {
                    holdTimerE = 1;
                }
                else if (holdTimerE >= 0)
                {
                    holdTimerE--;
                }

                RandomUtil.rollPercent(50);
                action = 18;
                attackVariant = RandomUtil.nextInt(3);
                return;
            }

            holdTimerB = -1;
            holdTimerA = -1;
            holdTimerE = -1;
            holdTimerD = -1;
            holdTimerG = -1;
            holdTimerF = -1;

            if (holdTimerC < 0)
            {
                holdTimerC = 15;
            }
            else if (holdTimerC >= 0)
            {
                holdTimerC--;
            }

            // the direction is only re-aimed during the first frames of the hold
            if (holdTimerC > 10)
            {
                // Starting from 15, the timer is above 10 on the ticks that hold 15, 14, 13, 12
                // and 11, so the direction follows the player for five ticks and is then fixed.
                sightDirection = getDirection(GameState.player.params[8], GameState.player.params[9], 8);
            }

            switch (sightDirection)
            {
                case 0:
                    action = 11;
                    break;
                case 1:
                    action = 12;
                    break;
                case 2:
                    action = 9;
                    break;
                case 3:
                    action = 10;
                    break;
                case 4:
                    action = 13;
                    break;
                case 5:
                    action = 14;
                    break;
                case 6:
                    action = 15;
                    break;
                case 7:
                    action = 16;
                    break;
            }

            return;
        }

        // Sixth box: stats[26] by stats[27], chance stats[33]. It selects the ranged action 19
        // (state 8) and re-aims nextDir on every tick of the hold.
        if (holdTimerF >= 0 && holdTimerA < 0 && holdTimerC < 0 && holdTimerE < 0 && holdTimerB < 0 && holdTimerD < 0 && holdTimerG < 0 || RandomUtil.intersects(new short[]
        {
            (short)(GameState.player.params[8] - 5), (short)(GameState.player.params[9] - 20), (short)(GameState.player.params[8] + 5), GameState.player.params[9]
        }, new short[]
        {
            (short)(params[8] - stats[26] / 2), (short)(params[9] - stats[27] / 2), (short)(params[8] + stats[26] / 2), (short)(params[9] + stats[27] / 2)
        }) && RandomUtil.rollPercent(stats[33]) && holdTimerA < 0 && holdTimerC < 0 && holdTimerE < 0 && holdTimerB < 0 && holdTimerD < 0 && holdTimerG < 0)
        {
            holdTimerB = -1;
            holdTimerA = -1;
            holdTimerC = -1;
            holdTimerE = -1;
            holdTimerG = -1;
            holdTimerD = -1;

            if (holdTimerF < 0)
            {
                holdTimerF = 5;
            }
            else if (holdTimerF >= 0)
            {
                holdTimerF--;
            }

            nextDir = getDirection(GameState.player.params[8], GameState.player.params[9], 8);
            action = 19;
            return;
        }

        // No box matched and the enemy is not close, so it idles with timer G. Every box test
        // needs G below 0, so setting G to 2 blocks them while G counts down to -1, which takes
        // three more ticks of idling.
        if (dist > 16 || absDy > 4)
        {
            holdTimerB = -1;
            holdTimerA = -1;
            holdTimerC = -1;
            holdTimerE = -1;
            holdTimerF = -1;
            holdTimerD = -1;

            if (holdTimerG < 0)
            {
                holdTimerG = 2;
            }
            else if (holdTimerG >= 0)
            {
                holdTimerG--;
            }

            action = 0;
            return;
        }

        // No box matched and the enemy is close. Timer A starts at 15, so on the next ticks the
        // second-box branch walks the enemy away from the player until A falls below 0.
        holdTimerB = -1;
        holdTimerC = -1;
        holdTimerD = -1;
        holdTimerE = -1;
        holdTimerG = -1;
        holdTimerF = -1;

        if (holdTimerA < 0)
        {
            holdTimerA = 15;
        }
        else if (holdTimerA >= 0)
        {
            holdTimerA--;
        }
    }

    /**
     * Every state change resets the tick count and the animation and applies facing. It also
     * refreshes stats[1] from the speed of the new animation.
     */
    public final void setState(short state)
    {
        // prevState records the state being left, for the per-state exit handling below.
        prevState = params[3];
        params[3] = state;
        stateTicks = 0;
        applyFacing();
        applyDirection();

        switch (prevState)
        {
            case 0:
                // Leaving idle clears the attack variant that decideAction or chooseMove has just
                // used.
                attackVariant = 0;
                break;
        }

        switch (params[3])
        {
            case 19:
                if (GameState.killQuests != null)
                {
                    // killQuests is read in groups of four strings: index +1 is the enemy type
                    // compared with stats[44], +2 is the target count, and +3 is the progress.
                    // Progress goes up by one until it equals the target, for example "3" becomes
                    // "4" for a target of "5".
                    for (int i = 0; i < GameState.killQuests.size(); i += 4)
                    {
                        if (stats[44] != Short.parseShort((String)GameState.killQuests.elementAt(i + 1)))
                        {
                            continue;
                        }

                        short progress;
                        if ((progress = Short.parseShort((String)GameState.killQuests.elementAt(i + 3))) != Short.parseShort((String)GameState.killQuests.elementAt(i + 2)))
                        {
                            GameState.killQuests.setElementAt(progress + 1 + "", i + 3);
                        }
                    }
                }
                break;
        }

        // The animation must be set before the speed is read, because stats[1] takes the new
        // animation's speed.
        updateAction();
        stats[1] = (short)getSpeed();
    }

    public final void attackPlayer()
    {
        // Runs only on frames where updateAttackBox returns true. hasAttacked is cleared first, so
        // it ends true only if this frame lands a hit on the player.
        if (hasAnimation() && updateAttackBox())
        {
            hasAttacked = false;

            if (GameState.player != null && GameState.player.canBeAttacked() && isHostileTo(GameState.player) && RandomUtil.intersects(getAttackBox(), GameState.player.getBounds()))
            {
                short hitEffectType;

                // When the player refuses the hit, the damage block is skipped, but the shake
                // check below and hasAttacked still apply.
                if (GameState.player.acceptHit(this))
                {
                    // the hit misses unless the attack roll beats the player's defence
                    int hitChance;
                    // The hit chance is stats[7] minus the player's stats[39], as a percent. A
                    // negative difference always misses. For example, 60 against 45 hits 15% of
                    // the time.
                    if ((hitChance = stats[7] - GameState.player.stats[39]) < 0 || !RandomUtil.rollPercent(hitChance))
                    {
                        // A miss posts a type 14 event at the player's position and returns at
                        // once, so the other actors below are not hit on that frame either.
                        GameState.events.addElement(new GameEvent(14, -1, GameState.player.params[8], GameState.player.params[9]));
                        return;
                    }
                    // The player turns toward the enemy's x and takes the facing opposite to the
                    // enemy's.
                    GameState.player.nextDir = dirTowards(GameState.player.params[8], params[8]);
                    GameState.player.nextFacing = oppositeFacing(params[16]);
                    // Effect slot 8 is shared. Special effects and the player's reaction state are
                    // applied only when it is empty or at rest, so a playing effect blocks new
                    // ones.
                    Effect effect = Effect.slots[8];
                    hitEffectType = 2;

                    // With chance stats[51], stats[43] picks a special effect. Types 0 and 1 spawn
                    // at the player, type 2 spawns 5 px lower and knocks the player down, and type
                    // 3 spawns 70 px higher.
                    if (stats[51] != 0 && RandomUtil.rollPercent(stats[51]))
                    {
                        int fx = GameState.player.params[8] - GameState.cameraX;
                        int fy = GameState.player.params[9] - GameState.cameraY;

                        switch (stats[43])
                        {
                            case 0:
                                if (effect == null || effect.isAtRest())
                                {
                                    Effect.spawnSlot((byte)8, GameState.effectSheet, (short)43, fx, fy, GameState.player, (byte)15);
                                }
                                break;
                            case 1:
                                if (effect == null || effect.isAtRest())
                                {
                                    Effect.spawnSlot((byte)8, GameState.effectSheet, (short)44, fx, fy, GameState.player, (byte)15);
                                }
                                break;
                            case 2:
                                fy += 5;
                                hitEffectType = 6;

                                if (effect == null || effect.isAtRest())
                                {
                                    Effect.spawnWithMode((byte)8, GameState.effectSheet, (short)45, fx, fy, (byte)4, (byte)6);
                                }
                                break;
                            case 3:
                                fy -= 70;
                                hitEffectType = 5;

                                if (effect == null || effect.isAtRest())
                                {
                                    Effect.spawnWithMode((byte)8, GameState.effectSheet, (short)48, fx, fy, (byte)10, (byte)5);
                                }
                        }
                    }

                    if (effect == null || effect.isAtRest())
                    {
                        // Attack types up to 3 map to player states 25 to 28. Every higher type
                        // also uses 28.
                        if (getAttackType() <= 3)
                        {
                            GameState.player.setState((short)(25 + getAttackType()));
                        }
                        else
                        {
                            GameState.player.setState((short)28);
                        }
                    }

                    // The damage passed to the player is this enemy's stats[6].
                    GameState.player.receiveHit(this, stats[6]);

                    if (hitEffectType == 6)
                    {
                        GameState.player.setFalling(true);
                    }
                }

                // Frame events above type 1 shake the screen whenever the player is struck, even
                // if acceptHit refused the hit.
                if (GameState.spriteSets[params[6]].getEventType(params[7], frameInfo[0]) > 1)
                {
                    GameState.shake(1, 400);
                }

                hasAttacked = true;
            }

            Enemy enemy = this;

            // Every other hostile actor inside the attack box also receives a hit of power 0 on
            // the same frame.
            for (int i = 0; i < GameState.actorCount; i++)
            {
                Actor4 other;
                if ((other = GameState.actors[GameState.actorOrder[i]]) != null && enemy.isHostileTo(other) && other.canBeAttacked() && RandomUtil.intersects(enemy.getAttackBox(), other.getBounds()))
                {
                    other.receiveHit(enemy, 0);
                }
            }
        }
    }

    public boolean receiveHit(Actor4 attacker, int hitPower)
    {
        // Every hit starts or refreshes a jump, including hits on a dying or defeated enemy.
        startJump();

        if (!hasFlag(8192) && !hasFlag(16384))
        {
            // Taking a hit ends waypoint following, and the enemy switches to AI on the next tick.
            if (stats[37] == 0)
            {
                stats[37] = 1;
            }

            // Damage is hitPower minus the defence stats[7]. For example, 30 against 12 deals 18,
            // while 10 against 12 falls to the 1-point minimum below.
            int damageDelta = hitPower - stats[7];

            if (Math.abs(hitPower) > Player2.highestHit)
            {
                Player2.highestHit = Math.abs(hitPower);
            }

            // Every accepted hit costs at least 1 health, even when defence stats[7] fully absorbs
            // it.
            if (damageDelta <= 0)
            {
                adjustHealth(-1);
            }
            else
            {
                // stats[2] is lowered alongside health so that render can show the fire effect
                // once it reaches 0.
                stats[2] -= damageDelta;
                adjustHealth(-damageDelta);
            }

            Player2.showNumber = true;

            // If more than 5 ticks have passed since the last hit, stats[15] is refilled to
            // stats[14] before the attacker's stats[6] is taken from it.
            if (ticksSinceHit > 5)
            {
                // stats[15] is a pool lowered by each attacker's stats[6], and it refills only
                // after a pause of more than 5 ticks.
                stats[15] = stats[14];
            }

            ticksSinceHit = 0;
            stats[15] -= attacker.stats[6];
            return true;
        }
        else
        {
            // An enemy already dying (flag 16384) or defeated (flag 8192) takes no damage, but it
            // is put back into the state 18 fall and reports the hit as refused.
            setState((short)18);
            startJump();
            return false;
        }
    }

    private short getDirection(int targetX, int targetY, int size)
    {
        int dx = targetX - params[8];
        int dy = targetY - params[9];
        switch (size)
        {
            case 8:
            default:
            {
                // The angle from RandomUtil.angle is split into 32-wide sectors. For example, 100
                // lies in (80,112] and gives 6. Angles of 16 or less, or above 240, give 1. Every
                // size value takes this eight-way path.
                int angle = RandomUtil.angle(dx, dy);

                if (16 < angle && angle <= 48)
                {
                    return 7;
                }

                if (48 < angle && angle <= 80)
                {
                    return 3;
                }

                if (80 < angle && angle <= 112)
                {
                    return 6;
                }

                if (112 < angle && angle <= 144)
                {
                    return 0;
                }

                if (144 < angle && angle <= 176)
                {
                    return 4;
                }

                if (176 < angle && angle <= 208)
                {
                    return 2;
                }

                if (208 < angle && angle <= 240)
                {
                    return 5;
                }

                return 1;
            }
        }
    }
}
