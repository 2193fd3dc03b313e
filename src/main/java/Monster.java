import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Companion creature: follows the hero, engages attackable actors in combat and fetches nearby items.
public final class Monster extends Actor4 {
    private int targetX;
    private int targetY;

    // Motion vector applied each step while moving.
    private int offsetX;
    private int offsetY;

    public static final short[] STATE_ANIMATIONS = {
            0, 1, 2,
    };

    public int frameIndex;
    public boolean visible = false;
    // Key of this pet in Player2.petItems
    public int id;
    public static Vector entities = new Vector();
    public static Hashtable cache = new Hashtable(2);

    private static int stepLength = 4;
    private byte targetType;
    private byte targetAction;
    private Actor4 target;

    public final boolean[] flags = new boolean[22];

    public Monster() {
        this.stats = new short[25];
        this.offsetX = 0;
        this.offsetY = 0;
        this.targetX = 0;
        this.targetY = 0;
    }

    public final void setState(short state) {
        // A state is accepted only when stats[2] is above 10, or it is 0, 2 or 16, or it is 1
        // while not chasing an attack target; below that stats[2] the companion cannot start a
        // combat approach.
        if (this.stats[2] > 10 || state == 0 || (state == 1 && this.targetType != 1) || state == 2 || state == 16) {
            this.requestedState = state;
            // prevState and lastState both take the outgoing params[3] before it is overwritten
            // below.
            this.prevState = this.params[3];
            this.lastState = this.params[3];
            this.params[3] = state;
            this.updateAction();
            // stats[1] is refreshed on every accepted state change, so speed follows the new state
            // at once.
            this.stats[1] = (short) getSpeed();
        }
    }

    public final void updateAction() {
        // Guards the STATE_ANIMATIONS lookup; states such as 16 have no entry and keep their current
        // animation.
        if (this.params[3] < STATE_ANIMATIONS.length) {
            super.setAnimation(STATE_ANIMATIONS[this.params[3]]);
        }
    }

    public final void init() {
        if (this.stats == null) {
            this.stats = new short[25];
        }

        // The type must be set before levelUp and updateStatPoints, which index petGrowth by
        // stats[14].
        this.stats[14] = this.params[17];  // type
        this.stats[15] = 0;
        this.stats[0] = 0;      // level
        // stats[0] is zeroed just above, so levelUp always brings a reset companion to level 1.
        this.levelUp();
        this.updateStatPoints();
        // Copies stats[3] into stats[2] only after the level-up recalculation, so the new value is
        // the one used.
        this.stats[2] = this.stats[3];

        // Without a first player the position is left unchanged.
        if (GameState.players[0] != null) {
            // Place near the first player with a small random offset.
            short dx = (short) (RandomUtil.nextInt(11) - 15);
            // Both offsets come from RandomUtil.nextInt(11) - 15, so the companion spawns up and to the
            // left of the first player, never centred on it.
            short dy = (short) (RandomUtil.nextInt(11) - 15);
            this.params[8] = (short) (GameState.players[0].params[8] + dx);
            this.params[9] = (short) (GameState.players[0].params[9] + dy);
            this.offsetX = 0;
            this.offsetY = 0;
        }

        this.params[7] = 0;

        stepLength = (short) getSpeed();
        // A zero speed would give zero step offsets, so the companion could never move; 8 is used
        // in its place.
        if (stepLength == 0) {
            stepLength = 8;
        }

        this.setAnimation((short) 0);
        // setState(0) is always accepted, so a reset always ends idle.
        this.setState((short) 0);
    }

    // Derives stats[16] from the level using the type's cubic coefficients.
    private void updateStatPoints() {
        // Example with cubic 100 and the other coefficients 0: level 3 gives 27 * 100 / 100 = 27.
        // Each term is truncated on its own, so small coefficients can add nothing.
        short level = this.stats[0];

        // Retrieve per-type multipliers (4 values per type).
        short cubic = GameData.petGrowth[this.stats[14]][11][0];
        short quadratic = GameData.petGrowth[this.stats[14]][11][1];
        short linear = GameData.petGrowth[this.stats[14]][11][2];
        short constant = GameData.petGrowth[this.stats[14]][11][3];

        // statPoints = (level^3 * cubic / 100) + (level^2 * quadratic / 100)
        //            + (level * linear / 100) + (constant / 100)
        this.stats[16] = (short) (level * level * level * cubic / 100
                + level * level * quadratic / 100
                + level * linear / 100
                + constant / 100);

        // Delegate to the shared formula method.
        this.recalcStats();
    }

