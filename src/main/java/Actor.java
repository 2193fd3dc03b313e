import javax.microedition.lcdui.Graphics;

/**
 * Plays frame-based actions from MapData: keeps the frame timing and records the current frame's
 * boxes in bonePos.
 */
public class Actor {
  public MapData skeleton;
  
  public int actionId;
  
  public int frameTimer;
  
  public int sequenceIndex;
  
  private int elapsed;
  
  private short[] bonePos = new short[12];
  
  // Bit 1 holds the frame, bit 2 plays backwards, bit 4 marks the end reached, bit 8 stops at the end
  private int flags;
  
  private static short[] scratchA = new short[4];
  
  private static short[] scratchB = new short[4];
  
  // Where paint draws the current frame
  private int x;
  
  private int y;
  
  // Whole-view flashes drawn over the map by TileMap.render
  public static boolean BG_increase_intensity;
  
  public static boolean BG_flash_red;
  
  public static boolean BG_fullbright;
  
  public Actor(MapData d) {
    this.skeleton = d;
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
   * Negative ids are rejected. Reverse playback starts at the last frame, and the end-reached bit
   * is cleared.
   */
  public final boolean start(int action) {
    if (action < 0)
      return false; 
    this.actionId = action;
    if (hasFlags(2)) {
      int offset = this.skeleton.animationFrameCounts[this.actionId] - 1;
      this.sequenceIndex = offset;
    } else {
      this.sequenceIndex = 0;
    } 
    if (hasFlags(1)) {
      this.frameTimer = -1;
    } else {
      this.frameTimer = 0;
    } 
    this.flags &= -5;
    computePose();
    return true;
  }
  
  private void computePose() {
    short[] legPose = loadBoneData((byte)1, this.actionId, this.sequenceIndex);
    short[] armPose = loadBoneData((byte)2, this.actionId, this.sequenceIndex);
    setPose(1, legPose[1]);
    setPose(3, legPose[3]);
    setPose(5, armPose[1]);
    setPose(7, armPose[3]);
    // Slots 10 and 11 hold the box's midpoint; the shift happens after the addition, giving (a +
    // b) / 2.
    setPose(11, legPose[1] + legPose[3] >> 1);
    // Mirrored boxes: horizontal edges negated and swapped
    if (getLayer() == -1) {
      setPose(0, -legPose[2]);
      setPose(2, -legPose[0]);
      setPose(4, -armPose[2]);
      setPose(6, -armPose[0]);
      setPose(8, -legPose[2]);
      setPose(9, -legPose[0]);
      setPose(10, -(legPose[2] + legPose[0] >> 1));
      return;
    }
    setPose(0, legPose[0]);
    setPose(2, legPose[2]);
    setPose(4, armPose[0]);
    setPose(6, armPose[2]);
    setPose(8, legPose[2]);
    setPose(9, legPose[0]);
    setPose(10, legPose[2] + legPose[0] >> 1);
  }
  
  private void setPose(int idx, int value) {
    this.bonePos[idx] = (short)value;
  }
  
  public final int getLayer() {
    return 0;
  }
  
  private short[] loadBoneData(byte type, int action, int sequence) {
    // Each sequence entry is two shorts; the low 10 bits choose the frame, and bits 10-14 hold its
    // duration.
    int boneIndex = this.skeleton.animationFrames[
        (this.skeleton.animationOffsets[action] + (sequence << 1))] & 0x3FF;
    switch (type) {
      case 1:
        // Each frame has two byte indices into the box tables, and each box holds 4 shorts.
        boneIndex = (this.skeleton.frameRectIndices[boneIndex << 1] & 0xFF) << 2;
        // The shared scratch arrays are overwritten on every call, so read the results before the
        // next load.
        System.arraycopy(this.skeleton.collisionRects, boneIndex, scratchB, 0, 4);
        return scratchB;
      case 2:
        boneIndex = (this.skeleton.frameRectIndices[(boneIndex << 1) + 1] & 0xFF) << 2;
        System.arraycopy(this.skeleton.attackRects, boneIndex, scratchA, 0, 4);
        return scratchA;
    } 
    return null;
  }
  
  public final void draw(Graphics g, int action, int sequence, int baseX, int baseY, boolean flipH, short[] bones) {
    short[] renderDef = this.skeleton.paletteSelection;
    for (int part = 0; part < this.skeleton.imageCount; part++) {
      int handId = renderDef[part] >> 8 & 0xFF;
      int boneIndex = renderDef[part] & 0xFF;
      this.skeleton.activeImageIds[part] = (handId == 0) ? this.skeleton.imageIds[part] : this.skeleton.paletteIds[part][handId - 1];
      MapData.frames[this.skeleton.activeImageIds[part]].copyFrom(MapData.frames[this.skeleton.imageIds[part]], boneIndex);
    } 
    int animSequence = this.skeleton.animationFrames[(this.skeleton.animationOffsets[action] + (sequence << 1))] & 0x3FF;
    int numColumns = this.skeleton.frameModuleCounts[animSequence];
    for (int i = 0; i < numColumns; i++) {
      // Packed entry: transform in bits 28-30, index in bits 18-27, signed 9-bit x and y offsets
      int int1 = this.skeleton.frameModuleOffsets[animSequence] + i;
      int id = this.skeleton.frameModules[int1] >> 18 & 0x3FF;
      int offsetX = this.skeleton.frameModules[int1] >> 9 & 0x1FF;
      int offsetY = this.skeleton.frameModules[int1] & 0x1FF;
      int transform = this.skeleton.frameModules[int1] >> 28 & 0x7;
      // Sign-extends the 9-bit offsets; for example 0x1FF becomes -1.
      if ((offsetX & 0x100) != 0)
        offsetX |= 0xFFFFFE00; 
      if ((offsetY & 0x100) != 0)
        offsetY |= 0xFFFFFE00; 
      int tileId = this.skeleton.modules[id] >> 16 & 0xFFFF;
      id = this.skeleton.modules[id] & 0xFFFF;
      Frame spriteSet;
      if ((spriteSet = this.skeleton.getFrame(tileId)) != null) {
        if (flipH) {
          // Horizontal mirroring pairs transforms 0 with 4, 2 with 5, 1 with 6 and 3 with 7.
          transform = (transform == 0) ? 4 : ((transform == 4) ? 0 : ((transform == 2) ? 5 : ((transform == 5) ? 2 : ((transform == 1) ? 6 : ((transform == 3) ? 7 : ((transform == 6) ? 1 : ((transform == 7) ? 3 : transform)))))));
          // Rotated transforms swap width and height
          if (transform == 1 || transform == 3 || transform == 6 || transform == 7) {
            offsetX = -offsetX - spriteSet.getHeight(id);
          } else {
            offsetX = -offsetX - spriteSet.getWidth(id);
          } 
        } 
        spriteSet.draw(g, id, baseX + offsetX, baseY + offsetY, 20, transform);
      } 
    } 
  }
  
  /**
   * The timer rises by 3 per tick against duration*3. At either end the action wraps around,
   * unless bit 8 holds the last frame.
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
      short offset = this.skeleton.animationOffsets[this.actionId];
      try {
        // A bad action or offset index is logged, and then the sequence advances anyway.
        if (this.frameTimer < (this.skeleton.animationFrames[(offset + (this.sequenceIndex << 1))] >> 10 & 0x1F) * 3)
          return; 
        this.elapsed = 0;
      } catch (Exception ex) {
        ex.printStackTrace();
        System.out.println("***m_actionID=" + this.actionId);
        System.out.println("m_actionSequenceID =" + this.sequenceIndex);
        System.out.println("offset =" + offset);
        System.out.println("count=" + this.skeleton.animationFrameCounts[this.actionId]);
      } 
      this.frameTimer = 0;
      this.sequenceIndex++;
      if (this.sequenceIndex < this.skeleton.animationFrameCounts[this.actionId]) {
        computePose();
      } else {
        markStopped(4);
        if (hasFlags(8)) {
          this.sequenceIndex--;
          return;
        } 
        this.sequenceIndex = 0;
        computePose();
      } 
    } else {
      if (!hasFlags(1)) {
        this.frameTimer += 3;
      } else {
        markStopped(4);
      } 
      short offset = this.skeleton.animationOffsets[this.actionId];
      try {
        if (this.frameTimer < (this.skeleton.animationFrames[(offset + (this.sequenceIndex << 1))] >> 10 & 0x1F) * 3)
          return; 
        this.elapsed = 0;
      } catch (Exception ex) {
        ex.printStackTrace();
        System.out.println("***m_actionID=" + this.actionId + "$$$m_actorID==");
        System.out.println("m_actionSequenceID =" + this.sequenceIndex);
        System.out.println("offset =" + offset);
        System.out.println("count=" + this.skeleton.animationFrameCounts[this.actionId]);
      } 
      this.frameTimer = 0;
      this.sequenceIndex--;
      if (this.sequenceIndex >= 0) {
        computePose();
      } else {
        markStopped(4);
        if (hasFlags(8)) {
          this.sequenceIndex++;
          return;
        } 
        this.sequenceIndex = this.skeleton.animationFrameCounts[this.actionId] - 1;
        computePose();
      } 
    } 
  }
}
