import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's full-screen 320x240 canvas, its shared state and the world: the actor table, the map
 * and the camera.
 */
public final class GameState extends Canvas implements Runnable {
    // Number of tile frame files Map/<i>.mm a map may use
    public static final int NUM_TILE_FRAMES = 64;
    public static final int MAX_ACTORS = 64;
    // Capability flags; 2 or 4 switch TileMap to scaled scrolling, which a 320x240 screen does not use
    public static byte capabilityFlags = 0;
    // Off-screen buffer; the canvas is double-buffered by the platform, so there is none
    public static Image screen;
    // Frames drawn since start
    public static int frameCount;
    public static int frameMillis = 70;
    public static long startTick = System.currentTimeMillis();
    public static int state;
    public static byte returnState;
    public static boolean soundEnabled = true;

    // ---- the world ----
    public static Player2 player;
    public static Player2[] players = new Player2[1];
    // Actor slots; an actor's params[1] is its own slot
    public static Actor4[] actors = new Actor4[MAX_ACTORS];
    // Slots of the live actors, in update order
    public static short[] actorOrder = new short[MAX_ACTORS];
    public static int actorCount;
    // Slots of the breakable objects among them
    public static short[] objectIds = new short[MAX_ACTORS];
    public static int objectCount;
    // Class of each actor type: see createActor
    public static short[] entityTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    public static TileMap tileMap;
    public static int cameraX;
    public static int cameraY;
    // Visible world rectangle {left, top, right, bottom}
    public static short[] viewRect = new short[4];
    // Camera mode set by a wave: 14 goes on following the hero, 15 holds still
    public static int cameraMode;
    private static Actor4 cameraTarget;
    private static int shakeStrength;
    private static long shakeUntil;
    public static SpriteSet[] spriteSets;
    // The sprite sets of the common effects, the HUD icons and the projectiles
    public static short effectSheet = 3;
    public static int uiSpriteSetIndex = 4;
    public static short projectileSpriteId = 5;
    public static Vector events = new Vector();
    public static Vector killQuests;
    public static Vector questCounters;
    // The wave under way
    public static Party currentWave;
    public static boolean statsResetPending;
    public static int timeLimit;
    public static boolean unlimitedTime = true;
    public static short mapId;
    public static int levelIndex;
    public static short spawnX;
    public static short spawnY;
    public static int gameMode;
    public static int destroyedCount;
    public static short[] flagValues = new short[100];
    public static boolean playerHurt;
    public static boolean holdAttack;
    public static int playerClass;
    public static int classId;
    public static boolean finalStage;
    public static boolean enemyDefeated;
    public static String[] rivalBuild;
    public static int pendingAction;

    // ---- score and progress ----
    public static int gold;
    public static int points;
    public static int enemiesKilled;
    // Per save slot
    public static boolean[][] achievements = new boolean[3][30];
    public static boolean[] clearedLevels = new boolean[20];
    public static boolean[] clearedMaps = new boolean[20];
    public static boolean[] clearedQuests = new boolean[20];
    public static boolean[] shopOpened = new boolean[3];
    public static byte difficulty;
    public static int questId;
    public static int sceneType;
    public static int sceneMode;
    public static int sceneId;
    public static boolean hasSeenIntro;
    // Flag ids read from a save, handed to the hero when the level starts
    public static short[] itemIds;

    // ---- screens ----
    public static boolean pendingMapReturn;
    public static boolean fromGameOver;
    public static boolean showMessage;
    public static String message;
    public static String[] messageLines;
    public static boolean largeText;
    public static Image digitImage;
    public static Image digitDownImage;
    public static Image digitUpImage;
    public static Image comboImage;
    public static boolean exitRequested;
    public static boolean menuLocked;
    public static boolean loaded;
    public static String[] aboutPages;
    public static String[] helpPages;
    public static String[] pageLines;
    public static Image optionImage;
    public static String optionLabel;
    public static int optionLabelColor;
    public static Image decorImage;
    public static Object[] tabItems;
    public static Image dialogCover;
    public static Image storyImage;
    public static int scrollOffset;
    public static boolean reportPending;
    public static boolean awaitingResponse;
    public static boolean loading;

    // The frame loop runs while this is set
    public static boolean running = true;
    private static boolean startedUp;

    public GameState() {
        setFullScreenMode(true);
        startUp();
        new Thread(this).start();
    }

