/*
 * Runs the player-controlled hero. Each frame tick() reads keys through pollInput and
 * updateFacing, then drives a state machine on params[3]: idle, walk, run, the light and strong
 * attack chains, twelve skills, pickup, hurt, fall, get-up, death and scripted walk. render()
 * draws the hero and also handles level-ups, the combo display and queued effects, so both must
 * run every frame. Hits go out through checkAttackHits, attackTarget and hitObjects and come in
 * through receiveHit, with combo points and critical rolls raising damage and a knockback slide
 * moving params[9] away from anchorY. Stats live in stats[45]: init seeds them from params and
 * class growth curves, levelUp adds curve differences, and setMaxStats layers worn equipment and
 * bonusStats on top, while items sit in bagItems and storedItems keyed by the String of their id.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Player2 extends Actor4
{
    public int rank = -1;
    /**
     * Maps each action state in params[3] to an animation id in column 0. The static block fills
     * rows 0 to 31 with their own index, and updateAction skips negative entries, so params[3]
     * must stay in 0..31 apart from the state 100 handled there.
     */
    private static short[][] indexTable;
    public int[] achievementTotals = new int[5];
    public boolean[] unlockedFlags = new boolean[30];
    /**
     * Five rows of worn item ids, -1 for an empty place. init gives rows 0 to 3 one place and the
     * row named by stats[26] two places. equipItem picks the row through stats[22 + quality], so
     * with init's values quality q is worn in row q.
     */
    public int[][] slotItems = new int[5][];
    /**
     * Skill states entered when actionState is 19, 20, 21, 22, 30 or 31, in that order. setState
     * turns state s into skills[s - 11], so these six values reach skills[0] to skills[5].
     */
    public short[] skillIds = { 11, 12, 13, 14, 15, 16 };
    /**
     * Set afresh by pollInput every tick: 0 for no input, 1 to 4 for the four held direction
     * masks, or column 4 of a completed autoSkillTable row. updateFacing and every per-state
     * handler branch on it.
     */
    public int actionState;
    /**
     * Set by updateFacing when nextDir is the reverse of the current direction params[15]. Walking
     * and running then drop to idle for that tick instead of moving.
     */
    public boolean blocked;
    /**
     * Position in the current attack chain: light attacks use state 3 + comboStep (0 to 3) and
     * strong attacks use 7 + comboStep (0 to 2). Leaving idle resets it, and entering states 3 to
     * 6 sets it to match.
     */
    public int comboStep;
    /**
     * Grows by 50 per landed hit, plus 2 or 3 with a companion in checkAttackHits, so comboPoints
     * / 50 is the hit count. That count drives the damage bonus, the HUD label and achievement 1,
     * and tick clears it when comboTimer reaches 49.
     */
    public int comboPoints;
    /**
     * Counts down one per tick and stops at -1. setState sets it to 40 for skills, get-up and
     * death, and to 0 for states 25 and 28.
     */
    public int invincibleTimer = -1;
    /**
     * Holds ids as Strings so Vector.contains compares them with equals; markSeen adds each id
     * once.
     */
    private Vector seenIds = new Vector<>();
    /**
     * Twelve Skill objects built by init from the class skill set. A skill state s uses skills[s -
     * 11], and tick lowers the cooldown of every activated one.
     */
    Skill[] skills = null;
    short[] skillBase = null;
    /**
     * The 12 equipment stat sums applied by the previous setMaxStats call. Keeping them lets
     * setMaxStats add only the change, so a repeated call with the same gear leaves stats
     * untouched.
     */
    public short[] statCache = new short[12];
    private static short[] tempStats;
    // Where each of the 12 equipment stats goes in stats (as levelUp adds them), -1 nowhere
    private static final short[] statIndex = { -1, 3, -1, 5, 6, 7, 8, 39, 32, -1, -1, -1 };
    /**
     * Permanent additions from used stored items (useStoredItem's default branch). setMaxStats
     * adds them to the equipment sums before applying.
     */
    public short[] bonusStats = new short[12];
    /**
     * Experience gathered toward the next level. render calls levelUp once it reaches maxExp, and
     * levelUp resets it to 0, so any excess is dropped.
     */
    public int pendingExp;
    public int maxExp;
    /**
     * Tick counter for stamina regeneration. Outside the attack and death states, stats[4] gains 1
     * each time the counter reaches a multiple of 30, and the counter then restarts from 0.
     */
    int regenTimer = (int) (GameState.startTick - 1L);
    int partyTicks;
    /**
     * Running total of the damage receiveHit actually applied after defence.
     */
    int damageTaken;
    int bestScore;
    static int bestScoreOverall;
    int kills;
    public static int highestHit;
    public static boolean godMode;
    public int frameCounter;
    /**
     * The static block sets this. While it is set, tick uses a category 0 item once hp is below
     * half its maximum and a category 1 item once stamina is below half, trying category 3 when
     * that finds nothing.
     */
    public static boolean autoUseItems;
    private static byte companionBonusTicks;
    /**
     * Lets updateGetUp wait one extra tick after the get-up animation ends before it switches to
     * state 30.
     */
    private boolean getUpAnimDone;
    /**
     * Set when any hit lands in the current frame; tick then holds frameInfo[1] still for that
     * frame.
     */
    boolean hitLanded = false;
    /**
     * Attack inputs buffered during a chain step. handleAttack and handleStrongAttack spend one
     * per finished animation to move to the next step, and entering states 3 to 6 clears it.
     */
    private int bufferedAttacks = 0;
    /**
     * Starts at 49 so that no combo bar is drawn and no combo counts until the first hit sets it
     * to 0.
     */
    public int comboTimer = 49;
    /**
     * One-shot request. render clears it and, if the combo count is not 0, draws the count's
     * digits with effects 20 to 29 and a trailing effect 30.
     */
    static boolean showNumber;
    /**
     * Raised by a critical hit. render spawns the critical effect at hitX/hitY and clears the flag
     * only once effect slot 5 is free, so a critical that arrives while the slot is busy waits its
     * turn.
     */
    static boolean showCrit;
    /**
     * These three hold whether effect slots 2, 5 and 0 are still playing. render refreshes each
     * one just before deciding whether to spawn a new effect into that slot.
     */
    private boolean skillEffectBusy;
    private boolean critEffectBusy;
    private boolean levelUpEffectBusy;
    /**
     * Render frames since the last level-up effect, reset to 0 when one is spawned; pendingRefresh
     * is only cleared once this is not 0.
     */
    private static int idleTicks;
    /**
     * Set by setState when a skill state is entered from another state. render spawns effect 53 on
     * the hero once slot 2 is free, then clears it.
     */
    private boolean pendingSkillEffect;
    /**
     * World position of the last target hit, where render places a pending critical effect.
     */
    static int hitX;
    static int hitY;
    /**
     * Key masks per autoSkillTable row, matched one step at a time. Row 0 is empty and rows 1 to 8
     * need one press. Rows 9 to 12 need the same mask twice; these are the masks pollInput reads
     * as held for actionState 3, 4, 1 and 2.
     */
    public int[][] keySequences = { new int[0], { 32 }, { 128 }, { 2048 }, { 8192 }, { 16384 }, { 32768 }, { 262656 }, { 262656 }, { 260, 260 },
            { 1032, 1032 }, { 65, 65 }, { 4098, 4098 } };
    /**
     * Column indexes into autoSkillTable, set to 0 to 5 by the static block: step, priority,
     * timer, once flag, resulting action state and timeout period.
     */
    private static int FIELD_INDEX;
    private static int FIELD_PRIORITY;
    private static int FIELD_TIMER;
    private static int FIELD_ONCE;
    private static int FIELD_STATE;
    private static int FIELD_PERIOD;
    /**
     * One row per keySequences row. Row 0 starts at -2 and is never used. Priority is 1 for skill
     * rows 1 to 6 and double-press rows 9 to 12, and 2 for attack rows 7 and 8; rows 8 to 12 carry
     * the once flag. Rows 1 to 6 give actions 19 to 22, 30 and 31, rows 7 and 8 action 18, and
     * rows 9 to 12 actions 11, 12, 9 and 10.
     */
    private int[][] autoSkillTable = { { -2, -1, 0, 1, 0, 1 }, { 0, 1, 0, 0, 19, 6 }, { 0, 1, 0, 0, 20, 6 }, { 0, 1, 0, 0, 21, 6 },
            { 0, 1, 0, 0, 22, 6 }, { 0, 1, 0, 0, 30, 6 }, { 0, 1, 0, 0, 31, 6 }, { 0, 2, 0, 0, 18, 1 }, { 0, 2, 0, 1, 18, 1 },
            { 0, 1, 0, 1, 11, 6 }, { 0, 1, 0, 1, 12, 6 }, { 0, 1, 0, 1, 9, 6 }, { 0, 1, 0, 1, 10, 6 } };
    private static boolean trialMode;
    private static boolean guestMode;
    /**
     * Slot in GameState.actors of the enemy grabbed by updateWalk, -1 for none. While it is set,
     * updateWalk does not search again, and receiveHit returns the grabbed actor to state 0 and
     * clears this.
     */
    int targetSlot = -1;
    public short anchorY;
    public boolean animating;
    /**
     * Vertical speed for the knockback slide and its change per step. receiveHit takes them from
     * getJumpSpeed and getGravity, and tick advances them every second frame.
     */
    public short slideStep;
    public short slideDelta;
    /**
     * Set by levelUp; render clears it once the level-up effect in slot 0 has finished.
     */
    private boolean pendingRefresh;
    public boolean paused = false;
    /**
     * Equipment keyed by String.valueOf(getId()). Every id in slotItems other than -1 must be
     * present here, since several methods cast the lookup result and read its fields directly.
     */
    public Hashtable bagItems = new Hashtable<>();
    /**
     * Stackable goods keyed by String.valueOf(getId()), each with its count in attrs[2].
     * useStoredItem and discardItem remove an entry once its count reaches 0 or below.
     */
    public Hashtable storedItems = new Hashtable<>();
    /**
     * addItems checks its size before storing a new item of subtype 46.
     */
    public Hashtable petItems = new Hashtable<>(2);
    public Monster companion = null;
    public int level = 1;
    /**
     * Highest gold value seen, kept up by setGold.
     */
    public int peakGold;
    /**
     * Indexed by the result of checkItemUsable: 0 usable, 1 level too low, 2 not in the class's
     * list, 3 already worn.
     */
    public static final String[] equipMessages;
    /**
     * Id of the item pushed out of a one-place row by the last equipItem call.
     */
    public int pendingItemId = -1;
    /**
     * Subtypes of the item taken off and the item put on during equipItem. Their starting values
     * -1 and -2 never match, so the sprite palette is left alone only when an item replaces one of
     * the same subtype.
     */
    private int replacedSubtype = -1;
    private int equippedSubtype = -2;
    private int tickOffset = 0;
    /**
     * Indexed by the result of useStoredItem: 0 used, 1 none stored, 2 stamina full, 3 hp full.
     */
    public static final String[] useMessages;
    /**
     * Milliseconds accumulated by render from GameState.frameMillis.
     */
    public int playTimeMillis;
    /**
     * Set by enterShop. While it is set, tick and render take a reduced path with no combat.
     */
    public boolean inShop;
    /**
     * Palette selection passed to drawFrameWithPalette, one entry per image of the sprite set: the
     * high byte picks a palette variant (0 the base image), the low byte the palette. null draws
     * with the set's own selection. setPaletteSelection fills it.
     */
    short[] paletteSelection = null;
    // Ids of the items the hero carries as flags; saved with the slot and sent in score reports
    public short[] itemList;
    // Frames left before a revived hero can be hit again
    public int reviveTimer;

    public final void markSeen(final int n) {
        if (!this.seenIds.contains(String.valueOf(n))) {
            this.seenIds.addElement(String.valueOf(n));
        }
    }

    /**
     * Reads event parameter 1 of frame frameInfo[0] in animation params[7] of sprite set
     * params[6]. Hit reactions add it to 10 or 25 to pick the target's hurt state, and a target in
     * state 12 maps types 0 and 4, 1 and 2 to states 13, 11 and 15.
     */
    public final int getAttackType() {
        return GameState.spriteSets[this.params[6]].getEventParam1(this.params[7], this.frameInfo[0]);
    }

    /**
     * Builds a level-1 hero for class stats[20]. stats[20] and stats[0] must be set before the
     * skill and growth lookups below, because both tables are indexed by class and calcStat reads
     * the level.
     */
    public void init() {
        Player2.godMode = false;
        this.stats = new short[45];
        // params 23 to 27 seed stats 15, 16, 12, 17 and 18; stats[17] is the stamina cost that
        // light and strong attacks check.
        this.stats[15] = this.params[23];
        this.stats[16] = this.params[24];
        this.stats[12] = this.params[25];
        this.stats[17] = this.params[26];
        this.stats[18] = this.params[27];
        this.stats[20] = 0;
        // Row indexes: quality q looks up stats[22 + q], so these four lines and the next make
        // qualities 0 to 4 use rows 0 to 4.
        this.stats[22] = 0;
        this.stats[23] = 1;
        this.stats[24] = 2;
        this.stats[25] = 3;
        this.stats[26] = 4;
        for (int n = 0; n < 4; ++n) {
            this.slotItems[n] = new int[] { -1 };
        }
        // The row named by stats[26] (row 4 here) gets two places, which is the two-item path in
        // equipItem, unequipItem, findEquippedItem and checkSetComplete.
        this.slotItems[this.stats[26]] = new int[] { -1, -1 };
        GameState.gold = 0;
        this.peakGold = 0;
        // A chosen class above 0 replaces the sprite set and the class index that every later
        // table lookup uses.
        if (GameState.playerClass > 0) {
            this.params[6] = (short)GameState.playerClass;
            this.stats[20] = (short)GameState.playerClass;
        }
        // stats[34] to stats[37] are the four attributes changed by attrBonuses; stats[36] also
        // scales starting hp below.
        this.stats[34] = 10;
        this.stats[35] = 10;
        this.stats[36] = 10;
        this.stats[37] = 10;
        this.stats[39] = 0;
        this.stats[21] = 10;
        this.stats[38] = 0;
        this.stats[40] = 0;
        this.stats[41] = 0;
        this.stats[42] = 0;
        this.stats[43] = 0;
        this.stats[44] = 0;
        // Skill i takes entry 2*i of the class skill set, so only the even entries are read.
        this.skills = new Skill[12];
        this.skillBase = new short[12];
        final short[] array = GameData.skillSets[this.stats[20]];
        for (int n2 = 0; n2 < 12; ++n2) {
            this.skills[n2] = new Skill(array[n2 << 1], n2);
            this.skillBase[n2] = array[n2 << 1];
        }
        this.stats[0] = 1;
        final short[] array2 = new short[12];
        for (int n3 = 0; n3 < 12; ++n3) {
            if (n3 != 11) {
                array2[n3] = (short)this.calcStat(n3, -1, -1);
            }
        }
        // Index 11 of the growth curve is the experience needed for the next level, as in levelUp.
        this.maxExp = this.calcStat(11, -1, -1);
        // The rest of the level-1 curve goes where levelUp adds its rises
        this.stats[6] = array2[4];
        this.stats[7] = array2[5];
        this.stats[8] = array2[6];
        this.stats[39] = array2[7];
        this.stats[32] = array2[8];
        // Example: a curve value of 100 with stats[36] at its starting 10 gives a maximum hp of
        // 150.
        this.stats[3] = (short)(array2[1] + this.stats[36] * 5);
        this.stats[5] = array2[3];
        // Mode 0 refills hp and stamina to the maxima just computed, after folding in any worn
        // equipment.
        this.setMaxStats((byte)0, false);
        this.params[3] = 0;
        this.nextDir = this.params[15];
        this.nextFacing = this.params[16];
        this.invincibleTimer = -1;
    }

    /**
     * For each quality row, copies attrs[4] of its worn items into stats[27 + quality]; in a
     * two-place row the later filled place's value is the one kept.
     */
    public final void applyEquipStats() {
        for (int i = 0; i < 5; ++i) {
            final int[] array = this.slotItems[this.stats[i + 22]];
            for (int i2 = 0; i2 < array.length; ++i2) {
                if (array[i2] != -1) {
                    final Equipment equipment = (Equipment)this.bagItems.get(String.valueOf(array[i2]));
                    this.stats[i + 27] = equipment.attrs[4];
                }
            }
        }
    }

    /**
     * Takes each worn item off and puts it back on, which reruns setMaxStats and the palette
     * choice; every worn id must be in bagItems.
     */
    public final void reapplyEquipment() {
        for (int i = 0; i < 5; ++i) {
            final int[] array = this.slotItems[this.stats[i + 22]];
            for (int i2 = 0; i2 < array.length; ++i2) {
                if (array[i2] != -1) {
                    final Equipment equipment = (Equipment)this.bagItems.get(String.valueOf(array[i2]));
                    this.unequipBagItem(equipment);
                    this.equipBagItem(equipment);
                }
            }
        }
    }

    /**
     * With n3 == -1, evaluates row n of the class growth table as a cubic in the level, dividing
     * each term by 100 on its own. Otherwise returns n3 * (100 / n2) / 100 plus
     * RandomUtil.nextInt(16), where n2 of -1 or 0 uses a factor of 1. Example: n2 50 and n3 300
     * give 100/50 = 2, then 300*2/100 = 6, plus the random part.
     */
    public final int calcStat(final int n, final int n2, final int n3) {
        int n5;
        if (n3 == -1) {
            // cubic growth curve for the current level
            final short lvl = this.stats[0];
            final short n6 = GameData.growthTables[this.stats[20]][n][0];
            final short n7 = GameData.growthTables[this.stats[20]][n][1];
            final short n8 = GameData.growthTables[this.stats[20]][n][2];
            final short n9 = GameData.growthTables[this.stats[20]][n][3];
            // Example: level 2 with coefficients 50, 100, 200 and 1000 gives 8*50/100 + 4*100/100
            // + 2*200/100 + 1000/100 = 4 + 4 + 4 + 10 = 22.
            n5 = lvl * lvl * lvl * n6 / 100 + lvl * lvl * n7 / 100 + lvl * n8 / 100 + n9 / 100;
        }
        else {
            int n10 = 1;
            if (n2 != -1 && n2 != 0) {
                n10 = 100 / n2;
            }
            n5 = n3 * n10 / 100 + RandomUtil.nextInt(16);
        }
        return n5;
    }

    /**
     * b is a reason code: 0 from init and levelUp, 1 from equip changes, 2 from cancelSkills and 6
     * from useStoredItem. Only b == 0 or a true b2 refills hp and stamina.
     */
    public final void setMaxStats(final byte b, final boolean b2) {
        // Worn equipment and bonusStats (the 12 stats of Equipment.statNames) sit on top of the
        // hero's own values; statCache holds what was added last time, so it is taken back first.
        final short[] sum = new short[12];
        // Every place in every row is looked up; -1 or an unknown id gives null and adds nothing.
        for (int n = 0; n < this.slotItems.length; ++n) {
            for (int n2 = 0; this.slotItems[n] != null && n2 < this.slotItems[n].length; ++n2) {
                final Equipment equipment = (Equipment)this.bagItems.get(String.valueOf(this.slotItems[n][n2]));
                for (int i = 0; equipment != null && i < 12; ++i) {
                    sum[i] += equipment.baseStats[i];
                }
            }
        }
        for (int i = 0; i < 12; ++i) {
            sum[i] += this.bonusStats[i];
            if (Player2.statIndex[i] >= 0) {
                // Only the change since the last call is applied. For example, if stat 1 summed to
                // 10 before and sums to 15 now, stats[3] rises by 5.
                this.stats[Player2.statIndex[i]] += (short)(sum[i] - this.statCache[i]);
            }
        }
        this.statCache = sum;
        // A new or levelled-up hero (0), or a refill, starts full; otherwise the values stay
        // within their maxima.
        if (b == 0 || b2) {
            this.stats[2] = this.stats[3];
            this.stats[4] = this.stats[5];
        }
        this.onStatsChanged();
    }

    /**
     * State 100 (scripted walk) uses animation 1 and state 31 uses animation 31; every other state
     * takes column 0 of indexTable.
     */
    public final void updateAction() {
        if (this.params[3] == 100) {
            super.setAnimation((short)1);
            return;
        }
        if (this.params[3] == 31) {
            super.setAnimation((short)31);
            return;
        }
        if (Player2.indexTable[this.params[3]][0] >= 0) {
            super.setAnimation(Player2.indexTable[this.params[3]][0]);
        }
    }

    /**
     * Per-frame logic; it returns false on every path. The order is revive, timers and the
     * companion bonus first, then the shop path, godMode refills, auto items, knockback, regen,
     * skill cooldowns, key sequences and input, and finally the state handler and frame advance.
     */
    public boolean tick() {
        // The hero is activated on the tick that reviveTimer drops from 1 to 0, not before.
        if (this.reviveTimer > 0 && --this.reviveTimer == 0) {
            this.activate();
        }
        --GameState.timeLimit;
        // companionBonusTicks is a static byte shared by all instances. With a companion it counts 0 to
        // 14, so the bonus applies every 15th tick. A companion with stats[14] == 3 raises
        // stats[2]; any other raises stats[4]. The rise is companion.stats[0] percent: 200 with
        // stats[0] 5 gains 10.
        if (this.companion != null && Player2.companionBonusTicks++ == 14) {
            if (this.companion.stats[14] == 3) {
                this.stats[2] += this.stats[2] * this.companion.stats[0] / 100;
            }
            else {
                this.stats[4] += this.stats[4] * this.companion.stats[0] / 100;
            }
            this.onStatsChanged();
            Player2.companionBonusTicks = 0;
        }
        // In a shop the hero only walks. Speed is fixed at 6 in stats[1], there is no combat, and
        // with no input the method returns before moving.
        if (this.inShop) {
            this.stats[1] = 6;
            this.pollInput();
            switch (this.actionState) {
                case 0: {
                    return false;
                }
                case 1: {
                    this.params[7] = 0;
                    this.nextDir = 2;
                    break;
                }
                case 2: {
                    this.params[7] = 0;
                    this.nextDir = 3;
                    break;
                }
                case 3: {
                    this.params[7] = 0;
                    this.nextDir = 0;
                    // Adding 1 modulo 2 flips the facing that facingOf gives for the direction, 0
                    // to 1 and 1 to 0.
                    this.nextFacing = (short)((this.facingOf(this.nextDir) + 1) % 2);
                    this.applyFacing();
                    break;
                }
                case 4: {
                    this.params[7] = 0;
                    this.nextDir = 1;
                    this.nextFacing = (short)((this.facingOf(this.nextDir) + 1) % 2);
                    this.applyFacing();
                    break;
                }
            }
            if (this.params[15] != this.nextDir) {
                this.applyDirection();
            }
            this.move(this.params[15], this.stats[1], this.stats[1]);
            return false;
        }
        // While godMode is set, stats[2] to stats[5] and stats[11] are put back to their fixed
        // values on every tick.
        if (Player2.godMode) {
            this.stats[11] = 999;
            this.stats[2] = (this.stats[3] = 9999);
            this.stats[4] = (this.stats[5] = 9999);
        }
        if (Player2.autoUseItems) {
            // The shift halves the maximum, so with a maximum of 301 hp an item is used once hp
            // falls below 150.
            if (this.stats[2] < this.stats[3] >> 1 && !GameState.players[0].useItemCategory((byte)0)) {
                GameState.players[0].useItemCategory((byte)3);
            }
            if (this.stats[4] < this.stats[5] >> 1 && !GameState.players[0].useItemCategory((byte)1)) {
                GameState.players[0].useItemCategory((byte)3);
            }
        }
        // Achievement 1 is checked every tick with the current hit count.
        Achievement.checkAchievement((byte)1, this.comboPoints / 50);
        // Knockback slide: params[9] moves by slideStep every second frame, and slideStep grows by
        // slideDelta. The slide ends when params[9] reaches anchorY or slideDelta is 0, and
        // params[9] is then set to anchorY. Landing in state 26 goes to get-up state 29.
        if (this.animating) {
            if (this.frameCounter % 2 == 0) {
                this.params[9] += this.slideStep;
                this.slideStep += this.slideDelta;
            }
            if (this.params[9] >= this.anchorY || this.slideDelta == 0) {
                this.params[9] = this.anchorY;
                if (this.params[3] == 26) {
                    this.setState((short)29);
                }
                this.params[4] = 0;
                this.animating = false;
            }
            ++this.frameCounter;
        }
        else {
            // While not sliding, anchorY follows params[9]. It therefore holds the ground line from
            // the moment a hit starts a slide; isInReach and attackTarget compare against it.
            this.anchorY = this.params[9];
        }
        ++this.regenTimer;
        // Attack states 3 to 9 and death state 31 hold the regen counter at 0, so stamina only
        // regenerates after 30 ticks spent outside them.
        switch (this.params[3]) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 31: {
                this.regenTimer = 0;
                break;
            }
            default: {
                if (this.regenTimer % 30 == 0) {
                    ++this.stats[4];
                    this.onStatsChanged();
                    this.regenTimer = 0;
                }
                break;
            }
        }
        // Each activated skill counts its cooldown down by one per tick. A skill in state 0
        // returns to state 1 when the value reaches 0.
        for (int i = 0; i < this.skills.length; ++i) {
            if (this.skills[i].isActivated()) {
                this.skills[i].resetCooldown(this.skills[i].getCooldown() - 1);
                if (this.skills[i].state == 0 && this.skills[i].getCooldown() == 0) {
                    this.skills[i].state = 1;
                }
            }
        }
        // Sequences advance only on ticks with a fresh key press; rows at -1 or -2 are left as
        // they are.
        if (KeyInput.hasPressed()) {
            // advance the key sequences of the auto skills
            for (int n5 = 0; n5 < this.autoSkillTable.length; ++n5) {
                final int n6;
                // Column 0 is the next step in the row's key sequence. -2 disables the row (row
                // 0), -1 marks a completed sequence for pollInput, and 0 or more waits for
                // keySequences[row][step]. Any other key press resets the row to its start.
                if ((n6 = this.autoSkillTable[n5][0]) >= 0) {
                    if (KeyInput.wasPressed(this.keySequences[n5][n6])) {
                        ++this.autoSkillTable[n5][0];
                        // A correct step restarts the row's timeout window, so the period counts
                        // ticks between presses.
                        this.autoSkillTable[n5][Player2.FIELD_TIMER] = 0;
                        if (this.autoSkillTable[n5][0] >= this.keySequences[n5].length) {
                            this.autoSkillTable[n5][0] = -1;
                        }
                    }
                    else {
                        this.resetAutoSkill(n5);
                    }
                }
            }
        }
        // pollInput must run before updateFacing and the state handler, because both read the
        // actionState it sets.
        this.pollInput();
        this.updateFacing();
        // comboPoints / 50 is the current hit count, because each landed hit adds 50. bestScore
        // and bestScoreOverall keep the highest count reached.
        if (this.comboPoints / 50 > this.bestScore) {
            this.bestScore = this.comboPoints / 50;
        }
        if (this.bestScore > Player2.bestScoreOverall) {
            Player2.bestScoreOverall = this.bestScore;
        }
        // A hit sets comboTimer to 0, and render() counts it up to 49. The combo count therefore
        // drops to 0 once 49 frames have been rendered without a hit.
        if (this.comboTimer % 50 == 49) {
            this.comboPoints = 0;
        }
        if (this.hasAnimation()) {
            this.onFrameStart();
        }
        // invincibleTimer stops at -1. While it is above 0, receiveHit ignores hits.
        if (this.invincibleTimer >= 0) {
            --this.invincibleTimer;
        }
        // Any handler below may call setState, which changes params[3] from the next tick on;
        // states with no case here, such as 10, simply wait.
        switch (this.params[3]) {
            case 0: {
                this.updateIdle();
                break;
            }
            case 1: {
                this.updateWalk();
                break;
            }
            case 2: {
                this.updateRun();
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                this.handleAttack();
                break;
            }
            case 7:
            case 8:
            case 9: {
                this.handleStrongAttack();
                break;
            }
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22: {
                this.updateSkill();
                break;
            }
            case 23: {
                this.updatePickup();
                break;
            }
            case 24: {
                this.updateIdleAnim();
                break;
            }
            case 25:
            case 26: {
                this.updateHurt();
                break;
            }
            case 27: {
                this.updateRecoil();
                break;
            }
            case 28: {
                this.updateFall();
                break;
            }
            case 29: {
                this.updateGetUp();
                break;
            }
            case 30: {
                this.updateRiseAttack();
                break;
            }
            case 31: {
                this.updateDeath();
                break;
            }
            case 100: {
                this.updateMoveTo();
                break;
            }
        }
        // On a tick where a hit landed (hitLanded set by checkAttackHits or hitObjects),
        // frameInfo[1] does not advance.
        if (this.hasAnimation() && !this.hitLanded) {
            this.frameInfo[1] += (short)this.frameStep();
        }
        return false;
    }

    public final void updateGetUp() {
        // The first tick that sees the animation done only sets getUpAnimDone. The next such tick
        // moves to rise-attack state 30.
        if (this.isAnimationDone()) {
            if (this.getUpAnimDone) {
                this.setState((short)30);
                this.getUpAnimDone = false;
                return;
            }
            this.getUpAnimDone = true;
        }
        if (this.hasAnimation()) {
            // The get-up animation can still deal damage on its hit frames.
            this.checkAttackHits();
        }
    }

    /**
     * Only Enemy actors count. Monster3 enemies are in reach at any height; others must be within
     * 14 of anchorY, so with anchorY 100 an enemy at 114 is in reach and one at 115 is not.
     */
    public final boolean isInReach(final Actor4 actor) {
        return actor instanceof Enemy && (actor instanceof Monster3 || Math.abs(this.anchorY - actor.params[9]) <= 14);
    }

    /**
     * Idle reacts to actionState. No input for more than 40 ticks plays the idle animation (state
     * 24), direction actions walk, double presses run, action 18 picks up or attacks, and skill
     * actions enter the matching skillIds state.
     */
    public final void updateIdle() {
        switch (this.actionState) {
            case 0: {
                ++this.stateTicks;
                if (this.stateTicks > 40) {
                    this.setState((short)24);
                    return;
                }
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 13: {
                if (this.params[15] != this.nextDir) {
                    this.applyFacing();
                    this.applyDirection();
                    this.setState((short)1);
                    return;
                }
                this.setState((short)1);
                return;
            }
            case 9:
            case 10:
            case 11:
            case 12: {
                this.setState((short)2);
                return;
            }
            case 18: {
                // The first entity in Monster.entities touching the hero is handed to the player
                // and removed, and the hero enters pickup state 23. Without one, action 18 starts
                // light attack 3 instead.
                int n = 0;
                int i = 0;
                while (i < Monster.entities.size()) {
                    final Actor3 actor3;
                    if ((actor3 = (Actor3)Monster.entities.elementAt(i)) != null && actor3.collidesWith(this)) {
                        actor3.onFrameUpdate(GameState.player);
                        Monster.entities.removeElementAt(i);
                        n = 1;
                        break;
                    }
                    ++i;
                }
                if (n == 0) {
                    this.setState((short)3);
                    return;
                }
                this.setState((short)23);
                return;
            }
            case 19: {
                this.setState(this.skillIds[0]);
                return;
            }
            case 20: {
                this.setState(this.skillIds[1]);
                return;
            }
            case 21: {
                this.setState(this.skillIds[2]);
                return;
            }
            case 22: {
                this.setState(this.skillIds[3]);
                return;
            }
            case 30: {
                this.setState(this.skillIds[4]);
                return;
            }
            case 31: {
                this.setState(this.skillIds[5]);
                break;
            }
        }
    }

    /**
     * While the animation runs and nothing is grabbed, the first hostile, active, attackable actor
     * in actorOrder whose bounds meet the attack box is grabbed. It is placed one pixel ahead of
     * and above the hero and turned to face it, and walking is skipped on that tick.
     */
    public final void updateWalk() {
        if (this.hasAnimation() && this.targetSlot == -1) {
            this.targetSlot = -1;
            boolean found = false;
            for (int n2 = 0; n2 < GameState.actorCount; ++n2) {
                final Actor4 target = GameState.actors[GameState.actorOrder[n2]];
                if (target != null && this.isHostileTo(target) && target.isActive() && target.canBeAttacked()
                        && RandomUtil.intersects(this.getAttackBox(), target.getBounds())) {
                    this.targetSlot = GameState.actorOrder[n2];
                    found = true;
                    break;
                }
            }
            if (found) {
                // grab the target in front of the player
                GameState.actors[this.targetSlot].nextFacing = oppositeFacing(this.params[16]);
                if (this.params[16] == 0) {
                    GameState.actors[this.targetSlot].params[8] = (short)(this.params[8] - 1);
                }
                else {
                    GameState.actors[this.targetSlot].params[8] = (short)(this.params[8] + 1);
                }
                GameState.actors[this.targetSlot].params[9] = (short)(this.params[9] - 1);
                return;
            }
        }
        // blocked comes from updateFacing on a direct reversal, so the hero stops in idle rather
        // than turning in place.
        if (this.blocked) {
            this.setState((short)0);
            return;
        }
        switch (this.actionState) {
            case 0: {
                this.setState((short)0);
                return;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                if (this.params[15] != this.nextDir) {
                    this.applyFacing();
                    this.applyDirection();
                }
                // Walking speed stats[1] is twice getSpeed; setState recomputes it on each state
                // change.
                this.move(this.params[15], this.stats[1], this.stats[1]);
                return;
            }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                this.setState((short)2);
                return;
            }
            // Action 17 holds the current state without moving.
            case 17: {
                return;
            }
            case 18: {
                int n5 = 0;
                for (int n6 = 0; n6 < Monster.entities.size(); ++n6) {
                    final Actor3 actor2;
                    if ((actor2 = (Actor3)Monster.entities.elementAt(n6)) != null && actor2.collidesWith(this)) {
                        actor2.onFrameUpdate(GameState.player);
                        Monster.entities.removeElementAt(n6);
                        n5 = 1;
                        break;
                    }
                }
                if (n5 == 0) {
                    this.setState((short)3);
                    return;
                }
                this.setState((short)23);
                return;
            }
            case 19: {
                this.setState(this.skillIds[0]);
                return;
            }
            case 20: {
                this.setState(this.skillIds[1]);
                return;
            }
            case 21: {
                this.setState(this.skillIds[2]);
                return;
            }
            case 22: {
                this.setState(this.skillIds[3]);
                return;
            }
            case 30: {
                this.setState(this.skillIds[4]);
                return;
            }
            case 31: {
                this.setState(this.skillIds[5]);
                return;
            }
        }
    }

    /**
     * Running carries on for a few ticks after input ends. With no input, stateTicks goes 0, -1,
     * ... -6 and the hero returns to idle on the sixth tick, still moving on each of those ticks.
     */
    public final void updateRun() {
        if (this.blocked) {
            this.setState((short)0);
            return;
        }
        switch (this.actionState) {
            case 0: {
                if (this.stateTicks > 0) {
                    this.stateTicks = -1;
                }
                else {
                    --this.stateTicks;
                }
                if (this.stateTicks < -5) {
                    this.setState((short)0);
                }
                this.move(this.params[15], this.stats[1], this.stats[1]);
                return;
            }
            case 1:
            case 2:
            case 3:
            case 4: {
                if (this.params[15] != this.nextDir) {
                    this.applyFacing();
                    this.applyDirection();
                }
                this.move(this.params[15], this.stats[1], this.stats[1]);
                return;
            }
            case 9:
            case 10:
            case 11:
            case 12: {
                if (this.params[15] != this.nextDir) {
                    this.applyFacing();
                    this.applyDirection();
                }
                this.move(this.params[15], this.stats[1], this.stats[1]);
                return;
            }
            case 17: {
                return;
            }
            case 18: {
                // Attacking while running starts the strong chain at state 7 in the facing
                // direction.
                this.nextDir = this.directionOf(this.params[16]);
                this.applyDirection();
                this.setState((short)7);
                return;
            }
            case 19: {
                this.setState(this.skillIds[0]);
                return;
            }
            case 20: {
                this.setState(this.skillIds[1]);
                return;
            }
            case 21: {
                this.setState(this.skillIds[2]);
                return;
            }
            case 22: {
                this.setState(this.skillIds[3]);
                return;
            }
            case 30: {
                this.setState(this.skillIds[4]);
                return;
            }
            case 31: {
                this.setState(this.skillIds[5]);
                return;
            }
        }
    }

    /**
     * Light attack chain, states 3 to 6. While the animation runs, stats are refreshed, hits are
     * checked and the direction is locked to the facing.
     */
    public final void handleAttack() {
        if (this.hasAnimation()) {
            this.onStatsChanged();
            this.checkAttackHits();
            this.nextDir = this.directionOf(this.params[16]);
            this.applyDirection();
        }
        switch (this.actionState) {
            // Without input, a finished step still advances while bufferedAttacks remain. After
            // step 3 the chain ends in idle.
            case 0: {
                if (this.isAnimationDone()) {
                    if (this.bufferedAttacks > 0) {
                        --this.bufferedAttacks;
                        ++this.comboStep;
                        if (this.comboStep > 3) {
                            this.comboStep = 0;
                            this.setState((short)0);
                            return;
                        }
                        this.setState((short)(3 + this.comboStep));
                        return;
                    }
                    else {
                        this.setState((short)0);
                        return;
                    }
                }
                break;
            }
            // Direction input ends the chain once the step's animation finishes: the hero walks,
            // or runs for actions 9 to 12, and may turn at once.
            case 1:
            case 2:
            case 3:
            case 4: {
                if (this.isAnimationDone()) {
                    this.setState((short)1);
                }
                if (this.params[15] != this.nextDir) {
                    this.applyFacing();
                    this.applyDirection();
                    return;
                }
                break;
            }
            case 9:
            case 10:
            case 11:
            case 12: {
                if (this.isAnimationDone()) {
                    this.setState((short)2);
                }
                if (this.params[15] != this.nextDir) {
                    this.applyFacing();
                    this.applyDirection();
                    return;
                }
                break;
            }
            case 17: {
                return;
            }
            // Each tick with action 18 adds one to bufferedAttacks. When the animation
            // ends, one buffered tick is spent to advance comboStep, and after step 3 the chain
            // wraps to state 3.
            case 18: {
                ++this.bufferedAttacks;
                if (this.isAnimationDone()) {
                    if (this.bufferedAttacks > 0) {
                        --this.bufferedAttacks;
                        ++this.comboStep;
                    }
                    else {
                        this.comboStep = 0;
                    }
                    // Example: at step 3 with a buffered press the step becomes 4, wraps to 0, and
                    // the chain restarts at state 3.
                    if (this.comboStep > 3) {
                        this.comboStep = 0;
                    }
                    this.setState((short)(3 + this.comboStep));
                    return;
                }
                break;
            }
            case 19: {
                this.setState(this.skillIds[0]);
                return;
            }
            case 20: {
                this.setState(this.skillIds[1]);
                return;
            }
            case 21: {
                this.setState(this.skillIds[2]);
                return;
            }
            case 22: {
                this.setState(this.skillIds[3]);
                return;
            }
            case 30: {
                this.setState(this.skillIds[4]);
                return;
            }
            case 31: {
                this.setState(this.skillIds[5]);
                return;
            }
        }
    }

    /**
     * Strong attack chain, states 7 to 9. Unlike the light chain, it checks hits every tick and
     * keeps moving the hero at stats[1] in most branches.
     */
    public final void handleStrongAttack() {
        this.checkAttackHits();
        switch (this.actionState) {
            case 0: {
                if (this.isAnimationDone()) {
                    if (this.bufferedAttacks > 0) {
                        --this.bufferedAttacks;
                        ++this.comboStep;
                        // Example: from step 2, a buffered press makes step 3, which ends the
                        // chain in idle instead of starting a fourth strong attack.
                        if (this.comboStep <= 2) {
                            this.setState((short)(7 + this.comboStep));
                        }
                        else {
                            this.comboStep = 0;
                            this.setState((short)0);
                        }
                    }
                    else {
                        this.setState((short)0);
                    }
                }
                this.move(this.params[15], this.stats[1], this.stats[1]);
                return;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                if (this.isAnimationDone()) {
                    this.setState((short)2);
                }
                if (this.params[15] != this.nextDir) {
                    this.applyFacing();
                    this.applyDirection();
                }
                this.move(this.params[15], this.stats[1], this.stats[1]);
                return;
            }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                if (this.isAnimationDone()) {
                    this.setState((short)2);
                }
                if (this.params[15] != this.nextDir) {
                    this.applyFacing();
                    this.applyDirection();
                }
                this.move(this.params[15], this.stats[1], this.stats[1]);
                return;
            }
            // Action 17 waits for the animation to end and then idles.
            case 17: {
                if (this.isAnimationDone()) {
                    this.setState((short)0);
                    return;
                }
                break;
            }
            case 18: {
                ++this.bufferedAttacks;
                if (this.isAnimationDone()) {
                    if (this.bufferedAttacks > 0) {
                        --this.bufferedAttacks;
                        ++this.comboStep;
                    }
                    else {
                        this.comboStep = 0;
                    }
                    if (this.comboStep > 2) {
                        this.comboStep = 0;
                    }
                    this.setState((short)(7 + this.comboStep));
                    return;
                }
                break;
            }
            case 19: {
                this.setState(this.skillIds[0]);
                return;
            }
            case 20: {
                this.setState(this.skillIds[1]);
                return;
            }
            case 21: {
                this.setState(this.skillIds[2]);
                return;
            }
            case 22: {
                this.setState(this.skillIds[3]);
                return;
            }
            case 30: {
                this.setState(this.skillIds[4]);
                return;
            }
            case 31: {
                this.setState(this.skillIds[5]);
                return;
            }
        }
    }

    /**
     * Skill states 11 to 22. stateTicks counts the skill's ticks, directions 1 to 4 may turn the
     * hero, and the skill ends in idle when its animation finishes.
     */
    public void updateSkill() {
        ++this.stateTicks;
        switch (this.actionState) {
            case 1:
            case 2:
            case 3:
            case 4: {
                if (this.params[15] != this.nextDir) {
                    this.applyFacing();
                    this.applyDirection();
                    break;
                }
                break;
            }
        }
        this.checkAttackHits();
        if (this.isAnimationDone()) {
            this.setState((short)0);
        }
    }

    public final void updatePickup() {
        if (this.isAnimationDone()) {
            this.setState((short)0);
        }
    }

    public final void updateRiseAttack() {
        // The rise attack after a get-up can hit, and the hero keeps moving during it.
        this.checkAttackHits();
        if (this.isAnimationDone()) {
            this.setState((short)0);
        }
        this.move(this.params[15], this.stats[1], this.stats[1]);
    }

    public final void updateIdleAnim() {
        if (this.isAnimationDone()) {
            this.setState((short)0);
        }
        this.move(this.params[15], this.stats[1], this.stats[1]);
    }

    /**
     * params[9] is restored only after the knockback slide has ended.
     */
    public final void updateHurt() {
        if (this.isAnimationDone() && !this.animating) {
            this.params[9] = this.anchorY;
            this.setState((short)0);
        }
        this.move(this.params[15], this.stats[1], this.stats[1]);
    }

    public final void updateRecoil() {
        if (this.isAnimationDone()) {
            this.setState((short)0);
        }
        this.move(this.params[15], this.stats[1], this.stats[1]);
    }

    /**
     * A finished fall leads to get-up 29, which leads to rise attack 30 and then idle.
     */
    public final void updateFall() {
        if (this.isAnimationDone()) {
            this.setState((short)29);
        }
        this.move(this.params[15], this.stats[1], this.stats[1]);
    }

    /**
     * Acts on GameState.player rather than on this actor. In the final stage the game switches to
     * state 78. Otherwise flag 8 is cleared, which keeps canBeAttacked false, the player is set to
     * get-up 29, and the game goes to state 17 with frame 31.
     */
    public void updateDeath() {
        if (this.isAnimationDone()) {
            if (GameState.finalStage) {
                GameState.setState((byte)78);
                return;
            }
            GameState.player.clearFlag(8);
            GameState.player.setState((short)29);
            FrameManager.setFrame(31);
            GameState.setState((byte)17);
        }
    }

    /**
     * Scripted walk to destX/destY. x is matched first, then y: direction 0 lowers x, 1 raises x,
     * 2 lowers y, 3 raises y. When lastX or lastY passes the destination in the current direction,
     * the coordinate is set to the destination. After 4 failed moves, or on arrival, the actor
     * idles facing destDir. If flag 2048 is set, it is cleared and the shared movingCount is
     * lowered.
     */
    public final void updateMoveTo() {
        int n = 1;
        if (this.params[8] < this.destX) {
            n = 1;
        }
        else if (this.params[8] > this.destX) {
            n = 0;
        }
        else if (this.params[9] < this.destY) {
            n = 3;
        }
        else if (this.params[9] > this.destY) {
            n = 2;
        }
        if (n != this.params[15]) {
            this.setDirection((short)n);
        }
        this.nextFacing = this.facingOf((short)n);
        this.applyFacing();
        // blockedTicks counts moves that failed; the walk ends once it reaches 4.
        if (!this.move(this.params[15], 0, 0)) {
            ++this.blockedTicks;
        }
        switch (this.params[15]) {
            case 0: {
                if (this.lastX < this.destX) {
                    this.params[8] = this.destX;
                    break;
                }
                break;
            }
            case 1: {
                if (this.lastX > this.destX) {
                    this.params[8] = this.destX;
                    break;
                }
                break;
            }
            case 2: {
                if (this.lastY < this.destY) {
                    this.params[9] = this.destY;
                    break;
                }
                break;
            }
            case 3: {
                if (this.lastY > this.destY) {
                    this.params[9] = this.destY;
                    break;
                }
                break;
            }
        }
        if (this.blockedTicks >= 4 || (this.params[8] == this.destX && this.params[9] == this.destY)) {
            this.setState((short)0);
            this.setDirection(this.destDir);
            this.nextFacing = this.facingOf(this.destDir);
            this.applyFacing();
            if (this.hasFlag(2048)) {
                this.clearFlag(2048);
                --movingCount;
            }
        }
    }

    /**
     * Draws the hero and also advances play time, level-ups, the combo display and queued effects,
     * so it must run once per frame alongside tick. In a shop only the play-time step and the base
     * drawing run.
     */
    public void render(final Graphics graphics, final int n, final int n2) {
        // levelUp adds 5 to stats[38] per level; while stats[38] is above 0, effect 50 stays in
        // slot 1.
        if (this.stats[38] > 0) {
            if (Effect.slots[1] == null) {
                Effect.spawnSlot((byte)1, GameState.effectSheet, (short)50, 45, 50, null, (byte)(-1));
            }
        }
        else {
            // Slot 1 is emptied as soon as stats[38] is 0 or below.
            Effect.slots[1] = null;
        }
        final int t = GameState.frameMillis;
        this.playTimeMillis += t;
        // SaveSlots.slot is 1-based here, so slot 1 uses entry 0.
        SaveSlots.playTimes[SaveSlots.slot - 1] += t;
        Achievement.checkAchievement((byte)0, GameState.frameMillis);
        if (this.inShop) {
            super.render(graphics, n, n2);
            return;
        }
        final SpriteSet spriteSet;
        if ((spriteSet = this.getSpriteSet()) == null) {
            return;
        }
        spriteSet.drawFrameWithPalette(graphics, this.params[7], this.frameInfo[0], n, n2, this.params[16] == 0, this.paletteSelection, false);
        if (!this.hasFlag(8192)) {
            this.drawStatus(graphics, n, n2 - 50);
        }
        // At most one level per frame. levelUp zeroes pendingExp, but at a level cap it returns
        // without doing so, which leaves this check true on every frame.
        if (this.pendingExp >= this.maxExp) {
            this.levelUp(1);
            // levelUp has already raised the level here, so the effect is skipped when the new
            // level is 60 without purchased[8], or 120.
            if ((GameSmsBilling.purchased[8] || this.stats[0] < 60) && this.stats[0] < 120) {
                Effect.spawnSlot((byte)0, GameState.effectSheet, (short)40, 160, 120, null, (byte)1);
                Player2.idleTicks = 0;
            }
        }
        this.levelUpEffectBusy = (Effect.slots[0] != null && !Effect.slots[0].isAtRest());
        if (this.pendingRefresh && !this.levelUpEffectBusy && Player2.idleTicks != 0) {
            this.pendingRefresh = false;
        }
        ++Player2.idleTicks;
        // Example for a count of 12: digit 1 goes at x 210, digit 2 at x 235, and effect 30 at x
        // 280.
        if (Player2.showNumber) {
            Player2.showNumber = false;
            final String value = String.valueOf(this.comboPoints / 50);
            if (this.comboPoints / 50 != 0) {
                for (int i = 0; i < value.length(); ++i) {
                    Effect.spawnTimed(GameState.effectSheet, (short)(20 + value.charAt(i) - 48), 260 - (value.length() - i) * 25, 70, 0, 0, 0, 0, 0, 0, null, (byte)1);
                    if (i == value.length() - 1) {
                        Effect.spawnTimed(GameState.effectSheet, (short)30, 280, 70, 0, 0, 0, 0, 0, 0, null, (byte)1);
                    }
                }
            }
        }
        this.critEffectBusy = (Effect.slots[5] != null && !Effect.slots[5].isAtRest());
        // The critical effect is picked at random from 37 to 39 and comes with a screen shake.
        if (Player2.showCrit && !this.critEffectBusy) {
            Effect.spawnFixed((byte)5, GameState.effectSheet, (short)(RandomUtil.nextInt(3) + 37), Player2.hitX, Player2.hitY, (byte)1);
            GameState.shake(2, 400);
            Player2.showCrit = false;
        }
        this.skillEffectBusy = (Effect.slots[2] != null && !Effect.slots[2].isAtRest());
        if (this.pendingSkillEffect && !this.skillEffectBusy) {
            // The effect position converts the hero's world position to the screen by subtracting
            // the camera.
            Effect.spawnSlot((byte)2, GameState.effectSheet, (short)53, this.params[8] - GameState.cameraX, this.params[9] - GameState.cameraY, this, (byte)1);
            this.pendingSkillEffect = false;
        }
        // combo timeout bar
        if (this.comboTimer % 50 < 49) {
            // comboTimer only rises here and stops at 49, and tick then clears the combo.
            ++this.comboTimer;
            // Anchor 10 is RIGHT | VCENTER in MIDP Graphics, so the image's right edge sits at x
            // 308.
            graphics.drawImage(GameState.comboImage, 308, 110, 10);
            graphics.setColor(16769536);
            // The bar shrinks as comboTimer rises. At 0 it is 71 pixels wide from x 233; at 25 it
            // is 36 wide from x 268.
            graphics.fillRect(233 + this.comboTimer * 71 / 50, 109, 71 - this.comboTimer * 71 / 50, 1);
            graphics.setColor(16719360);
            graphics.fillRect(233 + this.comboTimer * 71 / 50, 110, 71 - this.comboTimer * 71 / 50, 1);
        }
        final int combo = this.comboPoints / 50;
        final StringBuffer buffer = new StringBuffer();
        buffer.append("攻击力+");
        int bonus = 0;
        // Same thresholds as the damage bonus in checkAttackHits: 20 hits give 5 percent, 50 give
        // 20, 100 give 50, 150 give 100 and 200 give 200.
        if (combo >= 200) {
            bonus = 200;
        }
        else if (combo >= 150) {
            bonus = 100;
        }
        else if (combo >= 100) {
            bonus = 50;
        }
        else if (combo >= 50) {
            bonus = 20;
        }
        else if (combo >= 20) {
            bonus = 5;
        }
        if (bonus != 0) {
            buffer.append(bonus);
        }
        buffer.append("%");
        // only drawn when a bonus value was appended
        if (buffer.length() != 5) {
            // Each character takes 12 pixels and the box ends at x 315. Example: a 7-character
            // label is 84 wide, runs from x 231 and is centred at x 273.
            final int width = buffer.length() * 12;
            final int left = 315 - width;
            HudRenderer.fillPolygonAlpha(graphics, 0, left, 115, width, 22, 60);
            TextDraw.drawText(graphics, buffer.toString(), left + width / 2, 126, 3, 7729884);
        }
    }

    public final byte[][] getCollisionMask() {
        return null;
    }

    /**
     * stats[2] of -1 makes the actor untargetable whatever its flags. Otherwise it needs flags 16
     * and 8, not flag 8192, a state other than 31, 25, 28, 11 and 30, and invincibleTimer at most 0.
     */
    public final boolean canBeAttacked() {
        if (this.stats != null && this.stats[2] == -1) {
            return false;
        }
        return this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.params[3] != 31 && this.params[3] != 25 && this.params[3] != 28 && this.params[3] != 11 && this.params[3] != 30 && this.invincibleTimer <= 0;
    }

    /**
     * Turns actionState into nextFacing and nextDir. Actions 3, 5, 7, 11, 13 and 15 face 0, and 4,
     * 6, 8, 12, 14 and 16 face 1. The pairs 1/9, 2/10, 3/11, 4/12, 5/13, 6/14, 7/15 and 8/16 give
     * directions 2, 3, 0, 1, 4, 5, 6 and 7. Other actions keep the previous values.
     */
    public void updateFacing() {
        this.blocked = false;
        switch (this.actionState) {
            case 3:
            case 5:
            case 7:
            case 11:
            case 13:
            case 15: {
                this.nextFacing = 0;
                break;
            }
            case 4:
            case 6:
            case 8:
            case 12:
            case 14:
            case 16: {
                this.nextFacing = 1;
                break;
            }
        }
        switch (this.actionState) {
            case 1:
            case 9: {
                this.nextDir = 2;
                break;
            }
            case 2:
            case 10: {
                this.nextDir = 3;
                break;
            }
            case 3:
            case 11: {
                this.nextDir = 0;
                break;
            }
            case 4:
            case 12: {
                this.nextDir = 1;
                break;
            }
            case 5:
            case 13: {
                this.nextDir = 4;
                break;
            }
            case 6:
            case 14: {
                this.nextDir = 5;
                break;
            }
            case 7:
            case 15: {
                this.nextDir = 6;
                break;
            }
            case 8:
            case 16: {
                this.nextDir = 7;
                break;
            }
        }
        // a reversal of direction blocks the move for this tick
        if (this.nextDir == 2 && this.params[15] == 3) {
            this.blocked = true;
            return;
        }
        if (this.nextDir == 3 && this.params[15] == 2) {
            this.blocked = true;
            return;
        }
        if (this.nextDir == 0 && this.params[15] == 1) {
            this.blocked = true;
            return;
        }
        if (this.nextDir == 1 && this.params[15] == 0) {
            this.blocked = true;
            return;
        }
        if (this.nextDir == 4 && this.params[15] == 7) {
            this.blocked = true;
            return;
        }
        if (this.nextDir == 7 && this.params[15] == 4) {
            this.blocked = true;
            return;
        }
        if (this.nextDir == 5 && this.params[15] == 6) {
            this.blocked = true;
            return;
        }
        if (this.nextDir == 6 && this.params[15] == 5) {
            this.blocked = true;
        }
    }

    /**
     * actionState keeps its old value while effect slot 8 runs in mode 5, and becomes 0 in any
     * game state other than 4.
     */
    private void pollInput() {
        if (Effect.slots[8] != null && Effect.slots[8].mode == 5) {
            return;
        }
        if (GameState.state != 4) {
            this.actionState = 0;
            return;
        }
        int n = 0;
        this.actionState = 0;
        // The first held mask wins, in this order.
        if (KeyInput.isHeld(65)) {
            this.actionState = 1;
        }
        else if (KeyInput.isHeld(4098)) {
            this.actionState = 2;
        }
        else if (KeyInput.isHeld(260)) {
            this.actionState = 3;
        }
        else if (KeyInput.isHeld(1032)) {
            this.actionState = 4;
        }
        // Completed rows (column 0 at -1) choose the action. n holds the chosen row and starts at
        // row 0, whose priority -1 is below every other, so a completed row also overrides a held
        // direction. A later completed row wins only with strictly higher priority, and the row it
        // displaces is reset.
        for (int i = 0; i < this.autoSkillTable.length; ++i) {
            if (this.autoSkillTable[i][0] == -1) {
                if (this.actionState == 0) {
                    this.actionState = this.autoSkillTable[i][Player2.FIELD_STATE];
                    n = i;
                    // A once row whose last key is still held stays completed and fires again on
                    // the next tick, except an attack row (state 18) without GameState.holdAttack,
                    // which is cancelled. Otherwise the row resets after firing. Without
                    // holdAttack, a released once attack row also gives no action, so single
                    // attack presses come from row 7.
                    if (this.autoSkillTable[i][Player2.FIELD_ONCE] == 1 && KeyInput.isHeld(this.keySequences[i][this.keySequences[i].length - 1])) {
                        if (!GameState.holdAttack && this.autoSkillTable[i][Player2.FIELD_STATE] == 18) {
                            this.actionState = 0;
                            this.resetAutoSkill(i);
                        }
                    }
                    else {
                        if (!GameState.holdAttack && this.autoSkillTable[i][Player2.FIELD_ONCE] == 1 && this.autoSkillTable[i][Player2.FIELD_STATE] == 18) {
                            this.actionState = 0;
                        }
                        this.resetAutoSkill(i);
                    }
                }
                else if (this.autoSkillTable[i][Player2.FIELD_PRIORITY] > this.autoSkillTable[n][Player2.FIELD_PRIORITY]) {
                    this.resetAutoSkill(n);
                    this.actionState = this.autoSkillTable[i][Player2.FIELD_STATE];
                    n = i;
                    if (this.autoSkillTable[i][Player2.FIELD_ONCE] == 1 && KeyInput.isHeld(this.keySequences[i][this.keySequences[i].length - 1])) {
                        if (!GameState.holdAttack && this.autoSkillTable[i][Player2.FIELD_STATE] == 18) {
                            this.actionState = 0;
                            this.resetAutoSkill(i);
                        }
                    }
                    else {
                        if (!GameState.holdAttack && this.autoSkillTable[i][Player2.FIELD_ONCE] == 1 && this.autoSkillTable[i][Player2.FIELD_STATE] == 18) {
                            this.actionState = 0;
                        }
                        this.resetAutoSkill(i);
                    }
                }
            }
            else if (this.autoSkillTable[i][0] >= 0) {
                // Pending rows time out. The timer rises once per poll and the row restarts at
                // each multiple of its period, for example six polls after the last correct press
                // when the period is 6.
                ++this.autoSkillTable[i][Player2.FIELD_TIMER];
                if (this.autoSkillTable[i][Player2.FIELD_TIMER] % this.autoSkillTable[i][Player2.FIELD_PERIOD] == 0) {
                    this.resetAutoSkill(i);
                }
            }
        }
    }

    /**
     * n == -1 resets every row; row 0 at -2 is never enabled.
     */
    private void resetAutoSkill(final int n) {
        if (n == -1) {
            for (int i = 0; i < this.autoSkillTable.length; ++i) {
                if (this.autoSkillTable[i][0] != -2) {
                    this.autoSkillTable[i][0] = 0;
                    this.autoSkillTable[i][Player2.FIELD_TIMER] = 0;
                }
            }
            return;
        }
        if (this.autoSkillTable[n][0] != -2) {
            this.autoSkillTable[n][0] = 0;
            this.autoSkillTable[n][Player2.FIELD_TIMER] = 0;
        }
    }

    /**
     * Loops instead of recursing when a skill is refused. newState becomes 0 and the whole change
     * runs again, including onStateExit and the lastState update.
     */
    public final void setState(short newState) {
        while (true) {
            this.requestedState = newState;
            this.prevState = this.params[3];
            // n starts at 12, and each skill case falls through to case 22, lowering it once per
            // case. State 15 passes 8 cases and uses skills[4].
            int n = 12;
            this.onStateExit();
            this.lastState = this.params[3];
            this.params[3] = newState;
            this.stateTicks = 0;
            this.applyFacing();
            this.applyDirection();
            switch (this.lastState) {
                case 0: {
                    // Leaving idle always restarts the light chain count.
                    this.comboStep = 0;
                    break;
                }
            }
            switch (this.params[3]) {
                case 1: {
                    // targetSlot is cleared so that updateWalk can grab a new target.
                    this.targetSlot = -1;
                    break;
                }
                case 3: {
                    this.bufferedAttacks = 0;
                    this.comboStep = 0;
                    this.targetSlot = -1;
                    break;
                }
                case 4: {
                    this.bufferedAttacks = 0;
                    this.comboStep = 1;
                    this.targetSlot = -1;
                    break;
                }
                case 5: {
                    this.bufferedAttacks = 0;
                    this.comboStep = 2;
                    this.targetSlot = -1;
                    break;
                }
                case 6: {
                    this.bufferedAttacks = 0;
                    this.comboStep = 3;
                    this.targetSlot = -1;
                    break;
                }
                // falls through to turn the skill state into its index in skills
                case 11: {
                    --n;
                }
                case 12: {
                    --n;
                }
                case 13: {
                    --n;
                }
                case 14: {
                    --n;
                }
                case 15: {
                    --n;
                }
                case 16: {
                    --n;
                }
                case 17: {
                    --n;
                }
                case 18: {
                    --n;
                }
                case 19: {
                    --n;
                }
                case 20: {
                    --n;
                }
                case 21: {
                    --n;
                }
                case 22: {
                    --n;
                    this.nextDir = this.directionOf(this.params[16]);
                    this.applyDirection();
                    short firstStat = this.skills[n].getFirstStat();
                    // Skills cost no stamina before level index 3.
                    if (GameState.levelIndex < 3) {
                        firstStat = 0;
                    }
                    // Refusals are checked in order: not activated, still cooling down (a message
                    // event), then not enough stamina (event 9).
                    if (!this.skills[n].isActivated()) {
                        newState = 0;
                        continue;
                    }
                    // A non-zero cooldown means the skill is still cooling down. update()
                    // lowers it by one each tick while the skill is activated.
                    if (this.skills[n].getCooldown() != 0) {
                        GameState.events.addElement(new GameEvent(13, "技能冷却中!", this.params[8], this.params[9]));
                        newState = 0;
                        continue;
                    }
                    if (this.stats[4] - firstStat < 0) {
                        GameState.events.addElement(new GameEvent(9, -1, this.params[8], this.params[9]));
                        newState = 0;
                        continue;
                    }
                    // Stamina is charged only after all three checks pass.
                    this.addStamina(-firstStat, false);
                    // Starts the cooldown: cooldown goes to the skill's cooldownLength and state to 0.
                    // update() puts state back to 1 once cooldown reaches 0.
                    this.skills[n].resetCooldown(this.skills[n].getCooldownLength());
                    this.skills[n].state = 0;
                }
                // Skill states fall through into this case after a successful start, so starting a
                // skill also sets invincibleTimer to 40. While it is set, receiveHit ignores hits and
                // canBeAttacked is false. A refused skill loops back with state 0 before it gets
                // here.
                case 29: {
                    this.invincibleTimer = 40;
                    break;
                }
                // States 25 and 28 end invincibility at once, so the hero can be hit again.
                case 25:
                case 28: {
                    this.invincibleTimer = 0;
                    break;
                }
                case 31: {
                    this.invincibleTimer = 40;
                    break;
                }
            }
            switch (this.params[3]) {
                // Light attacks 3 to 5 need stats[17] stamina. Without it the hero drops to idle
                // with event 9, and the return skips the rest of this pass because the inner
                // setState already did that work.
                case 3:
                case 4:
                case 5: {
                    this.pendingSkillEffect = false;
                    if (this.stats[4] < this.stats[17]) {
                        this.setState((short)0);
                        GameState.events.addElement(new GameEvent(9, -1, this.params[8], this.params[9]));
                        return;
                    }
                    break;
                }
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22: {
                    // newState is the state requested in this pass, so pendingSkillEffect is raised only
                    // when entering a skill from a different state. render() then shows effect 53
                    // once effect slot 2 is free.
                    if (this.lastState != newState) {
                        this.pendingSkillEffect = true;
                    }
                    break;
                }
                default: {
                    this.pendingSkillEffect = false;
                    break;
                }
            }
            // Sets the animation and recomputes the speed for the new state.
            this.updateAction();
            this.stats[1] = (short)(this.getSpeed() << 1);
            return;
        }
    }

    /**
     * Works only on frames where updateAttackBox reports an active box; hitLevel is the frame's
     * event type. Type 7 on the first sub-frame spawns a summon from table param1, offset by 16
     * for class 1. A level above 4 shakes the screen on each landed hit.
     */
    public final void checkAttackHits() {
        if (this.hasAnimation() && this.updateAttackBox()) {
            final int hitLevel;
            if ((hitLevel = GameState.spriteSets[this.params[6]].getEventType(this.params[7], this.frameInfo[0])) == 7 && this.frameInfo[1] == 0) {
                int summonId = GameState.spriteSets[this.params[6]].getEventParam1(this.params[7], this.frameInfo[0]);
                if (this.stats[20] == 1) {
                    summonId += 16;
                }
                Summon.spawnFromTable((short)summonId, this);
            }
            // Strong attacks take stats[17] stamina on every active frame, or only show event 9
            // when short; the attack itself still proceeds.
            if (this.params[3] == 7 || this.params[3] == 8 || this.params[3] == 9) {
                if (this.stats[4] < this.stats[17]) {
                    GameState.events.addElement(new GameEvent(9, -1, this.params[8], this.params[9]));
                }
                else {
                    this.addStamina(-this.stats[17], false);
                }
            }
            // hitLanded is cleared here and set again by any hit that lands this frame.
            this.hitLanded = false;
            for (int i = 0; i < GameState.actorCount; ++i) {
                final Actor4 v;
                if ((v = GameState.actors[GameState.actorOrder[i]]) != null && this.isHostileTo(v) && v.isActive() && v.canBeAttacked()
                        && RandomUtil.intersects(this.getAttackBox(), v.getBounds())) {
                    // A GameScreen target hit by a non-GameScreen attacker goes through
                    // attackTarget, and a GameScreen attacker only calls tryAttack. Everything
                    // else takes the enemy path below.
                    if (!(this instanceof GameScreen) && v instanceof GameScreen) {
                        this.attackTarget(v, hitLevel);
                    }
                    else if (this instanceof GameScreen) {
                        ((GameScreen)this).tryAttack(false);
                    }
                    else {
                        boolean b2 = false;
                        // dodge roll, harder while the target is attacking
                        if ((v.params[3] == 3 || v.params[3] == 4 || v.params[3] == 5 || v.params[3] == 6 || v.params[3] == 7) && RandomUtil.chance(v.stats[13] / 3, 100) || (v.params[3] != 3 && v.params[3] != 4 && v.params[3] != 5 && v.params[3] != 6 && v.params[3] != 7 && RandomUtil.chance(v.stats[13], 100))) {
                            b2 = true;
                            Enemy enemy;
                            // An enemy whose params[9] differs from baseY cannot dodge. It takes
                            // stats[6] plus nextInt(10) percent of it instead: 80 with a roll of 5
                            // gives 84.
                            if (v instanceof Enemy && (enemy = (Enemy)v).params[9] != enemy.baseY) {
                                b2 = false;
                                v.receiveHit(this, RandomUtil.nextInt(10) * this.stats[6] / 100 + this.stats[6]);
                                this.hitLanded = true;
                                continue;
                            }
                            if (b2) {
                                // A dodge sets the target to state 9 with effect 54 above it, and
                                // no damage or combo points follow.
                                v.setState((short)9);
                                Effect.spawnEffect(GameState.effectSheet, (short)54, v.params[8], v.params[9] - 40, (byte)1);
                            }
                        }
                        if (!b2) {
                            v.nextDir = this.dirTowards(v.params[8], this.params[8]);
                            // Monster3 and Fence targets keep their state. A target caught
                            // mid-attack also shows a counter effect at the screen centre.
                            if (!(v instanceof Monster3) && !(v instanceof Fence)) {
                                if (v.params[3] == 3 || v.params[3] == 4 || v.params[3] == 5 || v.params[3] == 6 || v.params[3] == 7) {
                                    Effect.spawnInPool(GameState.effectSheet, (short)(37 + RandomUtil.nextInt(3)), 160, 120, 0, 0, 0, 0, null, (byte)1);
                                }
                                if (v.params[3] == 12) {
                                    int n2 = 0;
                                    switch (this.getAttackType()) {
                                        case 0:
                                        case 4: {
                                            n2 = 13;
                                            break;
                                        }
                                        case 1: {
                                            n2 = 11;
                                            break;
                                        }
                                        case 2: {
                                            n2 = 15;
                                            break;
                                        }
                                    }
                                    v.setState((short)n2);
                                }
                                else {
                                    v.setState((short)(10 + this.getAttackType()));
                                }
                            }
                            // Example: stats[6] of 80 with a roll of 5 gives 84. A critical
                            // doubles that to 168, and 50 hits add 20 percent: 168 + 33 = 201.
                            int n4 = this.stats[6] + RandomUtil.nextInt(10) * this.stats[6] / 100;
                            final short critRate = this.stats[8];
                            // The hit position is recorded before the critical roll so render can
                            // place a queued critical effect there.
                            Player2.hitX = v.params[8];
                            Player2.hitY = v.params[9];
                            if (RandomUtil.rollPercent(critRate)) {
                                n4 <<= 1;
                                Player2.showCrit = true;
                                if (v instanceof Enemy) {
                                    ((Enemy)v).bigDigits = true;
                                }
                            }
                            else {
                                Player2.showCrit = false;
                                Effect.spawnEffect(GameState.effectSheet, (short)(RandomUtil.nextInt(6) + 31), Player2.hitX, Player2.hitY, (byte)1);
                                if (v instanceof Enemy) {
                                    ((Enemy)v).bigDigits = false;
                                }
                            }
                            // combo damage bonus
                            final int n5;
                            if ((n5 = this.comboPoints / 50) >= 200) {
                                n4 += n4 * 200 / 100;
                            }
                            else if (n5 >= 150) {
                                n4 += n4;
                            }
                            else if (n5 >= 100) {
                                n4 += n4 * 50 / 100;
                            }
                            else if (n5 >= 50) {
                                n4 += n4 * 20 / 100;
                            }
                            else if (n5 >= 20) {
                                n4 += n4 * 5 / 100;
                            }
                            // A skill scales the result by index 2 of computeStats for its level,
                            // read as a percentage: 201 with 150 gives 301.
                            if (this.params[3] >= 11 && this.params[3] <= 22) {
                                n4 = n4 * this.skills[this.params[3] - 11].computeStats(this.skills[this.params[3] - 11].level, true)[2] / 100;
                            }
                            v.receiveHit(this, n4);
                            if (hitLevel > 4) {
                                GameState.shake(5, 400);
                            }
                            this.hitLanded = true;
                            this.comboPoints += 50;
                            // A companion whose stats[14] is not 3 adds 2 extra combo points per
                            // hit while its stats[0] is below 6, and 3 otherwise.
                            if (this.companion != null && this.companion.stats[14] != 3) {
                                if (this.companion.stats[0] < 6) {
                                    this.comboPoints += 2;
                                }
                                else {
                                    this.comboPoints += 3;
                                }
                            }
                            // Restarts the combo window so render draws the full bar again.
                            this.comboTimer = 0;
                        }
                    }
                }
            }
            // Objects are checked after actors on every active frame.
            this.hitObjects();
        }
    }

    /**
     * Hit path for a GameScreen target, cast to Player2. It follows checkAttackHits with these
     * differences: the dodge set also covers states 8 and 9, the reaction state is 25 + attack
     * type, a skill adds stats[6] times its percentage instead of scaling, and comboTimer and
     * companion extras are left alone.
     */
    public final void attackTarget(final Actor4 v, final int n) {
        boolean b = false;
        final boolean b2 = v.params[3] == 3 || v.params[3] == 4 || v.params[3] == 5 || v.params[3] == 6 || v.params[3] == 7 || v.params[3] == 8 || v.params[3] == 9;
        if ((b2 && RandomUtil.chance(v.stats[13] / 3, 100)) || (!b2 && RandomUtil.chance(v.stats[13], 100))) {
            b = true;
            Player2 player2;
            // A target whose params[9] is away from its anchorY, as during a knockback slide,
            // cannot dodge and takes the plain random-scaled damage.
            if ((player2 = (Player2)v).params[9] != player2.anchorY) {
                b = false;
                v.receiveHit(this, RandomUtil.nextInt(10) * this.stats[6] / 100 + this.stats[6]);
                if (n > 4) {
                    GameState.shake(5, 400);
                }
                this.hitLanded = true;
                return;
            }
            if (b) {
                Effect.spawnEffect(GameState.effectSheet, (short)54, v.params[8], v.params[9] - 40, (byte)1);
            }
        }
        if (!b) {
            v.nextDir = this.dirTowards(v.params[8], this.params[8]);
            if (b2) {
                Effect.spawnInPool(GameState.effectSheet, (short)(37 + RandomUtil.nextInt(3)), 160, 120, 0, 0, 0, 0, null, (byte)1);
            }
            v.setState((short)(25 + this.getAttackType()));
            int n4 = this.stats[6] + RandomUtil.nextInt(10) * this.stats[6] / 100;
            final short critRate = this.stats[8];
            Player2.hitX = v.params[8];
            Player2.hitY = v.params[9];
            if (RandomUtil.rollPercent(critRate)) {
                n4 <<= 1;
                Player2.showCrit = true;
            }
            else {
                Player2.showCrit = false;
                Effect.spawnEffect(GameState.effectSheet, (short)(RandomUtil.nextInt(6) + 31), Player2.hitX, Player2.hitY, (byte)1);
            }
            final int n5;
            if ((n5 = this.comboPoints / 50) >= 200) {
                n4 += n4 * 200 / 100;
            }
            else if (n5 >= 150) {
                n4 += n4;
            }
            else if (n5 >= 100) {
                n4 += n4 * 50 / 100;
            }
            else if (n5 >= 50) {
                n4 += n4 * 20 / 100;
            }
            else if (n5 >= 20) {
                n4 += n4 * 5 / 100;
            }
            if (this.params[3] >= 11 && this.params[3] <= 22) {
                n4 += this.stats[6] * this.skills[this.params[3] - 11].computeStats(this.skills[this.params[3] - 11].level, true)[2] / 100;
            }
            v.receiveHit(this, n4);
            if (n > 4) {
                GameState.shake(5, 400);
            }
            this.hitLanded = true;
            this.comboPoints += 50;
        }
    }

    /**
     * While flag 8192 is set or invincibleTimer is above 0, the hit is ignored and false is returned.
     */
    public final boolean receiveHit(final Actor4 v, final int n) {
        if (this.hasFlag(8192)) {
            return false;
        }
        if (this.invincibleTimer > 0) {
            return false;
        }
        // A knockback slide starts only if the hero is not already sliding and the jump speed is
        // not 0. params[4] stays 100 until tick ends the slide and resets it to 0.
        this.slideStep = (short)this.getJumpSpeed();
        this.slideDelta = (short)this.getGravity();
        if (!this.animating && this.slideStep != 0) {
            this.animating = true;
            this.frameCounter = 0;
            this.params[4] = 100;
            this.anchorY = this.params[9];
        }
        int i;
        // Defence stats[7] is subtracted first, and a hit it fully absorbs still deals
        // RandomUtil.nextInt(6). Example: 84 against a defence of 30 deals 54.
        if ((i = n - this.stats[7]) <= 0) {
            i = RandomUtil.nextInt(6);
        }
        // Before level index 3, hits on the hero deal nothing, while GameScreen actors still take
        // damage.
        if (GameState.levelIndex < 3 && !(this instanceof GameScreen)) {
            i = 0;
        }
        // With flagValues[44] above 0, a hit larger than the remaining hp leaves 1 hp.
        if (GameState.flagValues[44] > 0 && this.stats[2] < i) {
            this.stats[2] = 1;
        }
        else {
            this.stats[2] -= (short)i;
        }
        this.damageTaken += i;
        GameState.events.addElement(new GameEvent(13, i, this.params[8] - 20, this.params[9]));
        // Death sets state 31 and flag 16384, and any grabbed actor is released whether or not the
        // hero died.
        if (this.stats[2] <= 0) {
            this.setState((short)31);
            this.setFlag(16384);
        }
        if (this.targetSlot != -1) {
            GameState.actors[this.targetSlot].setState((short)0);
            this.targetSlot = -1;
        }
        if (!(this instanceof GameScreen)) {
            GameState.playerHurt = true;
        }
        return true;
    }

    /**
     * n is not used. Because stats[2] is a short, subtracting 50000 always ends at 0, so unless
     * flag 8192 is set the hero dies whatever invincibleTimer holds.
     */
    public final void takeBigHit(final int n) {
        if (this.hasFlag(8192)) {
            return;
        }
        this.stats[2] = (short)Math.max(this.stats[2] - 50000, 0);
        if (this.stats[2] <= 0) {
            this.setState((short)31);
            this.setFlag(16384);
        }
    }

    /**
     * Scans GameState.objectIds, skipping Monster actors. Damage is (frame event type - 1) * 20,
     * so event type 3 passes 40 to the object's receiveHit.
     */
    public final void hitObjects() {
        for (int i = 0; i < GameState.objectCount; ++i) {
            final Actor4 v;
            if ((v = GameState.actors[GameState.objectIds[i]]) != null && !(v instanceof Monster) && this.isHostileTo(v) && v.canBeAttacked()
                    && RandomUtil.intersects(this.getAttackBox(), v.getBounds())) {
                v.receiveHit(this, (GameState.spriteSets[this.params[6]].getEventType(this.params[7], this.frameInfo[0]) - 1) * 20);
                Effect.spawnEffect(GameState.effectSheet, (short)(RandomUtil.nextInt(6) + 31), v.params[8], v.params[9], (byte)1);
                this.hitLanded = true;
            }
        }
    }

    /**
     * True for the light and strong chains (states 3 to 9) and the skill states 11 to 22.
     */
    public final boolean isAttacking() {
        return this.params[3] == 3 || this.params[3] == 4 || this.params[3] == 5 || this.params[3] == 6 || this.params[3] == 7 || this.params[3] == 8 || this.params[3] == 9 || this.params[3] == 11 || this.params[3] == 12 || this.params[3] == 13 || this.params[3] == 14 || this.params[3] == 15 || this.params[3] == 16 || this.params[3] == 17 || this.params[3] == 18 || this.params[3] == 19 || this.params[3] == 20 || this.params[3] == 21 || this.params[3] == 22;
    }

    /**
     * Levels stop at 60 until purchased[8], and always at 120. Each stat gains the difference
     * between its growth curve before and after, so item and equipment bonuses stay on top.
     */
    public final void levelUp(final int n) {
        if (!GameSmsBilling.purchased[8] && this.stats[0] >= 60) {
            return;
        }
        if (this.stats[0] >= 120) {
            return;
        }
        // Curve values at the old level; index 11 is skipped because it is only the experience
        // target.
        final short[] array = new short[12];
        for (int i = 0; i < 12; ++i) {
            if (i != 11) {
                array[i] = (short)this.calcStat(i, -1, -1);
            }
        }
        this.stats[0] += (short)n;
        final short[] array2 = new short[12];
        for (int j = 0; j < 12; ++j) {
            final int calcStat = this.calcStat(j, -1, -1);
            if (j == 11) {
                this.maxExp = calcStat;
            }
            else {
                array2[j] = (short)calcStat;
            }
        }
        // Curve 8 goes to stats[32], 1 to maximum hp stats[3], 3 to maximum stamina stats[5], 4
        // and 5 to stats[6] and stats[7], 6 to stats[8] and 7 to stats[39]. Curves 9 and 10 then
        // add a percentage of the new stats[6] and stats[7].
        this.stats[32] += (short)(array2[8] - array[8]);
        this.stats[3] += (short)(array2[1] - array[1]);
        this.stats[5] += (short)(array2[3] - array[3]);
        this.stats[6] += (short)(array2[4] - array[4]);
        this.stats[7] += (short)(array2[5] - array[5]);
        // Example: stats[6] of 100 with curve 4 rising from 50 to 60 becomes 110; curve 9 rising
        // from 5 to 7 then adds 2 percent, giving 112.
        this.stats[6] += (short)(this.stats[6] * (array2[9] - array[9]) / 100);
        this.stats[7] += (short)(this.stats[7] * (array2[10] - array[10]) / 100);
        this.stats[8] += (short)(array2[6] - array[6]);
        this.stats[39] += (short)(array2[7] - array[7]);
        this.pendingExp = 0;
        // Each level also adds 2 to stats[11] and 5 to stats[38].
        this.stats[11] += (short)(n * 2);
        this.stats[38] += (short)(n * 5);
        this.pendingRefresh = true;
        // Mode 0 refills hp and stamina at the new maxima.
        this.setMaxStats((byte)0, false);
    }

    /**
     * Hides the companion and makes it unattackable by clearing flags 16 and 8 and setting 8192,
     * but leaves it in GameState.actors.
     */
    public final void releaseCompanion() {
        if (this.companion == null) {
            return;
        }
        this.companion.visible = false;
        this.companion.clearFlag(16);
        this.companion.clearFlag(8);
        this.companion.setFlag(8192);
        this.companion = null;
    }

    /**
     * If the companion's params[1] does not point at a Monster in GameState.actors, it is put in a
     * free slot; with none free, nothing changes. It is then made active with flags 16 and 8, set
     * idle, and placed 10 pixels above the player.
     */
    public final void attachCompanion() {
        if (this.companion == null) {
            return;
        }
        if (this.companion.params[1] >= GameState.actors.length || !(GameState.actors[this.companion.params[1]] instanceof Monster)) {
            int n;
            if ((n = GameState.findFreeSlot()) == -1) {
                return;
            }
            GameState.actors[n] = this.companion;
            this.companion.params[1] = (short)n;
        }
        // Clearing 8192 and restoring flags 16 and 8 undoes releaseCompanion.
        this.companion.clearFlag(8192);
        this.companion.visible = true;
        if (!this.companion.hasFlag(16)) {
            this.companion.setFlag(16);
        }
        if (!this.companion.hasFlag(8)) {
            this.companion.setFlag(8);
        }
        this.companion.setState((short)0);
        this.companion.setPosition(this.params[8], (short)(this.params[9] - 10));
    }

    /**
     * Accepts only a non-null monster that is not visible, so a companion that is already attached
     * is not taken again. Any current companion is released first.
     */
    public final boolean setCompanion(final Monster companion) {
        if (companion != null && !companion.visible) {
            if (this.companion != null) {
                this.releaseCompanion();
            }
            this.companion = companion;
            this.attachCompanion();
            return true;
        }
        return false;
    }

    public final void healHp(final int n) {
        // A zero amount changes nothing and shows no event.
        if (n != 0) {
            this.stats[2] += (short)n;
            GameState.events.addElement(new GameEvent(0, n, this.params[8], this.params[9]));
            this.onStatsChanged();
        }
    }

    public final void addStamina(final int n, final boolean b) {
        // Event type 1 shows the change, which is negative for skill and strong attack costs.
        this.stats[4] += (short)n;
        GameState.events.addElement(new GameEvent(1, n, this.params[8], this.params[9]));
        this.onStatsChanged();
    }

    /**
     * Each point counts 50, doubled with purchased[3], so 4 gives 200 or 400. Nothing is gained at
     * level 60 without purchased[8], or at 120.
     */
    public final void addTargetExp(final int n) {
        if (!GameSmsBilling.purchased[8] && this.stats[0] == 60) {
            return;
        }
        if (this.stats[0] == 120) {
            return;
        }
        if (GameSmsBilling.purchased[3]) {
            this.pendingExp += (n << 1) * 50;
        }
        else {
            this.pendingExp += n * 50;
        }
    }

    /**
     * n may be negative, since setGold simply adds it. Only gains show an event, and achievement 2
     * is checked with the new total.
     */
    public final void addGold(final int n, final Actor3 actor3) {
        this.setGold(n);
        if (n > 0) {
            GameState.events.addElement(new GameEvent(3, new StringBuffer().append("+ ").append(n).append("金币").toString(), this.params[8], this.params[9], actor3));
        }
        Achievement.checkAchievement((byte)2, GameState.gold);
    }

    /**
     * GameState.gold keeps the full total, while stats[10] mirrors it capped at Short.MAX_VALUE. A
     * total of 40000 stores 32767 in stats[10] and 40000 in peakGold.
     */
    public final void setGold(final int i) {
        if (this.peakGold < this.stats[10]) {
            this.peakGold = this.stats[10];
        }
        if ((GameState.gold += i) < Integer.MAX_VALUE) {
            if (GameState.gold <= Short.MAX_VALUE) {
                this.stats[10] = (short)GameState.gold;
            }
            else {
                this.stats[10] = Short.MAX_VALUE;
            }
            this.peakGold = Math.max(this.peakGold, GameState.gold);
            return;
        }
        this.peakGold = Integer.MAX_VALUE;
    }

    /**
     * Always returns true. attrs[3] is raised by the largest getId among bag items of the same
     * subtype, plus 100, before the item is keyed by getId with its count set to 1. b shows a
     * pickup event.
     */
    public final boolean addItem(final Equipment equipment, final boolean b, final Actor3 actor3) {
        short max = 0;
        final Enumeration<Equipment> elements = this.bagItems.elements();
        while (elements.hasMoreElements()) {
            final Equipment equipment2;
            if ((equipment2 = elements.nextElement()).getSubtype() == equipment.getSubtype()) {
                max = (short)Math.max(equipment2.getId(), max);
            }
        }
        equipment.attrs[3] += max + 100;
        equipment.attrs[2] = 1;
        this.bagItems.put(String.valueOf(equipment.getId()), equipment);
        if (b) {
            GameState.events.addElement(new GameEvent(5, equipment.getName(), this.params[8], this.params[9], actor3));
        }
        final String param;
        // An item with quality other than 0 and a non-blank param, which must parse as an integer,
        // checks whether the worn set is complete. Set numbers 0 to 5 then report achievement 3
        // with 11 to 16.
        if (!(param = equipment.getParam()).trim().equals("") && equipment.getQuality() != 0) {
            final int[] array = { Integer.parseInt(param) };
            if (this.checkSetComplete(array)) {
                switch (array[0]) {
                    case 0: {
                        Achievement.checkAchievement((byte)3, 11);
                        break;
                    }
                    case 1: {
                        Achievement.checkAchievement((byte)3, 12);
                        break;
                    }
                    case 2: {
                        Achievement.checkAchievement((byte)3, 13);
                        break;
                    }
                    case 3: {
                        Achievement.checkAchievement((byte)3, 14);
                        break;
                    }
                    case 4: {
                        Achievement.checkAchievement((byte)3, 15);
                        break;
                    }
                    case 5: {
                        Achievement.checkAchievement((byte)3, 16);
                        break;
                    }
                }
            }
        }
        return true;
    }

    public final short getItemTypeValue(final Equipment equipment) {
        return this.countItemsOfType(equipment.getKind(), equipment.getSubtype());
    }

    /**
     * Kind 1 counts bag items of subtype n2. Any other kind returns the count attrs[2] of the
     * first stored item of that subtype, or 0 when there is none.
     */
    public final short countItemsOfType(final int n, final int n2) {
        short n3 = 0;
        if (n != 1) {
            final Enumeration<Equipment> elements = this.storedItems.elements();
            while (elements.hasMoreElements()) {
                final Equipment equipment;
                if ((equipment = elements.nextElement()).getSubtype() == n2) {
                    return equipment.attrs[2];
                }
            }
            return n3;
        }
        final Enumeration<Equipment> elements2 = this.bagItems.elements();
        while (elements2.hasMoreElements()) {
            if (elements2.nextElement().getSubtype() == n2) {
                ++n3;
            }
        }
        return n3;
    }

    /**
     * n is a stats index from 22 to 26 whose value names the slotItems row.
     */
    public final int getSlotItemId(final int n, final int n2) {
        return this.slotItems[this.stats[n]][n2];
    }

    /**
     * Refused for null, a negative n, an id not in bagItems, or a worn item (attrs[6] == 1).
     * Example: a count of 3 minus 1 leaves 2, while minus 3 removes the entry.
     */
    public final boolean consumeItem(final Equipment equipment, final int n) {
        if (equipment == null) {
            return false;
        }
        final short id = equipment.getId();
        Equipment equipment2;
        if (n < 0 || (equipment2 = (Equipment)this.bagItems.get(String.valueOf(id))) == null || equipment2.attrs[6] == 1) {
            return false;
        }
        final int n4;
        if ((n4 = equipment2.attrs[2] - n) > 0) {
            equipment2.attrs[2] = (short)n4;
        }
        else {
            this.bagItems.remove(String.valueOf(id));
        }
        return true;
    }

    /**
     * Requires id n in bagItems and a quality from 0 to 4, which selects stats index 22 to 26 (the
     * row) and 27 to 31 (its value stat). Returns 0 on every path.
     */
    public final int equipItem(final int n) {
        final Equipment equipment = (Equipment)this.bagItems.get(String.valueOf(n));
        this.replacedSubtype = -1;
        this.equippedSubtype = -2;
        this.equippedSubtype = equipment.getSubtype();
        int n3 = -1;
        switch (equipment.getQuality()) {
            case 0: {
                n3 = 22;
                break;
            }
            case 1: {
                n3 = 23;
                break;
            }
            case 2: {
                n3 = 24;
                break;
            }
            case 3: {
                n3 = 25;
                break;
            }
            case 4: {
                n3 = 26;
                break;
            }
        }
        int[] array;
        // One-place row: the old item is taken off and its id kept in pendingItemId, and the value
        // stat is set to the new item's attrs[4].
        if ((array = this.slotItems[this.stats[n3]]).length == 1) {
            if (array[0] != -1) {
                this.pendingItemId = array[0];
                this.replacedSubtype = ((Equipment)this.bagItems.get(String.valueOf(array[0]))).getSubtype();
                this.unequipItem(array[0]);
            }
            array[0] = (short)n;
            equipment.attrs[11] = 0;
            this.stats[n3 + 5] = equipment.attrs[4];
        }
        else {
            // Two-place row: the item takes the first free place, or replaces place 0 when both
            // are full. attrs[11] records the place for unequipItem, and the value stat adds
            // attrs[4].
            if (array[0] == -1) {
                array[0] = (short)n;
                equipment.attrs[11] = 0;
            }
            else if (array[1] == -1) {
                array[1] = (short)n;
                equipment.attrs[11] = 1;
            }
            else {
                this.replacedSubtype = ((Equipment)this.bagItems.get(String.valueOf(array[0]))).getSubtype();
                this.unequipItem(array[0]);
                array[0] = (short)n;
                equipment.attrs[11] = 0;
            }
            this.stats[n3 + 5] += equipment.attrs[4];
        }
        final short[] attrBonuses;
        if ((attrBonuses = equipment.attrBonuses) != null) {
            // attrBonuses holds (kind, amount) pairs; kinds 0 to 3 add to stats[34] to stats[37],
            // and other kinds are ignored.
            for (int i = 0; i < attrBonuses.length; i += 2) {
                final short n5 = attrBonuses[i];
                final short n6 = attrBonuses[i + 1];
                switch (n5) {
                    case 0: {
                        this.stats[34] += n6;
                        break;
                    }
                    case 1: {
                        this.stats[35] += n6;
                        break;
                    }
                    case 2: {
                        this.stats[36] += n6;
                        break;
                    }
                    case 3: {
                        this.stats[37] += n6;
                        break;
                    }
                }
            }
        }
        // This item's resistances are added to stats[40..44]. Kinds 4, 3, 0, 1, 2 map to 40 to 44.
        final short[] resistBonuses;
        if ((resistBonuses = equipment.resistBonuses) != null) {
            for (int k = 0; k < resistBonuses.length; k += 2) {
                final short n11 = resistBonuses[k];
                final short n12 = resistBonuses[k + 1];
                switch (n11) {
                    case 0: {
                        this.stats[42] += n12;
                        break;
                    }
                    case 1: {
                        this.stats[43] += n12;
                        break;
                    }
                    case 2: {
                        this.stats[44] += n12;
                        break;
                    }
                    case 3: {
                        this.stats[41] += n12;
                        break;
                    }
                    case 4: {
                        this.stats[40] += n12;
                        break;
                    }
                }
            }
        }
        // Recomputes stats with a refill; attrs[6] = 1 then marks the item as worn for consumeItem
        // and checkItemUsable.
        this.setMaxStats((byte)1, true);
        equipment.attrs[6] = 1;
        // Sprite colours change only when the subtype changes. The param must be blank or an
        // integer, because it is parsed.
        if (this.replacedSubtype != this.equippedSubtype) {
            final String param;
            if ((param = equipment.getParam()).trim().equals("")) {
                return 0;
            }
            final int int1 = Integer.parseInt(param);
            // Quality 0 recolours the class image (0 or 6). Other qualities recolour images 2 and
            // 3 with the set number when the set is complete, and restore them otherwise.
            if (equipment.getQuality() == 0) {
                switch (this.stats[20]) {
                    case 0: {
                        this.setPaletteSelection(0, int1, 0);
                        break;
                    }
                    case 1: {
                        this.setPaletteSelection(6, int1, 0);
                        break;
                    }
                }
            }
            else {
                final int[] array2 = { int1 };
                if (this.checkSetComplete(array2)) {
                    this.setPaletteSelection(2, array2[0], 0);
                    this.setPaletteSelection(3, array2[0], 0);
                }
                else {
                    this.setPaletteSelection(2, 0, 0);
                    this.setPaletteSelection(3, 0, 0);
                }
            }
        }
        // Restoring -1 and -2 makes a later direct unequipItem call always update the palette.
        this.replacedSubtype = -1;
        this.equippedSubtype = -2;
        return 0;
    }

    /**
     * Shows worn equipment on the sprite: image n is drawn in palette variant n2 with palette n3.
     * The class weapon uses image 0 (class 0) or 6 (class 1), a complete set puts its number on
     * images 2 and 3, and variant 0 restores the base image. The selection starts as a copy of
     * the class sprite set's own (stats[20]; the shop set 2 may be current).
     */
    private void setPaletteSelection(final int n, final int n2, final int n3) {
        if (this.paletteSelection == null) {
            this.paletteSelection = GameState.spriteSets[this.stats[20]].copyPaletteSelection();
        }
        // Example: variant 3 with palette 0 stores 3 << 8 = 768.
        this.paletteSelection[n] = (short)(n2 << 8 | n3);
    }

    /**
     * Checks every row except the one named by stats[22]; each must be non-empty, and the item
     * checked in each row must carry the same non-blank param. n counts matches, comparisons stop
     * once it reaches 4, and reaching 4 means success. On success the set number is parsed into
     * array[0] when array is given; a null array only tests.
     */
    private boolean checkSetComplete(final int[] array) {
        int n = 0;
        String s = "";
        Equipment equipment = null;
        for (int i = 0; i < this.slotItems.length; ++i) {
            if (i != this.stats[22]) {
                final int[] array2;
                if ((array2 = this.slotItems[i]).length == 1) {
                    if (array2[0] == -1) {
                        return false;
                    }
                    equipment = (Equipment)this.bagItems.get(String.valueOf(array2[0]));
                }
                else {
                    if (array2[0] == -1 && array2[1] == -1) {
                        return false;
                    }
                    if (array2[0] != -1 && array2[1] != -1) {
                        final String param = ((Equipment)this.bagItems.get(String.valueOf(array2[0]))).getParam();
                        if (s.equals("") || param.equals(s)) {
                            ++n;
                            equipment = (Equipment)this.bagItems.get(String.valueOf(array2[1]));
                        }
                        else {
                            equipment = (Equipment)this.bagItems.get(String.valueOf(array2[1]));
                        }
                    }
                    else if (array2[0] != -1) {
                        equipment = (Equipment)this.bagItems.get(String.valueOf(array2[0]));
                    }
                    else if (array2[1] != -1) {
                        equipment = (Equipment)this.bagItems.get(String.valueOf(array2[1]));
                    }
                }
                final String param2 = equipment.getParam();
                if (!s.equals("") && !param2.equals(s) && n != 4) {
                    return false;
                }
                if ((param2.equals("") || param2 == null) && n != 4) {
                    return false;
                }
                if (n != 4) {
                    ++n;
                    s = param2;
                }
            }
        }
        if (n != 4) {
            return false;
        }
        if (array != null && !"".equals(s)) {
            array[0] = Integer.parseInt(s);
        }
        return true;
    }

    /**
     * Result codes index equipMessages: 3 already worn, 2 attrs[1] not in the class's classWeapons
     * list, 1 level below getRequiredLevel(2), and 0 usable.
     */
    public final int checkItemUsable(final Equipment equipment) {
        if (equipment.attrs[6] == 1) {
            return 3;
        }
        final short[] array = GameData.classWeapons[this.stats[20]];
        boolean b = false;
        for (int i = 0; i < array.length; ++i) {
            if (b = (equipment.attrs[1] == GameData.classWeapons[this.stats[20]][i])) {
                break;
            }
        }
        if (!b) {
            return 2;
        }
        if (this.stats[0] < equipment.getRequiredLevel(2)) {
            return 1;
        }
        return 0;
    }

    public final int equipBagItem(final Equipment equipment) {
        return this.equipItem(equipment.getId());
    }

    /**
     * Reverses equipItem for one id. A one-item row sets its stat to 0; the two-item row clears
     * the position stored in attrs[11] and subtracts. stats[40..44] are lowered by this item's
     * values.
     */
    private boolean unequipItem(final int n) {
        // equipItem sets equippedSubtype before calling this, so a swap between items of the same
        // subtype leaves the palette alone below.
        final Equipment equipment = (Equipment)this.bagItems.get(String.valueOf(n));
        int n2 = -1;
        switch (equipment.getQuality()) {
            case 0: {
                n2 = 22;
                break;
            }
            case 1: {
                n2 = 23;
                break;
            }
            case 2: {
                n2 = 24;
                break;
            }
            case 3: {
                n2 = 25;
                break;
            }
            case 4: {
                n2 = 26;
                break;
            }
        }
        final int[] array;
        if ((array = this.slotItems[this.stats[n2]]).length == 1) {
            array[0] = -1;
            this.stats[n2 + 5] = 0;
        }
        else {
            // attrs[11] must still hold the place at this point; it is cleared right after.
            array[equipment.attrs[11]] = -1;
            this.stats[n2 + 5] -= equipment.attrs[4];
        }
        equipment.attrs[11] = -1;
        final short[] attrBonuses;
        if ((attrBonuses = equipment.attrBonuses) != null) {
            for (int i = 0; i < attrBonuses.length; i += 2) {
                final short n4 = attrBonuses[i];
                final short n5 = attrBonuses[i + 1];
                switch (n4) {
                    case 0: {
                        this.stats[34] -= n5;
                        break;
                    }
                    case 1: {
                        this.stats[35] -= n5;
                        break;
                    }
                    case 2: {
                        this.stats[36] -= n5;
                        break;
                    }
                    case 3: {
                        this.stats[37] -= n5;
                        break;
                    }
                }
            }
        }
        final short[] resistBonuses;
        if ((resistBonuses = equipment.resistBonuses) != null) {
            for (int k = 0; k < resistBonuses.length; k += 2) {
                final short n10 = resistBonuses[k];
                final short n11 = resistBonuses[k + 1];
                switch (n10) {
                    case 0: {
                        this.stats[42] -= n11;
                        break;
                    }
                    case 1: {
                        this.stats[43] -= n11;
                        break;
                    }
                    case 2: {
                        this.stats[44] -= n11;
                        break;
                    }
                    case 3: {
                        this.stats[41] -= n11;
                        break;
                    }
                    case 4: {
                        this.stats[40] -= n11;
                        break;
                    }
                }
            }
        }
        this.setMaxStats((byte)1, true);
        equipment.attrs[6] = 0;
        if (this.replacedSubtype != this.equippedSubtype) {
            if (equipment.getQuality() == 0) {
                switch (this.stats[20]) {
                    case 0: {
                        this.setPaletteSelection(0, 0, 0);
                        break;
                    }
                    case 1: {
                        this.setPaletteSelection(6, 0, 0);
                        break;
                    }
                }
            }
            else if (!this.checkSetComplete(null)) {
                this.setPaletteSelection(2, 0, 0);
                this.setPaletteSelection(3, 0, 0);
            }
        }
        return true;
    }

    /**
     * A two-place row reports an item only when both places are full, and then returns place 0,
     * the one equipItem would replace; otherwise the result is null.
     */
    public final Equipment findEquippedItem(final Equipment equipment) {
        int n = -1;
        switch (equipment.getQuality()) {
            case 0: {
                n = 22;
                break;
            }
            case 1: {
                n = 23;
                break;
            }
            case 2: {
                n = 24;
                break;
            }
            case 3: {
                n = 25;
                break;
            }
            case 4: {
                n = 26;
                break;
            }
        }
        final int[] array;
        if ((array = this.slotItems[this.stats[n]]).length == 1) {
            if (array[0] != -1) {
                return (Equipment)this.bagItems.get(String.valueOf(array[0]));
            }
        }
        else if (array[0] != -1 && array[1] != -1) {
            return (Equipment)this.bagItems.get(String.valueOf(array[0]));
        }
        return null;
    }

    public final boolean unequipBagItem(final Equipment equipment) {
        return this.unequipItem(equipment.getId());
    }

    /**
     * Quality 2 items never stack. attrs[3] moves to the first value above its old value + 100
     * that storedItems does not use as a key, and the item is stored alone with a count of 1.
     * Other items join a same-name stack (count + 1) or become a new stack.
     */
    public final boolean addToStore(final Equipment equipment, final boolean b, final Actor3 actor3) {
        if (equipment.getQuality() == 2) {
            short n2 = (short)(equipment.attrs[3] + 100);
            do {
                ++n2;
            } while (this.storedItems.get(String.valueOf(n2)) != null);
            equipment.attrs[3] = n2;
            equipment.attrs[2] = 1;
            this.storedItems.put(String.valueOf(equipment.getId()), equipment);
            if (b) {
                GameState.events.addElement(new GameEvent(4, equipment.getName(), this.params[8], this.params[9], actor3));
            }
            return true;
        }
        final Enumeration<String> keys = this.storedItems.keys();
        while (keys.hasMoreElements()) {
            final Equipment equipment2;
            if (Equipment.sameName(equipment2 = (Equipment)this.storedItems.get(keys.nextElement()), equipment)) {
                ++equipment2.attrs[2];
                if (b) {
                    GameState.events.addElement(new GameEvent(4, equipment.getName(), this.params[8], this.params[9], actor3));
                }
                return true;
            }
        }
        ++equipment.attrs[2];
        this.storedItems.put(String.valueOf(equipment.getId()), equipment);
        if (b) {
            GameState.events.addElement(new GameEvent(4, equipment.getName(), this.params[8], this.params[9], actor3));
        }
        return true;
    }

    /**
     * Qualities other than 2 and 3 add n to an existing same-name stack, or store this object with
     * n added. Qualities 2 and 3 create n fresh items of type attrs[1], each stored through
     * addToStore. With b, a subtype 46 item is replaced by a message and 10 of type 47 once
     * petItems holds 6 or more.
     */
    public final boolean addItems(final Equipment equipment, final int n, final boolean b) {
        if (equipment.getQuality() != 3 && equipment.getQuality() != 2) {
            final Enumeration<String> keys = this.storedItems.keys();
            while (keys.hasMoreElements()) {
                final Equipment equipment2;
                if (Equipment.sameName(equipment2 = (Equipment)this.storedItems.get(keys.nextElement()), equipment)) {
                    equipment2.attrs[2] += (short)n;
                    return true;
                }
            }
            equipment.attrs[2] += (short)n;
            this.storedItems.put(String.valueOf(equipment.getId()), equipment);
            return true;
        }
        for (int i = 0; i < n; ++i) {
            final Equipment equipment5 = Equipment.createEquipment((short)0, equipment.attrs[1], null);
            if (b && equipment5.getSubtype() == 46) {
                if (this.petItems.size() >= 6) {
                    GameState.showMessage = true;
                    GameState.message = "由于你的宠物栏已满,送你10个宠物口粮!";
                    this.addItems(Equipment.createEquipment((short)0, (short)47, null), 10, false);
                }
                else {
                    this.addToStore(equipment5, false, null);
                }
            }
            else {
                this.addToStore(equipment5, false, null);
            }
        }
        return true;
    }

    /**
     * Applies each non-zero entry of the item's stat row. Index 0 heals the hero and the
     * companion, refused with 3 if neither is hurt; index 2 adds stamina, refused with 2 at full;
     * other indexes become permanent bonusStats. On success one item is used up; 1 means none is
     * stored.
     */
    public final byte useStoredItem(final Equipment equipment) {
        final short id = equipment.getId();
        final Equipment equipment2;
        if ((equipment2 = (Equipment)this.storedItems.get(String.valueOf(id))) != null && equipment2.attrs[2] > 0) {
            final short[] statRow = equipment2.getStatRow();
            for (int i = 0; i < statRow.length; ++i) {
                if (statRow[i] != 0) {
                    switch (i) {
                        case 0: {
                            boolean b = this.stats[2] < this.stats[3];
                            if (this.companion != null) {
                                b |= (this.companion.stats[2] < this.companion.stats[3]);
                            }
                            if (!b) {
                                return 3;
                            }
                            this.healHp(statRow[i]);
                            if (this.companion != null) {
                                this.companion.healHp(statRow[i]);
                            }
                            break;
                        }
                        case 2: {
                            if (this.stats[4] == this.stats[5]) {
                                return 2;
                            }
                            this.addStamina(statRow[i], true);
                            break;
                        }
                        default: {
                            this.bonusStats[i] += statRow[i];
                            this.setMaxStats((byte)6, false);
                            break;
                        }
                    }
                }
            }
            this.onStatsChanged();
            if (this.companion != null) {
                this.companion.onStatsChanged();
            }
            // The stack leaves storedItems once its count reaches 0.
            --equipment2.attrs[2];
            if (equipment2.attrs[2] <= 0) {
                this.storedItems.remove(String.valueOf(id));
            }
            return 0;
        }
        return 1;
    }

    /**
     * Category 0 tries item types 0 to 3 and category 1 tries types 4 to 7, in order, using the
     * first stored item whose subtype matches each template. It returns true once an item is
     * tried, even if useStoredItem refuses it, and false for any other category.
     */
    public final boolean useItemCategory(final byte b) {
        switch (b) {
            case 0: {
                for (short n = 0; n < 4; ++n) {
                    final Equipment equipment = Equipment.createEquipment((short)0, n, null);
                    final Enumeration<Equipment> elements = this.storedItems.elements();
                    while (elements.hasMoreElements()) {
                        final Equipment equipment2;
                        if ((equipment2 = elements.nextElement()).getSubtype() == equipment.getSubtype()) {
                            this.useStoredItem(equipment2);
                            return true;
                        }
                    }
                }
                break;
            }
            case 1: {
                for (short n2 = 4; n2 <= 7; ++n2) {
                    final Equipment equipment3 = Equipment.createEquipment((short)0, n2, null);
                    final Enumeration<Equipment> elements2 = this.storedItems.elements();
                    while (elements2.hasMoreElements()) {
                        final Equipment equipment4;
                        if ((equipment4 = elements2.nextElement()).getSubtype() == equipment3.getSubtype()) {
                            this.useStoredItem(equipment4);
                            return true;
                        }
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Takes n from the stack at stored id i; taking as many as it holds, or more, removes the
     * entry. The printed id is masked to its low 12 bits.
     */
    public final boolean discardItem(final int i, final int n) {
        Equipment equipment;
        if ((equipment = (Equipment)this.storedItems.get(String.valueOf(i))) == null) {
            System.out.println(new StringBuffer().append("丢弃的物品不存在，id =  ").append(i & 0xFFF).toString());
            return false;
        }
        final int n2;
        if ((n2 = equipment.attrs[2] - n) > 0) {
            equipment.attrs[2] = (short)n2;
        }
        else {
            equipment.attrs[2] = (short)n2;
            this.storedItems.remove(String.valueOf(i));
        }
        return true;
    }

    public final boolean discardItemCount(final Equipment equipment, final int n) {
        return this.discardItem(equipment.getId(), n);
    }

    public static Player2 asPlayer(final Player2 r) {
        if (r == null) {
            return null;
        }
        return r;
    }

    /**
     * Entering sets flags 16 and 8, switches to sprite set 2, makes the camera follow the hero,
     * and places the camera 160 left of and 120 above it. Leaving restores the class sprite set
     * (through GameState.player when a class was chosen) and idles.
     */
    public final void enterShop(final boolean inShop) {
        if (inShop) {
            this.params[4] = 100;
            this.inShop = true;
            this.setFlag(16);
            this.setFlag(8);
            this.params[6] = 2;
            this.setState((short)0);
            this.updateAction();
            this.params[7] = 0;
            GameState.follow(this, 15);
            GameState.setCamera(this.params[8] - 160, this.params[9] - 120);
        }
        else {
            this.inShop = false;
            this.params[4] = 0;
            if (GameState.playerClass > 0) {
                GameState.player.params[6] = (short)GameState.playerClass;
            }
            else {
                this.params[6] = 0;
            }
            this.setState((short)0);
        }
    }

    /**
     * Calls computeStats(level, false) for each learned skill, then setMaxStats in mode 2 without
     * a refill; before init, skills is null and nothing happens.
     */
    public final void cancelSkills() {
        if (this.skills == null) {
            return;
        }
        for (int i = 0; i < this.skills.length; ++i) {
            if (this.skills[i].level > 0) {
                this.skills[i].computeStats(this.skills[i].level, false);
            }
        }
        this.setMaxStats((byte)2, false);
    }

    public static void clearTempStats() {
        for (int i = 0; i < Player2.tempStats.length; ++i) {
            Player2.tempStats[i] = 0;
        }
    }

    static {
        // Identity table: action state s plays animation s.
        Player2.indexTable = new short[][] { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 }, { 11 }, { 12 }, { 13 }, { 14 }, { 15 }, { 16 }, { 17 }, { 18 }, { 19 }, { 20 }, { 21 }, { 22 }, { 23 }, { 24 }, { 25 }, { 26 }, { 27 }, { 28 }, { 29 }, { 30 }, { 31 } };
        Player2.tempStats = new short[12];
        Player2.highestHit = 0;
        Player2.godMode = false;
        Player2.autoUseItems = true;
        Player2.companionBonusTicks = 0;
        Player2.FIELD_INDEX = 0;
        Player2.FIELD_PRIORITY = 1;
        Player2.FIELD_TIMER = 2;
        Player2.FIELD_ONCE = 3;
        Player2.FIELD_STATE = 4;
        Player2.FIELD_PERIOD = 5;
        Player2.trialMode = false;
        Player2.guestMode = false;
        // The order of each array matches the result codes of checkItemUsable and useStoredItem.
        equipMessages = new String[] { "装备成功!", "等级不够!", "这是其它职业的装备!", "这件装备你已经穿上了!" };
        useMessages = new String[] { "使用成功!", "没有此物品!", "体力值已满!", "生命值已满!" };
    }
}
