import javax.microedition.lcdui.Graphics;

/**
 * A collectible that hops when spawned, lands, gives gold when picked up, then blinks out after
 * staying idle too long. params[3] is the mode: 0 rest, 1 hop, 2 fade, 3 collected.
 */
public final class JumpAttack extends Actor3
{
  private int jumpSpeed;
  private int gravity;
  private int groundY;
  private int drift = 2;

  public final void init() {
    // Index 14 of the 15-slot stats keeps the base amount from params[15].
    this.stats = new short[15];
    this.stats[14] = this.params[15];
    setAnimation((short)0);
    this.params[3] = 0;
  }

  public final void updateAction()
  {
    if (this.params[3] == 1) {
      // start a hop with a random upward speed and sideways drift
      this.idleTicks = 0;
      int roll = RandomUtil.nextInt(9);
      // Starting speed ranges from -18 to -10 (negative is upward). Drift follows the same random
      // A roll above 4 drifts one way, otherwise the other.
      this.jumpSpeed = (-18 + roll);
      this.gravity = 2;
      int p = RandomUtil.nextInt(5);
      if (roll > 4)
        this.drift = p;
      else
        this.drift = (-p);
      if (this.jumpSpeed != 0)
        this.groundY = this.params[9];
    }
    if (3 != this.params[3])
      setAnimation((short)0);
  }

  public final void onFrameUpdate(Player2 hero)
  {
    if (GameState.player.companion != null) {
      Monster pet = GameState.player.companion;
      if (pet.stats[14] == 3) {
        // companion adds (stats[0] * 10 + 10) percent on top of the base amount
        int gold = this.stats[14] * (GameState.difficulty + 1);
        gold = gold + (short)(this.stats[14] * (GameState.difficulty + 1) * (pet.stats[0] * 10 + 10) / 100);
        hero.addGold(gold, this);
      } else
        hero.addGold(this.stats[14] * (GameState.difficulty + 1), this);
    } else {
      hero.addGold(this.stats[14] * (GameState.difficulty + 1), this);
    }

    // After giving the reward, the item hides and switches to mode 3, which draws nothing and
    // stops its logic.
    GameState.pendingAction = 0;

    clearFlag(16);
    setState((short)3);
  }

  public final void render(Graphics g, int px, int py) {
    switch (this.params[3]) {
    case 0:
      super.render(g, px, py);
      break;
    case 1:
      super.render(g, px, py);
      break;
    case 2:
      // Drawn on only one of every three ticks, which makes it blink while fading.
      if (this.stateTicks % 3 == 0) {
        super.render(g, px, py);
      }
      break;
    case 3:
      break;
    }
  }

  public final boolean tick() {
    // After 400 ticks the item starts fading, whatever mode it is in.
    if ((this.idleTicks >= 400) && (this.params[3] != 2)) {
      setState((short)2);
    }
    this.idleTicks += 1;
    switch (this.params[3]) {
    case 0:
      break;
    case 1:
      // Movement pauses while the next step would take y below 0. The speed keeps growing
      // either way, so the item falls back and the landing check below snaps it to groundY.
      if (this.params[9] + this.jumpSpeed >= 0) {
        this.params[8] = (short)(this.params[8] - this.drift);
        this.params[9] = (short)(this.params[9] + this.jumpSpeed);
      }
      this.jumpSpeed += this.gravity;
      if (this.params[9] >= this.groundY) {
        this.params[9] = (short)this.groundY;
        setState((short)0);
      }
      break;
    case 2:
      // Blinks for about 11 ticks before the removal flags are set once isAnimationDone reports true.
      if (this.stateTicks++ <= 10) {
        break;
      }
      if (isAnimationDone()) {
        clearFlag(16);
        clearFlag(8);
        setFlag(8192);
      }
      break;
    }

    return false;
  }
}
