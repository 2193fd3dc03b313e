/**
 * Inert Actor4 with no collision mask that cannot be attacked and deactivates itself whenever
 * ticked.
 */
public final class NullSprite extends Actor4 {
  public final void updateAction() {}
  
  public final void init() {}
  
  public final byte[][] getCollisionMask() {
    return null;
  }
  
  public final boolean canBeAttacked() {
    return false;
  }
  
  public final boolean tick() {
    deactivate();
    return false;
  }
}
