/*
 * Loads a UI layout table and its sprites, then draws animations, cursors and text centred in, or
 * anchored to, rectangles from that table. Each element of a form is 18 shorts. Indexes 2, 3,
 * 9-12, 14 and 16 are read here as a draw flag, the main animation, the x, y, width and height
 * rectangle, a text mode and a cursor animation. Every position has offsetX and offsetY
 * subtracted, and sprite draws go through the shared mainSprite or cursorSprite after
 * MapData.frames is pointed at this manager's sprites. Both sprites are created only in
 * loadDefaults, savedStates only in the constructor, and resources load once until unload clears
 * them.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class UiFormManager {
  /**
   * Subtracted from every x; the constructor sets it to -40, which shifts drawings 40 pixels
   * toward larger x, while offsetY of 40 shifts them 40 toward smaller y.
   */
  public static int offsetX;
  public static int offsetY;
  /**
   * Indexed as [form][element][field], with 18 fields per element.
   */
  public static short[][][] frameTable;
  private static String[] resourceNames;
  /**
   * Holds one list of shorts per entry in resourceNames, read in the same order.
   */
  private static short[][] resourceIndexes;
  private static MapData[] imageBanks;
  public static Frame[] sprites;
  public static Actor mainSprite;
  private static MapData tileBank;
  public static short currentAnimation;
  private static Actor cursorSprite;
  /**
   * Keeps cursor animation positions between drawSelectable calls as "sequenceIndex|frameTimer",
   * keyed by animation number.
   */
  public static Hashtable savedStates;
  private static int scrollX = 0;
  private static int scrollY = 0;
  /**
   * Vertical offset for mode 1 text: 0 shows the top, and it decreases while the text scrolls.
   */
  public static int holdOffset = 0;
  private static int scrollIndex = 0;
  /**
   * Milliseconds that mode 1 text stays still before it starts scrolling.
   */
  private static int holdTimeoutMs = 1500;
  private static long holdStartTime;
  /**
   * Only one mode 1 text is tracked; drawing a different string resets holdOffset and the hold
   * timer.
   */
  private static String lastText = "";

  public UiFormManager() {
    loadResources("/bin/uiform.bin");
    savedStates = new Hashtable();
    offsetX = -40;
    offsetY = 40;
  }

  public static void loadDefaults() {
    loadResources("/bin/uiform.bin");
    // Images load only once: later calls find bank 0 present and keep the existing sprites.
    if (imageBanks[0] == null) {
      tileBank = new MapData();
      MapData.loadAll("/bin/uires.bin", new int[]{0}, imageBanks, sprites);
      mainSprite = new Actor(imageBanks[0]);
      cursorSprite = new Actor(imageBanks[0]);
    }
  }

  public static final void unload() {
    // Setting both arrays to null lets the next loadResources read the layout again.
    if (imageBanks != null) {
      for (int i = 0; i < imageBanks.length; i++) {
        if (imageBanks[i] != null) {
          imageBanks[i].freeData();
        }
      }

      imageBanks = null;
    }

    if (sprites != null) {
      for (int i = 0; i < sprites.length; i++) {
        if (sprites[i] != null) {
          sprites[i].release();
        }
      }

      sprites = null;
    }
  }

  private static void loadResources(String path) {
    // Only the first call reads the file; a read error is printed and leaves whatever tables were
    // built so far.
    if (imageBanks == null) {
      imageBanks = new MapData[20];
      sprites = new Frame[20];
      DataInputStream stream = null;

      try {
        stream = new DataInputStream(UiFormManager.class.getResourceAsStream(path));
        // Names must be read before frames, since both come from one stream in this order.
        readNames(stream);
        readFrames(stream);
        stream.close();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * The format is a count, then for each entry a short count of indexes, those indexes, and a UTF
   * name.
   */
  private static void readNames(DataInputStream stream) throws IOException {
    short count;
    resourceNames = new String[count = stream.readShort()];
    resourceIndexes = new short[count][];

    for (int i = 0; i < count; i++) {
      short indexCount = stream.readShort();
      resourceIndexes[i] = new short[indexCount];

      for (int j = 0; j < indexCount; j++) {
        resourceIndexes[i][j] = stream.readShort();
      }

      resourceNames[i] = stream.readUTF();
    }

  }

  /**
   * The format is a form count, then for each form an element count followed by 18 shorts per
   * element.
   */
  private static void readFrames(DataInputStream stream) throws IOException {
    short formCount;
    frameTable = new short[formCount = stream.readShort()][][];

    for (int form = 0; form < formCount; form++) {
      short elementCount = stream.readShort();
      frameTable[form] = new short[elementCount][];

      for (int element = 0; element < elementCount; element++) {
        frameTable[form][element] = new short[18];

        for (int k = 0; k < 18; k++) {
          frameTable[form][element][k] = stream.readShort();
        }
      }
    }

  }

  public static short getDrawFlag(int form, int element) {
    return frameTable[form][element][2];
  }

  public static short getMainAnimation(int form, int element) {
    return frameTable[form][element][3];
  }

  /**
   * Returns a copy of fields 9-12, so callers may change it without touching the table.
   */
  public static short[] getFrameRect(int form, int element) {
    short[] rect = new short[4];
    System.arraycopy(frameTable[form][element], 9, rect, 0, 4);
    return rect;
  }

  public static short[] getFrameRectAdjusted(int form, int element) {
    short[] rect = new short[4];
    System.arraycopy(frameTable[form][element], 9, rect, 0, 4);
    // For example, with offsetX -40 and offsetY 40, a rectangle at (10, 20) becomes (50, -20).
    rect[0] -= offsetX;
    rect[1] -= offsetY;
    return rect;
  }

  private static short getCursorAnimation(int form, int element) {
    return frameTable[form][element][16];
  }

  public static void drawAt(Graphics graphics, int form, int element) {
    // Element -1 only prints a message, and a negative draw flag skips drawing.
    if (element == -1) {
      System.out.println("ui\u6570\u636e\u5df2\u7ecf\u88ab\u903b\u8f91\u5220\u9664");
    } else if (getDrawFlag(form, element) >= 0) {
      currentAnimation = getMainAnimation(form, element);
      short[] rect = getFrameRect(form, element);
      // For example, rectangle (10, 20, 30, 40) with the constructor's offsets gives a centre of
      // (65, 0).
      int centerX = rect[0] + rect[2] / 2 - offsetX;
      int centerY = rect[1] + rect[3] / 2 - offsetY;
      mainSprite.setX(centerX);
      mainSprite.setY(centerY);
      mainSprite.start(currentAnimation);
      // MapData.frames is shared static state, so it is pointed at these sprites right before
      // painting.
      MapData.frames = sprites;
      render(graphics);
    }
  }

  public static void drawOffset(Graphics graphics, int form, int element, int dx, int dy) {
    if (element == -1) {
      System.out.println("ui\u6570\u636e\u5df2\u7ecf\u88ab\u903b\u8f91\u5220\u9664");
    } else if (getDrawFlag(form, element) >= 0) {
      currentAnimation = getMainAnimation(form, element);
      short[] rect = getFrameRect(form, element);
      int centerX = dx + rect[0] + rect[2] / 2 - offsetX;
      int centerY = dy + rect[1] + rect[3] / 2 - offsetY;
      mainSprite.setX(centerX);
      mainSprite.setY(centerY);
      mainSprite.start(currentAnimation);
      MapData.frames = sprites;
      render(graphics);
    }
  }

  public static void drawSelectable(Graphics graphics, int form, int element) {
    // A negative cursor animation draws nothing; unlike drawAt, there is no -1 check.
    if ((currentAnimation = getCursorAnimation(form, element)) >= 0) {
      short[] rect = getFrameRect(form, element);
      int centerX = rect[0] + rect[2] / 2 - offsetX;
      int centerY = rect[1] + rect[3] / 2 - offsetY;
      cursorSprite.setX(centerX);
      cursorSprite.setY(centerY);
      // The key is the animation number, so elements sharing one cursor animation also share one
      // saved position.
      String key = currentAnimation + "";
      // The saved position is restored only when the cursor switches to this animation, so
      // repeated draws of one element keep running.
      if (cursorSprite.actionId != currentAnimation) {
        cursorSprite.start(currentAnimation);
        // Restore the animation position saved as "frame|timer" for this element
        if (savedStates.get(key) != null) {
          String saved = (String)savedStates.get(key);
          cursorSprite.sequenceIndex = Integer.parseInt(saved.substring(0, saved.indexOf("|")));
          cursorSprite.frameTimer = Integer.parseInt(saved.substring(saved.indexOf("|") + 1, saved.length()));
        }
      }

      MapData.frames = sprites;
      // The order is paint, advance, then save, so switching back resumes from the following
      // frame.
      cursorSprite.paint(graphics);
      cursorSprite.advance();
      savedStates.put(key, cursorSprite.sequenceIndex + "|" + cursorSprite.frameTimer);
    }
  }

  public static void drawAtPosition(Graphics graphics, int form, int element, int anchorForm, int anchorElement) {
    // The anchor's x and y are passed through unadjusted; the offsets are subtracted once inside
    // drawCursor.
    short[] anchor = getFrameRect(anchorForm, anchorElement);
    drawCursor(graphics, form, element, anchor[0], anchor[1]);
  }

  public static void drawCursor(Graphics graphics, int form, int element, int dx, int dy) {
    if ((currentAnimation = getCursorAnimation(form, element)) >= 0) {
      short[] rect = getFrameRect(form, element);
      int centerX = dx + rect[0] + rect[2] / 2 - offsetX;
      int centerY = dy + rect[1] + rect[3] / 2 - offsetY;
      cursorSprite.setX(centerX);
      cursorSprite.setY(centerY);
      // Unlike drawSelectable, a switch here restarts the animation and saves nothing, and it
      // advances before painting.
      if (cursorSprite.actionId != currentAnimation) {
        cursorSprite.start(currentAnimation);
      }

      MapData.frames = sprites;
      cursorSprite.advance();
      cursorSprite.paint(graphics);
    }
  }

  public static void render(Graphics graphics) {
    // Advances mainSprite one step, then paints it at the position the caller set.
    mainSprite.advance();
    mainSprite.paint(graphics);
  }

  public static void drawText(Graphics graphics, String text, int form, int element, int anchor, int color, int outlineColor) {
    short[] rect = getFrameRect(form, element);
    int textX;
    int textY;
    // 17 is Graphics.HCENTER | Graphics.TOP, so x is the rectangle's centre; any other anchor uses
    // its left edge, and both use the top edge.
    if (anchor == 17) {
      textX = rect[0] + rect[2] / 2 - offsetX;
      textY = rect[1] - offsetY;
    } else {
      textX = rect[0] - offsetX;
      textY = rect[1] - offsetY;
    }

    // Draw the outline first, one pixel around the text
    if (outlineColor >= 0) {
      TextDraw.drawText(graphics, text, textX + 1, textY, anchor, outlineColor);
      TextDraw.drawText(graphics, text, textX - 1, textY, anchor, outlineColor);
      TextDraw.drawText(graphics, text, textX, textY + 1, anchor, outlineColor);
      TextDraw.drawText(graphics, text, textX, textY - 1, anchor, outlineColor);
    }

    TextDraw.drawText(graphics, text, textX, textY, anchor, color);
  }

  public static final void drawTextScrolling(Graphics graphics, String text, int form, int element, int anchor, int color, int outlineColor, int paused) {
    short[] rect = getFrameRect(form, element);
    int textHeight;
    // Field 14 picks the mode: 0 is scrolling text, 1 is wrapped text that scrolls up, and
    // anything else is one outlined line drawn by drawText.
    switch(frameTable[form][element][14]) {
      case 0:
        TextRenderer.drawScrollingText(graphics, text, new Rect(rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3]), color, outlineColor);
        return;
      case 1:
        if (!lastText.equals(text)) {
          holdOffset = 0;
          lastText = text;
          holdStartTime = System.currentTimeMillis();
        }

        textHeight = TextRenderer.drawWrappedText(graphics, text, holdOffset, rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3], anchor, color, outlineColor);
        // Scroll upward once the hold time has passed and the text overflows its box
        if (System.currentTimeMillis() - holdStartTime >= holdTimeoutMs && textHeight > rect[3] && paused == 0) {
          // Moves one pixel per call, and only while not paused.
          --holdOffset;
        }

        // For example, with a box height of 40 and a text height of 100, holdOffset runs 0, -1,
        // ..., -101, then jumps to 40 so the text re-enters from the bottom. holdStartTime is not
        // reset, so it keeps scrolling without another hold.
        if (-holdOffset > textHeight) {
          holdOffset = rect[3];
        }
        break;
      default:
        drawText(graphics, text, form, element, anchor, color, outlineColor);
    }
  }
}
