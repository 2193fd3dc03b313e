/*
 * Holds one animated sprite's tables as read from a stream and draws its frames from the shared
 * static frames table. read fills the tables. Draw calls first resolve each image slot to a base
 * or palette-variant image id in activeImageIds. renderFrame then unpacks the frame's modules,
 * loads missing frame images on demand and draws each module, mirrored when asked. advance,
 * getElapsedTime and the event getters decode the same packed animation frame words, and getRect
 * copies a frame's collision or attack box into a shared buffer. After freeData drops the bulk
 * tables, rendering and lookups no longer work.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteSet
{
       /**
        * Shared by every instance. getRect returns these arrays, so each call overwrites the box
        * from the previous call of the same type.
        */
       private static short[] attackRectBuffer = new short[4];
       private static short[] collisionRectBuffer = new short[4];
       /**
        * Image id drawn for each slot. drawFrameWithPalette sets it, and it stays until the next
        * such call, so direct renderFrame calls use whatever was last chosen.
        */
       public short[] activeImageIds;
       /**
        * Per-slot selection whose high byte picks a palette variant; it is created zeroed, which
        * selects the base images.
        */
       private short[] paletteSelection;
       /**
        * Indexed by image id; entries stay null until renderFrame loads them.
        */
       public static Frame[] frames;
       private short imageCount;
       public short[] imageIds;
       private short[][] imageLinks;
       public short[][] paletteIds;
       private short moduleCount;
       private int[] modules;
       private short frameCount;
       private byte[] frameRectIndices;
       private byte[] frameModuleCounts;
       private short[] frameModuleOffsets;
       private short frameModuleTotal;
       private int[] frameModules;
       public short animationCount;
       private byte[] animationAttrIndices;
       private byte[] animationFrameCounts;
       private short[] animationOffsets;
       private short animationFrameTotal;
       /**
        * Two shorts per animation frame: a frame word holding the frame index in bits 0 to 9 and
        * the duration in bits 10 to 14, then an event word.
        */
       private short[] animationFrames;
       private short collisionRectCount;
       private short attackRectCount;
       private short[] collisionRects;
       private short[] attackRects;
       private short attributeCount;
       /**
        * Five bytes per attribute record, chosen per animation through animationAttrIndices.
        */
       private byte[] attributes;

       public static void setFrames(final Frame[] frames) {
           SpriteSet.frames = frames;
       }

       public static Frame[] getFrames() {
           return SpriteSet.frames;
       }

       /**
        * Draws frame state[0] of the animation at the fixed point (160, 120), unflipped, with the
        * set's own palette selection, and does not advance.
        */
       public final void drawAnimationPreview(final Graphics graphics, final int animation, final short[] state, final int x, final int y, final boolean flip, final short[] palette) {
           this.drawFrameWithPalette(graphics, animation, state[0], 160, 120, false, null, false);
       }

       public final void drawAnimationAndAdvance(final Graphics graphics, final int animation, final short[] state, final int x, final int y, final boolean flip) {
           // The frame is drawn before advance, so a later call shows the following frame once
           // this frame's duration has run out.
           this.drawFrameWithPalette(graphics, animation, state[0], x, y, flip, this.paletteSelection, false);
           this.advance((short)animation, state);
       }

       public final int[] drawFrameWithPalette(final Graphics graphics, final int animation, final int frame, final int x, final int y, final boolean flip, final short[] palette, final boolean collectPositions) {
           short[] selection;
           if (palette == null) {
               selection = this.paletteSelection;
           }
           else {
               selection = palette;
           }
           // The high byte of each entry picks a palette variant; 0 keeps the base image.
           for (int i = 0; i < selection.length; ++i) {
               final int variant;
               if ((variant = (selection[i] >> 8 & 0xFF)) == 0) {
                   this.activeImageIds[i] = this.imageIds[i];
               }
               else {
                   // Variant n uses paletteIds[i][n - 1], e.g. entry 0x0200 selects
                   // paletteIds[i][1]. The low byte is ignored, and the selection must not be
                   // longer than imageCount.
                   this.activeImageIds[i] = this.paletteIds[i][variant - 1];
               }
           }
           return this.renderFrame(graphics, animation, frame, x, y, flip, collectPositions);
       }

       public final int[] drawFrame(final Graphics graphics, final int animation, final int frame, final int x, final int y, final boolean flip, final boolean collectPositions) {
           // Uses the set's own palette selection and never collects positions, so it returns
           // null.
           return this.drawFrameWithPalette(graphics, animation, frame, x, y, flip, this.paletteSelection, false);
       }

       public final int[] renderFrame(final Graphics graphics, final int animation, final int frame, final int x, final int y, final boolean flip, final boolean collectPositions) {
           // The low 10 bits of the frame word give the frame index, so up to 1024 frames.
           final int frameIndex = this.animationFrames[this.animationOffsets[animation] + (frame << 1)] & 0x3FF;
           int[] positions = null;
           if (collectPositions) {
               // One x, y pair per module, filled only when requested; otherwise null is returned.
               positions = new int[this.frameModuleCounts[frameIndex] << 1];
           }
           for (int i = 0; i < this.frameModuleCounts[frameIndex]; ++i) {
               final int entry = this.frameModuleOffsets[frameIndex] + i;
               // Each module entry packs the transform in bits 28 to 30, the module in bits 18 to
               // 27, x in bits 9 to 17 and y in bits 0 to 8.
               final int module = this.frameModules[entry] >> 18 & 0x3FF;
               int offsetX = this.frameModules[entry] >> 9 & 0x1FF;
               int offsetY = this.frameModules[entry] & 0x1FF;
               int transform = this.frameModules[entry] >> 28 & 0x7;
               // Offsets are signed 9-bit values.
               if ((offsetX & 0x100) != 0x0) {
                   // Bit 8 set means negative, e.g. 0x1F0 (496) becomes -16.
                   offsetX |= 0xFFFFFE00;
               }
               if ((offsetY & 0x100) != 0x0) {
                   offsetY |= 0xFFFFFE00;
               }
               // A module entry names an image id in its high half and a module index within that
               // image in its low half.
               final int imageId = this.modules[module] >> 16 & 0xFFFF;
               final int moduleIndex = this.modules[module] & 0xFFFF;
               int slot;
               // An image id missing from imageIds leaves slot at imageCount, and the next line
               // throws ArrayIndexOutOfBoundsException.
               for (slot = 0; slot < this.imageCount && this.imageIds[slot] != imageId; ++slot) {}
               // Lazy load: if the palette variant loads without an image, the base image is
               // loaded and copied into the variant's entry. The base entry is then cleared, so
               // only the variant entry keeps the data.
               if (SpriteSet.frames[this.activeImageIds[slot]] == null) {
                   Actor4.loadFrame(this.activeImageIds[slot]);
                   if (!SpriteSet.frames[this.activeImageIds[slot]].hasImage) {
                       Actor4.loadFrame(this.imageIds[slot]);
                       SpriteSet.frames[this.activeImageIds[slot]].copyFrom(SpriteSet.frames[this.imageIds[slot]], 0);
                       SpriteSet.frames[this.imageIds[slot]] = null;
                   }
               }
               final Frame frameData = SpriteSet.frames[this.activeImageIds[slot]];
               // Mirrors horizontally by swapping each transform for its mirrored pair. The x
               // offset is mirrored around the anchor using the module's drawn width, which is its
               // height when the transform rotates it (1, 3, 6 or 7).
               if (flip) {
                   switch (transform) {
                       case 0: {
                           transform = 4;
                           break;
                       }
                       case 4: {
                           transform = 0;
                           break;
                       }
                       case 2: {
                           transform = 5;
                           break;
                       }
                       case 5: {
                           transform = 2;
                           break;
                       }
                       case 1: {
                           transform = 6;
                           break;
                       }
                       case 3: {
                           transform = 7;
                           break;
                       }
                       case 6: {
                           transform = 1;
                           break;
                       }
                       case 7: {
                           transform = 3;
                           break;
                       }
                   }
                   if (transform != 1 && transform != 3 && transform != 6 && transform != 7) {
                       // E.g. offsetX 5 on a module 12 pixels wide becomes -17, so the mirrored
                       // module ends 5 pixels left of x.
                       offsetX = -offsetX - frameData.getWidth(moduleIndex);
                   }
                   else {
                       offsetX = -offsetX - frameData.getHeight(moduleIndex);
                   }
               }
               frameData.draw(graphics, moduleIndex, x + offsetX, y + offsetY, 20, transform);
               if (collectPositions) {
                   // Records the point passed to draw, after mirroring.
                   positions[i << 1] = x + offsetX;
                   positions[(i << 1) + 1] = y + offsetY;
               }
           }
           return positions;
       }

       /**
        * Returns a copy, so changes to it do not reach the set. read calls this just to create the
        * zeroed selection.
        */
       public final short[] copyPaletteSelection() {
           if (this.paletteSelection == null) {
               this.paletteSelection = new short[this.imageCount];
           }
           final short[] copy = new short[this.imageCount];
           System.arraycopy(this.paletteSelection, 0, copy, 0, this.imageCount);
           return copy;
       }

       public final short[] getRect(final byte type, final int animation, final int frame) {
           final int frameIndex = this.animationFrames[this.animationOffsets[animation] + (frame << 1)] & 0x3FF;
           switch (type) {
               case 1: {
                   // Collision uses the frame's first index byte and attack the second. The byte
                   // is read unsigned and scaled by four shorts per box, e.g. byte 3 starts at 12.
                   final int start = (this.frameRectIndices[frameIndex << 1] & 0xFF) << 2;
                   System.arraycopy(this.collisionRects, start, SpriteSet.collisionRectBuffer, 0, 4);
                   return SpriteSet.collisionRectBuffer;
               }
               case 2: {
                   final int start = (this.frameRectIndices[(frameIndex << 1) + 1] & 0xFF) << 2;
                   System.arraycopy(this.attackRects, start, SpriteSet.attackRectBuffer, 0, 4);
                   return SpriteSet.attackRectBuffer;
               }
               // Any other type gives null.
               default: {
                   return null;
               }
           }
       }

       public final boolean hasFrameEvent(final int animation, final int frame) {
           // Any non-zero event word counts as an event, whatever its type.
           if (this.animationFrames[this.animationOffsets[animation] + ((frame << 1) + 1)] != 0) {
               return true;
           }
           return false;
       }

       public final int getEventParam1(final int animation, final int frame) {
           return this.animationFrames[this.animationOffsets[animation] + ((frame << 1) + 1)] & 0xF;
       }

       public final int getEventParam2(final int animation, final int frame) {
           return (this.animationFrames[this.animationOffsets[animation] + ((frame << 1) + 1)] & 0xF0) >> 4;
       }

       public final int getEventParam3(final int animation, final int frame) {
           return (this.animationFrames[this.animationOffsets[animation] + ((frame << 1) + 1)] & 0xF00) >> 8;
       }

       public final int getEventType(final int animation, final int frame) {
           // Event word layout: type in bits 12 to 15, then params 3, 2 and 1 in the nibbles
           // below. For example, 0x7120 is type 7 with param 3 = 1, param 2 = 2 and param 1 = 0.
           return (this.animationFrames[this.animationOffsets[animation] + ((frame << 1) + 1)] & 0xF000) >> 12;
       }

       public final int getFrameCount(final int animation) {
           return this.animationFrameCounts[animation];
       }

       public final int getFrameDuration(final int animation, final int frame) {
           // The five duration bits give 0 to 31 ticks, e.g. word 0x0C05 is frame 5 held for 3
           // ticks.
           return this.animationFrames[this.animationOffsets[animation] + (frame << 1)] >> 10 & 0x1F;
       }

       // state[0] is the frame index, state[1] the ticks spent on that frame.
       public final void advance(final short animation, final short[] state) {
           // With duration 3 the frame stays for two ticks and moves on at the third; a duration
           // of 0 or 1 moves on every tick. After the last frame it wraps back to 0.
           ++state[1];
           if (state[1] < (this.animationFrames[this.animationOffsets[animation] + (state[0] << 1)] >> 10 & 0x1F)) {
               return;
           }
           state[1] = 0;
           ++state[0];
           if (state[0] < this.animationFrameCounts[animation]) {
               return;
           }
           state[0] = 0;
       }

       /**
        * Reads the same field order as the map records: images, links, palette variants, modules,
        * frames, animations, rectangles and attributes. A short stream throws partway through, and
        * no set is returned.
        */
       public static SpriteSet read(final DataInputStream dataInputStream) throws IOException {
           final SpriteSet set = new SpriteSet();
           set.imageCount = dataInputStream.readShort();
           set.imageIds = new short[set.imageCount];
           set.activeImageIds = new short[set.imageCount];
           set.imageLinks = new short[set.imageCount][];
           set.paletteIds = new short[set.imageCount][];
           for (int i = 0; i < set.imageCount; ++i) {
               set.imageIds[i] = dataInputStream.readShort();
               set.activeImageIds[i] = set.imageIds[i];
           }
           for (int i = 0; i < set.imageCount; ++i) {
               final short count = dataInputStream.readShort();
               set.imageLinks[i] = new short[count];
               for (int j = 0; j < count; ++j) {
                   set.imageLinks[i][j] = dataInputStream.readShort();
               }
           }
           for (int i = 0; i < set.imageCount; ++i) {
               // The palette variant count is a single signed byte.
               final byte count = dataInputStream.readByte();
               set.paletteIds[i] = new short[count];
               for (int j = 0; j < count; ++j) {
                   set.paletteIds[i][j] = dataInputStream.readShort();
               }
           }
           set.moduleCount = dataInputStream.readShort();
           set.modules = new int[set.moduleCount];
           for (int i = 0; i < set.moduleCount; ++i) {
               set.modules[i] = dataInputStream.readInt();
           }
           set.frameCount = dataInputStream.readShort();
           dataInputStream.readFully(set.frameRectIndices = new byte[set.frameCount << 1]);
           dataInputStream.readFully(set.frameModuleCounts = new byte[set.frameCount]);
           set.frameModuleOffsets = new short[set.frameCount + 1];
           for (int i = 0; i < set.frameModuleOffsets.length; ++i) {
               set.frameModuleOffsets[i] = dataInputStream.readShort();
           }
           set.frameModuleTotal = dataInputStream.readShort();
           set.frameModules = new int[set.frameModuleTotal];
           for (int i = 0; i < set.frameModuleTotal; ++i) {
               set.frameModules[i] = dataInputStream.readInt();
           }
           set.animationCount = dataInputStream.readShort();
           dataInputStream.readFully(set.animationAttrIndices = new byte[set.animationCount]);
           dataInputStream.readFully(set.animationFrameCounts = new byte[set.animationCount]);
           set.animationOffsets = new short[set.animationCount + 1];
           for (int i = 0; i < set.animationOffsets.length; ++i) {
               set.animationOffsets[i] = dataInputStream.readShort();
           }
           set.animationFrameTotal = dataInputStream.readShort();
           set.animationFrames = new short[set.animationFrameTotal << 1];
           for (int i = 0; i < set.animationFrames.length; ++i) {
               set.animationFrames[i] = dataInputStream.readShort();
           }
           set.collisionRectCount = dataInputStream.readShort();
           set.attackRectCount = dataInputStream.readShort();
           set.collisionRects = new short[set.collisionRectCount << 2];
           set.attackRects = new short[set.attackRectCount << 2];
           for (int i = 0; i < set.collisionRects.length; ++i) {
               set.collisionRects[i] = dataInputStream.readShort();
           }
           for (int i = 0; i < set.attackRects.length; ++i) {
               set.attackRects[i] = dataInputStream.readShort();
           }
           set.attributeCount = dataInputStream.readShort();
           dataInputStream.readFully(set.attributes = new byte[set.attributeCount * 5]);
           // Allocates the zeroed palette selection; the returned copy is discarded.
           set.copyPaletteSelection();
           return set;
       }

       /**
        * Marks base image ids only, not palette variants, e.g. id 130 sets bit 2 of word 2.
        */
       public final void markUsedFrames(final long[] used) {
           for (int i = 0; i < this.imageIds.length; ++i) {
               used[this.imageIds[i] / 64] |= 1L << this.imageIds[i] % 64;
           }
       }

       /**
        * Keeps the id tables, frameModuleOffsets and animationOffsets. renderFrame, getRect and
        * the event and duration getters all read dropped tables and fail afterwards.
        */
       public final void freeData() {
           this.modules = null;
           this.frameRectIndices = null;
           this.frameModuleCounts = null;
           this.frameModules = null;
           this.animationAttrIndices = null;
           this.animationFrameCounts = null;
           this.animationFrames = null;
           this.collisionRects = null;
           this.attackRects = null;
           this.attributes = null;
       }

       public final int getAnimFirstAttr(final int animation) {
           // attributes holds five bytes per record, so record index 2 gives bytes 10, 11 and 13
           // to the first, second and fourth getters. Values are signed bytes.
           return this.attributes[this.animationAttrIndices[animation] * 5];
       }

       public final int getAnimSecondAttr(final int animation) {
           return this.attributes[this.animationAttrIndices[animation] * 5 + 1];
       }

       public final int getAnimFourthAttr(final int animation) {
           return this.attributes[this.animationAttrIndices[animation] * 5 + 3];
       }

       /**
        * Sum of every frame's duration, e.g. durations 3, 2 and 4 give 9.
        */
       public final int getAnimationDuration(final int animation) {
           int total = 0;
           for (int i = 0; i < this.animationFrameCounts[animation]; ++i) {
               total += this.animationFrames[this.animationOffsets[animation] + (i << 1)] >> 10 & 0x1F;
           }
           return total;
       }

       /**
        * Ticks into the animation: durations 3, 2 and 4 with state {2, 1} give 3 + 2 + 1 = 6.
        */
       public final int getElapsedTime(final int animation, final short[] state) {
           int total = 0;
           for (int i = 0; i < state[0]; ++i) {
               total += this.animationFrames[this.animationOffsets[animation] + (i << 1)] >> 10 & 0x1F;
           }
           return total + state[1];
       }
}