    // Fills the maxima from rows 1 and 3 to 6 of the type's curves with the same formula, in the
    // layout Enemy.computeStats uses: stats[3] and stats[5] are the two pools, stats[6] to
    // stats[8] take rows 4 to 6. stats[2] is left for the caller to refill.
    private void recalcStats() {
        short level = this.stats[0];
        short[] values = new short[7];
        for (int i = 1; i < 7; i++) {
            short[] coef = GameData.petGrowth[this.stats[14]][i];
            values[i] = (short) (level * level * level * coef[0] / 100
                    + level * level * coef[1] / 100
                    + level * coef[2] / 100
                    + coef[3] / 100);
        }
        this.stats[3] = values[1];
        this.stats[5] = values[3];
        this.stats[6] = values[4];
        this.stats[7] = values[5];
        this.stats[8] = values[6];
    }

    public final byte[][] getCollisionMask() {
        return null;
    }

    // Never a valid attack target.
    public final boolean canBeAttacked() {
        return false;
    }

    public final boolean tick() {
        // Drop removed items.
        for (int i = 0; i < entities.size(); i++) {
            Actor3 item = (Actor3) entities.elementAt(i);
            if (item != null && item.hasFlag(8192)) {
                entities.removeElementAt(i);
            }
        }

        // Active only with flag 16 set, flag 8192 clear and the hero's shop closed.
        if (this.hasFlag(16) && !this.hasFlag(8192) && !GameState.player.inShop) {
            // -1 means no action this frame unless a branch below picks one.
            this.targetAction = -1;

            // Distance to players[0] overrides everything else, including combat.
            if (this.distanceToPlayer() >= 300) {
                // Too far: return to the hero.
                this.targetType = 0;
                this.target = GameState.player;
                this.targetAction = 1;
            } else if (GameState.player.isAttacking() && this.stats[2] > 10) {
                // Combat mode: find the first live, attackable actor.
                for (int i = 0; i < GameState.actorCount; i++) {
                    Actor4 actor = GameState.actors[GameState.actorOrder[i]];
                    if (actor != null && actor.isActive()) {
                        if (actor.canBeAttacked()) {
                            this.target = actor;
                            this.targetType = 1;
                            this.targetAction = 2;
                            break;
                        }
                    }
                }
            } else if (entities.size() != 0) {
                // Fetch an idle item lying near the hero.
                for (int i = 0; i < entities.size(); i++) {
                    Actor3 item = (Actor3) entities.elementAt(i);
                    // Only items with params[3] == 0 are fetched. The distance test is measured
                    // from the hero, not from the companion.
                    if (0 == item.params[3]) {
                        int dx = GameState.player.params[8] - item.params[8];
                        int dy = GameState.player.params[9] - item.params[9];
                        if (RandomUtil.sqrt(dx * dx + dy * dy) < 300) {
                            this.target = item;
                            this.targetType = 2;
                            this.targetAction = 0;
                            break;
                        }
                    }
                }
            } else if (this.distanceToPlayer() >= 80) {
                this.targetAction = 4;
            }

            if (this.hasAnimation()) {
                this.onFrameStart();
            }

            // params[3] holds the current state set by setState.
            switch (this.params[3]) {
                default:
                    break;
                case 0:
                    switch (this.targetAction) {
                        case 0:
                        case 2:
                            this.setState((short) 1);
                            break;
                        case 1:
                            // Stands just beside the hero and copies the hero's direction.
                            this.setPosition((short) (GameState.player.params[8] + 15), (short) (GameState.player.params[9] - 2));
                            this.nextFacing = GameState.player.params[16];
                            this.nextDir = directionOf(this.nextFacing);
                            if (this.params[15] != this.nextDir) {
                                applyFacing();
                                this.applyDirection();
                            }
                            this.setState((short) 16);
                            break;
                        case 4:
                            this.target = GameState.player;
                            this.targetType = 0;
                            this.setState((short) 1);
                            break;
                    }
                    break;
                case 1:
                    // Position moves by the offset from the previous frame before the arrival
                    // test.
                    this.params[8] = (short) (this.params[8] + this.offsetX);
                    this.params[9] = (short) (this.params[9] + this.offsetY);

                    // Check if reached target position.
                    int dx = this.params[8] - this.targetX;
                    int dy = this.params[9] - this.targetY;

                    int arriveRadius;
                    // Arrival radius per target kind: hero 60, attack target 25, item 6.
                    switch (this.targetType) {
                        default:
                            arriveRadius = 6;
                            break;
                        case 0:
                            arriveRadius = 60;
                            break;
                        case 1:
                            arriveRadius = 25;
                            break;
                        case 2:
                            arriveRadius = 6;
                            break;
                    }

                    if (RandomUtil.sqrt(dx * dx + dy * dy) < arriveRadius) {
                        this.offsetX = 0;
                        this.offsetY = 0;
                        this.targetX = 0;
                        this.targetY = 0;

                        switch (this.targetType) {
                            case 0:
                                // Returns to idle only while the hero is in one of these states;
                                // otherwise it stays in state 1 with zero motion.
                                if (GameState.player.params[3] == 0 || GameState.player.params[3] == 3 || GameState.player.params[3] == 4 || GameState.player.params[3] == 5 || GameState.player.params[3] == 6) {
                                    this.setState((short) 0);
                                }
                                break;
                            case 2:
                                // When no items are left it falls back to following the hero.
                                if (entities.size() != 0) {
                                    this.setState((short) 2);
                                } else {
                                    this.targetType = 0;
                                    this.target = GameState.player;
                                    this.targetAction = 4;
                                }
                                break;
                        }
                    } else {
                        this.targetX = this.target.params[8];
                        this.targetY = this.target.params[9];
                        // Direction is recomputed every frame so a moving target is tracked; the
                        // step length is the static stepLength, shared by all monsters.
                        int angle = RandomUtil.angle(this.targetX - this.params[8], this.targetY - this.params[9]);
                        this.offsetX = RandomUtil.scaledCos(stepLength, angle);
                        this.offsetY = RandomUtil.scaledSin(stepLength, angle);

                        // Facing comes only from the sign of the x step: 0 means left and is
                        // flipped when drawn.
                        if (this.offsetX < 0) {
                            this.params[16] = 0;
                        } else {
                            this.params[16] = 1;
                        }

                        this.nextDir = directionOf(this.params[16]);
                        if (this.params[15] != this.nextDir) {
                            this.applyFacing();
                            this.applyDirection();
                        }
                    }
                    break;
                case 2:
                    if (this.isAnimationDone()) {
                        for (int i = 0; i < entities.size(); i++) {
                            Actor3 item = (Actor3) entities.elementAt(i);
                            if (item != null) {
                                if (item.hasFlag(8192)) {
                                    entities.removeElementAt(i);
                                } else if (item.collidesWith(this)) {
                                    item.onFrameUpdate(GameState.player);
                                    // Only one item is collected per arrival. Removals for flag
                                    // 8192 do not step back, so the following item is skipped in
                                    // this pass.
                                    entities.removeElementAt(i);
                                    break;
                                }
                            }
                        }
                        this.targetX = 0;
                        this.targetY = 0;
                        this.setState((short) 0);
                    }
                    break;
                case 16:
                    if (this.isAnimationDone()) {
                        this.setState((short) 0);
                    }
                    break;
            }
        }
        return false;
    }

