/*
 * Runs a state-driven title menu for a MIDP game and a few dialog and story helpers that other
 * screens share. update() reads KeyInput and moves the byte state between the menu list (0),
 * save-slot screens handled by FrameManager (1 and 3), sound settings (4), paged text (5 and 6),
 * exit confirm (7) and a two-picture viewer (8). render() draws whichever state is current.
 * loadImages() must run before the menu list is drawn, and releaseImages() drops those images
 * again. Fixed layout tables drive an animated dialog frame and option slider, a scrolling story
 * intro shows timed picture fades, and two Hashtables hold warehouse Equipment keyed by id.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu
{
    /**
     * Menu entries in display order. An entry's index is the value update() switches on when the
     * menu is confirmed, and null or empty entries are skipped by both navigation and icon
     * slicing.
     */
    private static String[] menuLabels;
    /**
     * Current screen: 0 menu list, 1 and 3 save slots, 4 sound settings, 5 and 6 paged text, 7
     * exit confirm, 8 picture viewer.
     */
    public static byte state;
    /**
     * Shared cursor whose meaning depends on state: the menu entry in state 0, the sound option in
     * state 4, and the page number in states 5 and 6.
     */
    private static int selected;
    /**
     * Menu entry to highlight again when a sub-screen returns to state 0.
     */
    private static int returnIndex;
    private static Image[] itemIcons;
    private static Image[] selectedItemIcons;
    private static Image[] backgroundImages;
    private static Image selectorImage;
    private static int wonderPage;
    private static Image[] wonderImages;
    public static boolean active;
    /**
     * True while state 4 shows the confirmation question instead of the option list.
     */
    private static boolean settingConfirm;
    private static String confirmText;
    private static boolean qqPanelOpen;
    private static Image promptImage;
    /**
     * Pixel height of one label row in the mmchar sheets.
     */
    private static int itemHeight;
    public static boolean introDone;
    /**
     * Byte counter. When it wraps past 127 to -128 the blink keeps its rhythm, since -128 is also
     * divisible by 8.
     */
    private static byte frameCounter;
    private static final String[] soundOptions;
    /**
     * Number of six-line pages in the loaded text. It is at least 1 after loadTextPage.
     */
    private static int pageCount;
    private static int scrollY;
    private static int resetCounter;
    private static int animFrame;
    private static int overlayColor;
    public static boolean animDone;
    /**
     * Half-height the dialog frame has opened to. drawDialogFrame only grows or clamps it, so
     * replaying the opening needs it set small again from outside.
     */
    public static int panelHalfHeight;
    /**
     * Four layout groups reached through getButtonLayout. In each row, elements 1 to 4 are read as
     * x, y, width and height, and element 0 is not read here. Groups 0 to 2 hold a panel row and a
     * button row; group 3 holds only a panel row.
     */
    private static int[][][] buttonLayouts;
    /**
     * Slide offset of the option marker in half-button steps. drawOptionButton walks it from -2 or
     * 2 toward 0.
     */
    public static byte focusIndex;
    /**
     * Start marker for focusIndex. Stepping only ever reaches -2 to 2, so setting focusIndex to
     * 100 tells drawOptionButton to restart the slide.
     */
    public static byte focusMax;
    /**
     * 0 while the story text runs; raised once the story ends or is skipped.
     */
    private static byte storyPhase;
    /**
     * Frames since the story began. It drives both the text scroll and the picture schedule.
     */
    private static int storyTick;
    /**
     * Alpha of the full-screen fade overlay, lowered by 5 per frame while fadeState is 1.
     */
    private static short fadeAlpha;
    /**
     * Alpha of the cover over the story picture: 255 hides the picture and 0 shows it.
     */
    private static short textAlpha;
    /**
     * Amount subtracted from textAlpha each frame: 4 reveals the picture, -4 hides it, 0 holds.
     */
    private static byte textFadeStep;
    /**
     * 1 while the fade overlay runs; set to -1 once fadeAlpha drops below 0.
     */
    private static byte fadeState;
    /**
     * Value returned by drawWrappedText. The story ends 40 ticks after storyTick reaches it.
     */
    private static int storyEnd;
    /**
     * Stackable items keyed by id string, with the stack count kept in attrs[2].
     */
    public static Hashtable warehouseItems;
    /**
     * Equipment keyed by id string, one entry per id.
     */
    public static Hashtable warehouseEquipment;
    
    /**
     * Slices the two label sheets into one image per entry. The nth non-empty label takes the nth
     * 21-pixel row, so with all eight labels filled, entry 3 reads from y = 63 and each sheet
     * needs at least 168 rows. mmchar1 gives the normal icons and mmchar2 the highlighted ones.
     * Empty entries keep null, which render() skips. It also sets SaveSlots.useSelectedSlot, which
     * releaseImages() clears.
     */
    public static void loadImages() {
        MainMenu.selected = 0;
        SaveSlots.useSelectedSlot = true;
        MainMenu.backgroundImages = new Image[] { RandomUtil.loadImage("f1") };
        MainMenu.selectorImage = RandomUtil.loadImage("mainMenuSelector");
        GameState.flagValues[44] = 0;
        final Image labelSheet = RandomUtil.loadImage("mmchar1");
        MainMenu.itemIcons = new Image[MainMenu.menuLabels.length];
        int row = 0;
        for (int i = 0; i < MainMenu.menuLabels.length; ++i) {
            if (MainMenu.menuLabels[i] != null && !MainMenu.menuLabels[i].equals("")) {
                MainMenu.itemIcons[i] = Image.createImage(labelSheet, 0, MainMenu.itemHeight * row, labelSheet.getWidth(), MainMenu.itemHeight, 0);
                ++row;
            }
        }
        final Image selectedLabelSheet = RandomUtil.loadImage("mmchar2");
        MainMenu.selectedItemIcons = new Image[MainMenu.menuLabels.length];
        int selectedRow = 0;
        for (int j = 0; j < MainMenu.menuLabels.length; ++j) {
            if (MainMenu.menuLabels[j] != null && !MainMenu.menuLabels[j].equals("")) {
                MainMenu.selectedItemIcons[j] = Image.createImage(selectedLabelSheet, 0, MainMenu.itemHeight * selectedRow, selectedLabelSheet.getWidth(), MainMenu.itemHeight, 0);
                ++selectedRow;
            }
        }
    }
    
    /**
     * Drops the menu images and clears SaveSlots.useSelectedSlot and GameState.loaded. The menu
     * list cannot be drawn again until loadImages runs, because render() reads itemIcons.
     */
    public static void releaseImages() {
        SaveSlots.useSelectedSlot = false;
        MainMenu.itemIcons = null;
        MainMenu.selectedItemIcons = null;
        MainMenu.selectorImage = null;
        MainMenu.backgroundImages = null;
        GameState.loaded = false;
    }
    
    /**
     * Handles one frame of input for the current state. Screens opened from the menu store their
     * entry in returnIndex, so leaving them restores the highlight.
     */
    public static void update() {
        switch (MainMenu.state) {
            case 0: {
                // Until introDone is set, any key only ends the intro prompt and releases its
                // image.
                if (!MainMenu.introDone) {
                    if (KeyInput.hasPressed()) {
                        MainMenu.introDone = true;
                        MainMenu.promptImage = null;
                    }
                }
                else if (MainMenu.qqPanelOpen) {
                    if (KeyInput.wasPressed(327680)) {
                        KeyInput.reset();
                        try {
                            Thread.sleep(100L);
                            GameSmsBilling.openLink(1);
                        }
                        catch (Exception e) {
                        }
                    }
                    if (KeyInput.wasPressed(131072)) {
                        KeyInput.reset();
                        MainMenu.qqPanelOpen = false;
                    }
                }
                else {
                    // Navigation runs before the confirm check, so a frame with both a move and a
                    // confirm acts on the newly highlighted entry.
                    MainMenu.selected = nextEnabledIndex(MainMenu.menuLabels, MainMenu.selected);
                    if (KeyInput.wasPressed(327680)) {
                        KeyInput.reset();
                        switch (MainMenu.selected) {
                            case -3: {
                                Bootstrap.client.a(1, 10);
                                GameState.exitRequested = true;
                                break;
                            }
                            case 0: {
                                // The entry opens only if the menu is not locked or canEnter()
                                // returns false. Because of short-circuiting, canEnter() is called
                                // only while menuLocked is true.
                                if (!GameState.menuLocked || !GameState.canEnter()) {
                                    // saveMode 0 goes with state 1 and saveMode 1 with state 3;
                                    // both reuse FrameManager's slot screen.
                                    FrameManager.saveMode = 0;
                                    MainMenu.returnIndex = 0;
                                    MainMenu.state = 1;
                                    GameState.prepareMenu();
                                    FrameManager.reset();
                                }
                                break;
                            }
                            case 1: {
                                if (!GameState.menuLocked || !GameState.canEnter()) {
                                    FrameManager.saveMode = 1;
                                    MainMenu.returnIndex = 1;
                                    MainMenu.state = 3;
                                    GameState.prepareMenu();
                                    FrameManager.reset();
                                }
                                break;
                            }
                            case 2: {
                                // Only opens the panel. Its input and drawing take priority over
                                // the state until it is closed.
                                MainMenu.qqPanelOpen = true;
                                break;
                            }
                            case 3: {
                                // Sets awaitingResponse before sending code 10; state stays 0.
                                GameState.awaitingResponse = true;
                                Bootstrap.sendCode(10);
                                break;
                            }
                            case 4: {
                                MainMenu.returnIndex = 4;
                                MainMenu.state = 4;
                                // The highlight starts on the current setting: option 0 means on,
                                // option 1 means off.
                                MainMenu.selected = (GameState.soundEnabled ? 0 : 1);
                                break;
                            }
                            case 5: {
                                MainMenu.returnIndex = 5;
                                MainMenu.state = 5;
                                loadTextPage(GameState.aboutPages[0]);
                                break;
                            }
                            case 6: {
                                MainMenu.returnIndex = 6;
                                MainMenu.state = 6;
                                loadTextPage(GameState.helpPages[0]);
                                break;
                            }
                            case 7: {
                                MainMenu.returnIndex = 7;
                                MainMenu.state = 7;
                                break;
                            }
                        }
                    }
                }
                break;
            }
            // Both save-slot states hand their input to FrameManager.
            case 1:
            case 3: {
                FrameManager.updateSaveSlots();
                break;
            }
            case 4: {
                if (!MainMenu.settingConfirm) {
                    // soundEnabled follows the highlight at once, but music is started or stopped
                    // only after the confirmation. Leaving with mask 131072 keeps the new flag
                    // without touching playback.
                    MainMenu.selected = nextEnabledIndex(MainMenu.soundOptions, MainMenu.selected);
                    GameState.soundEnabled = (MainMenu.selected == 0);
                    if (KeyInput.wasPressed(327680)) {
                        // Confirm switches to the question view, and the break skips the back
                        // check for this frame.
                        MainMenu.settingConfirm = true;
                        break;
                    }
                    if (KeyInput.wasPressed(131072)) {
                        KeyInput.reset();
                        returnToMenu();
                    }
                }
                else if (KeyInput.wasPressed(327680)) {
                    if (GameState.soundEnabled) {
                        MusicPlayer.playTrack(2, -1);
                    }
                    else {
                        MusicPlayer.stopAll();
                    }
                    returnToMenu();
                    MainMenu.settingConfirm = false;
                }
                else if (KeyInput.wasPressed(131072)) {
                    KeyInput.reset();
                    MainMenu.settingConfirm = false;
                }
                break;
            }
            case 5:
            case 6: {
                // Back clears the shared pageLines and restores the menu highlight. The page-key
                // checks below still run in the same frame, on the value selected now holds.
                if (KeyInput.wasPressed(131072)) {
                    KeyInput.reset();
                    MainMenu.state = 0;
                    GameState.pageLines = null;
                    MainMenu.selected = MainMenu.returnIndex;
                }
                // Mask 8 pages forward and mask 4 pages back, clamped to 0 through pageCount - 1.
                // render() also wraps any out-of-range value.
                if (KeyInput.wasPressed(8)) {
                    if (MainMenu.selected < MainMenu.pageCount - 1) {
                        ++MainMenu.selected;
                    }
                }
                else if (KeyInput.wasPressed(4) && MainMenu.selected > 0) {
                    --MainMenu.selected;
                }
                break;
            }
            case 7: {
                // Confirm hands off to GameState.confirmExit, and back restores the menu.
                if (KeyInput.wasPressed(327680)) {
                    GameState.confirmExit();
                }
                if (KeyInput.wasPressed(131072)) {
                    KeyInput.reset();
                    MainMenu.state = 0;
                    MainMenu.selected = MainMenu.returnIndex;
                }
                break;
            }
            case 8: {
                // A press of mask 65536 suppresses every other key in this state for the frame.
                if (!KeyInput.wasPressed(65536)) {
                    if (KeyInput.wasPressed(131072)) {
                        // Back frees both pictures and the array itself, then resets resetCounter.
                        for (int i = 0; i < 2; ++i) {
                            MainMenu.wonderImages[i] = null;
                        }
                        MainMenu.wonderImages = null;
                        MainMenu.state = 0;
                        MainMenu.resetCounter = 0;
                    }
                    else if (KeyInput.wasPressed(4)) {
                        // Both directions toggle between the two pages, because ++wonderPage % 2
                        // maps 0 to 1 and 1 to 0. The new page's image, wonder1 or wonder2, is
                        // loaded again on each switch.
                        MainMenu.wonderPage = ++MainMenu.wonderPage % 2;
                        MainMenu.wonderImages[MainMenu.wonderPage] = RandomUtil.loadImage(new StringBuffer().append("wonder").append(MainMenu.wonderPage + 1).toString());
                    }
                    else if (KeyInput.wasPressed(8)) {
                        MainMenu.wonderPage = ++MainMenu.wonderPage % 2;
                        MainMenu.wonderImages[MainMenu.wonderPage] = RandomUtil.loadImage(new StringBuffer().append("wonder").append(MainMenu.wonderPage + 1).toString());
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Draws the current state, but the qqPanelOpen panel replaces every state while it is open.
     * Positions are laid out for a 320-pixel-wide screen, with centred items at x = 160.
     */
    public static void render(final Graphics graphics) {
        if (MainMenu.qqPanelOpen) {
            GameState.drawBackdrop(graphics, 0);
            TextDraw.drawText(graphics, "访问QQ游戏中心?", 160, 142, 33, 16777215);
            TextDraw.drawText(graphics, "确定", 2, 235, 36, 16777215);
            TextDraw.drawText(graphics, "返回", 318, 235, 40, 16777215);
        }
        else {
            switch (MainMenu.state) {
                case 0: {
                    drawBackground(graphics);
                    if (MainMenu.introDone) {
                        RandomUtil.fillScreen(graphics, -805306368);
                        // Starting at y = -28, with 21-pixel icons and 10-pixel gaps, entry 0
                        // lands at y = 3 and entry 1 at 34, and so on in 31-pixel steps. The
                        // selector sits 4 pixels above the highlighted icon. Anchor 17 is
                        // Graphics.HCENTER | Graphics.TOP.
                        int n = -28;
                        Image image = null;
                        for (int i = 0; i < MainMenu.itemIcons.length; ++i) {
                            if (MainMenu.itemIcons[i] != null) {
                                if (MainMenu.selected == i) {
                                    image = MainMenu.selectedItemIcons[i];
                                }
                                else {
                                    image = MainMenu.itemIcons[i];
                                }
                                n += image.getHeight() + 10;
                                if (MainMenu.selected == i) {
                                    graphics.drawImage(MainMenu.selectorImage, 160, n - 4, 17);
                                }
                                graphics.drawImage(image, 160, n, 17);
                            }
                        }
                        break;
                    }
                    // The intro prompt blinks: it is skipped every eighth frame.
                    if (++MainMenu.frameCounter % 8 == 0) {
                        break;
                    }
                    // Loaded on first draw and kept until a key ends the intro.
                    if (MainMenu.promptImage == null) {
                        MainMenu.promptImage = RandomUtil.loadImage("renyi");
                    }
                    graphics.drawImage(MainMenu.promptImage, 160, 235, 33);
                    break;
                }
                case 1:
                case 3: {
                    GameState.drawBackdrop(graphics, 0);
                    drawBackground(graphics);
                    FrameManager.drawSaveSlots(graphics);
                    break;
                }
                case 4: {
                    GameState.drawBackdrop(graphics, 0);
                    if (!MainMenu.settingConfirm) {
                        TextDraw.drawText(graphics, "设置", 160, 60, 17, 16777215);
                        for (int i = 0; i < MainMenu.soundOptions.length; ++i) {
                            if (i == MainMenu.selected) {
                                // Option 0 lands at y = 90 and option 1 at y = 120. The
                                // highlighted option uses colour 16711680 instead of 16777215.
                                TextDraw.drawText(graphics, MainMenu.soundOptions[i], 160, 120 + (i - 1) * 30, 17, 16711680);
                            }
                            else {
                                TextDraw.drawText(graphics, MainMenu.soundOptions[i], 160, 120 + (i - 1) * 30, 17, 16777215);
                            }
                        }
                    }
                    else {
                        // The question depends on the option that was highlighted when confirm was
                        // pressed.
                        if (MainMenu.selected == 0) {
                            MainMenu.confirmText = "确认开启音乐?";
                        }
                        else {
                            MainMenu.confirmText = "确认关闭音乐?";
                        }
                        TextDraw.drawText(graphics, MainMenu.confirmText, 160, 60, 17, 16777215);
                    }
                    GameState.drawButtons(graphics, "确定", "返回", 240895, -1);
                    break;
                }
                case 5:
                case 6: {
                    GameState.drawBackdrop(graphics, 0);
                    // Wraps an out-of-range page index; for example, -1 with 3 pages becomes 2.
                    // pageCount is at least 1 after loadTextPage, so the modulo never divides by
                    // zero.
                    if (MainMenu.selected >= MainMenu.pageCount || MainMenu.selected < 0) {
                        MainMenu.selected = (MainMenu.selected + MainMenu.pageCount) % MainMenu.pageCount;
                    }
                    int firstLine = MainMenu.selected * 6;
                    for (int i = 0; i < 6 && firstLine + i < GameState.pageLines.length; ++i) {
                        TextDraw.drawOutlinedText(graphics, GameState.pageLines[firstLine + i], 160, 50 + i * 25, 33, 16777215, -1);
                    }
                    // Arrows appear only where another page exists in that direction.
                    if (MainMenu.selected != 0) {
                        TextDraw.drawOutlinedText(graphics, "<<", 146, 200, 40, 8421504, 16777215);
                    }
                    if (MainMenu.selected != MainMenu.pageCount - 1) {
                        TextDraw.drawOutlinedText(graphics, ">>", 174, 200, 36, 8421504, 16777215);
                    }
                    TextDraw.drawText(graphics, "返回", 318, 235, 40, 16777215);
                    break;
                }
                case 7: {
                    GameState.drawBackdrop(graphics, 0);
                    TextDraw.drawOutlinedText(graphics, "是否退出游戏?", 160, 120, 33, 240895, -1);
                    GameState.drawButtons(graphics, "确定", "返回", 240895, -1);
                    break;
                }
                case 8: {
                    GameState.drawBackdrop(graphics, 0);
                    graphics.drawImage(MainMenu.wonderImages[MainMenu.wonderPage], 160, 1, 17);
                    GameState.drawButtons(graphics, "下载", "返回", 240895, -1);
                    ++MainMenu.animFrame;
                    // scrollY counts down one per frame. Once it drops below 0, it restarts at 200
                    // minus the picture height minus 30; for a 100-pixel picture that is 70.
                    if (-(--MainMenu.scrollY) > 0) {
                        MainMenu.scrollY = 200 - MainMenu.wonderImages[MainMenu.wonderPage].getHeight() - 30;
                    }
                    TextDraw.drawOutlinedText(graphics, "<<", 146, 200, 40, 8421504, 16777215);
                    TextDraw.drawOutlinedText(graphics, String.valueOf(MainMenu.wonderPage + 1), 160, 200, 33, 8421504, 16777215);
                    TextDraw.drawOutlinedText(graphics, ">>", 174, 200, 36, 8421504, 16777215);
                    break;
                }
            }
        }
    }
    
    /**
     * Same effect as returnToMenu, but callable from other classes.
     */
    public static void resetStats() {
        MainMenu.selected = MainMenu.returnIndex;
        MainMenu.state = 0;
    }
    
    /**
     * Restores the menu list with the entry that opened the sub-screen highlighted.
     */
    private static void returnToMenu() {
        MainMenu.selected = MainMenu.returnIndex;
        MainMenu.state = 0;
    }
    
    private static void loadTextPage(final String s) {
        GameState.pageLines = null;
        if ((GameState.pageLines = RandomUtil.wrapText(s, UiResources.smallFont, 300)).length - 1 == 6) {
            MainMenu.pageCount = (GameState.pageLines.length - 1) / 6;
        }
        else {
            MainMenu.pageCount = (GameState.pageLines.length - 1) / 6 + 1;
        }
        MainMenu.selected = 0;
    }
    
    // Moves the selection up or down by key input, skipping empty entries.
    private static int nextEnabledIndex(final String[] labels, int i) {
        // Mask 10 is checked first and steps forward modulo the length; for example, entry 7 of 8
        // goes to 0. The search needs at least one non-empty label, or it never ends.
        if (KeyInput.wasPressed(10)) {
            int n = ++i % labels.length;
            while (labels[n] == null || labels[n].equals("")) {
                n = ++i % labels.length;
            }
            return n;
        }
        // Mask 5 steps back, wrapping from -1 to the last entry before skipping empty ones.
        if (KeyInput.wasPressed(5)) {
            if (--i < 0) {
                i = labels.length - 1;
            }
            while (labels[i] == null || labels[i].equals("")) {
                --i;
                if (i > labels.length - 1) {
                    i = 0;
                }
            }
            return i;
        }
        // With neither mask pressed, the index comes back unchanged.
        return i;
    }
    
    /**
     * Draws the single background image at the top-left (anchor 20). loadImages must have run
     * first.
     */
    private static void drawBackground(final Graphics graphics) {
        graphics.drawImage(MainMenu.backgroundImages[0], 0, 0, 20);
    }
    
    /**
     * Draws the dialog frame for a button code using row 0 of that code's layout group.
     */
    public static final void drawPanel(final Graphics g, final int index) {
        drawDialogFrame(g, getButtonLayout(index)[0]);
    }
    
    /**
     * For codes 327680 and 327681 this first moves the slide, then draws GameState.optionImage and
     * optionLabel over row 1 of the code's layout group. After focusIndex is reset to focusMax,
     * code 327680 steps it -2, -1, 0 and code 327681 steps it 2, 1, 0; further calls hold it at 0.
     * Group 3 has no row 1, so code 327683 cannot be used here.
     */
    public static void drawOptionButton(final Graphics g, final int n) {
        final int[] layout = getButtonLayout(n)[1];
        switch (n) {
            case 327680: {
                MainMenu.focusIndex = ((MainMenu.focusIndex == MainMenu.focusMax) ? -2 : (++MainMenu.focusIndex < 0) ? MainMenu.focusIndex : 0);
                break;
            }
            case 327681: {
                MainMenu.focusIndex = ((MainMenu.focusIndex == MainMenu.focusMax) ? 2 : ((--MainMenu.focusIndex > 0) ? MainMenu.focusIndex : 0));
                break;
            }
        }
        // The step is half the button width. For group 0 (width 103) it is 51, so once the slide
        // has settled the image sits at x = 4, y = 167 and the label at x = 60, y = 146.
        final int step = layout[3] >> 1;
        g.drawImage(GameState.optionImage, layout[1] + MainMenu.focusIndex * step + 2, layout[2] + layout[4] - 9, 36);
        TextDraw.drawText(g, GameState.optionLabel, layout[1] + step + MainMenu.focusIndex * step + 7, layout[2] - 14, 17, GameState.optionLabelColor);
    }
    
    /**
     * Maps button codes 327680 to 327683 to layout groups 0 to 3. Any other code yields null.
     */
    public static final int[][] getButtonLayout(final int n) {
        switch (n) {
            case 327680: {
                return MainMenu.buttonLayouts[0];
            }
            case 327681: {
                return MainMenu.buttonLayouts[1];
            }
            case 327682: {
                return MainMenu.buttonLayouts[2];
            }
            case 327683: {
                return MainMenu.buttonLayouts[3];
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Opens the frame a little on each call. panelHalfHeight grows by 8 until it reaches half of
     * layout[4], then clamps there and sets animDone. For height 75 the target is 37, so from the
     * initial 8 it goes 16, 24, 32, 40 and then clamps to 37. Every piece is cut from
     * GameState.decorImage and placed around the frame's vertical centre, layout[2] + layout[4] /
     * 2.
     */
    public static final void drawDialogFrame(final Graphics graphics, final int[] layout) {
        if (MainMenu.panelHalfHeight < layout[4] >> 1) {
            MainMenu.panelHalfHeight += 8;
        }
        else {
            MainMenu.panelHalfHeight = layout[4] >> 1;
            MainMenu.animDone = true;
        }
        RandomUtil.fillRect(graphics, layout[1] - 4, layout[2] + layout[4] / 2 - MainMenu.panelHalfHeight + 28, layout[3] + 8, layout[4] / 2 - 5 + MainMenu.panelHalfHeight, MainMenu.overlayColor);
        // Transform 2 is Sprite.TRANS_MIRROR, so right-hand corners and strips are mirrored copies
        // of the left ones. Right-side x positions are measured from a fixed 320-pixel width.
        graphics.drawRegion(GameState.decorImage, 0, 0, 30, 27, 0, layout[1] - 8, layout[2] + layout[4] / 2 - MainMenu.panelHalfHeight + 28, 0);
        graphics.drawRegion(GameState.decorImage, 0, 0, 30, 27, 2, layout[1] - 8 + 320 - 30, layout[2] + layout[4] / 2 - MainMenu.panelHalfHeight - 4 + 32, 0);
        graphics.drawRegion(GameState.decorImage, 29, 0, 31, 21, 0, layout[1] - 9, layout[2] + layout[4] / 2 + MainMenu.panelHalfHeight + 6, 0);
        graphics.drawRegion(GameState.decorImage, 29, 0, 31, 21, 2, layout[1] - 8 + 320 - 30, layout[2] + layout[4] / 2 + MainMenu.panelHalfHeight + 6, 0);
        int n = 8;
        for (int i = 0; i < 8; ++i) {
            graphics.drawRegion(GameState.decorImage, 30, 20, 37, 3, 0, layout[1] - 8 + 26 + i * 37, layout[2] + layout[4] / 2 - MainMenu.panelHalfHeight - 5 + 32, 0);
        }
        // Side strip count is 4 for three tab items, and 2 for two items or no tab array.
        // Otherwise it keeps the default of 8. Each strip is 15 pixels tall.
        if (GameState.tabItems != null) {
            switch (GameState.tabItems.length) {
                case 3: {
                    n = 4;
                    break;
                }
                case 2: {
                    n = 2;
                    break;
                }
            }
        }
        else {
            n = 2;
        }
        for (int i = 0; i < n; ++i) {
            graphics.drawRegion(GameState.decorImage, 60, 0, 6, 15, 0, layout[1] - 7, layout[2] + layout[4] / 2 - MainMenu.panelHalfHeight - 4 + 59 + i * 15, 0);
        }
        for (int i = 0; i < n; ++i) {
            graphics.drawRegion(GameState.decorImage, 60, 0, 6, 15, 2, layout[1] - 8 + 320 - 7, layout[2] + layout[4] / 2 - MainMenu.panelHalfHeight - 4 + 59 + i * 15, 0);
        }
        // Bottom edge: five 31-pixel pieces laid leftward from the right, two laid from the left,
        // and a central ornament drawn both plain and mirrored.
        for (int i = 0; i < 5; ++i) {
            graphics.drawRegion(GameState.decorImage, 65, 0, 32, 9, 0, layout[1] - 8 + 320 - 61 - i * 31, layout[2] + layout[4] / 2 + MainMenu.panelHalfHeight + 17, 0);
        }
        for (int i = 0; i < 2; ++i) {
            graphics.drawRegion(GameState.decorImage, 65, 0, 32, 9, 0, layout[1] + 20 + i * 31, layout[2] + layout[4] / 2 + MainMenu.panelHalfHeight + 17, 0);
        }
        graphics.drawRegion(GameState.decorImage, 65, 10, 38, 10, 0, layout[1] + 82, layout[2] + layout[4] / 2 + MainMenu.panelHalfHeight + 16, 0);
        graphics.drawRegion(GameState.decorImage, 65, 10, 38, 10, 2, layout[1] + 120, layout[2] + layout[4] / 2 + MainMenu.panelHalfHeight + 16, 0);
    }
    
    /**
     * Only rewinds the phase; storyTick and the fade values keep their current values.
     */
    public static void resetStory() {
        MainMenu.storyPhase = 0;
    }
    
    public static void loadDialogCover() {
        GameState.dialogCover = RandomUtil.loadImage("dialogCover");
    }
    
    /**
     * Mask 16 skips the story: it restarts the fade overlay at full alpha and advances storyPhase.
     * From then on, every call passes GameState.scrollOffset to startLevel.
     */
    public static void handleStoryInput() {
        if (KeyInput.wasPressed(16)) {
            MainMenu.fadeAlpha = 255;
            MainMenu.fadeState = 1;
            MainMenu.storyTick = 0;
            ++MainMenu.storyPhase;
        }
        if (MainMenu.storyPhase > 0) {
            GameState.startLevel(GameState.scrollOffset);
        }
    }
    
    /**
     * Draws one story frame. In phase 0 the text is drawn at y = 180 - storyTick, so it scrolls up
     * one pixel per frame, and pictures appear at fixed ticks. Phase 1 calls startLevel(0) each
     * frame. The fade overlay is drawn on top of either phase.
     */
    public static void drawStory(final Graphics g) {
        GameState.drawBackdrop(g, 0);
        switch (MainMenu.storyPhase) {
            case 0: {
                MainMenu.storyEnd = RandomUtil.drawWrappedText(g, "4\u5e74\u524d\uff0c\u7ef4\u514b\u591a\u548c\u7231\u5a1c\u83b7\u5f97\u4e86\u4e9a\u7279\u5170\u8482\u65af\u7684\u5b9d\u85cf\uff0c\u57284\u5e74\u5185\uff0c\u4e8c\u4eba\u548c\u56db\u6d77\u8054\u5408\u653f\u5e9c\u4e00\u8d77\uff0c\u4f7f\u6574\u4e2a\u56db\u6d77\u5730\u533a\u6210\u4e3a\u4e86\u8d44\u6e90\u6700\u5bcc\u9976\u7684\u4e50\u571f\u3002\u56db\u6d77\u53d1\u5c55\u7684\u8fc5\u901f\u548c\u7a33\u5b9a\uff0c\u4f7f\u5f97\u4e8c\u4eba\u9010\u6e10\u7684\u8f7b\u677e\u4e0b\u6765\u3002\u56db\u5e74\u540e\u7684\u4e00\u5929\uff0c\u4e00\u4e2a\u6d41\u8a00\u5728\u56db\u6d77\u4e4b\u4e2d\u51fa\u73b0\uff0c\u5728\u56db\u6d77\u4e2d\u5fc3\u7684\u6b7b\u4ea1\u6f29\u6da1\u4e4b\u4e0a\uff0c\u90a3\u4e00\u76f4\u76d8\u65cb\u4e0d\u53bb\u7684\u6d53\u5bc6\u4e91\u5c42\u4e4b\u4e2d\uff0c\u6709\u4e00\u5ea7\u795e\u79d8\u7684\u7a7a\u4e2d\u5927\u9646\uff0c\u636e\u8bf4\u6709\u7740\u6bd4\u4e9a\u7279\u5170\u8482\u65af\u8fd8\u591a\u7684\u5b9d\u85cf\u3002\u4e0e\u6b64\u540c\u65f6\uff0c\u4e0d\u5c11\u8457\u540d\u5bfb\u5b9d\u4eba\u90fd\u6536\u5230\u4e86\u4e00\u5c01\u5947\u602a\u7684\u4fe1\u51fd\uff0c\u7ef4\u514b\u591a\u4e5f\u4e0d\u4f8b\u5916\uff0c\u4fe1\u51fd\u4e4b\u4e2d\u4ee5\u6781\u5176\u56a3\u5f20\u7684\u8bed\u6c14\u8868\u793a\u8c01\u80fd\u591f\u8fdb\u5165\u827e\u5c14\u5170\u5fb7\u7684\u6700\u7ec8\u4e4b\u5730\uff0c\u5c06\u4f1a\u83b7\u5f97\u5de8\u5927\u7684\u5b9d\u85cf\u3002\u4fe1\u51fd\u52a0\u4e0a\u6d41\u8a00\uff0c\u5bfb\u5b9d\u4eba\u95f2\u6765\u65e0\u4e8b\u7684\u65e5\u5b50\u7ec8\u4e8e\u8fc7\u53bb\uff0c\u4e8e\u662f\u4e4e\u4e00\u6bb5\u65b0\u7684\u5bfb\u5b9d\u70ed\u6f6e\u518d\u5ea6\u51fa\u73b0\u2026\u2026", 180 - ++MainMenu.storyTick, new short[] { -1, 20, 130, 280, 90 }, 17, 16764536);
                g.drawImage(GameState.dialogCover, 160, 130, 17);
                // Transform 3 is Sprite.TRANS_ROT180, which gives a rotated copy of the cover,
                // bottom-anchored at y = 230.
                g.drawRegion(GameState.dialogCover, 0, 0, GameState.dialogCover.getWidth(), GameState.dialogCover.getHeight(), 3, 160, 230, 33);
                // Story pictures fade in and out at fixed ticks.
                switch (MainMenu.storyTick) {
                    case 5: {
                        // Loading only when storyImage is null stops a repeated tick from
                        // reloading. Each picture starts fully covered (textAlpha 255) and
                        // uncovers at 4 per frame.
                        if (GameState.storyImage == null) {
                            MainMenu.textAlpha = 255;
                            GameState.storyImage = RandomUtil.loadImage("gushi1");
                            MainMenu.textFadeStep = 4;
                            break;
                        }
                        break;
                    }
                    case 160: {
                        MainMenu.textFadeStep = -4;
                        break;
                    }
                    case 230: {
                        GameState.storyImage = null;
                        break;
                    }
                    case 250: {
                        if (GameState.storyImage == null) {
                            MainMenu.textAlpha = 255;
                            GameState.storyImage = RandomUtil.loadImage("gushi2");
                            MainMenu.textFadeStep = 4;
                            break;
                        }
                        break;
                    }
                    case 400: {
                        MainMenu.textFadeStep = -4;
                        break;
                    }
                    case 460: {
                        GameState.storyImage = null;
                        break;
                    }
                    case 470: {
                        if (GameState.storyImage == null) {
                            MainMenu.textAlpha = 255;
                            GameState.storyImage = RandomUtil.loadImage("gushi3");
                            MainMenu.textFadeStep = 4;
                            break;
                        }
                        break;
                    }
                }
                if (GameState.storyImage != null) {
                    g.drawImage(GameState.storyImage, 160, 4, 17);
                    // With step 4, the cover reaches 0 within 64 frames. The -4 step from tick 160
                    // brings it back to 255 before tick 230 drops the picture. The cover's alpha
                    // sits in the top byte of the fill colour.
                    MainMenu.textAlpha -= MainMenu.textFadeStep;
                    if (MainMenu.textAlpha < 0) {
                        MainMenu.textAlpha = 0;
                    }
                    if (MainMenu.textAlpha > 255) {
                        MainMenu.textAlpha = 255;
                    }
                    RandomUtil.fillRect(g, 0, 0, 320, 130, MainMenu.textAlpha << 24);
                }
                // The story ends once storyTick reaches storyEnd + 40. It then switches to phase 1
                // and starts the fade overlay, with fadeAlpha left at its current value.
                if (MainMenu.storyTick - 40 >= MainMenu.storyEnd) {
                    MainMenu.storyTick = 0;
                    MainMenu.storyPhase = 1;
                    MainMenu.fadeState = 1;
                }
                break;
            }
            case 1: {
                GameState.startLevel(0);
                break;
            }
        }
        // fadeAlpha drops by 5 per frame, so from 255 it reaches 0 after 51 frames. The frame it
        // goes negative ends the fade without drawing.
        switch (MainMenu.fadeState) {
            case 1: {
                MainMenu.fadeAlpha -= 5;
                if (MainMenu.fadeAlpha < 0) {
                    MainMenu.fadeState = -1;
                    break;
                }
                RandomUtil.fillRect(g, 0, 0, 320, 240, MainMenu.fadeAlpha << 24);
                break;
            }
        }
    }
    
    /**
     * Merges a stackable item by name. The first stored entry that Equipment.sameName matches gets
     * count added to attrs[2]; otherwise the item itself is stored under its id with attrs[2] set
     * to count. Hashtable enumeration order is unspecified, so with several same-named entries it
     * is not fixed which one grows. Returns true on both paths.
     */
    public static boolean accumulateItem(final Equipment item, final int count) {
        final Enumeration keys = MainMenu.warehouseItems.keys();
        while (keys.hasMoreElements()) {
            final String s = (String)keys.nextElement();
            final Equipment equipment;
            if (Equipment.sameName(equipment = (Equipment)MainMenu.warehouseItems.get(s), item)) {
                equipment.attrs[2] += count;
                return true;
            }
        }
        item.attrs[2] = (short)count;
        MainMenu.warehouseItems.put(String.valueOf(item.getId()), item);
        return true;
    }
    
    /**
     * Stores equipment by id with no name matching, unlike accumulateItem; returns true.
     */
    public static boolean registerItem(final Equipment item) {
        // Same id replaces the earlier entry.
        MainMenu.warehouseEquipment.put(String.valueOf(item.getId()), item);
        return true;
    }
    
    static {
        // Eight entries whose indices 0 to 7 match the cases in update().
        MainMenu.menuLabels = new String[] { "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "QQ\u6e38\u620f\u4e2d\u5fc3", "QQ\u793e\u533a", "\u8bbe\u7f6e", "\u5173\u4e8e", "\u5e2e\u52a9", "\u9000\u51fa" };
        MainMenu.wonderImages = new Image[2];
        MainMenu.active = false;
        MainMenu.qqPanelOpen = false;
        MainMenu.itemHeight = 21;
        MainMenu.introDone = false;
        MainMenu.frameCounter = 0;
        soundOptions = new String[] { "\u58f0\u97f3\u5f00\u542f", "\u58f0\u97f3\u5173\u95ed" };
        MainMenu.pageCount = 0;
        MainMenu.overlayColor = -1358102484;
        // Starting half-height from which drawDialogFrame's opening grows.
        MainMenu.panelHalfHeight = 8;
        MainMenu.buttonLayouts = new int[][][] { { { -1, 8, 138, 304, 75 }, { -1, 2, 160, 103, 16 } }, { { -1, 8, 138, 304, 75 }, { -1, 203, 158, 103, 16 } }, { { -1, 0, 182, 320, 58 }, { -1, 0, 166, 16, 16 } }, { { -1, 8, 56, 304, 78 } } };
        MainMenu.focusMax = 100;
        MainMenu.fadeAlpha = 255;
        MainMenu.textAlpha = 255;
        MainMenu.textFadeStep = 0;
        MainMenu.warehouseItems = new Hashtable();
        MainMenu.warehouseEquipment = new Hashtable();
    }
}
