/*
 * Turns key input into per-tick held, newly pressed and double-tap bit masks, all kept in static
 * state. Each tick takes its keys from a replay script when one is loaded. Otherwise it takes them
 * from a six-slot queue filled by enqueue, falling back to rawKeys when the queue is empty.
 * isHeld, hasPressed and wasPressed read the masks left by the latest tick, and keyToMask converts
 * key codes into the same bit masks.
 */
import java.util.Vector;

public final class KeyInput {
    /**
     * Ticks since the last press that opened a double-tap window; a matching press while this is
     * below 4 counts as a double tap.
     */
    private static int ticksSincePress;
    private static int lastPressedKeys;
    public static int rawKeys;
    private static int doubleTapKeys;
    private static int pressedKeys;
    private static int heldKeys;
    /**
     * Ring buffer: queueHead is the next key to read and queueTail the next free slot. One slot
     * always stays empty, so at most five keys can wait.
     */
    private static int[] keyQueue = new int[6];
    private static int queueTail;
    private static int queueHead;
    /**
     * Replay script stored as strings, four entries per step; the head step is always read from
     * indexes 0 to 3.
     */
    private static Vector script = new Vector();
    public static boolean scriptActive = false;

    public static void reset() {
        ticksSincePress = lastPressedKeys = rawKeys = doubleTapKeys = pressedKeys = heldKeys = 0;
        for (int i = 0; i < 6; i++)
            keyQueue[i] = 0;
        queueTail = queueHead = 0;
    }

    public static boolean enqueue(int key) {
        // Full when advancing the tail would reach the head, e.g. head 0 and tail 5; the key is
        // then dropped and false returned.
        if ((queueTail + 1) % 6 == queueHead)
            return false;
        keyQueue[queueTail] = key;
        queueTail = (queueTail + 1) % 6;
        return true;
    }

    /**
     * Appends to any steps already queued. tick reads indexes 0 to 3 of the head step, so a final
     * group of fewer than four entries fails there.
     */
    public static void loadScript(int[] entries) {
        scriptActive = true;
        for (int i = 0; i < entries.length; i++)
            script.addElement(String.valueOf(entries[i]));
    }

    public static void tick() {
        if (scriptActive) {
            // An exhausted script ends replay and returns without touching the masks, so that tick
            // reports the previous masks.
            if (script.size() == 0) {
                scriptActive = false;
                // While the game state is 8, it is set again to the same value when replay
                // finishes.
                if (GameState.state == 8)
                    GameState.setState(GameState.state);
                return;
            }
            // Script entries come in groups of four: key index, mode, hold count, repeat count.
            int holdCount = Integer.parseInt((String) script.elementAt(2));
            int mode = Integer.parseInt((String) script.elementAt(1));
            int repeatCount = Integer.parseInt((String) script.elementAt(3));
            int mask;
            // Script key indexes 0 to 11 map to single key bits that keyToMask also produces; any
            // other index gives -1, which is every bit.
            switch (Integer.parseInt((String) script.elementAt(0))) {
            case 0:
                mask = 16;
                break;
            case 1:
                mask = 32;
                break;
            case 2:
                mask = 1;
                break;
            case 3:
                mask = 128;
                break;
            case 4:
                mask = 4;
                break;
            case 5:
                mask = 262144;
                break;
            case 6:
                mask = 8;
                break;
            case 7:
                mask = 2048;
                break;
            case 8:
                mask = 2;
                break;
            case 9:
                mask = 8192;
                break;
            case 10:
                mask = 16384;
                break;
            case 11:
                mask = 32768;
                break;
            default:
                mask = -1;
                break;
            }
            // Mode 2 drops the key from heldKeys first, so it reads as a fresh press even if it
            // was held on the previous tick.
            if (mode == 2)
                heldKeys &= ~mask;
            // A hold count of zero ends the step with no keys down, since the mask is cleared to
            // 0.
            if (holdCount == 0) {
                mask &= ~mask;
                // With hold 0 and repeat 2, two ticks each call reset and return early, which
                // skips the double-tap update; the third tick removes the step.
                if (repeatCount > 0) {
                    reset();
                    repeatCount--;
                    script.removeElementAt(3);
                    script.insertElementAt(String.valueOf(repeatCount), 3);
                    return;
                }
                script.removeElementAt(3);
                script.removeElementAt(2);
                script.removeElementAt(1);
                script.removeElementAt(0);
            } else if (holdCount > 0) {
                holdCount--;
                script.removeElementAt(2);
                script.insertElementAt(String.valueOf(holdCount), 2);
            }
            pressedKeys = ~heldKeys & mask;
            heldKeys = mask;
        } else {
            int next;
            // Queued keys take priority and are consumed one per tick; rawKeys is read only when
            // the queue is empty.
            if (queueTail == queueHead) {
                next = rawKeys;
            } else {
                next = keyQueue[queueHead];
                queueHead = (queueHead + 1) % 6;
            }
            // Pressed means down now but not on the previous tick, e.g. held 0b01 and next 0b11
            // give pressed 0b10.
            pressedKeys = next & (heldKeys ^ 0xffffffff);
            heldKeys = next;
        }
        ticksSincePress++;
        // doubleTapKeys is cleared on the next tick that has no press or a different press, so it
        // lasts a single tick.
        if (pressedKeys != 0) {
            // The same pressed mask again within 3 ticks is a double tap. Clearing lastPressedKeys
            // makes a third press open a new window instead of giving another double tap.
            if (lastPressedKeys != 0 && ticksSincePress < 4 && lastPressedKeys == pressedKeys) {
                doubleTapKeys = pressedKeys;
                lastPressedKeys = 0;
            } else {
                ticksSincePress = 0;
                doubleTapKeys = 0;
                lastPressedKeys = pressedKeys;
            }
        } else if (doubleTapKeys != 0)
            doubleTapKeys = 0;
    }

    public static boolean isHeld(int keyMask) {
        if ((heldKeys & keyMask) != 0)
            return true;
        return false;
    }

    public static boolean hasPressed() {
        if (pressedKeys != 0)
            return true;
        return false;
    }

    public static boolean wasPressed(int keyMask) {
        // A zero mask asks whether nothing was pressed, so it is true only when no key was newly
        // pressed.
        if (keyMask == 0 && pressedKeys == 0)
            return true;
        if ((pressedKeys & keyMask) != 0)
            return true;
        return false;
    }

    /**
     * Several key codes share each mask. -1 gets a bit no other code returns, and unknown codes
     * give 0, which isHeld never matches.
     */
    public static int keyToMask(int keyCode) {
        switch (keyCode) {
        case -1:
            return 524288;
        case 1:
        case 50:
        case 116:
            return 1;
        case 2:
        case 56:
        case 98:
            return 2;
        case 3:
        case 52:
        case 102:
            return 4;
        case 4:
        case 54:
        case 104:
            return 8;
        case 5:
        case 53:
        case 103:
            return 262144;
        case 6:
            return 65536;
        case 7:
            return 131072;
        case 35:
        case 106:
            return 32768;
        case 42:
        case 117:
            return 16384;
        case 48:
        case 109:
            return 16;
        case 49:
        case 114:
            return 32;
        case 51:
        case 121:
            return 128;
        case 55:
        case 118:
            return 2048;
        case 57:
        case 110:
            return 8192;
        default:
            return 0;
        }
    }
}
