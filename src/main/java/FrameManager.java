import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu frames shown in state 17 (UI forms: 29 the pause menu, 30 its shop list, 31
 * the revive offer, 32 its skill page, 33 the bag, 34 the warehouse, 35 an item of the bag, 36
 * the suit shop, 37 the attributes, 38 the pets, 39 the quests, 40 the achievements), the
 * save-slot screen of the main menu,
 * and the notices of unlocked achievements.
 */
public final class FrameManager {
    // 0 a new game, 1 continue
    public static int saveMode;
    public static int slotCursor;
    // A purchase started from a menu returns to GameState.returnState
    public static boolean isPurchasing;
    public static boolean gemPurchaseCancelled;
    // Item (kind 0) upgrades take the essence stone (gem tier 6) when set, else the chest stone (tier 5)
    public static boolean useEssenceStone;
    // The suit on offer, 0..6; suitIndices[c] is the first of its four pieces
    public static int suitCursor;
    public static short[] suitIndices = {50, 54, 58, 62, 66, 70, 39};
    public static int frameId;
    private static int cursor;
    // Save-slot screen: 0 choosing a slot, 1 choosing the hero class of a new game
    private static int slotStep;
    private static Vector achievementNotices = new Vector();
    private static int noticeTicks;
    /**
     * update acts on these positions: 0 resumes, 3 saves, 6..9 open frames 37..40 and 10 goes back
     * to the main menu.
     */
    private static final String[] PAUSE_ITEMS = {"\u7ee7\u7eed\u6e38\u620f", "\u6280\u80fd", "\u5546\u57ce", "\u4fdd\u5b58\u6e38\u620f", "\u80cc\u5305", "\u4ed3\u5e93", "\u5c5e\u6027", "\u5ba0\u7269", "\u4efb\u52a1", "\u6210\u5c31", "\u4e3b\u83dc\u5355"};
    // Strength, agility, endurance and precision: stats[34..37]
    private static final String[] ATTRIBUTES = {"\u529b\u91cf", "\u654f\u6377", "\u8010\u529b", "\u7cbe\u51c6"};
    // What can be done to an item of the bag: use, equip, take off, open, upgrade, discard, hatch
    private static final String[] ITEM_ACTIONS = {"\u4f7f\u7528", "\u88c5\u5907", "\u5378\u4e0b", "\u6253\u5f00", "\u5347\u7ea7", "\u4e22\u5f03", "\u5b75\u5316"};
    // The item on show in frame 35
    private static Equipment item;
    // The answer of the last action on a page, null none
    private static String notice;
    private static final String[] CLASSES = {"\u5251\u5ba2", "\u67aa\u6597\u58eb"};
    /**
     * All three stores are saved, loaded or cleared together for one slot number.
     */
    private static final String[] STORES = {"RMS_SJL_ROL_HD2", "RMS_SJL_SEN_HD2", "RMS_SJL_PUB_HD2"};

    public static void setFrame(int formId) {
        frameId = formId;
        // Every frame change puts the cursor at the top and drops the last answer.
        cursor = 0;
        notice = null;
    }

