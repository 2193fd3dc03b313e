/*
 * Runs a computer-controlled fighter as a Player2 subclass: init loads its build from
 * GameState.rivalBuild and sets its stats, skills and spawn tile, and tick drives it once per
 * frame. Each tick handles item use, sliding, regeneration and skill cooldowns. It then picks a
 * chase, retreat, attack, dash or idle mode from the distance to GameState.player and a set of
 * mode timers, and writes the result to actionState. updateFacing turns actionState into nextDir,
 * tryAttack tests the attack box against the player and applies damage, and the handler for the
 * params[3] state runs last. render adds a health bar after hurt, fall or defeat states, and
 * handleDefeat scores the win from rivalBuild[1] and changes the game state.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Player2 {
  /**
   * The mode timers share one rule: -1 means the mode is off, and the branch that runs a mode sets
   * the other timers to -1, then either arms its own timer or counts it down, so a chosen mode
   * lasts several frames. Chase, retreat and dash arm at 15, attack at 1 or 5 and idle at 2; a
   * timer at 0 steps to -1 and opens the choice again.
   */
  private byte retreatTimer = -1;
  private byte chaseTimer = -1;
  private byte dashTimer = -1;
  private byte spareTimer = -1;
  private byte attackTimer = -1;
  private byte extraTimer = -1;
  private byte idleTimer = -1;
  /**
   * Frames of health bar left; tick sets it to 30 in the hurt, recoil, fall, get-up and defeat
   * states, and render counts it down.
   */
  private byte healthBarTimer = 0;

  /**
   * Turns a direction index from getDirectionIndex into a walk state; updateFacing maps each walk
   * state back to the same index as nextDir, so direction 2 gives state 1 and then nextDir 2.
   * Values outside 0 to 7 leave actionState as it is.
   */
  private void setWalkState(int dir) {
    switch (dir) {
      case 0 -> this.actionState = 3;
      case 1 -> this.actionState = 4;
      case 2 -> this.actionState = 1;
      case 3 -> this.actionState = 2;
      case 4 -> this.actionState = 5;
      case 5 -> this.actionState = 6;
      case 6 -> this.actionState = 7;
      case 7 -> this.actionState = 8;
    }

  }

  /**
   * Sets up the stats array, restores the rival's fields when rivalBuild exists, then applies fixed
   * defaults and the skill set.
   */
  public final void init() {
    // The new array is all zero, so without rivalBuild stats[20] stays 0 and skill set 0 is used
    // below.
    this.stats = new short[45];
    if (GameState.rivalBuild != null) {
      // rivalBuild[0] goes to both stats[20] and params[6], and stats[20] then selects the skill set
      // below.
      this.stats[20] = params[6] = Short.parseShort(GameState.rivalBuild[0]);
      this.stats[0] = Short.parseShort(GameState.rivalBuild[1]);
      this.stats[6] = Short.parseShort(GameState.rivalBuild[2]);
      this.stats[7] = Short.parseShort(GameState.rivalBuild[3]);
      this.stats[3] = Short.parseShort(GameState.rivalBuild[4]);
      this.stats[34] = Short.parseShort(GameState.rivalBuild[5]);
      this.stats[35] = Short.parseShort(GameState.rivalBuild[6]);
      this.stats[36] = Short.parseShort(GameState.rivalBuild[7]);
      this.stats[37] = Short.parseShort(GameState.rivalBuild[8]);
      this.stats[39] = Short.parseShort(GameState.rivalBuild[9]);

      for (int i = 0; i < 4; ++i) {
        // Slots 0 to 3 each hold one item id, read from rivalBuild[10] to rivalBuild[13].
        slotItems[i] = new int[]{Integer.parseInt(GameState.rivalBuild[i + 10])};
      }

      // Row 4, the one stats[26] names once its default is set below, holds the two-item pair.
      slotItems[4] = new int[]{Integer.parseInt(GameState.rivalBuild[14]), Integer.parseInt(GameState.rivalBuild[15])};
      int count;
      // rivalBuild[16] holds the item count, and the items follow from index 17; a count larger
      // than the remaining fields makes the loop throw.
      short[] items = new short[count = Integer.parseInt(GameState.rivalBuild[16])];

      for (int i = 0; i < count; ++i) {
        items[i] = Short.parseShort(GameState.rivalBuild[i + 17]);
      }

      itemList = items;
      setFlag(16);
      setFlag(8);
    }

    // These defaults run after the restore and overwrite nothing restored above.
    this.stats[22] = 0;
    this.stats[23] = 1;
    this.stats[24] = 2;
    this.stats[25] = 3;
    this.stats[26] = 4;
    this.stats[21] = 10;
    this.stats[38] = 0;
    this.stats[40] = 0;
    this.stats[41] = 0;
    this.stats[42] = 0;
    this.stats[43] = 0;
    this.stats[44] = 0;
    skills = new Skill[12];
    skillBase = new short[12];
    // Only the first value of each pair in a skill set is read: skill i takes skillSet[2i], so
    // skill 5 reads index 10 and a set needs at least 24 entries.
    short[] skillSet = GameData.skillSets[this.stats[20]];

    for (int i = 0; i < 12; ++i) {
      skills[i] = new Skill(skillSet[i << 1], i);
      skillBase[i] = skillSet[i << 1];
      skills[i].activate();
    }

    this.setMaxStats((byte) 0, false);
    params[3] = 0;
    nextDir = params[15];
    nextFacing = params[16];
    invincibleTimer = -1;
    // With stats[4] and stats[5] both 9999, tick's item check on stats[4] triggers only below 4999
    // (9999 >> 1).
    this.stats[5] = 9999;
    this.stats[4] = 9999;
    // Spawn point is the centre of tile column 25, row 15; with 16-pixel tiles x is 25 * 16 + 8 =
    // 408 and y is 15 * 16 + 8 = 248.
    params[8] = (short) (25 * GameState.tileMap.getTileWidth() + (GameState.tileMap.getTileWidth() >> 1));
    params[9] = (short) (15 * GameState.tileMap.getTileHeight() + (GameState.tileMap.getTileHeight() >> 1));
  }

  /**
   * Runs one AI frame: refills for godMode, item use, slide animation, regeneration, skill
   * countdowns, mode choice, then the handler for params[3]. It always returns false.
   */
  public final boolean tick() {
    if (this.godMode) {
      this.stats[2] = this.stats[3];
      this.stats[4] = this.stats[5];
    }

    // Below half of stats[3] (under 50 for 100) it tries item category 0, and category 3 only when
    // that use returns false; stats[4] below half of stats[5] does the same with category 1.
    if (this.stats[2] < this.stats[3] >> 1 && !useItemCategory((byte) 0)) {
      useItemCategory((byte) 3);
    }

    if (this.stats[4] < this.stats[5] >> 1 && !useItemCategory((byte) 1)) {
      useItemCategory((byte) 3);
    }

    // While animating, every second frame moves params[9] by slideStep and changes slideStep by
    // slideDelta; reaching anchorY, or a zero slideDelta, snaps to anchorY and ends the slide,
    // turning state 26 into 29.
    if (this.animating) {
      if (this.frameCounter % 2 == 0) {
        this.params[9] += this.slideStep;
        this.slideStep += this.slideDelta;
      }

      if (this.params[9] >= this.anchorY || this.slideDelta == 0) {
        this.params[9] = anchorY;
        if (this.params[3] == 26) {
          this.setState((short) 29);
        }

        this.params[4] = 0;
        this.animating = false;
      }

      this.frameCounter++;
    } else {
      // Outside a slide anchorY follows params[9], so a slide that starts later ends at the y held
      // just before it.
      this.anchorY = this.params[9];
    }

    ++this.regenTimer;
    // States 3 to 9 and 31 hold regenTimer at 0; any other state adds 10 to stats[4] every 30th
    // frame, so 90 frames gain 30.
    switch (this.params[3]) {
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 31:
        this.regenTimer = 0;
        break;
      default:
        if (this.regenTimer % 30 == 0) {
          this.stats[4] += 10;
          onStatsChanged();
          this.regenTimer = 0;
        }
        break;
    }

    // Every activated skill counts getCooldown down each frame, and state 0 turns to 1 when it
    // reaches 0.
    for (int i = 0; i < this.skills.length; ++i) {
      if (this.skills[i].isActivated()) {
        this.skills[i].resetCooldown(this.skills[i].getCooldown() - 1);
        if (this.skills[i].state == 0 && this.skills[i].getCooldown() == 0) {
          this.skills[i].state = 1;
        }
      }
    }

    if (this.hasAnimation()) {
      this.onFrameStart();
    }

    // The timer stops at -1 once it passes 0.
    if (this.invincibleTimer >= 0) {
      this.invincibleTimer--;
    }

    // actionState starts each frame at 0, so branches that set none, such as the close-range
    // retreat, leave the enemy without a walk or attack this frame.
    this.actionState = 0;
    // dist is RandomUtil.sqrt of the squared distance to the player and dyAbs the vertical gap
    // alone; the reach tests need dist at most 16 and dyAbs at most 10 in the chase branch and 4
    // elsewhere.
    int dist = RandomUtil.sqrt(Math.abs((this.params[8] - GameState.player.params[8]) * (this.params[8] - GameState.player.params[8])
        + (this.params[9] - GameState.player.params[9]) * (this.params[9] - GameState.player.params[9])));
    // Each mode branch below runs when its own timer is on and all others are off, or when the
    // player's box (x - 5 to x + 5, y - 20 to y) meets a square around the enemy, a 50% roll
    // passes and no other timer runs. The squares have half-sides 200, 30, 100 and 125 in that
    // order; since the 200 square is tested first and holds the others, with every timer off a
    // later square is reached only after the 200 roll has failed.
    int dyAbs = Math.abs(this.params[9] - GameState.player.params[9]);
    // choose an AI mode (chase, retreat, attack, dash, idle) from the position relative to the player
    if (!RandomUtil.pointInRect(params[8], params[9], new short[]{(short) (GameState.viewRect[0] - 10), GameState.viewRect[1], (short) (GameState.viewRect[2] + 10), GameState.viewRect[3]})) {
      this.retreatTimer = -1;
      this.dashTimer = -1;
      this.spareTimer = -1;
      this.attackTimer = -1;
      this.extraTimer = -1;
      this.idleTimer = -1;
      if (this.chaseTimer < 0) {
        this.chaseTimer = 15;
      } else if (this.chaseTimer >= 0) {
        --this.chaseTimer;
      }

      short dir = this.getDirectionIndex(GameState.player.params[8], GameState.player.params[9], 8);
      if (RandomUtil.chance(80, 100)) {
        if (GameState.tileMap.isBlocked(params[8] + 16, this.params[9]) || GameState.tileMap.isBlocked(params[8] - 16, this.params[9])) {
          this.actionState = 2;
        }

        this.setWalkState(dir);
      } else if (RandomUtil.chance(80, 100)) {
        this.setWalkState(dir);
      } else if (RandomUtil.rollPercent(50)) {
        this.actionState = 19 + RandomUtil.nextInt(3);
        this.randomizeSkillIds();
      } else {
        this.actionState = 18;
        this.comboStep = RandomUtil.nextInt(5);
      }
    } else if (this.chaseTimer >= 0 && this.retreatTimer < 0 && this.dashTimer < 0 && this.spareTimer < 0 && this.attackTimer < 0 && this.extraTimer < 0 && this.idleTimer < 0
        || RandomUtil.intersects(new short[]{(short) (GameState.player.params[8] - 5), (short) (GameState.player.params[9] - 20), (short) (GameState.player.params[8] + 5),
            GameState.player.params[9]},
            new short[]{(short) (this.params[8] - 200), (short) (this.params[9] - 200), (short) (this.params[8] + 200),
            (short) (this.params[9] + 200)}) && RandomUtil.rollPercent(50) && this.retreatTimer < 0 && this.dashTimer < 0 && this.spareTimer < 0 && this.attackTimer < 0 && this.extraTimer < 0
            && this.idleTimer < 0) {
      // Within reach the branch switches to attack and arms attackTimer at 1; a 10% roll picks a
      // random action 19 to 21 with a new skill queue, otherwise state 18 with comboStep 0 to 4.
      if (dist <= 16 && dyAbs <= 10 && (this.stats[20] != 1 || dist <= 50)) {
        this.chaseTimer = -1;
        this.retreatTimer = -1;
        this.dashTimer = -1;
        this.spareTimer = -1;
        this.idleTimer = -1;
        this.extraTimer = -1;
        if (this.attackTimer < 0) {
          this.attackTimer = 1;
        } else if (this.attackTimer >= 0) {
          --this.attackTimer;
        }

        if (RandomUtil.rollPercent(10)) {
          this.actionState = 19 + RandomUtil.nextInt(3);
          this.randomizeSkillIds();
        } else {
          this.actionState = 18;
          this.comboStep = RandomUtil.nextInt(5);
        }
      } else {
        // Out of reach it keeps chasing toward the player's direction index.
        this.retreatTimer = -1;
        this.dashTimer = -1;
        this.spareTimer = -1;
        this.attackTimer = -1;
        this.extraTimer = -1;
        this.idleTimer = -1;
        if (this.chaseTimer < 0) {
          this.chaseTimer = 15;
        } else if (this.chaseTimer >= 0) {
          --this.chaseTimer;
        }

        this.setWalkState(this.getDirectionIndex(GameState.player.params[8], GameState.player.params[9], 8));
      }
    } else if (this.retreatTimer >= 0 && this.chaseTimer < 0 && this.dashTimer < 0 && this.spareTimer < 0 && this.attackTimer < 0 && this.extraTimer < 0 && this.idleTimer < 0
        || RandomUtil.intersects(new short[]{(short) (GameState.player.params[8] - 5), (short) (GameState.player.params[9] - 20), (short) (GameState.player.params[8] + 5),
            GameState.player.params[9]},
            new short[]{(short) (this.params[8] - 30), (short) (this.params[9] - 30), (short) (this.params[8] + 30),
            (short) (this.params[9] + 30)}) && RandomUtil.rollPercent(50) && this.chaseTimer < 0 && this.dashTimer < 0 && this.spareTimer < 0 && this.attackTimer < 0 && this.extraTimer < 0
            && this.idleTimer < 0) {
      // Retreat walks in oppositeDirection of the player's direction index while retreatTimer
      // counts from 15 down to -1.
      this.chaseTimer = -1;
      this.dashTimer = -1;
      this.spareTimer = -1;
      this.attackTimer = -1;
      this.idleTimer = -1;
      this.extraTimer = -1;
      if (this.retreatTimer < 0) {
        this.retreatTimer = 15;
      } else if (this.retreatTimer >= 0) {
        --this.retreatTimer;
      }

      this.setWalkState(this.oppositeDirection(this.getDirectionIndex(GameState.player.params[8], GameState.player.params[9], 8)));
    } else if (this.attackTimer >= 0 && this.retreatTimer < 0 && this.dashTimer < 0 && this.spareTimer < 0 && this.chaseTimer < 0 && this.extraTimer < 0 && this.idleTimer < 0
        || RandomUtil.intersects(new short[]{(short) (GameState.player.params[8] - 5), (short) (GameState.player.params[9] - 20), (short) (GameState.player.params[8] + 5),
            GameState.player.params[9]},
            new short[]{(short) (this.params[8] - 100), (short) (this.params[9] - 100), (short) (this.params[8] + 100),
            (short) (this.params[9] + 100)}) && RandomUtil.rollPercent(50) && this.retreatTimer < 0 && this.dashTimer < 0 && this.spareTimer < 0 && this.chaseTimer < 0 && this.extraTimer < 0
            && this.idleTimer < 0) {
      // Too close (dist at most 16, dyAbs at most 4) the attack mode arms retreat without moving
      // this frame; otherwise it arms attackTimer at 5 and attacks with the same 10% split as the
      // chase branch.
      if (dist <= 16 && dyAbs <= 4 && (this.stats[20] != 1 || dist <= 50)) {
        this.chaseTimer = -1;
        this.dashTimer = -1;
        this.spareTimer = -1;
        this.attackTimer = -1;
        this.idleTimer = -1;
        this.extraTimer = -1;
        if (this.retreatTimer < 0) {
          this.retreatTimer = 15;
        } else if (this.retreatTimer >= 0) {
          --this.retreatTimer;
        }
      } else {
        this.chaseTimer = -1;
        this.retreatTimer = -1;
        this.dashTimer = -1;
        this.spareTimer = -1;
        this.idleTimer = -1;
        this.extraTimer = -1;
        if (this.attackTimer < 0) {
          this.attackTimer = 5;
        } else if (this.attackTimer >= 0) {
          --this.attackTimer;
        }

        if (RandomUtil.rollPercent(10)) {
          this.actionState = 19 + RandomUtil.nextInt(3);
          this.randomizeSkillIds();
        } else {
          this.actionState = 18;
          this.comboStep = RandomUtil.nextInt(5);
        }
      }
    } else if (this.dashTimer >= 0 && this.retreatTimer < 0 && this.spareTimer < 0 && this.attackTimer < 0 && this.chaseTimer < 0 && this.extraTimer < 0 && this.idleTimer < 0
        || RandomUtil.intersects(new short[]{(short) (GameState.player.params[8] - 5), (short) (GameState.player.params[9] - 20), (short) (GameState.player.params[8] + 5),
            GameState.player.params[9]},
            new short[]{(short) (this.params[8] - 125), (short) (this.params[9] - 125), (short) (this.params[8] + 125),
            (short) (this.params[9] + 125)}) && RandomUtil.rollPercent(50) && this.retreatTimer < 0 && this.spareTimer < 0 && this.attackTimer < 0 && this.chaseTimer < 0 && this.extraTimer < 0
            && this.idleTimer < 0) {
      // Dash mode attacks when in reach, as the chase branch does, and otherwise dashes toward the
      // player with dashTimer from 15.
      if (dist <= 16 && dyAbs <= 4 && (this.stats[20] != 1 || dist <= 50)) {
        this.chaseTimer = -1;
        this.retreatTimer = -1;
        this.dashTimer = -1;
        this.spareTimer = -1;
        this.idleTimer = -1;
        this.extraTimer = -1;
        if (this.attackTimer < 0) {
          this.attackTimer = 1;
        } else if (this.attackTimer >= 0) {
          --this.attackTimer;
        }

        if (RandomUtil.rollPercent(10)) {
          this.actionState = 19 + RandomUtil.nextInt(3);
          this.randomizeSkillIds();
        } else {
          this.actionState = 18;
          this.comboStep = RandomUtil.nextInt(5);
        }
      } else {
        this.chaseTimer = -1;
        this.retreatTimer = -1;
        this.attackTimer = -1;
        this.spareTimer = -1;
        this.idleTimer = -1;
        this.extraTimer = -1;
        if (this.dashTimer < 0) {
          this.dashTimer = 15;
        } else if (this.dashTimer >= 0) {
          --this.dashTimer;
        }

        // The dash states 9 to 16 match the walk states 1 to 8 by direction, and updateFacing maps
        // both to the same nextDir.
        switch (this.getDirectionIndex(GameState.player.params[8], GameState.player.params[9], 8)) {
          case 0 -> {
            this.actionState = 11;
          }
          case 1 -> {
            this.actionState = 12;
          }
          case 2 -> {
            this.actionState = 9;
          }
          case 3 -> {
            this.actionState = 10;
          }
          case 4 -> {
            this.actionState = 13;
          }
          case 5 -> {
            this.actionState = 14;
          }
          case 6 -> {
            this.actionState = 15;
          }
          case 7 -> {
            this.actionState = 16;
          }
        }
      }
    } else if (dist <= 16 && dyAbs <= 4 && (this.stats[20] != 1 || dist <= 50)) {
      this.chaseTimer = -1;
      this.dashTimer = -1;
      this.spareTimer = -1;
      this.attackTimer = -1;
      this.idleTimer = -1;
      this.extraTimer = -1;
      if (this.retreatTimer < 0) {
        this.retreatTimer = 15;
      } else if (this.retreatTimer >= 0) {
        --this.retreatTimer;
      }
    } else {
      // Otherwise it stands still and idleTimer runs from 2, after which the choice is open again.
      this.chaseTimer = -1;
      this.retreatTimer = -1;
      this.dashTimer = -1;
      this.attackTimer = -1;
      this.extraTimer = -1;
      this.spareTimer = -1;
      if (this.idleTimer < 0) {
        this.idleTimer = 2;
      } else if (this.idleTimer >= 0) {
        --this.idleTimer;
      }

      this.actionState = 0;
    }

    // Facing is set from this frame's actionState before the hit check and the state handler run.
    this.updateFacing();
    this.tryAttack(false);
    switch (this.params[3]) {
      case 0 -> updateIdle();
      case 1 -> updateWalk();
      case 2 -> updateRun();
      case 3, 4, 5, 6 -> this.handleAttack();
      case 7, 8, 9 -> handleStrongAttack();
      // The random action states 11 to 22 queued by randomizeSkillIds all go to handleWait.
      case 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22 -> handleWait();
      case 23 -> updatePickup();
      case 24 -> updateIdleAnim();
      case 25, 26 -> {
        this.healthBarTimer = 30;
        updateHurt();
      }
      case 27 -> {
        this.healthBarTimer = 30;
        updateRecoil();
      }
      case 28 -> {
        this.healthBarTimer = 30;
        updateFall();
      }
      case 29 -> {
        this.healthBarTimer = 30;
        updateGetUp();
      }
      case 30 -> updateRiseAttack();
      case 31 -> {
        this.healthBarTimer = 30;
        handleDefeat();
      }
      case 100 -> updateMoveTo();
    }

    // A hit that landed this frame holds the animation frame; otherwise frameInfo[1] advances by
    // frameStep.
    if (this.hasAnimation() && !this.hitLanded) {
      this.frameInfo[1] += this.frameStep();
    }

    return false;
  }

  /**
   * Faces the player and sets nextDir from the walk or dash state. blocked is set when nextDir is
   * the exact opposite of params[15].
   */
  public final void updateFacing() {
    this.blocked = false;
    // nextFacing points at the player even while the enemy walks away from it.
    this.nextFacing = facingOf(getDirectionIndex(GameState.player.params[8], GameState.player.params[9], 8));
    // Only walk states 1 to 8 and dash states 9 to 16 change nextDir; states 0 and 17 and above
    // keep last frame's value.
    switch (this.actionState) {
      case 1, 9 -> this.nextDir = 2;
      case 2, 10 -> this.nextDir = 3;
      case 3, 11 -> this.nextDir = 0;
      case 4, 12 -> this.nextDir = 1;
      case 5, 13 -> this.nextDir = 4;
      case 6, 14 -> this.nextDir = 5;
      case 7, 15 -> this.nextDir = 6;
      case 8, 16 -> this.nextDir = 7;
    }

    // The opposite pairs are 2 and 3, 0 and 1, 4 and 7, and 5 and 6.
    if (this.nextDir == 2 && this.params[15] == 3) {
      this.blocked = true;
    } else if (this.nextDir == 3 && this.params[15] == 2) {
      this.blocked = true;
    } else if (this.nextDir == 0 && this.params[15] == 1) {
      this.blocked = true;
    } else if (this.nextDir == 1 && this.params[15] == 0) {
      this.blocked = true;
    } else if (this.nextDir == 4 && this.params[15] == 7) {
      this.blocked = true;
    } else if (this.nextDir == 7 && this.params[15] == 4) {
      this.blocked = true;
    } else if (this.nextDir == 5 && this.params[15] == 6) {
      this.blocked = true;
    } else if (this.nextDir == 6 && this.params[15] == 5) {
      this.blocked = true;
    }
  }

  /**
   * Applies one hit when the enemy can attack and the player is targetable, in range and the
   * accuracy roll passes; force skips only that roll. hitLanded marks a landed hit for this frame.
   */
  public final void tryAttack(boolean force) {
    // hitLanded is cleared only when updateAttackBox returns true, so on other frames it keeps its
    // last value and still holds the frame in tick.
    if (hasAnimation()) {
      if (updateAttackBox()) {
        this.hitLanded = false;
        if (GameState.player != null && GameState.player.canBeAttacked()) {
          if (isHostileTo(GameState.player)) {
            if (RandomUtil.intersects(this.getAttackBox(), GameState.player.getBounds()) || force) {
              // stats[39] is a miss percentage, loaded from rivalBuild[9]. A miss queues event 14
              // at the player and deals no damage.
              if (RandomUtil.rollPercent(this.stats[39])) {
                GameState.events.addElement(new GameEvent(14, -1, GameState.player.params[8], GameState.player.params[9]));
                return;
              }

              // The player turns toward the enemy on x and faces opposite the enemy's params[16].
              GameState.player.nextDir = dirTowards(GameState.player.params[8], this.params[8]);
              GameState.player.nextFacing = this.oppositeFacing(this.params[16]);
              Effect effect;
              // The player's state 25 plus getAttackType is set only while Effect slot 8 is empty
              // or at rest, but the damage from stats[6] applies either way.
              if ((effect = Effect.slots[8]) == null || effect.isAtRest()) {
                GameState.player.setState((short) (25 + this.getAttackType()));
              }

              GameState.player.receiveHit(this, this.stats[6]);
              // A hit on a frame whose event type in the enemy's sprite set is above 1 also shakes
              // the screen.
              if (GameState.spriteSets[params[6]].getEventType(this.params[7], this.frameInfo[0]) > 1) {
                GameState.shake(1, 400);
              }

              this.hitLanded = true;
            }

          }
        }
      }
    }
  }

  /**
   * The bar counts down here, so it lasts 30 rendered frames after its last refresh in tick.
   */
  public final void render(Graphics graphics, int x, int y) {
    super.render(graphics, x, y);
    if (healthBarTimer > 0) {
      --healthBarTimer;
      drawHealthBar(graphics, this.stats[2], this.stats[3]);
    }
  }

  public final void handleDefeat() {
    // Scoring waits for the defeat animation to end, and rivalBuild must still be set then, since
    // the bonus parses rivalBuild[1].
    if (isAnimationDone()) {
      GameState.enemyDefeated = true;
      // The score bonus depends on how much rivalBuild[1] exceeds the player's stats[0]: 0 to 4
      // gives 30, 5 to 9 gives 60, and 10 or more gives 100. A negative gap gives nothing.
      if ((Integer.parseInt(GameState.rivalBuild[1]) - GameState.player.stats[0]) >= 0 && (Integer.parseInt(GameState.rivalBuild[1]) - GameState.player.stats[0]) < 5) {
        GameState.points += 30;
      } else if ((Integer.parseInt(GameState.rivalBuild[1]) - GameState.player.stats[0]) < 10 && (Integer.parseInt(GameState.rivalBuild[1]) - GameState.player.stats[0]) >= 5) {
        GameState.points += 60;
      } else if ((Integer.parseInt(GameState.rivalBuild[1]) - GameState.player.stats[0]) >= 10) {
        GameState.points += 100;
      }

      GameState.setState((byte) 78);
    }
  }

  // maps the angle towards the target onto one of eight direction indices
  private short getDirectionIndex(int tx, int ty, int sectorCount) {
    int dx = tx - this.params[8];
    int dy = ty - this.params[9];
    int sectors = 8;
    int angle = RandomUtil.angle(dx, dy);
    switch (sectors) {
      case 8 -> {
        // Sectors span 32 angle units centred on 32, 64 and so on up to 224; angles up to 16 or
        // above 240 give 1. An angle of 100 lies in (80, 112] and returns 6.
        if (16 < angle && angle <= 48) {
          return 7;
        } else if (48 < angle && angle <= 80) {
          return 3;
        } else if (80 < angle && angle <= 112) {
          return 6;
        } else if (112 < angle && angle <= 144) {
          return 0;
        } else if (144 < angle && angle <= 176) {
          return 4;
        } else if (176 < angle && angle <= 208) {
          return 2;
        } else if (208 < angle && angle <= 240) {
          return 5;
        } else {
          return 1;
        }
      }
      default -> {
        return -1;
      }
    }
  }

  /**
   * tick calls this with each random action 19 to 21, refilling the whole queue.
   */
  private void randomizeSkillIds() {
    for (int i = 0; i < this.skillIds.length; ++i) {
      // Every queue slot gets a random state from 11 to 21 (RandomUtil.nextInt(n) returns 0 to
      // n-1).
      this.skillIds[i] = (short) (11 + RandomUtil.nextInt(11));
    }

  }

  /**
   * Counts stateTicks and checks hits every frame, then returns to state 0 once the animation
   * ends.
   */
  public final void handleWait() {
    ++this.stateTicks;
    checkAttackHits();
    if (this.isAnimationDone()) {
      this.setState((short) 0);
    }

  }
}
