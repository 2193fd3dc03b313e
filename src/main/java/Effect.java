/*
 * Animated sprite effects live in two tables: a 90-entry pool filled by spawnInPool, spawnEffect
 * and spawnTimed, and 9 slots that the other spawn methods overwrite directly. updateAll is called
 * once per drawn frame; it moves, draws and advances each effect and frees it when updateAndDraw
 * returns true. life counts the passes left, spent each time the animation is back at rest, and -1
 * never runs out. Some animation ids hurt the player or chain to the next id as they end.
 */
import javax.microedition.lcdui.Graphics;

public final class Effect {
    /**
     * Animation position that SpriteSet.advance updates; both entries at zero count as at rest.
     */
    private short[] frameInfo = new short[2];
    private short spriteId = 0;
    private short animation = 0;
  private int x = 0;
  private int y = 0;
  private int velX = 0;
  private int velY = 0;
  private int accelX = 0;
  private int accelY = 0;
  private int maxVelY = 0;
  public byte mode = 0;
  private Actor4 target = null;
  /**
   * A life of 0 frees the effect before it is ever drawn.
   */
  private byte life = 0;
  private static Effect[] pool = new Effect[90];
  
  public static Effect[] slots = new Effect[9];
  
  private Effect(short spriteId, short animation, int x, int y, Actor4 target, byte mode, byte life) {
    this.spriteId = spriteId;
    this.animation = animation;
    this.x = x;
    this.y = y;
    this.target = target;
    this.mode = mode;
    this.life = life;
  }
  
  /**
   * Returns true to free the effect. While the player's stats[2] is 0 or less it returns false
   * without drawing, so every effect freezes.
   */
  private boolean updateAndDraw(Graphics g) {
    if (GameState.player != null && GameState.player.stats[2] <= 0)
      return false; 
    if (this.life == 0)
      return true; 
    // 1 follows the target, 2 and 3 move with acceleration, 4 is placed in world coordinates
    switch (this.mode) {
      case 1:
        if (this.target != null) {
          this.x = this.target.params[8] - GameState.cameraX;
          this.y = this.target.params[9] - GameState.cameraY;
        } 
        break;
      case 2:
        // Moves before accelerating, so the first step uses the spawn velocity.
        this.x += this.velX;
        this.y += this.velY;
        this.velX += this.accelX;
        this.velY += this.accelY;
        break;
      case 3:
        this.x += this.velX;
        this.y += this.velY;
        this.velX += this.accelX;
        // Vertical speed stops changing only once it exactly equals maxVelY.
        if (this.velY != this.maxVelY)
          this.velY += this.accelY; 
        break;
    } 
    boolean finished = false;
    SpriteSet sprites = GameState.spriteSets[this.spriteId];
    if (sprites == null)
      return true; 
    // Mode 4 positions are world coordinates; the other modes are already in screen coordinates.
    if (this.mode == 4) {
      sprites.drawFrame(g, this.animation, this.frameInfo[0], 
          this.x - GameState.cameraX, this.y - GameState.cameraY, false, false);
    } else {
      sprites.drawFrame(g, this.animation, this.frameInfo[0], this.x, this.y, false, false);
    } 
    sprites.advance(this.animation, this.frameInfo);
    if (isAtRest()) {
      // Animation 45 turns into 46 at its first rest without spending life.
      if (this.animation == 45) {
        this.animation = (short)(this.animation + 1);
        return false;
      } 
      if (this.life != -1) {
        this.life = (byte)(this.life - 1);
        // Animations 43 and 44 call receiveHit with 2% of stats[2] whenever life drops to a
        // multiple of 4: a life of 8 hits at 4 and at 0.
        if (this.life % 4 == 0 && this.animation == 43)
          GameState.player.receiveHit(GameState.player, GameState.player.stats[2] * 2 / 100); 
        if (this.life % 4 == 0 && this.animation == 44) {
          GameState.player.receiveHit(GameState.player, GameState.player.stats[2] * 2 / 100);
          GameState.player.setState((short)25);
        } 
      } 
      if (this.life == 0) {
        finished = true;
        // Animation 46 ends by switching to 47 for one more pass.
        if (this.animation == 46) {
          this.life = 1;
          this.animation = (short)(this.animation + 1);
          return false;
        } 
        if (this.mode == 6)
          GameState.player.clearFlag(4096); 
      } 
    } 
    return finished;
  }
  
  public final boolean isAtRest() {
    if (this.frameInfo[0] == 0 && this.frameInfo[1] == 0)
      return true; 
    return false;
  }
  
  public static void spawnInPool(short sprId, short animation, int x, int y, int velX, int velY, int accelX, int unused, Actor4 target, byte life) {
    Effect ef = new Effect(sprId, animation, x, y, target, (byte)(target != null ? 1 : 2), life);
    ef.velX = velX;
    ef.velY = velY;
    ef.accelX = accelX;
    // Takes the highest free index; when all 90 are in use the effect is dropped.
    for (int i = 89; i >= 0; i--) {
      if (pool[i] == null) {
        pool[i] = ef;
        return;
      } 
    } 
  }
  
  public static void spawnEffect(short spriteId, short animation, int x, int y, byte life) {
    Effect ef = new Effect(spriteId, animation, x, y, null, (byte)4, (byte)1);
    for (int i = 89; i >= 0; i--) {
      if (pool[i] == null) {
        pool[i] = ef;
        return;
      } 
    } 
  }
  
  public static void spawnTimed(short sprId, short animation, int x, int y, int mode, int velX, int velY, int accelX, int accelY, int maxVelY, Actor4 target, byte life) {
    Effect ef = new Effect(sprId, animation, x, y, target, (byte)mode, life);
    ef.velX = velX;
    ef.velY = velY;
    ef.accelX = accelX;
    ef.accelY = accelY;
    ef.maxVelY = maxVelY;
    for (int i = 89; i >= 0; i--) {
      if (pool[i] == null) {
        pool[i] = ef;
        return;
      } 
    } 
  }
  
  /**
   * Pool effects are drawn first, then slot effects, so slots appear on top.
   */
  public static void updateAll(Graphics g) {
    int i;
    for (i = 89; i >= 0; i--) {
      if (pool[i] != null && (pool[i]).updateAndDraw(g)) {
        pool[i] = null;
      }
    } 
    for (i = 8; i >= 0; i--) {
      if (slots[i] != null && (slots[i]).updateAndDraw(g)) {
        slots[i] = null;
      }
    } 
  }
  
  /**
   * Replaces whatever the slot held; mode 1 follows target, and mode 2 keeps zero velocity.
   */
  public static void spawnSlot(byte slotIndex, short sprId, short animation, int x, int y, Actor4 target, byte life) {
    Effect ef;
    if (target != null) {
      ef = new Effect(sprId, animation, x, y, target, (byte)1, life);
    } else {
      ef = new Effect(sprId, animation, x, y, target, (byte)2, life);
    } 
    slots[slotIndex] = ef;
  }
  
  public static void spawnFixed(byte unused, short spriteId, short animation, int x, int y, byte life) {
    // Slot 5 holds one single-pass effect in world coordinates; each call replaces it.
    slots[5] = new Effect(spriteId, animation, x, y, null, (byte)4, (byte)1);
  }
  
  public static void spawnWithMode(byte unused, short spriteId, short animation, int x, int y, byte life, byte mode) {
    slots[8] = new Effect(spriteId, animation, x, y, null, mode, life);
  }
}
