import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * The SMS shop from each place that offers it: in a run no SMS can go, so every purchase ends
 * unpaid; with the test's own message connection a purchase goes through and grants its item.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    private static final int FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7, DOWN = -2, UP = -1, LEFT = -3;

    // The shop list, as the pause menu's shop entry opens it
    private static void list() {
        GameState.setState(4);
        // From play, state 4, the left soft key opens the shop, state 17. Frame 30 is then set
        // directly.
        GameDriver.press(LEFT_SOFT, 1);
        assertEquals(17, GameState.state);
        FrameManager.setFrame(30);
    }

    // Item n chosen in the shop list (9 and 10 through the suit shop)
    private static void open(int n) {
        list();
        for (int i = 0; i < n; i++)
            GameDriver.press(DOWN, 1);
        GameDriver.press(FIRE, 1);
        // Items 9 and 10 lead into the suit screen, frame 36. There, item 10 is one step to the
        // left.
        if (n == 9 || n == 10) {
            assertEquals(36, FrameManager.frameId);
            if (n == 10)
                GameDriver.press(LEFT, 1);
            GameDriver.press(FIRE, 1);
        }
    }

    // The left soft key sends the SMS; the sending thread is waited for
    private static void pay() throws InterruptedException {
        GameDriver.press(LEFT_SOFT, 1);
        // The send runs on its own thread. The test waits for it so the result is in before the
        // next step reads it.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof SmsSendThread)
                t.join();
        GameDriver.steps(1);
    }

    private static void buy(int n) throws InterruptedException {
        open(n);
        assertEquals(19, GameState.state);
        assertEquals(n, GameSmsBilling.currentIndex);
        // the SMS count under the price text
        assertTrue(shows(0xFFFF00));
        pay();
        GameDriver.press(RIGHT_SOFT, 1);
    }

    // The hero at the right edge of the level, its waves gone
    private static void toTheGate(Player2 hero) {
        GameState.setState(4);
        for (int i = 0; i < GameState.actorCount; i++)
            if (GameState.actors[GameState.actorOrder[i]] instanceof Party)
                GameState.actors[GameState.actorOrder[i]].setFlag(8192);
        // params[8] is set to 30 pixels short of the map's right edge.
        hero.params[8] = (short) (GameState.tileMap.getPixelWidth() - 30);
        GameDriver.steps(2);
    }

    // Text of the colour in the middle of the screen
    private static boolean shows(int rgb) {
        int[] screen = GameDriver.screen();
        // The screen buffer is 320 pixels wide. Only x 60 to 259 and y 60 to 229 are searched.
        for (int y = 60; y < 230; y++)
            for (int x = 60; x < 260; x++)
                if ((screen[y * 320 + x] & 0xFFFFFF) == rgb)
                    return true;
        return false;
    }

    @Test
    public void aRunSendsNoSmsSoEveryPurchaseFromEveryPlaceEndsUnpaid() throws Exception {
        Player2 hero = GameDriver.newLevel(0, 3);
        // These values are taken before anything is bought. None of them may change when every
        // purchase goes unpaid.
        boolean[] purchased = GameSmsBilling.purchased.clone();
        int gold = GameState.gold, level = hero.stats[0], items = hero.bagItems.size() + hero.storedItems.size();
        // the last of the fourteen names is drawn on the screen
        list();
        // Up from the first entry reaches the last of the fourteen names.
        GameDriver.press(UP, 1);
        assertEquals(30, FrameManager.frameId);
        assertTrue(shows(0xFFFFFF));
        for (int n = 0; n < 14; n++) {
            buy(n);
            assertNotEquals(19, GameState.state);
        }
        // the levels gate at the right edge of stage 3
        toTheGate(hero);
        assertEquals(19, GameState.state);
        assertEquals(0, GameSmsBilling.currentIndex);
        pay();
        GameDriver.press(RIGHT_SOFT, 1);
        assertEquals(4, GameState.state);
        assertEquals(3, GameState.levelIndex);
        // the revive offer when the hero falls
        hero.stats[2] = 1;
        // With 1 HP left, a 30000 hit fells the hero. Up to 200 steps are allowed for play to
        // reach the revive offer.
        hero.receiveHit(hero, 30000);
        for (int i = 0; i < 200 && GameState.state == 4; i++)
            GameDriver.steps(1);
        assertEquals(31, FrameManager.frameId);
        GameDriver.press(FIRE, 1);
        assertEquals(12, GameSmsBilling.currentIndex);
        pay();
        GameDriver.press(RIGHT_SOFT, 1);
        // An unpaid revive leads to state 78, not back to play.
        assertEquals(78, GameState.state);
        GameDriver.press(FIRE, 1);
        assertArrayEquals(purchased, GameSmsBilling.purchased);
        assertEquals(gold, GameState.gold);
        assertEquals(level, hero.stats[0]);
        assertEquals(items, hero.bagItems.size() + hero.storedItems.size());
    }

    @Test
    public void anItemMarkedInvalidOpensNoScreen() throws Exception {
        GameDriver.newLevel(0, 3);
        Field field = GameSmsBilling.class.getDeclaredField("valid");
        field.setAccessible(true);
        ((boolean[]) field.get(null))[1] = false;
        open(1);
        ((boolean[]) field.get(null))[1] = true;
        assertEquals(17, GameState.state);
    }

    @Test
    public void withTheTestsOwnSmsConnectionEachItemIsGrantedAndKept() throws Exception {
        Vector sent = new Vector();
        String[] text = new String[1];
        // the test's own SMS connection, which sends every message
        Object sms = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ConnectorDelegate.class, MessageConnection.class, TextMessage.class}, (p, m, a) -> {
                    if (m.getName().equals("setPayloadText"))
                        text[0] = (String) a[0];
                    else if (m.getName().equals("send"))
                        sent.addElement(text[0]);
                    return m.getName().startsWith("open") || m.getName().equals("newMessage") ? p : null;
                });
        // The handler is unregistered in finally, so later tests again have no SMS connection.
        ImplFactory.registerGCF("sms", sms);
        try {
            Player2 hero = GameDriver.newLevel(0, 3);
            int gold = GameState.gold, level = hero.stats[0], bag = hero.bagItems.size();
            buy(1);
            assertEquals(gold + 80000, GameState.gold);
            assertEquals(1, sent.size());
            buy(2);
            assertEquals(level + 5, hero.stats[0]);
            buy(3);
            buy(8);
            assertTrue(GameSmsBilling.purchased[3] && GameSmsBilling.purchased[8]);
            buy(4);
            buy(5);
            assertEquals(5, ((Equipment) hero.storedItems.get("39")).attrs[2]);
            assertEquals(5, ((Equipment) hero.storedItems.get("38")).attrs[2]);
            buy(6);
            buy(7);
            assertEquals(3, GameState.flagValues[45]);
            // a suit takes two messages: nothing after the first
            buy(9);
            assertFalse(GameSmsBilling.purchased[9]);
            assertEquals(bag, hero.bagItems.size());
            pay();
            GameDriver.press(RIGHT_SOFT, 1);
            // The second message of the suit adds its four pieces to the bag.
            assertEquals(bag + 4, hero.bagItems.size());
            assertEquals(36, FrameManager.frameId);
            buy(10);
            assertEquals(10, ((Equipment) hero.storedItems.get("39")).attrs[2]);
            buy(11);
            assertTrue(GameSmsBilling.purchased[11]);
            hero.stats[34] += 5;
            int free = hero.stats[38];
            // stats[34] was just raised by 5. Item 13 leaves it at 10 and adds 5 free points to
            // stats[38].
            buy(13);
            assertEquals(10, hero.stats[34]);
            assertEquals(free + 5, hero.stats[38]);
            hero.stats[2] = 1;
            gold = GameState.gold;
            buy(12);
            assertEquals(4, GameState.state);
            // A paid revive returns to play with stats[2] refilled to stats[3] and 10000 more
            // gold.
            assertEquals(hero.stats[3], hero.stats[2]);
            assertEquals(gold + 10000, GameState.gold);
            // the levels, two messages, open the way past stage 3
            buy(0);
            pay();
            GameDriver.press(RIGHT_SOFT, 1);
            assertTrue(GameSmsBilling.purchased[0]);
            assertEquals(1, GameState.flagValues[49]);
            // The count of 16 is items 1 to 8, 10, 11, 12 and 13 at one message each (12), plus
            // the suit and the levels at two each.
            assertEquals(16, sent.size());
            toTheGate(hero);
            assertEquals(4, GameState.levelIndex);
            // a restart reads the purchases back
            boolean[] purchased = GameSmsBilling.purchased.clone();
            // The purchases are cleared so that only startApp's reload can bring them back.
            java.util.Arrays.fill(GameSmsBilling.purchased, false);
            CMIDlet.midlet.startApp();
            assertArrayEquals(purchased, GameSmsBilling.purchased);
        } finally {
            ImplFactory.unregistedGCF("sms", sms);
        }
    }
}
