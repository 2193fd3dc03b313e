import javax.microedition.lcdui.Graphics;

/**
 * A floating combat text queued in GameState.events: it rises from a world position and fades
 * out after LIFE frames. Types: 0 HP healed, 1 stamina restored, 3 gold, 4 and 5 an item picked
 * up, 9 not enough stamina, 13 damage taken (or a text), 14 a miss.
 */
public final class GameEvent {
    private static final int LIFE = 20;
    private final int type;
    private final String text;
    private final int x;
    private final int y;
    private int age;

    public GameEvent(int type, int value, int x, int y) {
        this(type, textOf(type, value), x, y);
    }

    public GameEvent(int type, String text, int x, int y) {
        this.type = type;
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public GameEvent(int type, String text, int x, int y, Actor3 source) {
        this(type, text, x, y);
    }

    private static String textOf(int type, int value) {
        switch (type) {
            case 0: return "\u751f\u547d+" + value;
            case 1: return "\u4f53\u529b+" + value;
            case 9: return "\u4f53\u529b\u4e0d\u8db3";
            case 14: return "MISS";
        }
        // Every other type shows the value after a minus sign, for example 25 gives "-25".
        return "-" + value;
    }

    /**
     * Draws the text above its position, relative to the camera; false once it has expired.
     */
    public boolean draw(Graphics g) {
        // Age counts drawn frames rather than time, so a text lasts LIFE (20) draws at whatever
        // rate the frames run.
        if (age >= LIFE)
            return false;
        int color = type == 13 || type == 9 ? 0xFF4040 : type == 0 ? 0x40FF40 : type == 14 ? 0xFFFFFF : 0xFFE040;
        // Anchor 17 is HCENTER | TOP. The text starts 60 px above its point and rises 2 px a
        // frame, so at age 19 it is 98 px up.
        TextDraw.drawOutlinedText(g, text, x - GameState.cameraX, y - GameState.cameraY - 60 - age * 2, 17, color, 0);
        age++;
        return true;
    }
}