    public final void tryChangeState() {
        if (this.isAnimationDone()) {
            this.setState((short) 0);
        }
    }

    public final void levelUp() {
        // Increment the level.
        short level = (short) (this.stats[0] + 1);
        this.stats[0] = level;
        this.stats[15] = 0;
        this.updateStatPoints();

        if (this.stats[14] == 3) {
            // Type 3 grows different stats.
            this.stats[23] = level;
            this.stats[22] = (short) ((level + 1) * 10 / 100);
            this.stats[24] = (short) (level / 100);
        } else {
            this.stats[19] = (short) (level * 10 / 100);
            this.stats[20] = (short) (level * 3);

            if (level > 5) {
                this.stats[21] = 2;
            } else {
                this.stats[21] = 3;
            }
        }
    }

    public final void render(Graphics g, int x, int y) {
        // Uses the same visibility test as update, so a companion that is not drawn is also not
        // updated.
        if (this.hasFlag(16) && !this.hasFlag(8192) && !GameState.player.inShop) {
            SpriteSet sprites;
            if ((sprites = this.getSpriteSet()) != null) {
                // Mirrored when facing left (params[16] == 0).
                sprites.drawFrame(g, this.params[7], this.frameInfo[0], x, y, this.params[16] == 0, false);
                if (!this.hasFlag(8192)) {
                    drawStatus(g, x, y - 50);
                }
            }
        }
    }

    private int distanceToPlayer() {
        // Measured to players[0], which must not be null.
        return RandomUtil.sqrt((this.params[8] - GameState.players[0].params[8]) * (this.params[8] - GameState.players[0].params[8])
                + (this.params[9] - GameState.players[0].params[9]) * (this.params[9] - GameState.players[0].params[9]));
    }

    // Draw the selected portrait inside the name panel frame.
    public static void drawAt(Graphics g, Monster monster, int frame, short[] parts, int unusedX, int unusedY) {
        // The x and y arguments are not used; the position comes only from frame rect (6, 5) and
        // the UI origin.
        short[] frameRect = UiFormManager.getFrameRect(6, 5);

        SpriteSet sprites = monster.getSpriteSet();
        // Drawn centred horizontally and anchored at the bottom edge of the frame.
        sprites.drawAnimationAndAdvance(g, frame, parts,
                frameRect[0] + frameRect[2] / 2 - UiFormManager.offsetX,
                frameRect[1] + frameRect[3] - UiFormManager.offsetY, false);
    }
}
