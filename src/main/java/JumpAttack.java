import javax.microedition.lcdui.Graphics;

/**
 * A collectible that hops when spawned, lands, gives gold when picked up, then blinks out after
 * staying idle too long. values[3] is the mode: 0 rest, 1 hop, 2 fade, 3 collected.
 */
public final class JumpAttack extends Actor3
{
  private int jumpSpeed;
  private int gravity;
  private int groundY;
  private int drift = 2;

  public final void reset() {
    // Index 14 of the 15-slot buffer keeps the base amount from values[15].
    this.buffer = new short[15];
    this.buffer[14] = this.values[15];
    enableFlag((short)0);
    this.values[3] = 0;
  }

  public final void updateState()
  {
    if (this.values[3] == 1) {
      // start a hop with a random upward speed and sideways drift
      this.idleTicks = 0;
      int parm = RandomUtil.nextInt(9);
      // Starting speed ranges from -18 to -10 (negative is upward). Drift follows the same random
      // roll: parm above 4 drifts one way, otherwise the other.
      this.jumpSpeed = (-18 + parm);
      this.gravity = 2;
      int p = RandomUtil.nextInt(5);
      if (parm > 4)
        this.drift = p;
      else
        this.drift = (-p);
      if (this.jumpSpeed != 0)
        this.groundY = this.values[9];
    }
    if (3 != this.values[3])
      removeFlags((short)0);
  }

  public final void onFrameUpdate(Player2 pl)
  {
    if (GameState.player.companion != null) {
      Monster mm = GameState.player.companion;
      if (mm.stats[14] == 3) {
        // companion adds (stats[0] * 10 + 10) percent on top of the base amount
        int dmg = this.buffer[14] * (FrameManager.menuCursor + 1);
        dmg = dmg + (short)(this.buffer[14] * (FrameManager.menuCursor + 1) * (mm.stats[0] * 10 + 10) / 100);
        pl.addGold(dmg, this);
      }
    } else {
      pl.addGold(this.buffer[14] * (FrameManager.menuCursor + 1), this);
    }

    // After giving the reward, the item hides and switches to mode 3, which draws nothing and
    // stops its logic.
    GameState.pendingAction = 0;

    addFlags(16);
    setMode((short)3);
  }

  public final void drawState(Graphics g, int px, int py) {
    switch (this.values[3]) {
    case 0:
      super.drawState(g, px, py);
      break;
    case 1:
      super.drawState(g, px, py);
      break;
    case 2:
      // Drawn on only one of every three ticks, which makes it blink while fading.
      if (this.frameTick % 3 == 0) {
        super.drawState(g, px, py);
      }
      break;
    case 3:
      break;
    }
  }

  public final boolean tick() {
    // After 400 ticks the item starts fading, whatever mode it is in.
    if ((this.idleTicks >= 400) && (this.values[3] != 2)) {
      setMode((short)2);
    }
    this.idleTicks += 1;
    switch (this.values[3]) {
    case 0:
      break;
    case 1:
      // Movement stops once the next step would take y below 0; the landing check below still
      // snaps it back to groundY.
      if (this.values[9] + this.jumpSpeed >= 0) {
        short[] vals = this.values; vals[8] = (short)(vals[8] - this.drift);
        vals = this.values; vals[9] = (short)(vals[9] + this.jumpSpeed);
        this.jumpSpeed += this.gravity;
      }
      if (this.values[9] >= this.groundY) {
        this.values[9] = (short)this.groundY;
        setMode((short)0);
      }
      break;
    case 2:
      // Blinks for about 11 ticks before the removal flags are set once isFinished reports true.
      if (this.frameTick++ <= 10) {
        break;
      }
      if (isFinished()) {
        addFlags(16);
        addFlags(8);
        setStateBits(8192);
      }
      break;
    }

    return false;
  }
}
