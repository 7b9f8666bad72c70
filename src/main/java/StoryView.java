import java.io.EOFException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A level's story: pages of text written out a character at a time. The resource holds one byte,
 * the page count, then each page as a string coded like the texts.
 */
public final class StoryView extends InteractiveWidget {

    private final String[][] pages;
    private final Image cursor;
    private final Font font = Theme.smallFont;
    private int page, shown, pageLength;
    private boolean changed = true;

    /**
     * Placeholders %0; to %3; are filled from keyLabels, and each page is wrapped to width.
     */
    public StoryView(int width, int height, Image cursor, BitReader reader, int[] tileData,
                    String[] keyLabels) throws EOFException {
        this.width = width;
        this.height = height;
        this.cursor = cursor;
        pages = new String[reader.readByte()][];
        for (int i = 0; i < pages.length; ++i) {
            StringBuffer text = new StringBuffer(reader.readString(tileData));
            StringUtil.fillPlaceholders(text, keyLabels);
            pages[i] = GraphicsUtil.wrapLines(text.toString(), width, font);
        }
        openPage(0);
    }

    private void openPage(int index) {
        page = index;
        shown = 0;
        pageLength = 0;
        if (page < pages.length) {
            for (int i = 0; i < pages[page].length; ++i) {
                pageLength += pages[page][i].length();
            }
        }
        changed = true;
    }

    /**
     * Shows one more character of the current page.
     */
    public final void step() {
        if (shown < pageLength) {
            ++shown;
            changed = true;
        }
    }

    /**
     * True when what the view shows has changed since it was last painted.
     */
    public final boolean hasChanged() {
        return changed;
    }

    /**
     * True once the current page is fully shown and waits for a key.
     */
    public final boolean isReady() {
        return shown >= pageLength;
    }

    public final boolean isFinished() {
        return page >= pages.length;
    }

    /**
     * FIRE or the left soft key first completes the page being written, then turns it.
     */
    public final boolean handleKey(KeyInput key) {
        if (key.eventType != KeyInput.EVENT_PRESSED
            || (key.gameCode != Canvas.FIRE && key.gameCode != -65536) || isFinished()) {
            return false;
        }
        if (isReady()) {
            openPage(page + 1);
        } else {
            shown = pageLength;
            changed = true;
        }
        return true;
    }

    public final int getArrowFlags() {
        return 0;
    }

    public final void paintContent(Graphics g, int w, int h, long time, int style) {
        changed = false;
        if (isFinished()) {
            return;
        }
        g.setFont(font);
        int left = shown, x = 0, y = 0;
        String[] lines = pages[page];
        for (int i = 0; i < lines.length && left > 0; ++i) {
            String line = lines[i].substring(0, Math.min(left, lines[i].length()));
            left -= line.length();
            GraphicsUtil.drawShadowText(g, line, 0, 0, y, style);
            x = font.stringWidth(line);
            y += font.getHeight();
        }
        if (cursor != null) {
            g.drawImage(cursor, x, Math.max(0, y - font.getHeight()), Graphics.TOP | Graphics.LEFT);
        }
    }
}
