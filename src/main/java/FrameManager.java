import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu frames shown in state 17 (UI forms: 29 the pause menu, 30 its shop list, 31
 * the revive offer, 32 its skill page, 36 the suit shop), the save-slot screen of the main menu,
 * and the notices of unlocked achievements.
 */
public final class FrameManager {
    // 0 a new game, 1 continue
    public static int saveMode;
    public static int slotCursor;
    // A purchase started from a menu returns to GameState.returnState
    public static boolean isPurchasing;
    public static boolean gemPurchaseCancelled;
    // Chest shop: tier 6 items when set, else tier 5
    public static boolean confirmPending;
    // The suit on offer, 0..6; suitIndices[c] is the first of its four pieces
    public static int suitCursor;
    public static short[] suitIndices = {50, 54, 58, 62, 66, 70, 39};
    public static int frameId;
    private static int cursor;
    // Save-slot screen: 0 choosing a slot, 1 choosing the hero class of a new game
    private static int slotStep;
    private static Vector pendingActions = new Vector();
    private static int noticeTicks;
    private static final String[] PAUSE_ITEMS = {"\u7ee7\u7eed\u6e38\u620f", "\u6280\u80fd", "\u5546\u57ce", "\u4fdd\u5b58\u6e38\u620f", "\u4e3b\u83dc\u5355"};
    // The skill page's last answer (Skill.descriptions), -1 none
    private static int skillResult = -1;
    private static final String[] CLASSES = {"\u5251\u5ba2", "\u67aa\u6597\u58eb"};
    private static final String[] STORES = {"RMS_SJL_ROL_HD2", "RMS_SJL_SEN_HD2", "RMS_SJL_PUB_HD2"};

    public static void setFrame(int formId) {
        frameId = formId;
        cursor = 0;
    }

    // Cursor over n entries: up and down (or left and right) move it, wrapping around
    private static int moveCursor(int n, int back, int next) {
        if (KeyInput.wasPressed(back))
            cursor = (cursor + n - 1) % n;
        else if (KeyInput.wasPressed(next))
            cursor = (cursor + 1) % n;
        return cursor;
    }

    /**
     * State 17: the frame on show. A shop item opened from a menu sets isPurchasing, so the shop
     * returns here.
     */
    public static void update() {
        boolean ok = KeyInput.wasPressed(327680);
        boolean back = KeyInput.wasPressed(131072);
        switch (frameId) {
            case 31:
                if (ok) {
                    KeyInput.reset();
                    GameState.fromGameOver = true;
                    GameSmsBilling.onStep((byte) 12);
                } else if (back) {
                    KeyInput.reset();
                    GameState.setState(78);
                }
                return;
            case 36:
                suitCursor = moveCursor(suitIndices.length, 4, 8);
                if (ok) {
                    KeyInput.reset();
                    isPurchasing = true;
                    GameSmsBilling.onStep((byte) (suitCursor < 6 ? 9 : 10));
                } else if (back) {
                    KeyInput.reset();
                    setFrame(29);
                }
                return;
            case 32:
                // The skills of keys 1, 3, 7, 9, * and #: the first point learns one, later ones raise it
                moveCursor(6, 1, 2);
                if (ok) {
                    KeyInput.reset();
                    Skill skill = GameState.player.skills[cursor];
                    skillResult = skill.isActivated() ? skill.tryLevelUp() : skill.upgrade() ? 0 : 1;
                } else if (back) {
                    KeyInput.reset();
                    setFrame(29);
                }
                return;
            case 30:
                moveCursor(GameSmsBilling.itemNames.length, 1, 2);
                if (ok) {
                    KeyInput.reset();
                    isPurchasing = true;
                    // A suit or suit chest is chosen in the suit shop
                    if (cursor == 9 || cursor == 10)
                        setFrame(36);
                    else {
                        // The warehouse's purchase goes back to play through the level entry
                        GameState.pendingMapReturn = cursor == 11;
                        GameSmsBilling.onStep((byte) cursor);
                    }
                } else if (back) {
                    KeyInput.reset();
                    setFrame(29);
                }
                return;
        }
        moveCursor(PAUSE_ITEMS.length, 1, 2);
        if (back || ok && cursor == 0) {
            KeyInput.reset();
            GameState.setState(4);
        } else if (ok) {
            KeyInput.reset();
            switch (cursor) {
                case 1:
                    setFrame(32);
                    skillResult = -1;
                    break;
                case 2:
                    setFrame(30);
                    break;
                case 3:
                    for (int i = 0; i < STORES.length; i++)
                        SaveSlots.saveSlot(STORES[i], SaveSlots.slot);
                    GameSmsBilling.saveState();
                    GameState.setState(4);
                    break;
                case 4:
                    GameState.tileMap.unload();
                    GameState.tileMap = null;
                    MainMenu.loadImages();
                    MusicPlayer.playTrack(2, -1);
                    GameState.setState(0);
                    break;
            }
        }
    }

    private static void drawList(Graphics g, String title, String[] items, int selected) {
        RandomUtil.fillRect(g, 60, 40, 200, 30 + items.length * 20, 0xC0000000);
        TextDraw.drawOutlinedText(g, title, 160, 46, Graphics.TOP | Graphics.HCENTER, 0xFFE040, 0);
        for (int i = 0; i < items.length; i++)
            TextDraw.drawOutlinedText(g, items[i], 160, 66 + i * 20, Graphics.TOP | Graphics.HCENTER, i == selected ? 0xFFFFFF : 0x909090, 0);
    }

