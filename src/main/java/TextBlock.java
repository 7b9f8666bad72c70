/*
 * Lays text out into lines once, at construction, and paints them with a shadow. Each line can be
 * offset by alignment; height is the sum of the line heights.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBlock extends Widget {

    private String[] lines;
    private Font font;
    public int alignment;

    public TextBlock(String str, int width, int margin) {
        this(str, width, margin, Theme.smallFont);
    }

    private TextBlock(String str, int width, int margin, Font font) {
        // Margins come off both sides here, because Widget adds them back in getWidth.
        this.width = width - margin * 2;
        this.margin = margin;
        this.font = font;
        layoutLines(str);
    }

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
            // Blank lines count half a line height, matching the spacing that paintContent uses.
            if (lines[i].length() == 0) {
                height += lineHeight / 2;
            } else {
                height += lineHeight;
            }
        }
    }

    public final void paintContent(Graphics g, int w, int h, long time, int flags) {
        g.setFont(font);
        int y = 0, lineHeight = font.getHeight();
        int x;
        for (int i = 0; i < lines.length; i++) {
            x = 0;
            if (alignment != 0) {
                // A non-zero alignment positions each line by its width against w; GameScene uses
                // FixedMath.half.
                x = GraphicsUtil.scaleByRatio(w, font.stringWidth(lines[i]), alignment);
            }
            GraphicsUtil.drawShadowTextAligned(g, lines[i], 0, x, y, w, 0, 0, flags);
            if (lines[i].length() == 0) {
                y += lineHeight / 2;
            } else {
                y += lineHeight;
            }
        }
    }

}
