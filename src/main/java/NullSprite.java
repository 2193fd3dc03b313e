/**
 * An actor with no behaviour that deactivates itself on its first step.
 */
public final class NullSprite extends Actor4 {
  public final void tick() {}
  
  public final void reset() {}
  
  public final byte[][] getTable() {
    return null;
  }
  
  public final boolean isBlocking() {
    return false;
  }
  
  public final boolean step() {
    deactivate();
    return false;
  }
}
