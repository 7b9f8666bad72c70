/*
 * Shared text and shadow colours, fonts, and screen-size-based offsets. The offsets map the sum of
 * screen width and height linearly onto a clamped range.
 */
import javax.microedition.lcdui.Font;

public final class Theme {

    public static final int[] textColors = new int[] {0xffffff, 0x443300, 0x0};
    public static final int[] shadowColors = new int[] {0xdeb8a8, 0x332211, 0x0};

    /**
     * The input range is compared against width plus height.
     */
    private static final int minX = 1, maxX = 5, minY = 1, maxY = 12, minSize = 166, maxSize = 560;

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public static int offsetX, offsetY;
    public static int scale = 2;

    public static final int scaleX(int screenWidth, int screenHeight) {
        return mapRange(minX, maxX, minSize, maxSize, screenWidth + screenHeight);
    }

    public static final int scaleY(int screenWidth, int screenHeight) {
        return mapRange(minY, maxY, minSize, maxSize, screenWidth + screenHeight);
    }

    private static final int mapRange(int minOut, int maxOut, int minIn, int maxIn, int value) {
        // Linear map, then clamped to the output range. For example, 176 by 208 sums to 384: X
        // gives 1 + 218 * 4 / 394 = 3, and Y gives 1 + 218 * 11 / 394 = 7.
        int result = minOut + (value - minIn) * (maxOut - minOut) / (maxIn - minIn);
        if (result < minOut) {
            result = minOut;
        }
        if (result > maxOut) {
            result = maxOut;
        }
        return result;
    }

}
