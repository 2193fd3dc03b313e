/*
 * Holds shared LCDUI fonts, the small font's baseline and a table of message strings as static
 * constants. The static initializer builds them once, when the class is first loaded.
 */
import javax.microedition.lcdui.Font;

public final class UiResources {
    /**
     * Initialized in its declaration, which runs before the static block, so the baseline read
     * below sees a ready font.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font mediumFont;
    public static final Font largeBoldFont;
    /**
     * The distance in pixels from the top of smallFont's text to its baseline.
     */
    private static final int baseline;
    public static final String[] giftMessages;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Both larger fonts are bold; the large one uses the proportional face instead of the
        // system face.
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        largeBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        baseline = smallFont.getBaselinePosition();
        int[] sizes = {20, 33, 17};
        int[] palette = {65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608, 128, 8421376, 8388736, 16711680, 12632256, 32896, 16777215, 16776960};
        // descriptions of the gift packs granted after activating the full version
        giftMessages = new String[] {
            "\u6fc0\u6d3b\u6b63\u7248\u6e38\u620f\uff0c\u53ef\u83b7\u53d6\u4e00\u7ea7\u514d\u8d39\u65b0\u624b\u5927\u793c\u5305\uff1a\u4f4e\u7ea7\u5b9d\u7bb1*5\uff0c\u751f\u547d\u836f\u5242(\u5c0f)*10\uff0c\u4f53\u529b\u836f\u5242(\u5c0f)*10\uff0c\u91d1\u5e013000",
            "\u53ef\u83b7\u53d6\u4e8c\u7ea7\u514d\u8d39\u5b9d\u77f3\u5927\u793c\u5305\uff1a\u653b\u51fb\u77f3*5\uff0c\u9632\u5fa1\u77f3*5\uff0c\u66b4\u51fb\u77f3*5\uff0c\u56de\u907f\u77f3*5\uff0c\u5e78\u8fd0\u77f3*5 ",
            "\u53ef\u83b7\u53d6\u4e09\u7ea7\u514d\u8d39\u5b9d\u7bb1\u5927\u793c\u5305\uff1a\u4f4e\u7b49\u5b9d\u7bb1*3\uff0c\u56db\u7b49\u5b9d\u7bb1*3\uff0c\u4e09\u7b49\u5b9d\u7bb1*3\uff0c\u4e8c\u7b49\u5b9d\u7bb1*3\uff0c\u4e00\u7b49\u5b9d\u7bb1*3 ",
            "\u53ef\u83b7\u53d6\u56db\u7ea7\u514d\u8d39\u5b9d\u77f3\u5927\u793c\u5305\uff1a\u653b\u51fb\u77f3*10\uff0c\u9632\u5fa1\u77f3*10\uff0c\u66b4\u51fb\u77f3*10\uff0c\u56de\u907f\u77f3*10\uff0c\u5e78\u8fd0\u77f3*10\uff0c\u5b9d\u7bb1\u4e4b\u77f3*3\uff0c\u7cbe\u534e\u4e4b\u77f3*3",
            "\u53ef\u83b7\u53d6\u4e94\u7ea7\u514d\u8d39\u5b9d\u7bb1\u5927\u793c\u5305\uff1a\u4e09\u7b49\u5b9d\u7bb1*3\uff0c\u4e8c\u7b49\u5b9d\u7bb1*3\uff0c\u4e00\u7b49\u5b9d\u7bb1*3\uff0c\u7279\u7b49\u5b9d\u7bb1*3\uff0c\u5957\u88c5\u5b9d\u7bb1*3 ",
            "\u53ef\u83b7\u53d6\u7ec8\u7ea7\u514d\u8d39\u4e50\u5802\u5927\u793c\u5305\uff1a\u7279\u7b49\u5b9d\u7bb1*5\uff0c\u5957\u88c5\u5b9d\u7bb1*5\uff0c\u5b9d\u7bb1\u4e4b\u77f3*5\uff0c\u7cbe\u534e\u4e4b\u77f3*5\uff0c\u91d1\u5e01100000"
        };
    }
}
