/*
 * Models a dropped pickup on the map. It is placed at a free spot near the requested point, hops
 * up and falls back to its starting height, and waits to be collected. If left for 400 ticks, it
 * blinks and removes itself from Monster.entities. The state in params[3] drives every method: 1
 * is falling, 0 is landed (only then does collidesWith report a hit), and 2 is disappearing.
 * setPosition ends by entering state 1, whose velocity and landing height are set in updateAction,
 * and tick moves the item each frame. onFrameUpdate hands the item to GameState.players[0] and
 * advances matching quest counters.
 */
import javax.microedition.lcdui.Graphics;

public class Actor3 extends Actor4 {
  /**
   * Added to params[9] on each falling tick; it starts negative, so the item first rises.
   */
  private int velocity;
  private int acceleration;
  /**
   * Static, so it holds the last item handed over by any instance; onFrameUpdate reads it right
   * after setting it.
   */
  private static Equipment givenItem;
  /**
   * Height where the fall ends, copied from params[9] when the drop starts, so the item lands at
   * the height it began from.
   */
  private int targetY;
  public int[] affixChances = null;
  /**
   * Counted up by tick and reset when a drop starts; reaching 400 sends the item into state 2.
   */
  short idleTicks = 0;
  public static int itemBlueprintId = 26, goldBlueprintId = 27;

  public final boolean canBeAttacked() {
    return false;
  }

  public final byte[][] getCollisionMask() {
    return null;
  }

  /**
   * stats[14] picks the kind of pickup (1 goes through addItem, 0 through addToStore), and
   * stats[15] is passed to Equipment.createEquipment. stats[16] starts at -1, so the
   * stage-specific affixChances are used only if it is later set to 0.
   */
  public void init() {
    this.stats = new short[17];
    this.stats[14] = this.params[15];
    this.stats[15] = this.params[16];
    this.stats[16] = -1;
    this.setAnimation((short)0);
    this.params[3] = 0;
  }

  public final void setPosition(short x, short y) {
    // An off-map coordinate is first moved half a tile inside the nearer map edge.
    if (x < 0)
      x = (short)(GameState.tileMap.getTileWidth() >> 1);

    if (x > GameState.tileMap.getPixelWidth())
      x = (short)(GameState.tileMap.getPixelWidth() - (GameState.tileMap.getTileWidth() >> 1));

    if (y < 0)
      y = (short)(GameState.tileMap.getTileHeight() >> 1);

    if (y > GameState.tileMap.getPixelHeight())
      y = (short)(GameState.tileMap.getPixelHeight() - (GameState.tileMap.getTileHeight() >> 1));

    int tileWidth = GameState.tileMap.getTileWidth();
    int tileHeight = GameState.tileMap.getTileHeight();
    // Points within two tiles left of cameraX, or within two tiles right of cameraX + 320, are
    // pulled half a tile inside that edge. For example, with tileWidth 16 and cameraX 100, any x
    // from 69 to 100 becomes 108.
    if (x <= GameState.cameraX && x > GameState.cameraX - (tileWidth << 1)) {
      x = (short)(GameState.cameraX + (tileWidth >> 1));
    } else if (x >= GameState.cameraX + 320 && x < GameState.cameraX + 320 + (tileWidth << 1)) {
      x = (short)(GameState.cameraX + 320 - (tileWidth >> 1));
    }

    // Blocked spot: scan the surrounding 3x3 tiles for a free one
    if (GameState.tileMap.isBlocked(x, y)) {
      // The search starts at the cell one tile right and one tile down. Each row is scanned right
      // to left, and rows go from y + tileHeight to y - tileHeight.
      x += tileWidth;
      y += tileHeight;
      boolean found = false;

      for (int row = 0; row < 3; row++) {
        for (int col = 0; col < 3; col++) {
          // The centre cell is the original blocked spot, so it is skipped. If no free cell turns
          // up, x and y end one tile right of and two tiles above the start.
          if ((row != 1 || col != 1) && !GameState.tileMap.isBlocked(x, y)) {
            found = true;
            break;
          }

          x -= tileWidth;
        }

        if (found) {
          break;
        }

        // Moves x back to the right column and y back by one tile for the next row.
        x += tileWidth * 3;
        y -= tileHeight;
      }
    }

    super.setPosition(x, y);
    // Flags 8 and 16 set here are the ones cleared again once the item is collected or removed.
    this.setFlag(8);
    this.setFlag(16);
    this.setFlag(16);
    // State 1 makes the item drop, and updateAction picks its starting velocity and landing
    // height.
    super.setState((short)1);
  }

  public void updateAction() {
    // params[4] gets 0 when the item has landed and 100 while it falls; state 2 changes nothing
    // here.
    switch(this.params[3]) {
      case 0:
        this.params[4] = 0;
        return;
      case 1:
        this.idleTicks = 0;
        // The initial velocity lies between -18 and -10 (RandomUtil.nextInt(9) returns 0..8), and
        // each tick adds 2 until targetY is reached.
        this.velocity = -18 + RandomUtil.nextInt(9);
        this.acceleration = 2;
        // With a start velocity of -18 the item rises 18 + 16 + ... + 2 = 90 pixels, then falls
        // back; with -10 it rises 30.
        this.targetY = this.params[9];
        this.params[4] = 100;
        return;
      case 2:
      default:
    }
  }