    public static void draw(Graphics g) {
        drawFrameSprites(g, frameId, 0, 0);
        switch (frameId) {
            case 31:
                drawList(g, "\u662f\u5426\u590d\u6d3b?", new String[0], 0);
                GameState.drawButtons(g, "\u786e\u5b9a", "\u8fd4\u56de", 0xFFFFFF, 0);
                return;
            case 36:
                drawList(g, "\u8d2d\u4e70\u5957\u88c5", new String[] {Equipment.createEquipment((short) (suitCursor < 6 ? 1 : 0), suitIndices[suitCursor], new int[] {0, 0, 0}).getName()}, 0);
                break;
            case 30:
                // Eight names at a time, scrolled with the cursor, so the list stays on the screen
                int top = Math.max(0, Math.min(cursor - 4, GameSmsBilling.itemNames.length - 8));
                String[] page = new String[8];
                System.arraycopy(GameSmsBilling.itemNames, top, page, 0, 8);
                drawList(g, "\u5546\u57ce", page, cursor - top);
                break;
            case 32:
                String[] skills = new String[6];
                for (int i = 0; i < 6; i++)
                    skills[i] = GameState.player.skills[i].getName() + " Lv" + GameState.player.skills[i].getLevel();
                drawList(g, "\u6280\u80fd\u70b9 " + GameState.player.stats[11], skills, cursor);
                if (skillResult >= 0)
                    TextDraw.drawOutlinedText(g, Skill.descriptions[skillResult], 160, 200, Graphics.TOP | Graphics.HCENTER, 0xFFE040, 0);
                break;
            default:
                drawList(g, "\u83dc\u5355", PAUSE_ITEMS, cursor);
        }
        GameState.drawButtons(g, "\u786e\u5b9a", "\u8fd4\u56de", 0xFFFFFF, 0);
    }

    public static void drawFrameSprites(Graphics g, int formId, int dx, int dy) {
        if (UiFormManager.frameTable == null || formId >= UiFormManager.frameTable.length)
            return;
        for (int i = 0; i < UiFormManager.frameTable[formId].length; i++)
            UiFormManager.drawOffset(g, formId, i, dx, dy);
    }

    public static void reset() {
        slotCursor = 0;
        slotStep = 0;
    }

    /**
     * The save-slot screen of the main menu. A new game takes a slot, then a hero class, then
     * plays the story; continue loads a used slot and goes straight to its level.
     */
    public static void updateSaveSlots() {
        boolean ok = KeyInput.wasPressed(327680);
        if (KeyInput.wasPressed(131072)) {
            KeyInput.reset();
            if (slotStep == 1) {
                slotStep = 0;
                return;
            }
            MainMenu.state = 0;
            return;
        }
        int n = slotStep == 0 ? 3 : CLASSES.length;
        if (KeyInput.wasPressed(1))
            slotCursor = (slotCursor + n - 1) % n;
        else if (KeyInput.wasPressed(2))
            slotCursor = (slotCursor + 1) % n;
        if (!ok)
            return;
        KeyInput.reset();
        if (slotStep == 0) {
            SaveSlots.slot = (byte) (slotCursor + 1);
            if (saveMode == 0) {
                slotStep = 1;
                slotCursor = 0;
            } else if (SaveSlots.slotStatus[slotCursor] != null) {
                for (int i = 0; i < STORES.length; i++)
                    SaveSlots.loadSlot(STORES[i], SaveSlots.slot);
                GameState.player = SaveSlots.saves[slotCursor];
                GameState.playerClass = GameState.player.stats[20];
                // the hero's stats[10] keeps his gold
                GameState.gold = GameState.player.stats[10];
                GameState.player.itemList = GameState.itemIds;
                MainMenu.state = 0;
                GameState.levelIndex = GameState.mapId;
                GameState.setScroll(0);
            }
            return;
        }
        GameState.playerClass = GameState.classId = slotCursor;
        GameState.player = null;
        GameState.levelIndex = 3;
        GameState.gold = 0;
        MainMenu.state = 0;
        MainMenu.resetStory();
        MainMenu.loadDialogCover();
        GameState.setState(3);
    }

    public static void drawSaveSlots(Graphics g) {
        if (slotStep == 1) {
            drawList(g, "\u9009\u62e9\u804c\u4e1a", CLASSES, slotCursor);
        } else {
            String[] slots = new String[3];
            for (int i = 0; i < 3; i++)
                slots[i] = (i + 1) + ". " + (SaveSlots.slotStatus[i] == null ? "\u7a7a" : SaveSlots.slotStatus[i].replace('&', ' '));
            drawList(g, saveMode == 0 ? "\u65b0\u6e38\u620f" : "\u7ee7\u7eed\u6e38\u620f", slots, slotCursor);
        }
        GameState.drawButtons(g, "\u786e\u5b9a", "\u8fd4\u56de", 0xFFFFFF, 0);
    }

    // Queues the notice of achievement id
    public static void addPendingAction(byte id) {
        pendingActions.addElement(new Byte(id));
    }

    // The oldest unlocked achievement, shown for 40 frames
    public static void drawNotices(Graphics g) {
        if (pendingActions.isEmpty())
            return;
        byte id = ((Byte) pendingActions.elementAt(0)).byteValue();
        TextDraw.drawOutlinedText(g, "\u6210\u5c31: " + Achievement.getTitle(id), 160, 200, Graphics.TOP | Graphics.HCENTER, 0xFFE040, 0);
        if (++noticeTicks >= 40) {
            noticeTicks = 0;
            pendingActions.removeElementAt(0);
        }
    }
}
