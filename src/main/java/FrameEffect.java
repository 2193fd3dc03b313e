/*
 * Plays one sprite animation as a timed effect, drawn either at a fixed world point shifted by the
 * camera or at an offset from a position given on each draw call. draw paints a frame, then
 * advances the timers and counts finished cycles. It returns true once repeatCount reaches zero,
 * and a repeatCount of -1 repeats forever. Nothing is drawn or advanced unless state is 100.
 */
import javax.microedition.lcdui.Graphics;

public final class FrameEffect {
  /**
   * Cycles left to play; -1 never counts down, and 0 makes draw return true at once.
   */
  public int repeatCount;
  short spriteIndex = 0;
  short animation = 0;
  int originX = -100;
  int originY = -100;
  boolean looping;
  /**
   * timers[0] is passed to drawFrame as the frame, and SpriteSet.advance updates both entries.
   */
  private short[] timers = new short[2];
  private int offsetX = 0;
  private int offsetY = 0;
  private int state = 0;

  public FrameEffect(short spriteIndex, short animation, int originX, int originY, int offsetX, int offsetY, boolean looping, int repeatCount, int state) {
    this.spriteIndex = spriteIndex;
    this.animation = animation;
    this.reset();
    this.originX = originX;
    this.originY = originY;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.looping = looping;
    this.repeatCount = repeatCount;
    this.state = state;
  }

  public final boolean draw(Graphics graphics, int baseX, int baseY, int reserved) {
    if (this.repeatCount == 0) {
      return true;
    } else {
      boolean finished = false;
      if (this.state == 100) {
        SpriteSet spriteSet = GameState.spriteSets[this.spriteIndex];
        int drawX;
        if (this.looping) {
          // World coordinates, shifted by the camera
          drawX = this.originX - GameState.cameraX;
          int drawY = this.originY - GameState.cameraY;
          spriteSet.drawFrame(graphics, this.animation, this.timers[0], drawX, drawY, false, false);
        } else if (spriteSet != null) {
          drawX = baseX + this.offsetX;
          int drawY = baseY + this.offsetY;
          spriteSet.drawFrame(graphics, this.animation, this.timers[0], drawX, drawY, false, false);
        }

        GameState.spriteSets[this.spriteIndex].advance(this.animation, this.timers);
        // A cycle ends when advance brings both timers back to zero. For example, with repeatCount
        // 2, draw returns true at the end of the second cycle.
        if (this.isDone()) {
          if (this.repeatCount != -1) {
            --this.repeatCount;
          }

          if (this.repeatCount == 0) {
            finished = true;
          }
        }
      }

      return finished;
    }
  }

  public final void reset() {
    this.timers[1] = 0;
    this.timers[0] = 0;
  }

  public final boolean isDone() {
    return this.timers[0] == 0 && this.timers[1] == 0;
  }
}
