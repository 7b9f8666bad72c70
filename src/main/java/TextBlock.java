import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBlock extends Widget {

    private String[] lines;
    private Font font;
    public int alignment;

    public TextBlock(String str, int align, int wrap) {
        this(str, align, wrap, Theme.smallFont);
    }

    /**
     * Content width is the outer width less the margin on both sides, e.g. 176 with margin 4 gives
     * 168.
     */
    private TextBlock(String str, int max, int wrap, Font font) {
        width = max - wrap * 2;
        margin = wrap;
        this.font = font;
        layoutLines(str);
    }

    /**
     * Null text gives no lines and zero height; zero width splits on '|' instead of wrapping.
     */
    private void layoutLines(String str) {
        if (str == null) {
            lines = new String[0];
        } else if (width == 0) {
            lines = StringUtil.split(str, '|');
        } else {
            lines = GraphicsUtil.wrapLines(str, width, font);
        }
        height = 0;
        int lineHeight = font.getHeight();
        for (int i = 0; i < lines.length; i++) {
            // Empty lines count as half a line height.
            if (lines[i].length() == 0) {
                height += lineHeight / 2;
            } else {
                height += lineHeight;
            }
        }
    }

    public final void paintContent(Graphics g, int w, int h, long time, int offset) {
        g.setFont(font);
        int y = 0, lineHeight = font.getHeight();
        int mode;
        for (int i = 0; i < lines.length; i++) {
            mode = 0;
            // Zero alignment leaves x at 0; otherwise scaleByRatio places each line from the width
            // and its text width.
            if (alignment != 0) {
                mode = GraphicsUtil.scaleByRatio(w, font.stringWidth(lines[i]), alignment);
            }
            GraphicsUtil.drawShadowTextAligned(g, lines[i], 0, mode, y, w, 0, 0, offset);
            // Must match layoutLines so that height agrees with the drawn text.
            if (lines[i].length() == 0) {
                y += lineHeight / 2;
            } else {
                y += lineHeight;
            }
        }
    }

}