    // Cursor over n entries: up and down (or left and right) move it, wrapping around
    private static int moveCursor(int n, int back, int next) {
        // Wraps both ways: with n 4, back from 0 gives 3. n must be at least 1, so callers pass at
        // least 1.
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
                    // The flag is set before billing step 12 starts.
                    GameState.fromGameOver = true;
                    GameSmsBilling.onStep((byte) 12);
                } else if (back) {
                    KeyInput.reset();
                    GameState.setState(78);
                }
                return;
            case 36:
                // suitCursor is not reset by setFrame, so the shop reopens on the last suit shown.
                // Suits 0..5 go to step 9 and entry 6 to step 10.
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
                    // An activated skill answers with the message index from tryLevelUp. Otherwise
                    // upgrade gives message 0 on success and 1 on failure.
                    notice = Skill.levelUpMessages[skill.isActivated() ? skill.tryLevelUp() : skill.upgrade() ? 0 : 1];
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
                    else
                        GameSmsBilling.onStep((byte) cursor);
                } else if (back) {
                    KeyInput.reset();
                    setFrame(29);
                }
                return;
            case 37:
            case 38:
            case 39:
            case 40:
                String[] entries = pageEntries();
                // An empty page still gets one cursor position. The cursor < length test keeps 5
                // from choosing nothing.
                moveCursor(Math.max(entries.length, 1), 1, 2);
                if (back) {
                    KeyInput.reset();
                    setFrame(29);
                } else if (ok && cursor < entries.length) {
                    KeyInput.reset();
                    notice = choose(cursor);
                }
                return;
            case 33:
            case 34:
                Vector list = listItems(frameId == 34);
                // Pulled back inside the list before moving, because the last action may have
                // shortened it.
                cursor = Math.min(cursor, Math.max(list.size() - 1, 0));
                moveCursor(Math.max(list.size(), 1), 1, 2);
                if (back) {
                    KeyInput.reset();
                    setFrame(29);
                } else if (ok && cursor < list.size()) {
                    KeyInput.reset();
                    if (frameId == 34) {
                        // The warehouse moves an item at once; the bag opens the item page
                        // instead.
                        notice = moveItem((Equipment) list.elementAt(cursor));
                    } else {
                        item = (Equipment) list.elementAt(cursor);
                        setFrame(35);
                    }
                }
                return;
            case 35:
                int[] actions = actionsOf(item);
                moveCursor(actions.length, 1, 2);
                if (back) {
                    KeyInput.reset();
                    setFrame(33);
                } else if (ok) {
                    KeyInput.reset();
                    String answer = useItem(item, actions[cursor]);
                    // Once the item has left both of the hero's tables (used up or discarded), the
                    // page goes back to the bag. The answer is set after setFrame, which would
                    // clear it.
                    if (!GameState.player.storedItems.contains(item) && !GameState.player.bagItems.contains(item))
                        setFrame(33);
                    notice = answer;
                }
                return;
        }
        moveCursor(PAUSE_ITEMS.length, 1, 2);
        // Back, or 5 on entry 0, resumes play.
        if (back || ok && cursor == 0) {
            KeyInput.reset();
            GameState.setState(4);
        } else if (ok) {
            KeyInput.reset();
            switch (cursor) {
                case 1:
                    setFrame(32);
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
                    setFrame(33);
                    break;
                case 5:
                    // The warehouse opens once bought; until then its purchase is offered
                    if (GameSmsBilling.purchased[11])
                        setFrame(34);
                    else
                        GameSmsBilling.onStep((byte) 11);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    setFrame(31 + cursor);
                    break;
                case 10:
                    // The map is unloaded and dropped before the menu images load.
                    GameState.tileMap.unload();
                    GameState.tileMap = null;
                    MainMenu.loadImages();
                    MusicPlayer.playTrack(2, -1);
                    GameState.setState(0);
                    break;
            }
        }
    }

    // The bag: the hero's stored items, then his equipment; the warehouse lists its own first
    private static Vector listItems(boolean warehouse) {
        Vector list = new Vector();
        Hashtable[] tables = {MainMenu.warehouseItems, MainMenu.warehouseEquipment, GameState.player.storedItems, GameState.player.bagItems};
        // The warehouse lists its two tables and then the hero's; the bag starts at table 2.
        for (int t = warehouse ? 0 : 2; t < tables.length; t++)
            for (Enumeration e = tables[t].elements(); e.hasMoreElements();)
                list.addElement(e.nextElement());
        return list;
    }

    private static String[] itemNames(Vector list, boolean warehouse) {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            Equipment e = (Equipment) list.elementAt(i);
            // In the warehouse each name is prefixed by which way 5 moves it, chosen by whether
            // the item is already stored there.
            String move = MainMenu.warehouseItems.contains(e) || MainMenu.warehouseEquipment.contains(e) ? "\u53d6\u51fa " : "\u5b58\u5165 ";
            names[i] = (warehouse ? move : "") + e.getName() + (e.attrs[2] > 1 ? " x" + e.attrs[2] : "") + (e.attrs[6] == 1 ? " (\u5df2\u88c5\u5907)" : "");
        }
        return names;
    }

    // Indices into ITEM_ACTIONS: equipment is worn or taken off, potions used, chests opened
    private static int[] actionsOf(Equipment e) {
        if (e.getKind() == 1)
            return new int[] {e.attrs[6] == 1 ? 2 : 1, 4, 5};
        switch (e.getQuality()) {
            case 0:
                return new int[] {0, 5};
            case 2:
                return new int[] {3, 4, 5};
            case 3:
                // Only subtype 46 of quality 3 can hatch; any other quality 3 item falls through
                // to discard only.
                if (e.getSubtype() == 46)
                    return new int[] {6, 5};
        }
        return new int[] {5};
    }

    // An action on an item of the bag; the answer to show, or null
    private static String useItem(Equipment e, int action) {
        Player2 hero = GameState.player;
        switch (action) {
            case 0:
                return Player2.useMessages[hero.useStoredItem(e)];
            case 1:
                int usable = hero.checkItemUsable(e);
                if (usable == 0)
                    hero.equipBagItem(e);
                return Player2.equipMessages[usable];
            case 2:
                hero.unequipBagItem(e);
                return null;
            case 3:
                // A chest gives one piece of its loot, its stats raised by the chest's grade
                Equipment[] loot = Equipment.getChestLoot((byte) Integer.parseInt(e.getParam()));
                Equipment got = loot[RandomUtil.nextInt(loot.length)];
                // The chest is spent before the loot is added.
                hero.discardItemCount(e, 1);
                if (got.getKind() == 1) {
                    got.enhance(Integer.parseInt(e.getParam()));
                    hero.addItem(got, false, null);
                } else {
                    hero.addToStore(got, false, null);
                }
                return got.getName();
            case 4:
                return Equipment.upgradeMessages[e.tryUpgrade()];
            case 6:
                // An egg hatches into a pet of the type in its param (at most six), drawn with the
                // pet sprite set 10; Player2.level numbers the pets from 1
                if (hero.petItems.size() >= 6)
                    return "\u5ba0\u7269\u680f\u5df2\u6ee1!";
                Monster pet = new Monster();
                pet.params = new short[18];
                pet.params[0] = 3;
                pet.params[2] = hero.params[2];
                pet.params[6] = 10;
                pet.params[17] = (short) Integer.parseInt(e.getParam());
                pet.init();
                // hero.level serves as the pet counter: the pet takes its value, then it rises by
                // one.
                pet.id = hero.level++;
                hero.petItems.put(String.valueOf(pet.id), pet);
                hero.discardItemCount(e, 1);
                return null;
        }
        // Discard (5) ends up here. A non-equipment item loses one from its stack; a piece of
        // equipment is consumed, or the answer is message 3 when that fails.
        if (e.getKind() != 1)
            hero.discardItemCount(e, 1);
        else if (!hero.consumeItem(e, 1))
            return Player2.equipMessages[3];
        return null;
    }

    // Stores an item of the hero's in the warehouse, or takes one of the warehouse's back
    private static String moveItem(Equipment e) {
        Player2 hero = GameState.player;
        if (MainMenu.warehouseEquipment.contains(e)) {
            // The warehouse tables are keyed by the id as a string.
            MainMenu.warehouseEquipment.remove(String.valueOf(e.getId()));
            hero.addItem(e, false, null);
        } else if (MainMenu.warehouseItems.contains(e)) {
            MainMenu.warehouseItems.remove(String.valueOf(e.getId()));
            // A stored stack comes back as a freshly made item of the same kind and subtype, with
            // its count in attrs[2].
            hero.addItems(Equipment.createEquipment(e.getKind(), e.getSubtype(), null), e.attrs[2], false);
        } else if (e.getKind() == 1) {
            if (!hero.consumeItem(e, 1))
                return Player2.equipMessages[3];
            MainMenu.registerItem(e);
        } else {
            // The whole stack is moved, not one.
            short count = e.attrs[2];
            hero.discardItemCount(e, count);
            MainMenu.accumulateItem(e, count);
        }
        return null;
    }

    // The entries of the list pages 37 to 40
    private static String[] pageEntries() {
        Player2 hero = GameState.player;
        String[] entries;
        switch (frameId) {
            case 37:
                entries = new String[ATTRIBUTES.length];
                for (int i = 0; i < entries.length; i++)
                    entries[i] = ATTRIBUTES[i] + " " + hero.stats[34 + i];
                return entries;
            case 38:
                entries = new String[hero.petItems.size()];
                Enumeration pets = hero.petItems.elements();
                for (int i = 0; i < entries.length; i++) {
                    Monster pet = (Monster) pets.nextElement();
                    entries[i] = "\u5ba0\u7269" + pet.id + " Lv" + pet.stats[0] + (pet == hero.companion ? " (\u51fa\u6218)" : "");
                }
                return entries;
            case 39:
                Vector quests = new Vector();
                for (int i = 0; i < QuestInfo.entries.length; i++) {
                    if (QuestInfo.entries[i] == null)
                        continue;
                    int[] progress = questProgress(i);
                    // Status 2 is done; status 1 shows count/goal; status 0 shows the title only.
                    quests.addElement(QuestInfo.entries[i].title + (QuestInfo.entries[i].status == 2 ? " (\u5df2\u5b8c\u6210)" : QuestInfo.entries[i].status == 1 ? " " + progress[0] + "/" + progress[1] : ""));
                }
                entries = new String[quests.size()];
                quests.copyInto(entries);
                return entries;
        }
        // Always 30 achievement entries, whatever their state.
        entries = new String[30];
        for (int i = 0; i < entries.length; i++)
            entries[i] = Achievement.getTitle((byte) i);
        return entries;
    }

    // The quest shown at entry n of the quest page
    private static int questAt(int n) {
        for (int i = 0; i < QuestInfo.entries.length; i++)
            if (QuestInfo.entries[i] != null && n-- == 0)
                return i;
        return -1;
    }

    // A taken quest's count and goal, from its counter (questCounters or killQuests)
    private static int[] questProgress(int quest) {
        // A kill record is 4 strings (quest, type, goal, count) and any other is 5 (quest, kind,
        // id, goal, count). Hence the stride 4 + l, goal at i + 2 + l and count at i + 3 + l. The
        // result is {count, goal}, or {0, 0} when the quest has no record.
        Vector[] lists = {GameState.killQuests, GameState.questCounters};
        for (int l = 0; l < lists.length; l++)
            for (int i = 0; lists[l] != null && i < lists[l].size(); i += 4 + l)
                if (Integer.parseInt((String) lists[l].elementAt(i)) == quest)
                    return new int[] {Integer.parseInt((String) lists[l].elementAt(i + 3 + l)), Integer.parseInt((String) lists[l].elementAt(i + 2 + l))};
        return new int[] {0, 0};
    }

    // 5 on entry n of a list page; the answer to show, or null
    private static String choose(int n) {
        Player2 hero = GameState.player;
        switch (frameId) {
            case 37:
                // One attribute point, with the gains the points reset (shop item 13) takes back
                if (hero.stats[38] <= 0)
                    return "\u5c5e\u6027\u70b9\u4e0d\u591f!";
                // spent is the number of points above 10 before this one. Agility adds defence on
                // every second point: with spent 1 the formula gives 1, with spent 0 it gives 0.
                // stats[39] rises on every fourth point and stats[8] on every fifth.
                int spent = hero.stats[34 + n] - 10;
                hero.stats[34 + n]++;
                hero.stats[38]--;
                switch (n) {
                    case 0:
                        hero.stats[6]++;
                        break;
                    case 1:
                        hero.stats[7] += (spent + 1) / 2 - spent / 2;
                        hero.stats[39] += (spent + 1) / 4 - spent / 4;
                        break;
                    case 2:
                        hero.stats[3] += 5;
                        hero.stats[5] += 5;
                        break;
                    case 3:
                        hero.stats[8] += (spent + 1) / 5 - spent / 5;
                        break;
                }
                return null;
            case 38:
                // The chosen pet becomes the companion, or, if it is one already, is released
                Enumeration pets = hero.petItems.elements();
                // Walks the table in the same enumeration order as pageEntries, so entry n here is
                // the pet drawn as entry n.
                for (int i = 0; i < n; i++)
                    pets.nextElement();
                Monster pet = (Monster) pets.nextElement();
                if (pet == hero.companion)
                    hero.releaseCompanion();
                else if (hero.setCompanion(pet))
                    GameState.addToOrder(pet.params[1]);
                return null;
            case 39:
                // A quest is taken with the counter its objective gives ("enemy type,count" or
                // "kind,id,count"); once its count is reached, 5 pays its rewards once
                int quest = questAt(n);
                QuestInfo info = QuestInfo.entries[quest];
                if (info.status == 0) {
                    String[] goal = GameState.split(info.objective + ",", ',');
                    // An objective with two fields is a kill quest; every other one goes to
                    // questCounters.
                    Vector counters = goal.length == 2 ? GameState.killQuests : GameState.questCounters;
                    // The list is made on first use and stored back in GameState.
                    if (counters == null)
                        counters = new Vector();
                    if (goal.length == 2)
                        GameState.killQuests = counters;
                    else
                        GameState.questCounters = counters;
                    counters.addElement(String.valueOf(quest));
                    for (int i = 0; i < goal.length; i++)
                        counters.addElement(goal[i]);
                    // The count starts at 0, after the goal fields.
                    counters.addElement("0");
                    info.status = 1;
                    GameState.questId = quest;
                } else if (info.status == 1 && questProgress(quest)[0] >= questProgress(quest)[1]) {
                    info.payRewards(hero);
                    // Status 2 stops the rewards from being paid again.
                    info.status = 2;
                }
                return null;
        }
        return null;
    }

    // The text of the selected entry, under a list of n entries
    private static void drawDetail(Graphics g, String text, int n) {
        // Placed under at most six rows: with six entries y is 196 and the box is 30 high.
        int y = 76 + Math.min(n, 6) * 20;
        TextRenderer.drawWrappedText(g, text, 0, 20, y, 280, 226 - y, 20, 0xFFFFFF, 0);
    }

    // At most six entries show, scrolled so that the selected one stays on the screen
    private static void drawList(Graphics g, String title, String[] items, int selected) {
        // Keeps the selection on the fourth row where it can, clamped to the ends. With 10 items
        // and selection 8, rows 4..9 show.
        int first = Math.max(0, Math.min(selected - 3, items.length - 6));
        int n = Math.min(items.length, 6);
        // The panel grows with the number of rows shown.
        RandomUtil.fillRect(g, 60, 40, 200, 30 + n * 20, 0xC0000000);
        TextDraw.drawOutlinedText(g, title, 160, 46, Graphics.TOP | Graphics.HCENTER, 0xFFE040, 0);
        for (int i = first; i < first + n; i++)
            TextDraw.drawOutlinedText(g, items[i], 160, 66 + (i - first) * 20, Graphics.TOP | Graphics.HCENTER, i == selected ? 0xFFFFFF : 0x909090, 0);
    }

    public static void draw(Graphics g) {
        drawFrameSprites(g, frameId, 0, 0);
        switch (frameId) {
            case 31:
                drawList(g, "\u662f\u5426\u590d\u6d3b?", new String[0], 0);
                GameState.drawButtons(g, "\u786e\u5b9a", "\u8fd4\u56de", 0xFFFFFF, 0);
                return;
            case 36:
                // The last suit (6) is made as kind 0, the others as kind 1, matching the billing
                // steps in update.
                drawList(g, "\u8d2d\u4e70\u5957\u88c5", new String[] {Equipment.createEquipment((short) (suitCursor < 6 ? 1 : 0), suitIndices[suitCursor], new int[] {0, 0, 0}).getName()}, 0);
                break;
            case 30:
                drawList(g, "\u5546\u57ce", GameSmsBilling.itemNames, cursor);
                break;
            case 32:
                String[] skills = new String[6];
                for (int i = 0; i < 6; i++)
                    skills[i] = GameState.player.skills[i].getName() + " Lv" + GameState.player.skills[i].getLevel() + " (" + GameState.player.skills[i].getNextCost() + ")";
                drawList(g, "\u6280\u80fd\u70b9 " + GameState.player.stats[11], skills, cursor);
                if (notice == null)
                    drawDetail(g, GameState.player.skills[cursor].getDescription(), 6);
                break;
            case 37:
            case 38:
            case 39:
            case 40:
                String[] titles = {"\u5c5e\u6027\u70b9 " + GameState.player.stats[38], "\u5ba0\u7269", "\u4efb\u52a1", "\u6210\u5c31"};
                String[] entries = pageEntries();
                drawList(g, titles[frameId - 37], entries, cursor);
                String detail = "\u653b\u51fb\u529b " + GameState.player.stats[6] + " \u9632\u5fa1\u529b " + GameState.player.stats[7] + " \u751f\u547d\u503c " + GameState.player.stats[3];
                if (frameId == 39 && questAt(cursor) >= 0)
                    detail = QuestInfo.entries[questAt(cursor)].describe();
                else if (frameId == 40)
                    detail = Achievement.getGoal((byte) cursor) + "&" + Achievement.getReward((byte) cursor);
                else if (frameId == 38)
                    detail = null;
                if (notice == null && detail != null)
                    drawDetail(g, detail, entries.length);
                break;
            case 33:
            case 34:
                drawList(g, frameId == 33 ? "\u80cc\u5305" : "\u4ed3\u5e93", itemNames(listItems(frameId == 34), frameId == 34), cursor);
                break;
            case 35:
                int[] actions = actionsOf(item);
                String[] labels = new String[actions.length];
                for (int i = 0; i < actions.length; i++)
                    labels[i] = ITEM_ACTIONS[actions[i]];
                drawList(g, item.getName(), labels, cursor);
                // Under upgrade the text shows the upgrade cost and effect; under any other action
                // it shows the item.
                String text = actions[cursor] == 4 ? item.getUpgradeInfo() + "&" + item.getUpgradeText() : item.describe(true);
                // what a piece not yet worn would replace
                Equipment worn = item.getKind() == 1 && item.attrs[6] == 0 ? GameState.player.findEquippedItem(item) : null;
                if (worn != null)
                    text += "&\u66ff\u6362: " + worn.getName();
                TextRenderer.drawWrappedText(g, text, 0, 20, 134, 280, 62, 20, 0xFFFFFF, 0);
                break;
            default:
                drawList(g, "\u83dc\u5355", PAUSE_ITEMS, cursor);
        }
        if (notice != null)
            TextDraw.drawOutlinedText(g, notice, 160, 214, Graphics.TOP | Graphics.HCENTER, 0xFFE040, 0);
        GameState.drawButtons(g, "\u786e\u5b9a", "\u8fd4\u56de", 0xFFFFFF, 0);
    }

    public static void drawFrameSprites(Graphics g, int formId, int dx, int dy) {
        // A form with no frame table entry draws no sprites.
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
            // Back from the class step returns to the slot step, and from the slot step leaves the
            // screen.
            if (slotStep == 1) {
                slotStep = 0;
                return;
            }
            MainMenu.state = 0;
            return;
        }
        // Three save slots, or one row per hero class.
        int n = slotStep == 0 ? 3 : CLASSES.length;
        if (KeyInput.wasPressed(1))
            slotCursor = (slotCursor + n - 1) % n;
        else if (KeyInput.wasPressed(2))
            slotCursor = (slotCursor + 1) % n;
        if (!ok)
            return;
        KeyInput.reset();
        if (slotStep == 0) {
            // SaveSlots.slot counts from 1, while saves and slotStatus count from 0.
            SaveSlots.slot = (byte) (slotCursor + 1);
            if (saveMode == 0) {
                slotStep = 1;
                slotCursor = 0;
            } else if (SaveSlots.saves[slotCursor] != null) {
                for (int i = 0; i < STORES.length; i++)
                    SaveSlots.loadSlot(STORES[i], SaveSlots.slot);
                GameState.player = SaveSlots.saves[slotCursor];
                GameState.playerClass = GameState.player.stats[20];
                // the hero's stats[10] keeps his gold
                GameState.gold = GameState.player.stats[10];
                // The saved hero is given the current item list.
                GameState.player.itemList = GameState.itemIds;
                MainMenu.state = 0;
                GameState.levelIndex = GameState.mapId;
                GameState.startLevel(0);
            }
            return;
        }
        // A new game clears a used slot, and starts with no quests or achievements
        if (SaveSlots.saves[SaveSlots.slot - 1] != null)
            SaveSlots.clearSlot(STORES[0], SaveSlots.slot);
        for (int i = 0; i < QuestInfo.entries.length; i++)
            if (QuestInfo.entries[i] != null)
                QuestInfo.entries[i].status = 0;
        GameState.killQuests = GameState.questCounters = null;
        GameState.questId = 0;
        // the slot list read the saves' positions; a new hero starts at the level's own
        GameState.spawnX = GameState.spawnY = 0;
        // Replaced by an all-false array of the same length.
        GameState.achievements[SaveSlots.slot - 1] = new boolean[GameState.achievements[SaveSlots.slot - 1].length];
        // The class is the cursor position from the class step.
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
    public static void queueAchievementNotice(byte id) {
        // The queue has no bound; notices show one at a time, oldest first.
        achievementNotices.addElement(new Byte(id));
    }

    // The oldest unlocked achievement, shown for 40 frames
    public static void drawNotices(Graphics g) {
        if (achievementNotices.isEmpty())
            return;
        byte id = ((Byte) achievementNotices.elementAt(0)).byteValue();
        TextDraw.drawOutlinedText(g, "\u6210\u5c31: " + Achievement.getTitle(id), 160, 200, Graphics.TOP | Graphics.HCENTER, 0xFFE040, 0);
        // Counted per drawNotices call, so a notice lasts 40 draws.
        if (++noticeTicks >= 40) {
            noticeTicks = 0;
            achievementNotices.removeElementAt(0);
        }
    }
}
