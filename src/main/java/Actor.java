/*
 * Runs one sprite's frame animation and draws it. start picks an action, sets the sequence to its
 * first or last frame by the backwards flag, and fills frameBoxes. advance is called once per
 * tick: it counts down the frame's duration, steps the sequence and recomputes frameBoxes on each
 * frame change. paint draws the current frame at x,y through draw, which builds the frame from
 * image modules. The rectangle buffers and the flash flags are static, so every Actor shares them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Plays frame-based actions from MapData: keeps the frame timing and records the current frame's
 * boxes in frameBoxes.
 */
public class Actor {
  public MapData spriteData;
  
  public int actionId;
  
  /**
   * Counts up by 3 per advance until it reaches the frame's duration times 3; start sets it to -1
   * when flag bit 1 is set.
   */
  public int frameTimer;
  
  public int sequenceIndex;
  
  private int elapsed;
  
  /**
   * Per-frame boxes: 0-3 are the collision rectangle's edges and 4-7 the attack rectangle's. 8 and
   * 9 hold collision entries 2 and 0 in that order, 10 the collision horizontal centre and 11 its
   * vertical centre.
   */
  private short[] frameBoxes = new short[12];
  
  // Bit 1 holds the frame, bit 2 plays backwards, bit 4 marks the end reached, bit 8 stops at the end
  private int flags;
  
  /**
   * Scratch buffer that getRect overwrites on each attack lookup, shared by all Actors;
   * collisionRectBuffer plays the same part for collision lookups.
   */
  private static short[] attackRectBuffer = new short[4];
  
  private static short[] collisionRectBuffer = new short[4];
  
  // Where paint draws the current frame
  private int x;
  
  private int y;
  
  // Whole-view flashes drawn over the map by TileMap.render
  public static boolean blackView;
  
  public static boolean flashRed;
  
  public static boolean flashWhite;
  
  public Actor(MapData d) {
    this.spriteData = d;
  }
  
  public final void setX(int x) {
    this.x = x;
  }
  
  public final void setY(int y) {
    this.y = y;
  }
  
  public final void paint(Graphics g) {
    draw(g, this.actionId, this.sequenceIndex, this.x, this.y, false, null);
  }
  
  private void markStopped(int dummy) {
    this.flags |= 0x4;
  }
  
  private boolean hasFlags(int bitmask) {
    if ((this.flags & bitmask) == bitmask)
      return true; 
    return false;
  }
  
  /**
   * A negative action returns false and changes nothing. Clearing bit 4 (the & -5) lets a
   * restarted action report its end again. computeBoxes must run last because it reads the new
   * actionId and sequenceIndex.
   */
  public final boolean start(int action) {
    if (action < 0)
      return false; 
    this.actionId = action;
    if (hasFlags(2)) {
      this.sequenceIndex = this.spriteData.animationFrameCounts[this.actionId] - 1;
    } else {
      this.sequenceIndex = 0;
    } 
    if (hasFlags(1)) {
      // Starting at -1 means even a zero-length frame holds, since advance only moves on once
      // frameTimer is no longer below the duration.
      this.frameTimer = -1;
    } else {
      this.frameTimer = 0;
    } 
    this.flags &= -5;
    computeBoxes();
    return true;
  }
  
  private void computeBoxes() {
    // Both results can be held at once because collision and attack lookups use separate static
    // buffers.
    short[] collisionRect = getRect((byte)1, this.actionId, this.sequenceIndex);
    short[] attackRect = getRect((byte)2, this.actionId, this.sequenceIndex);
    setBox(1, collisionRect[1]);
    setBox(3, collisionRect[3]);
    setBox(5, attackRect[1]);
    setBox(7, attackRect[3]);
    // + binds tighter than >>, so this is (entry 1 + entry 3) >> 1, rounded toward negative
    // infinity: -41 and 0 give -21.
    setBox(11, collisionRect[1] + collisionRect[3] >> 1);
    // Mirrored boxes: horizontal edges negated and swapped
    if (getLayer() == -1) {
      setBox(0, -collisionRect[2]);
      setBox(2, -collisionRect[0]);
      setBox(4, -attackRect[2]);
      setBox(6, -attackRect[0]);
      setBox(8, -collisionRect[2]);
      setBox(9, -collisionRect[0]);
      setBox(10, -(collisionRect[2] + collisionRect[0] >> 1));
      return;
    }
    setBox(0, collisionRect[0]);
    setBox(2, collisionRect[2]);
    setBox(4, attackRect[0]);
    setBox(6, attackRect[2]);
    setBox(8, collisionRect[2]);
    setBox(9, collisionRect[0]);
    setBox(10, collisionRect[2] + collisionRect[0] >> 1);
  }
  
