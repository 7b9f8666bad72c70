import javax.microedition.lcdui.Graphics;

public abstract class Widget implements Component {

    public int width, height, margin;
    public boolean outlined = true;

    /**
     * Outer size counts the margin on both sides, e.g. width 40 with margin 3 gives 46.
     */
    public final int getWidth() {
        return width + margin * 2;
    }

    public final int getHeight() {
        return height + margin * 2;
    }

    public final void paintSimple(Graphics g, int x, int y, long time, int flags) {
        paintClipped(g, x, y, width, height, time, flags);
    }

    /**
     * Zero w or h falls back to the widget's own size; x and y are offsets, and the translation is
     * undone afterwards.
     */
    public final void paintClipped(Graphics g, int x, int y, int w, int h, long time, int flags) {
        if (w == 0) {
            w = width;
        }
        if (h == 0) {
            h = height;
        }
        g.translate(x + margin, y + margin);
        paintContent(g, w, h, time, flags);
        if (!outlined) {
            GraphicsUtil.drawCheckerPattern(g, 0, 0, w, h);
        }
        g.translate(-x - margin, -y - margin);
    }

    public abstract void paintContent(Graphics g, int w, int h, long time, int flags);
}