    /**
     * The loaders that run once: the game's tables, flight paths, quests, sprite sets, the UI
     * forms, the save slots and the music.
     */
    private static void startUp() {
        if (startedUp)
            return;
        startedUp = true;
        GameData.load();
        FlyerData.loadFlyers();
        try {
            QuestInfo.entries = new QuestInfo[127];
            DataInputStream in = openResource("quest.bin");
            QuestInfo.read(in);
            in.close();
            // Shot templates: frame, next frame, x and y speed, rate, fuse, -, count
            in = openResource("shot.bin");
            Projectile.templates = new byte[in.readByte()][8];
            for (int i = 0; i < Projectile.templates.length; i++)
                in.readFully(Projectile.templates[i]);
            in.close();
            in = openResource("sprite.bin");
            spriteSets = new SpriteSet[in.readShort()];
            for (int i = 0; i < spriteSets.length; i++)
                spriteSets[i] = SpriteSet.read(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SpriteSet.frames = new Frame[256];
        TileMap.tileFrameTable = new Frame[NUM_TILE_FRAMES];
        new UiFormManager();
        UiFormManager.loadDefaults();
        // Each slot's record is read into its own place, as the main menu's slot list reads them
        SaveSlots.useSelectedSlot = true;
        SaveSlots.initSlots();
        new MusicPlayer();
        comboImage = RandomUtil.loadImage("combo");
        aboutPages = new String[] {"\u4e00\u6b3e\u52a8\u4f5c\u89d2\u8272\u626e\u6f14\u6e38\u620f\u3002"};
        helpPages = new String[] {"\u65b9\u5411\u952e\u79fb\u52a8\uff0c\u8fde\u6309\u4e24\u6b21\u5954\u8dd1\uff1b5\u952e\u653b\u51fb\uff1b1\u30013\u30017\u30019\u3001*\u3001#\u952e\u4f7f\u7528\u6280\u80fd\uff1b\u5de6\u8f6f\u952e\u83dc\u5355\u3002"};
        MainMenu.loadImages();
        MusicPlayer.playTrack(2, -1);
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            step();
            // The frame sleeps whatever is left of frameMillis, for example 20 ms after a 50 ms
            // step. It always sleeps at least 1 ms, so the key and paint threads still get a turn
            // when a frame overruns.
            long rest = frameMillis - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame: the keys, the current state's update, then a repaint.
     */
    public void step() {
        // The key handlers and paint lock the same monitor, so they never see a half-updated
        // frame. repaint stays outside the lock because paint takes it.
        synchronized (GameState.class) {
            KeyInput.tick();
            update();
            frameCount++;
        }
        repaint();
    }

    private static void update() {
        // A platform's answer stays on the screen until a key is pressed
        if (showMessage && KeyInput.hasPressed()) {
            KeyInput.reset();
            showMessage = false;
            HudRenderer.reset();
            return;
        }
        switch (state) {
            case 0:
                MainMenu.update();
                break;
            case 3:
                MainMenu.handleStoryInput();
                break;
            case 4:
                // Key mask 65536 pauses play into frame 29 of the menu state 17, the same way
                // hideNotify does.
                if (KeyInput.wasPressed(65536)) {
                    KeyInput.reset();
                    FrameManager.setFrame(29);
                    setState(17);
                    break;
                }
                updateWorld();
                break;
            case 8:
                // State 8 keeps the world running while a script plays, and falls back to play (4)
                // when the script ends.
                if (!KeyInput.scriptActive)
                    setState(4);
                else
                    updateWorld();
                break;
            case 17:
                FrameManager.update();
                break;
            case 19:
                GameSmsBilling.update();
                break;
            case 78:
                if (KeyInput.hasPressed()) {
                    KeyInput.reset();
                    reportPending = false;
                    MusicPlayer.playTrack(2, -1);
                    MainMenu.loadImages();
                    setState(0);
                }
                break;
        }
    }

    /**
     * Runs every live actor, then the projectiles, and moves the camera after its target.
     */
    public static void updateWorld() {
        for (int i = 0; i < actorCount; i++) {
            Actor4 actor = actors[actorOrder[i]];
            // Removed actors (flag 8192) are skipped, except the hero, who is never dropped.
            if (actor == null || actor.hasFlag(8192) && actor != player)
                continue;
            // A wave starts when the hero comes within half a screen of it
            if (actor instanceof Party && !actor.hasFlag(8) && currentWave == null
                    && player.params[8] >= actor.params[8] - 160)
                ((Party) actor).enter();
            // Only actors with flag 16, parties and the hero are ticked. The rest keep their place
            // in the list but stay idle.
            if (!actor.hasFlag(16) && !(actor instanceof Party) && actor != player)
                continue;
            actor.tick();
            actor.updateAnimation();
        }
        // While a wave holds the camera, the hero stays on screen
        if (cameraMode == 15)
            player.params[8] = (short) Math.max(viewRect[0] + 12, Math.min(viewRect[2] - 12, player.params[8]));
        // Removed actors leave the update list
        int kept = 0;
        objectCount = 0;
        for (int i = 0; i < actorCount; i++) {
            short slot = actorOrder[i];
            Actor4 actor = actors[slot];
            if (actor == null || actor.hasFlag(8192) && actor != player)
                continue;
            actorOrder[kept++] = slot;
            if (actor instanceof Fence)
                objectIds[objectCount++] = slot;
        }
        actorCount = kept;
        Projectile.stepAll();
        // With every wave over, the right edge of the map leads on to the next level, once the
        // game's levels are bought (shop item 0); until then the edge opens the shop
        if (!hasParty() && player.params[8] >= tileMap.getPixelWidth() - 40 && levelExists(levelIndex + 1)) {
            if (!GameSmsBilling.purchased[0]) {
                // Moving the hero back 48 px from where he stood takes him off the edge, so the
                // shop does not open again on the next frame.
                player.params[8] -= 48;
                GameSmsBilling.onStep((byte) 0);
                return;
            }
            levelIndex++;
            // finalStage is set when no level file exists after the one being entered.
            finalStage = !levelExists(levelIndex + 1);
            // Entering 8 from another state reloads the level, and it now loads the incremented
            // levelIndex.
            setState(8);
            return;
        }
        if (cameraTarget != null && cameraMode != 15)
            setCamera(cameraTarget.params[8] - 160, cameraTarget.params[9] - 120);
        if (tileMap != null)
            tileMap.updateView(cameraX, cameraY, false);
    }

    /**
     * Loads level n: its map, and its actors from Map/<n>.a (s16 count, then each record as a
     * s16 length and that many shorts). A record's params[1] is its slot; slots 26 and 27 hold
     * the item and gold blueprints. The hero keeps his stats and goes to the level's start.
     */
    public static void loadLevel(int n) {
        levelIndex = n;
        mapId = (short) n;
        // Everything from the previous level is cleared before the new map is read, so no slot or
        // event carries over.
        Projectile.releaseAll();
        events.removeAllElements();
        Monster.entities.removeAllElements();
        for (int i = 0; i < actors.length; i++)
            actors[i] = null;
        actorCount = 0;
        objectCount = 0;
        currentWave = null;
        cameraMode = 0;
        if (tileMap != null)
            tileMap.unload();
        // The scaling is set before the new TileMap is built.
        TileMap.updateScaling();
        tileMap = new TileMap();
        tileMap.loadMap(n);
        try {
            DataInputStream in = openResource("Map/" + n + ".a");
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                short[] record = new short[in.readShort()];
                for (int j = 0; j < record.length; j++)
                    record[j] = in.readShort();
                // A type 0 record is the hero. It does not become a new actor.
                if (record[0] == 0) {
                    placeHero(record);
                    continue;
                }
                Actor4 actor = newActor(record[0]);
                // The freshly read record becomes the actor's params without a copy.
                actor.params = record;
                // A slot outside 0..63 throws, and the catch below then skips the rest of the
                // file.
                actors[record[1]] = actor;
                actor.init();
                // Blueprints stay in their slots but never enter the update list.
                if (record[1] == 26 || record[1] == 27)
                    continue;
                addToOrder(record[1]);
                // Members wait for their wave; the rest are live at once
                if (record[5] >= 0)
                    ((Party) actors[record[5]]).addMember(actor);
                else if (!(actor instanceof Party))
                    actor.activate();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The companion comes along into the level
        if (player.companion != null) {
            player.attachCompanion();
            addToOrder(player.companion.params[1]);
        }
        // The camera is centred on the hero before the first view update of the new map.
        setCamera(player.params[8] - 160, player.params[9] - 120);
        follow(player, 15);
        tileMap.updateView(cameraX, cameraY, true);
    }

    // The hero keeps the slot and stats he has; a new one is built from the record
    private static void placeHero(short[] record) {
        if (player == null) {
            player = new Player2();
            // The record array itself becomes the new hero's params.
            player.params = record;
            player.init();
        }
        player.params[1] = record[1];
        // A non-zero spawnX or spawnY overrides the record's position. Both are cleared so the
        // override applies to one load only, and 0 can never be asked for as a spawn coordinate.
        player.params[8] = spawnX != 0 ? spawnX : record[8];
        player.params[9] = spawnY != 0 ? spawnY : record[9];
        spawnX = spawnY = 0;
        players[0] = player;
        actors[record[1]] = player;
        player.activate();
        addToOrder(record[1]);
    }

    /**
     * Opens a data file packed under /bin, for example "Map/1.m".
     */
    public static DataInputStream openResource(String name) {
        InputStream in = GameState.class.getResourceAsStream("/bin/" + name);
        // This is null when the file is absent. The loaders use the stream inside a try, so a
        // missing file ends up in their catch.
        return in == null ? null : new DataInputStream(in);
    }

    /**
     * Enters a state. The shop (19) remembers the state it was opened from in returnState;
     * entering 8 reloads the level.
     */
    public static void setState(int next) {
        // returnState is taken only on entering 19 from another state, so re-entering the shop
        // keeps the state it was first opened from.
        if (next == 19 && state != 19)
            returnState = (byte) state;
        int from = state;
        state = next;
        // The reload happens only when coming from a state other than 8, so setting 8 twice loads
        // once.
        if (next == 8 && from != 8)
            loadLevel(levelIndex);
        // The result screen reports the hero's build and score to the platform, once
        if (next == 78 && !reportPending) {
            awaitingResponse = true;
            // The build name sent depends only on whether stats[20] is 0.
            Bootstrap.submitReport(0, player.stats[20] == 0 ? "\u5251\u5ba2" : "\u67aa\u6597\u58eb", points, 0, "", "");
        }
    }

    // ---- actors ----

    // A slot never used, or one whose actor has been removed (the blueprints 26 and 27 stay)
    public static int findFreeSlot() {
        for (int i = 0; i < actors.length; i++)
            if (actors[i] == null || actors[i].hasFlag(8192) && actors[i] != player && i != 26 && i != 27)
                return i;
        return -1;
    }

    public static Actor4 findEntity(short id) {
        // A negative or too-large id gives null, for example the -1 of an actor that belongs to no
        // party.
        return id < 0 || id >= actors.length ? null : actors[id];
    }

    private static Actor4 newActor(int type) {
        // Types above 16 throw here. Class 12 and any class without a case get an Actor2.
        switch (entityTypes[type]) {
            case 0: return new Player2();
            case 1: return new Enemy();
            case 2: return new Monster3();
            case 3: return new Monster();
            case 4: return new Monster2();
            case 5: return new Fence();
            case 6: return new Actor3();
            case 7: return new JumpAttack();
            case 8: return new Party();
            case 9: return new Effect2();
            case 10: return new Ally();
            case 11: return new NullSprite();
            case 13: return new Summon();
            case 14:
                // A rival: the platform answers a query with the build of a score report, split
                // into the fields GameScreen reads, and then with the rival's profile
                message = null;
                awaitingResponse = true;
                Bootstrap.queryInfo();
                if (message != null && message.length() > 0) {
                    rivalBuild = split(message, '|');
                    message = Bootstrap.oppInfo.nickname + " Lv" + Bootstrap.oppInfo.level;
                }
                return new GameScreen();
        }
        return new Actor2();
    }

    // The fields of a text, each ended by the separator (a report's end in '|')
    static String[] split(String text, char separator) {
        Vector fields = new Vector();
        // Text after the last separator is dropped, so "a|b" gives {"a"} and "" gives an empty
        // array. Adjacent separators give empty fields.
        for (int i = 0, j; (j = text.indexOf(separator, i)) >= 0; i = j + 1)
            fields.addElement(text.substring(i, j));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    /**
     * Creates the actor that the spawn record describes in a free slot, and puts it in the update
     * list when active is set. The caller runs init(). Null when no slot is free.
     */
    public static Actor4 createActor(short[] record, boolean active) {
        int slot = findFreeSlot();
        if (slot < 0)
            return null;
        Actor4 actor = newActor(record[0]);
        // The record is copied because params[1] is overwritten with the slot, and the blueprint's
        // own record must stay unchanged.
        actor.params = new short[record.length];
        System.arraycopy(record, 0, actor.params, 0, record.length);
        actor.params[1] = (short) slot;
        actors[slot] = actor;
        // An inactive actor holds its slot but is neither ticked nor drawn until it is added to
        // the order.
        if (active)
            addToOrder(slot);
        return actor;
    }

    static void addToOrder(int slot) {
        actorOrder[actorCount++] = (short) slot;
        if (actors[slot] instanceof Fence)
            objectIds[objectCount++] = (short) slot;
    }

    // The blueprint actor of an id (26 an item pickup, 27 gold)
    public static Actor4 getBlueprint(int id) {
        return findEntity((short) id);
    }

    /**
     * A new actor of the blueprint's class with its record, in a free slot and in the update
     * list, initialised; null when no slot is free.
     */
    public static Actor4 createFromBlueprint(Actor4 blueprint, boolean visible) {
        Actor4 actor = createActor(blueprint.params, true);
        if (actor != null) {
            actor.init();
            if (visible)
                actor.activate();
        }
        return actor;
    }

    // ---- camera ----

    public static void setCamera(int x, int y) {
        if (tileMap != null) {
            // The view is kept inside the map; for an 800 px wide map, x stays in 0..480. A map
            // narrower than 320 px pins x at 0.
            x = Math.max(0, Math.min(x, tileMap.getPixelWidth() - 320));
            y = Math.max(0, Math.min(y, tileMap.getPixelHeight() - 240));
        }
        cameraX = x;
        cameraY = y;
        viewRect[0] = (short) x;
        viewRect[1] = (short) y;
        viewRect[2] = (short) (x + 320);
        viewRect[3] = (short) (y + 240);
    }

    public static void follow(Actor4 target, int speed) {
        cameraTarget = target;
    }

    // Moves the camera onto a point, where it stays in mode 15
    public static void centerOn(short[] point, int speed) {
        setCamera(point[0] - 160, point[1] - 120);
    }

    public static void setMode(int mode) {
        cameraMode = mode;
    }

    public static void shake(int strength, int ms) {
        shakeStrength = strength;
        shakeUntil = System.currentTimeMillis() + ms;
    }

    // ---- keys ----

    protected void keyPressed(int key) {
        synchronized (GameState.class) {
            if (state == 19)
                GameSmsBilling.setKey(key);
            // Negative key codes are folded to positive ones before mapping.
            KeyInput.rawKeys |= KeyInput.keyToMask(key < 0 ? -key : key);
            // A press and release inside one frame is kept for the next tick
            KeyInput.enqueue(KeyInput.rawKeys);
        }
    }

    protected void keyReleased(int key) {
        synchronized (GameState.class) {
            KeyInput.rawKeys &= ~KeyInput.keyToMask(key < 0 ? -key : key);
        }
    }

    // The game pauses into its menu when the screen is hidden
    public void hideNotify() {
        synchronized (GameState.class) {
            KeyInput.reset();
            MusicPlayer.stopAll();
            if (state == 4) {
                FrameManager.setFrame(29);
                setState(17);
            }
        }
    }

    public static void confirmExit() {
        running = false;
        // Clearing running ends the frame loop after the step under way.
        CMIDlet.midlet.destroyApp(true);
    }

    // ---- screens ----

    public static boolean canEnter() {
        return true;
    }

    // Refreshes the save slots before their screen opens
    public static void prepareMenu() {
        SaveSlots.initSlots();
    }

    /**
     * Ends the story at scroll position y and starts the level.
     */
    public static void startLevel(int y) {
        scrollOffset = y;
        hasSeenIntro = true;
        MainMenu.releaseImages();
        GameState.dialogCover = null;
        loadLevel(levelIndex);
        setState(4);
        MusicPlayer.playTrack(0, -1);
    }

    public static void drawBackdrop(Graphics g, int color) {
        g.setClip(0, 0, 320, 240);
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
    }

    // Soft-key labels in the bottom corners
    public static void drawButtons(Graphics g, String left, String right, int color, int outline) {
        if (left != null)
            TextDraw.drawOutlinedText(g, left, 4, 236, Graphics.BOTTOM | Graphics.LEFT, color, outline);
        if (right != null)
            TextDraw.drawOutlinedText(g, right, 316, 236, Graphics.BOTTOM | Graphics.RIGHT, color, outline);
    }

    /**
     * The map, the actors nearest the top first, the projectiles, the effects and the floating
     * texts, shaken while a shake lasts.
     */
    public static void paintWorld(Graphics g, int unused) {
        drawBackdrop(g, 0);
        if (tileMap == null)
            return;
        int dx = 0;
        if (System.currentTimeMillis() < shakeUntil)
            dx = (frameCount & 1) == 0 ? shakeStrength : -shakeStrength;
        cameraX += dx;
        tileMap.render(g, cameraX, cameraY);
        // A copy is sorted so the update order in actorOrder stays as it is. The insertion sort by
        // params[9] is stable, so actors at equal depth keep their update order, and lower y is
        // drawn first.
        short[] order = new short[actorCount];
        System.arraycopy(actorOrder, 0, order, 0, actorCount);
        for (int i = 1; i < order.length; i++)
            for (int j = i; j > 0 && depth(order[j]) < depth(order[j - 1]); j--) {
                short t = order[j];
                order[j] = order[j - 1];
                order[j - 1] = t;
            }
        for (int i = 0; i < order.length; i++) {
            Actor4 actor = actors[order[i]];
            // Only shown actors (flag 8) and parties are drawn. The clip is reset before each one.
            if (actor != null && !actor.hasFlag(8192) && (actor.hasFlag(8) || actor instanceof Party)) {
                g.setClip(0, 0, 320, 240);
                actor.render(g, actor.params[8] - cameraX, actor.params[9] - cameraY);
            }
        }
        g.setClip(0, 0, 320, 240);
        for (int i = 0; i < Projectile.pool.length; i++)
            if (Projectile.pool[i] != null && Projectile.pool[i].data[0] >= 0)
                Projectile.pool[i].draw(g, Projectile.pool[i].data[6] - cameraX, Projectile.pool[i].data[7] - cameraY);
        Effect.updateAll(g);
        // The list is walked backwards so that removeElementAt does not skip the next text.
        for (int i = events.size() - 1; i >= 0; i--)
            if (!((GameEvent) events.elementAt(i)).draw(g))
                events.removeElementAt(i);
        cameraX -= dx;
    }

    private static boolean levelExists(int n) {
        // A missing file gives null, close then throws and is ignored, and the result is false.
        InputStream in = GameState.class.getResourceAsStream("/bin/Map/" + n + ".a");
        try {
            in.close();
        } catch (Exception e) {
        }
        return in != null;
    }

    private static boolean hasParty() {
        for (int i = 0; i < actorCount; i++)
            if (actors[actorOrder[i]] instanceof Party)
                return true;
        return false;
    }

    private static int depth(short slot) {
        return actors[slot] == null ? 0 : actors[slot].params[9];
    }

    /**
     * The HUD: level, HP and stamina bars, gold and the time left.
     */
    public static void paintOverlay(Graphics g) {
        if (player == null)
            return;
        g.setClip(0, 0, 320, 240);
        RandomUtil.fillRect(g, 0, 0, 128, 34, 0x80000000);
        TextDraw.drawOutlinedText(g, "Lv" + player.stats[0], 4, 2, 20, 0xFFFFFF, 0);
        drawGauge(g, 40, 6, player.stats[2], player.stats[3], 0xE02020);
        drawGauge(g, 40, 16, player.stats[4], player.stats[5], 0x2080E0);
        HudRenderer.drawDigitString(g, String.valueOf(gold), 40, 24, 0);
        FrameManager.drawNotices(g);
        if (!unlimitedTime)
            HudRenderer.drawDigitString(g, String.valueOf(timeLimit * frameMillis / 1000), 296, 4, 0);
    }

    private static void drawGauge(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0x202020);
        g.fillRect(x, y, 82, 7);
        g.setColor(color);
        // value is clamped to 0..max and scaled to 80 px, so 30 of 120 gives 20 px. A max of 0 or
        // less draws an empty bar.
        g.fillRect(x + 1, y + 1, max <= 0 ? 0 : 80 * Math.max(0, Math.min(value, max)) / max, 5);
    }

    protected void paint(Graphics g) {
        // paint uses the same lock as step, so it draws a whole frame's state.
        synchronized (GameState.class) {
            switch (state) {
                case 0:
                    MainMenu.render(g);
                    break;
                case 3:
                    MainMenu.drawStory(g);
                    break;
                case 19:
                    GameSmsBilling.paint(g);
                    break;
                default:
                    // Every other state draws the world and the HUD under its own screen.
                    paintWorld(g, 0);
                    paintOverlay(g);
                    if (state == 17)
                        FrameManager.draw(g);
                    else if (state == 78)
                        TextDraw.drawOutlinedText(g, "GAME OVER", 160, 120, Graphics.VCENTER | Graphics.HCENTER, 0xFF4040, 0);
            }
            if (showMessage)
                HudRenderer.drawMessageBox(g, message);
        }
    }
}