  private void setBox(int idx, int value) {
    this.frameBoxes[idx] = (short)value;
  }
  
  public final int getLayer() {
    return 0;
  }
  
  /**
   * Each sequence step takes two animationFrames entries, hence sequence << 1, and the low 10 bits
   * give the frame index. frameRectIndices holds two unsigned bytes per frame, collision then
   * attack, each naming a 4-short rectangle, hence << 2. For example, a collision byte of 5 copies
   * collisionRects[20..23]. Any type other than 1 or 2 returns null.
   */
  private short[] getRect(byte type, int action, int sequence) {
    int index = this.spriteData.animationFrames[
        (this.spriteData.animationOffsets[action] + (sequence << 1))] & 0x3FF;
    switch (type) {
      case 1:
        index = (this.spriteData.frameRectIndices[index << 1] & 0xFF) << 2;
        System.arraycopy(this.spriteData.collisionRects, index, collisionRectBuffer, 0, 4);
        return collisionRectBuffer;
      case 2:
        index = (this.spriteData.frameRectIndices[(index << 1) + 1] & 0xFF) << 2;
        System.arraycopy(this.spriteData.attackRects, index, attackRectBuffer, 0, 4);
        return attackRectBuffer;
    } 
    return null;
  }
  
  public final void draw(Graphics g, int action, int sequence, int baseX, int baseY, boolean flipH, short[] boxes) {
    // First rebuilds each part's active image. The selection's high byte picks the variant: 0 is
    // the base image, and n is paletteIds[part][n - 1]. The low byte is the palette that copyFrom
    // applies from the base frame.
    short[] selection = this.spriteData.paletteSelection;
    for (int part = 0; part < this.spriteData.imageCount; part++) {
      int variant = selection[part] >> 8 & 0xFF;
      int palette = selection[part] & 0xFF;
      this.spriteData.activeImageIds[part] = (variant == 0) ? this.spriteData.imageIds[part] : this.spriteData.paletteIds[part][variant - 1];
      MapData.frames[this.spriteData.activeImageIds[part]].copyFrom(MapData.frames[this.spriteData.imageIds[part]], palette);
    } 
    int frameIndex = this.spriteData.animationFrames[(this.spriteData.animationOffsets[action] + (sequence << 1))] & 0x3FF;
    int moduleCount = this.spriteData.frameModuleCounts[frameIndex];
    for (int i = 0; i < moduleCount; i++) {
      // Packed entry: transform in bits 28-30, index in bits 18-27, signed 9-bit x and y offsets
      int entry = this.spriteData.frameModuleOffsets[frameIndex] + i;
      int id = this.spriteData.frameModules[entry] >> 18 & 0x3FF;
      int offsetX = this.spriteData.frameModules[entry] >> 9 & 0x1FF;
      int offsetY = this.spriteData.frameModules[entry] & 0x1FF;
      int transform = this.spriteData.frameModules[entry] >> 28 & 0x7;
      // Sign-extends the 9-bit offsets: a raw 0x1FE becomes -2.
      if ((offsetX & 0x100) != 0)
        offsetX |= 0xFFFFFE00; 
      if ((offsetY & 0x100) != 0)
        offsetY |= 0xFFFFFE00; 
      // A module entry packs the image id in its high 16 bits and the module id within that image
      // in its low 16.
      int imageId = this.spriteData.modules[id] >> 16 & 0xFFFF;
      id = this.spriteData.modules[id] & 0xFFFF;
      Frame frameData;
      if ((frameData = this.spriteData.getFrame(imageId)) != null) {
        if (flipH) {
          // Flipping swaps transforms in pairs: 0 with 4, 2 with 5, 1 with 6 and 3 with 7.
          transform = (transform == 0) ? 4 : ((transform == 4) ? 0 : ((transform == 2) ? 5 : ((transform == 5) ? 2 : ((transform == 1) ? 6 : ((transform == 3) ? 7 : ((transform == 6) ? 1 : ((transform == 7) ? 3 : transform)))))));
          // Rotated transforms swap width and height
          if (transform == 1 || transform == 3 || transform == 6 || transform == 7) {
            // Mirrors the offset so the module's far edge lands where its near edge was: offset 10
            // on a module 16 wide becomes -26.
            offsetX = -offsetX - frameData.getHeight(id);
          } else {
            offsetX = -offsetX - frameData.getWidth(id);
          } 
        } 
        frameData.draw(g, id, baseX + offsetX, baseY + offsetY, 20, transform);
      } 
    } 
  }
  
