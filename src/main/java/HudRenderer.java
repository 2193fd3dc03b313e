/*
 * Static helpers that draw HUD pieces into frame rectangles from UiFormManager.getFrameRect,
 * shifted by UiFormManager.offsetX and offsetY. Several are animations spread over repeated
 * per-frame calls, keeping their progress in static fields. drawMessageBox opens a box until
 * finished is set, drawMouseTrail eases four cursor frames toward a corner, slideIn drops a group
 * into place and drawTimedText scrolls long text. reset must run before a new message so the box
 * opens again from its starting inset.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudRenderer {
    /**
     * Read once when the class loads; a later change to GameState.spriteSets is not picked up
     * here.
     */
    static SpriteSet currentSprite = GameState.spriteSets[GameState.uiSpriteSetIndex];
  private static short[] bounds = new short[4];
  private static Image mouseImage;
  static Image[] mouseFrames = new Image[4];
  private static short inset = 20;
  private static short boxHalfHeight = 20;
  public static boolean finished;
  public static int[] frameX = new int[4];
  public static int[] frameY = new int[4];
  private static int bufferCount = 0;
  private static int pendingCount = 0;
  private static int offsetX = 0;
  private static int offsetY = 0;
  private static int flashX = 0;
  private static int flashY = 0;
  private static int velocityX = 0;
  private static int velocityY = 0;
  private static int accelX = 10;
  private static int accelY = 10;
  private static boolean transitionReady = true;
  private static int textScroll;
  
  public static void drawIcon(Graphics g, int group, int slot, int itemId) {
    if (itemId == -1) return; 
    // The item id, as a string, is the bag key; the item's icon is drawn through drawSpriteAt in
    // group 2.
    int spriteId = ((Equipment)GameState.players[0].bagItems.get(String.valueOf(itemId))).getIcon();
    drawSpriteAt(g, 2, slot, spriteId);
  }
  
  public static void drawSpriteAt(Graphics g, int group, int slot, int spriteId) {
    if (spriteId == -1) return; 
    bounds = UiFormManager.getFrameRect(group, slot);
    // Centres the frame on the rectangle: rect (100, 50, 40, 20) with zero offsets gives (120,
    // 60).
    int centerX = bounds[0] + bounds[2] / 2 - UiFormManager.offsetX;
    int centerY = bounds[1] + bounds[3] / 2 - UiFormManager.offsetY;
    currentSprite.drawFrame(g, spriteId, 0, centerX, centerY, false, false);
  }
  
  public static void reset() {
    finished = false;
    inset = 20;
    boxHalfHeight = 20;
    GameState.messageLines = null;
  }
  
  public static void drawMessageBox(Graphics g, String text) {
    // The box opens by 5 pixels per call; text appears once it is fully open
    inset = (short)(inset - 5);
    if (inset <= 0) {
      inset = 0;
      finished = true;
    } 
    if (GameState.largeText) {
      GameState.messageLines = RandomUtil.wrapText(text, 295);
    } else {
      GameState.messageLines = RandomUtil.wrapText(text, 225);
    } 
    boxHalfHeight = (short)(20 + 
      (GameState.largeText ? 22 : (UiResources.smallFont.getHeight() - 1 - 8)) * (GameState.messageLines.length - 1));
    RandomUtil.fillRect(g, 0, 120 - boxHalfHeight + inset, 320, (boxHalfHeight << 1) - (inset << 1), -802610135);
    g.setColor(11265340);
    g.drawLine(0, 120 - boxHalfHeight + inset, 320, 120 - boxHalfHeight + inset);
    g.drawLine(0, 120 - boxHalfHeight - 1 + inset, 320, 120 - boxHalfHeight - 1 + inset);
    g.drawLine(0, 120 + boxHalfHeight - 1 - inset, 320, 120 + boxHalfHeight - 1 - inset);
    g.drawLine(0, 120 + boxHalfHeight - inset, 320, 120 + boxHalfHeight - inset);
    if (inset == 0)
      for (int i = 0; i < GameState.messageLines.length; i++) {
        if (GameState.largeText) {
          // Large-text lines are centred on y 120 in 22-pixel steps: three lines sit at 98, 120
          // and 142.
          TextDraw.drawText(g, GameState.messageLines[i], 160, 120 - 11 * (GameState.messageLines.length - 1) + i * 22, 3, 16764023);
        } else {
          g.setColor(16764023);
          // Anchor 17 is TOP | HCENTER, which centres each line on x 160.
          g.drawString(GameState.messageLines[i], 160, 
              120 - boxHalfHeight + 3 + i * (UiResources.smallFont.getHeight() - 1), 17);
        } 
      }  
  }
  
  public static void drawGauge(Graphics g, int group, int slot, int value, int max) {
    short[] rect = UiFormManager.getFrameRect(group, slot);
    // Places the marker by integer division: rect height 42, max 4 and value 2 put it 20 pixels
    // down and make it 10 pixels tall.
    int y = rect[1] - UiFormManager.offsetY + (rect[3] - 2) * value / max;
    g.setColor(16777215);
    g.fillRect(rect[0] - UiFormManager.offsetX, y, rect[2], rect[3] / max);
  }
  
  public static void drawBar(Graphics g, int group, int slot, int length, int ratio, int color1, int color2, int color3, boolean vertical) {
    bounds = UiFormManager.getFrameRect(group, slot);
    int startX = bounds[0] + 3 - UiFormManager.offsetX;
    int startY = bounds[1] + 6 - UiFormManager.offsetY;
    // The inner 3-pixel line shows ratio pixels of color1 and then color2, inside a 1-pixel white
    // border.
    if (ratio > 2) ratio -= 2; 
    g.setColor(16777215);
    g.fillRect(startX, startY, length, 5);
    g.setColor(color1);
    g.fillRect(startX + 1, startY + 1, ratio, 3);
    g.setColor(color2);
    g.fillRect(startX + 1 + ratio, startY + 1, length - ratio - 2, 3);
  }
  
  public static void drawDigitsAt(Graphics g, String text, int group, int slot, int style) {
    bounds = UiFormManager.getFrameRect(group, slot);
    drawDigitString(g, text, bounds[0] - UiFormManager.offsetX, bounds[1] - UiFormManager.offsetY, style);
  }
  
  public static void drawDigitString(Graphics g, String text, int x, int y, int style) {
    Image img = null;
    for (int i = 0; i < text.length(); i++) {
      // A space draws nothing but still takes a 6-pixel cell, because x comes from the character
      // index; a '7' is cut from x 42 of the strip.
      if (text.charAt(i) == ' ')
        continue;  switch (style) {
        case 0:
          if (GameState.digitImage == null)
            GameState.digitImage = RandomUtil.loadImage("UI_shuzi"); 
          img = GameState.digitImage;
          break;
        case 1:
          if (GameState.digitDownImage == null)
            GameState.digitDownImage = RandomUtil.loadImage("UI_shuzi_down"); 
          img = GameState.digitDownImage;
          break;
        case 2:
          if (GameState.digitUpImage == null)
            GameState.digitUpImage = RandomUtil.loadImage("UI_shuzi_up"); 
          img = GameState.digitUpImage;
          break;
      } 
      // Glyphs are 6 pixels wide; '/' sits after the ten digits
      g.drawRegion(img, ((text.charAt(i) == '/') ? 60 : ((text.charAt(i) - 48) * 6)), 0, 6, 7, 0, x + i * 6, y, 20);
    } 
  }
  
  public static void drawScore(Graphics g, int score, int group, int slot, boolean compact, int style) {
    bounds = UiFormManager.getFrameRect(group, slot);
    int x = bounds[0] - 1 - UiFormManager.offsetX;
    int y = bounds[1] + 4 - UiFormManager.offsetY;
    Image img = null;
    switch (style) {
      case 0:
        if (GameState.digitImage == null)
          GameState.digitImage = RandomUtil.loadImage("UI_shuzi"); 
        img = GameState.digitImage;
        break;
      case 1:
        if (GameState.digitDownImage == null)
          GameState.digitDownImage = RandomUtil.loadImage("UI_shuzi_down"); 
        img = GameState.digitDownImage;
        break;
      case 2:
        if (GameState.digitUpImage == null)
          GameState.digitUpImage = RandomUtil.loadImage("UI_shuzi_up"); 
        img = GameState.digitUpImage;
        break;
    } 
    // Negative scores are drawn as 0.
    if (score < 0) score = 0; 
    String txt = String.valueOf(score);
    for (int i = 0; i < txt.length(); i++)
      g.drawRegion(img, (txt.charAt(i) - 48) * 6, 0, 6, 7, 0, x + i * 6, y, 20); 
  }
  
  public static void drawNumber(Graphics g, Image img, int unused, int number, int x, int y, int width) {
    String str = String.valueOf(number);
    // Each glyph is a tenth of the strip's width. width is how many pixels neighbouring glyphs
    // overlap, and numbers of two or more digits shift 5 pixels left.
    int w = img.getWidth() / 10;
    if (str.length() > 1) {
      x -= 5;
    } 
    for (int i = 0; i < str.length(); i++) {
      // The strip starts at '1'; '0' is the last glyph
      int index = (str.charAt(i) == '0') ? 9 : (str.charAt(i) - 48 - 1);
      g.drawRegion(img, index * w, 0, w, img.getHeight(), 0, x + i * (w - width), y, 20);
    } 
  }
  
  public static void drawMouseTrail(Graphics g, int group, int slot) {
    // On first use, cuts the mouse image into four equal frames and then drops the full image.
    if (mouseFrames[0] == null) {
      mouseImage = RandomUtil.loadImage("mouse");
      int w = mouseImage.getWidth() / mouseFrames.length;
      int h = mouseImage.getHeight();
      for (int i = 0; i < mouseFrames.length; i++)
        mouseFrames[i] = Image.createImage(mouseImage, i * w, 0, w, h, 0); 
      mouseImage = null;
    } 
    short[] rect = UiFormManager.getFrameRect(group, slot);
    // Each frame eases halfway toward the one ahead of it; the first follows the frame corner
    for (int i = mouseFrames.length - 1; i >= 0; i--) {
      int targetX, targetY;
      // Drawing from the last frame back leaves frame 0 on top. Frame i chases frame i - 1's
      // position from the previous call, because i - 1 has not moved yet.
      g.drawImage(mouseFrames[i], frameX[i], frameY[i], 0);
      int dist = i;
      targetX = rect[0] + rect[2] - UiFormManager.offsetX;
      targetY = rect[1] + rect[3] - UiFormManager.offsetY;
      if (dist != 0) {
        targetX = frameX[dist - 1];
        targetY = frameY[dist - 1];
      } 
      if (frameX[dist] != targetX) {
        frameX[dist] = frameX[dist] + (targetX - frameX[dist]) / 2;
        // Snaps once the remaining half rounds to 0: from 0 toward 5 it goes to 2, then 3, then
        // snaps to 5.
        if ((targetX - frameX[dist]) / 2 == 0) frameX[dist] = targetX; 
      } 
      if (frameY[dist] != targetY) {
        frameY[dist] = frameY[dist] + (targetY - frameY[dist]) / 2;
        if ((targetY - frameY[dist]) / 2 == 0) frameY[dist] = targetY; 
      } 
    } 
  }
  
  public static boolean slideIn(Graphics g, int group, int unusedSpeedA, int unusedSpeedB, int slideH, int slideV) {
    short[] rect = UiFormManager.getFrameRect(group, 1);
    // The first call of a transition places the group off-screen by its half size less 240 or 320
    // and takes the acceleration. Reaching offset 0 returns true and rearms for the next
    // transition. A non-zero slideV takes priority over slideH.
    if (transitionReady) {
      offsetX = rect[2] / 2 - 240;
      offsetY = rect[3] / 2 - 320;
      flashX = 0;
      flashY = 0;
      transitionReady = false;
      velocityX = 0;
      accelX = slideH;
      velocityY = 0;
      accelY = slideV;
    } 
    if (slideV != 0) {
      FrameManager.drawFrameSprites(g, group, 0, offsetY);
      if (offsetY == 0) {
        transitionReady = true;
        return true;
      } 
      offsetY = offsetY + velocityY;
      // Speed grows by the acceleration each call: from -100 with acceleration 10, the offset
      // after each call runs -100, -90, -70, -40, 0, and the sixth call returns true.
      velocityY = velocityY + accelY;
      if (offsetY + velocityY >= 0) {
        // Shakes the screen whenever the next step would reach or pass 0.
        GameState.shake(3, 400);
      }
      // Overshoot bounces back up
      if (offsetY > 0) {
        if (offsetY < 4)
          offsetY = 0; 
        velocityY = -12;
      } 
      return false;
    } 
    if (slideH != 0) {
      FrameManager.drawFrameSprites(g, group, offsetX, 0);
      if (offsetX == 0) {
        transitionReady = true;
        return true;
      } 
      offsetX = offsetX + velocityX;
      velocityX = velocityX + accelX;
      if (offsetX + velocityX >= 0) {
        GameState.shake(3, 400);
      }
      if (offsetX >= 0) {
        if (offsetX < 4)
          offsetX = 0; 
        velocityX = -12;
      }
      return false;
    } 
    return false;
  }
  
  public static void fillPolygonAlpha(Graphics g, int baseColor, int x, int y, int w, int h, int alphaPercent) {
    // Turns the percentage into the top alpha byte: 50 gives 127, or 0x7F000000, so baseColor's
    // own top byte must be clear.
    alphaPercent = alphaPercent * 255 / 100 << 24;
    baseColor |= alphaPercent;
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    dg.fillPolygon(
        new int[] {x, x + w, x + w, x}, 0, 
        new int[] {y, y, y + h, y + h}, 0, 4, baseColor); 
  }
  
  public static void drawTimedText(Graphics g, String text, int group, int slot, int color, int unused) {
    short[] r = UiFormManager.getFrameRect(22, 4);
    // Always clips to frame rectangle 4 of group 22.
    Rect clip = new Rect(r[0] - UiFormManager.offsetX, r[1] - UiFormManager.offsetY, r[2], r[3]);
    if (text == null || text == "") {
      return;
    }
    // Text wider than the box scrolls left and wraps around
    boolean doScroll = (System.currentTimeMillis() >= 1500L && text.length() * 12 > clip.width);
    int offset = doScroll ? textScroll : 0;
    g.setClip(clip.x, clip.y, clip.width - 3, clip.height);
    TextDraw.drawOutlinedText(g, text, clip.x - offset, clip.y, 20, color, -1);
    // Moves 3 pixels per call; once past the measured width it restarts one box width to the
    // right, so the text re-enters from the right edge.
    if (doScroll)
      if ((textScroll += 3) > TextWidth.measure(text))
        textScroll = (short)-clip.width;  
  }
}