  public final void setState(short state) {
    super.setState(state);
  }

  /**
   * Kind 1 always counts as given, kind 0 only when addToStore returns true, and any other kind
   * gives nothing.
   */
  public void onFrameUpdate(Player2 other) {
    boolean given = false;
    // When stats[16] is 0 the item is built from the stage-specific affixChances.
    if (this.stats[14] == 1) {
      if (this.stats[16] == 0) {
        // Other maps leave affixChances as it was, which is null unless it was set earlier.
        switch(GameState.mapId) {
          case 90:
            this.affixChances = new int[]{1000, 0, 0};
            break;
          case 190:
            this.affixChances = new int[]{1000, 1000, 0};
        }
      }
      givenItem = Equipment.createEquipment((short)1, this.stats[15], this.affixChances);

      GameState.players[0].addItem(givenItem, true, this);
      given = true;
    } else if (this.stats[14] == 0) {
      givenItem = Equipment.createEquipment((short)0, this.stats[15], null);
      given = GameState.players[0].addToStore(givenItem, true, this);
    }

    // This is the same flag change as refresh.
    if (given) {
      this.clearFlag(16);
      this.clearFlag(8);
      this.setFlag(8192);
    }

    // Counters are stored in groups of five: type, id, limit and current count at offsets 1..4
    if (given && GameState.questCounters != null) {
      for (int i = 0; i < GameState.questCounters.size(); i += 5) {
        short itemType = Short.parseShort((String)GameState.questCounters.elementAt(i + 1));
        short itemId = Short.parseShort((String)GameState.questCounters.elementAt(i + 2));
        int progress = Short.parseShort((String)GameState.questCounters.elementAt(i + 4));
        // This reads the static givenItem, the item just handed over.
        if (givenItem.attrs[0] == itemType && givenItem.attrs[1] == itemId) {
          ++progress;
        }

        // Counts stop at the limit. For example, with a limit of 3, a count of 2 becomes 3 on a
        // matching item, but a count of 3 would become 4, which is over the limit and not written.
        if (progress <= Short.parseShort((String)GameState.questCounters.elementAt(i + 3))) {
          GameState.questCounters.setElementAt(progress + "", i + 4);
        }
      }
    }
  }

  public final boolean collidesWith(Actor4 other) {
    // The other actor's point (params[8], params[9]) is tested against this item's bounds.
    return this.params[3] == 0 && RandomUtil.pointInRect(other.params[8], other.params[9], this.getBounds());
  }

  public boolean tick() {
    ++this.idleTicks;
    if (this.idleTicks >= 400
        && this.params[3] != 2) {
      super.setState((short)2);
      return false;
    } else {
      removal:
      switch (this.params[3]) {
        case 1:
          // A step that would take y below 0 is skipped, but velocity still grows, so the item
          // holds its height until it starts falling.
          if (this.params[9] + this.velocity >= 0) {
            // Landing is checked before moving. Once the next step would reach targetY, the item
            // stops where it is and enters state 0, so it can rest a few pixels short of targetY.
            if (this.params[9] + this.velocity >= this.targetY) {
              super.setState((short)0);
            } else {
              this.params[9] = (short)(this.params[9] + this.velocity);
            }
          }

          this.velocity += this.acceleration;

          if (this.params[9] >= this.targetY) {
            this.params[9] = (short)this.targetY;
            super.setState((short)0);
          }
          break;
        case 2:
          // stateTicks is post-incremented, so removal waits until it has passed 10 and the
          // animation has finished.
          if (this.stateTicks++ <= 10
              || !this.isAnimationDone()) {
            break;
          }

          this.clearFlag(16);
          this.clearFlag(8);
          this.setFlag(8192);
          int i = 0;

          // Finds this item in Monster.entities by hashCode and removes only the first match; with
          // no match the list is left as it is.
          while (true) {
            if (i >= Monster.entities.size()) {
              break removal;
            }

            Actor3 entity;
            if ((entity = (Actor3)Monster.entities.elementAt(i)) != null) {
              if (entity.hashCode() == this.hashCode()) {
                Monster.entities.removeElementAt(i);
                break removal;
              }
            }

            ++i;
          }
      }

      return false;
    }
  }

  public void render(Graphics graphics, int x, int y) {
    switch(this.params[3]) {
      case 0:
        super.render(graphics, x, y);
        break;
      case 1:
        super.render(graphics, x, y);
        break;
      case 2:
        // Blink while disappearing
        if (this.stateTicks % 3 == 0) {
          super.render(graphics, x, y);
        }
    }

  }

  public final void refresh() {
    this.clearFlag(16);
    this.clearFlag(8);
    this.setFlag(8192);
  }
}
