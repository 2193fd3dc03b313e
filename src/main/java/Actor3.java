import javax.microedition.lcdui.Graphics;

public class Actor3 extends Actor4 {
  private int velocity;
  private int acceleration;
  private static Equipment sprite;
  private int targetY;
  public int[] statusValues = null;
  short idleTicks = 0;
  public static int hitOffsetX = 26, hitOffsetY = 27;

  static {
    byte[] stateCodes
      = {-1, 15, 2, 3, 100, 14,
         6, 7, 8, 9, 10, 11};
  }

  public final boolean isFlipped() {
    return false;
  }

  public final byte[][] getFrameData() {
    return null;
  }

  public void reset() {
    this.extData = new short[17];
    this.extData[14] = this.data[15];
    this.extData[15] = this.data[16];
    this.extData[16] = -1;
    this.setAction((short)0);
    this.data[3] = 0;
  }

  public final void moveTo(short x, short y) {
    if (x < 0)
      x = (short)(Game.map.getTileWidth() >> 1);

    if (x > Game.map.getPixelWidth())
      x = (short)(Game.map.getPixelWidth() - (Game.map.getTileWidth() >> 1));

    if (y < 0)
      y = (short)(Game.map.getTileHeight() >> 1);

    if (y > Game.map.getPixelHeight())
      y = (short)(Game.map.getPixelHeight() - (Game.map.getTileHeight() >> 1));

    int tileWidth = Game.map.getTileWidth();
    int tileHeight = Game.map.getTileHeight();
    // Positions just left of the camera are pulled half a tile inside the view, and positions just
    // right of its 320-pixel width are pulled back the same way.
    if (x <= Game.cameraX && x > Game.cameraX - (tileWidth << 1)) {
      x = (short)(Game.cameraX + (tileWidth >> 1));
    } else if (x >= Game.cameraX + 320 && x < Game.cameraX + 320 + (tileHeight << 1)) {
      x = (short)(Game.cameraX + 320 - (tileHeight >> 1));
    }

    // Blocked spot: scan the surrounding 3x3 tiles for a free one
    if (Game.map.isBlocked(x, y)) {
      x += tileWidth;
      y += tileHeight;
      boolean found = false;

      for (int row = 0; row < 3; row++) {
        for (int col = 0; col < 3; col++) {
          // The centre cell is the original blocked spot, so it is skipped. If no free cell turns
          // up, x and y end one tile left of and one tile above the start.
          if ((row != 1 || col != 1) && !Game.map.isBlocked(x, y)) {
            found = true;
            break;
          }

          x -= tileWidth;
        }

        if (found) {
          break;
        }

        y -= tileHeight;
      }
    }

    super.moveTo(x, y);
    this.setFlag(8);
    this.setFlag(16);
    this.setFlag(16);
    // State 1 makes the item drop, and onStateEnter picks its starting velocity and landing
    // height.
    super.setState((short)1);
  }

  public void onStateEnter() {
    switch(this.data[3]) {
      case 0:
        this.data[4] = 0;
        return;
      case 1:
        this.idleTicks = 0;
        // The initial velocity lies between -18 and -10, assuming randomInt(9) returns 0..8, and
        // each tick adds 2 until targetY is reached.
        this.velocity = -18 + RandomUtil.nextInt(9);
        this.acceleration = 2;
        // The landing height is the y coordinate at the moment the drop starts.
        this.targetY = this.data[9];
        this.data[4] = 100;
        return;
      case 2:
      default:
    }
  }

  public final void setState(short state) {
    super.setState(state);
  }

  public void onFrameUpdate(Collider other) {
    boolean given = false;
    // When extData[16] is 0 the item is built from the stage-specific statusValues. It is still
    // handed over using the sprite created by the previous call.
    if (this.extData[14] == 1) {
      if (this.extData[16] == 0) {
        switch(Game.stage.stageId) {
          case 90:
            this.statusValues = new int[]{1000, 0, 0};
            break;
          case 190:
            this.statusValues = new int[]{1000, 1000, 0};
        }
      } else {
        sprite = Equipment.createEquipment((short)1, this.extData[15], this.statusValues);
      }

      Game.players[0].addItem(sprite, true, this);
      given = true;
    } else if (this.extData[14] == 0) {
      sprite = Equipment.createEquipment((short)0, this.extData[15], null);
      // Pickup of this type can fail, and the actor stays in the world if it does.
      given = Game.players[0].tryAddItem(sprite, true, this);
    }

    if (given) {
      this.clearFlag(16);
      this.clearFlag(8);
      this.setFlag(8192);
    }

    // Counters are stored in groups of five: type, id, limit and current count at offsets 1..4
    if (Game.questCounters != null) {
      for (int i = 0; i < Game.questCounters.size(); i += 5) {
        short itemType = Short.parseShort((String)Game.questCounters.elementAt(i + 1));
        short itemId = Short.parseShort((String)Game.questCounters.elementAt(i + 2));
        int progress = Short.parseShort((String)Game.questCounters.elementAt(i + 4));
        // This reads the static sprite, which is still null if no item has been created since
        // loading.
        if (sprite.attrs[0] == itemType && sprite.attrs[1] == itemId) {
          ++progress;
        }

        // The count is written back only while it stays within the limit, so extra pickups never
        // raise it past the limit.
        if (progress <= Short.parseShort((String)Game.questCounters.elementAt(i + 3))) {
          Game.questCounters.setElementAt(progress + "", i + 4);
        }
      }
    }
  }

  public final boolean collidesWith(Actor4 other) {
    return this.data[3] == 0 && RandomUtil.pointInRect(other.data[8], other.data[9], this.getBounds());
  }

  public boolean tick() {
    ++this.idleTicks;
    // After 400 ticks in any state except state 2, the item starts disappearing.
    if (this.idleTicks >= 400
        && this.data[3] != 2) {
      super.setState((short)2);
      return false;
    } else {
      removal:
      switch (this.data[3]) {
        case 1:
          // The position only changes while the next y would stay non-negative. Velocity keeps
          // growing either way, so an item above the top edge still falls eventually.
          if (this.data[9] + this.velocity >= 0) {
            if (this.data[9] + this.velocity >= this.targetY) {
              super.setState((short)0);
            } else {
              this.data[9] = (short)(this.data[9] + this.velocity);
            }

            this.velocity += this.acceleration;
          }

          if (this.data[9] >= this.targetY) {
            this.data[9] = (short)this.targetY;
            super.setState((short)0);
          }
          break;
        case 2:
          // Removal waits more than 10 ticks and until the fade animation has finished.
          if (this.tickCount++ <= 10
              || !this.isAnimationDone()) {
            break;
          }

          this.clearFlag(16);
          this.clearFlag(8);
          this.setFlag(8192);
          int i = 0;

          while (true) {
            if (i >= Monster.entities.size()) {
              break removal;
            }

            Actor3 entity;
            if ((entity = (Actor3)Monster.entities.elementAt(i)) != null) {
              // Matching by hashCode finds this instance, as long as hashCode is not overridden.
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

  public void drawState(Graphics graphics, int x, int y) {
    switch(this.data[3]) {
      case 0:
        super.drawState(graphics, x, y);
        break;
      case 1:
        super.drawState(graphics, x, y);
        break;
      case 2:
        // Blink while disappearing
        if (this.tickCount % 3 == 0) {
          super.drawState(graphics, x, y);
        }
    }

  }

  public final void refresh() {
    this.clearFlag(16);
    this.clearFlag(8);
    this.setFlag(8192);
  }
}
