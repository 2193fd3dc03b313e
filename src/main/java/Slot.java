/**
 * Holds fifteen item bytes, each initially -1, and an item count starting at zero.
 */
public final class Slot {
    public short itemCount;
    public byte[] items = new byte[15];

    public static short count = 0;
    public static Slot[] slots = null;

    public Slot() {
        itemCount = 0;
        for (int i = 0; i < 15; i++)
            items[i] = -1;
    }
}