  /**
   * With flag bit 1, frameTimer stays still, so the frame never moves on and each call only sets
   * the end bit. The duration is the 5-bit field in bits 10-14 of the frame entry, times 3 to
   * match the step of 3. A field of 4 moves on at the fourth call; a field of 0 moves on at every
   * call.
   */
  public final void advance() {
    if (this.actionId < 0)
      return; 
    if (!hasFlags(2)) {
      if (!hasFlags(1)) {
        this.frameTimer += 3;
      } else {
        markStopped(4);
      } 
      short offset = this.spriteData.animationOffsets[this.actionId];
      try {
        if (this.frameTimer < (this.spriteData.animationFrames[(offset + (this.sequenceIndex << 1))] >> 10 & 0x1F) * 3)
          return; 
        this.elapsed = 0;
      } catch (Exception ex) {
        ex.printStackTrace();
        System.out.println("***m_actionID=" + this.actionId);
        System.out.println("m_actionSequenceID =" + this.sequenceIndex);
        System.out.println("offset =" + offset);
        System.out.println("count=" + this.spriteData.animationFrameCounts[this.actionId]);
      } 
      this.frameTimer = 0;
      this.sequenceIndex++;
      if (this.sequenceIndex < this.spriteData.animationFrameCounts[this.actionId]) {
        computeBoxes();
      } else {
        // Past the last frame, bit 4 is set. With bit 8 the actor stays on the last frame;
        // otherwise it wraps to frame 0.
        markStopped(4);
        if (hasFlags(8)) {
          this.sequenceIndex--;
          return;
        } 
        this.sequenceIndex = 0;
        computeBoxes();
      } 
    } else {
      if (!hasFlags(1)) {
        this.frameTimer += 3;
      } else {
        markStopped(4);
      } 
      short offset = this.spriteData.animationOffsets[this.actionId];
      try {
        if (this.frameTimer < (this.spriteData.animationFrames[(offset + (this.sequenceIndex << 1))] >> 10 & 0x1F) * 3)
          return; 
        this.elapsed = 0;
      } catch (Exception ex) {
        ex.printStackTrace();
        System.out.println("***m_actionID=" + this.actionId + "$$$m_actorID==");
        System.out.println("m_actionSequenceID =" + this.sequenceIndex);
        System.out.println("offset =" + offset);
        System.out.println("count=" + this.spriteData.animationFrameCounts[this.actionId]);
      } 
      this.frameTimer = 0;
      // Backward play mirrors the branch above: the sequence counts down, and past frame 0 it
      // either stays at 0 under bit 8 or wraps to the last frame.
      this.sequenceIndex--;
      if (this.sequenceIndex >= 0) {
        computeBoxes();
      } else {
        markStopped(4);
        if (hasFlags(8)) {
          this.sequenceIndex++;
          return;
        } 
        this.sequenceIndex = this.spriteData.animationFrameCounts[this.actionId] - 1;
        computeBoxes();
      } 
    } 
  }
}
