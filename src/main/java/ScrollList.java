/*
 * Horizontal carousel that draws its items in wrap-around slots centred on a fixed-point scroll
 * position. That position eases toward the selected index in 20 ms ticks. LEFT and RIGHT change
 * the selection. Other keys go to the listener of the selected ComboComponent, which is drawn at
 * the bottom together with the arrows it requests.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Widget implements Navigable {

    private Vector items = new Vector();
    /**
     * width is set from visibles, and spacing is the pixel pitch between item slots.
     */
    private int selected, scroll, spacing, maxWidth, topInset, cursorY;
    private Component cursor;
    /**
     * Zero until the first paint, which snaps scroll to the target.
     */
    private long lastTime;
    private int minStep, maxStep;

    public ScrollList(int visibles, int width) {
        // The default easing moves FixedMath.one / 10 of the gap per tick, with no fixed extra
        // step.
        this(visibles, width, FixedMath.one / 10, 0);
    }

    private ScrollList(int visibles, int width, int minStep, int maxStep) {
        this.width = visibles;
        spacing = width;
        this.minStep = minStep;
        this.maxStep = maxStep;
    }

    /**
     * Height is the tallest listener plus the tallest item; maxWidth is used to centre items.
     */
    public final void addItem(ComboComponent cc) {
        items.addElement(cc);
        // height - topInset is the tallest item added before this one.
        int itemHeight = height - topInset;
        // topInset keeps the tallest listener height, which is reserved below the items.
        if (cc.listener != null) {
            if (cc.listener.getHeight() > topInset) {
                topInset = cc.listener.getHeight();
            }
        }
        if (cc.getHeight() > itemHeight) {
            itemHeight = cc.getHeight();
        }
        height = topInset + itemHeight;
        if (cc.getWidth() > maxWidth) {
            maxWidth = cc.getWidth();
        }
    }

    public final void paintContent(Graphics g, int w, int h, long time, int flags) {
        int wh, max, index, pos, tri;
        if (lastTime == 0) {
            lastTime = time;
            // The target is the selection plus 10 times the item count. That bias keeps the slot
            // indices non-negative for the modulo lookup below.
            scroll = FixedMath.toFixed(selected + 10 * items.size());
        }
        // Advances in fixed 20 ms ticks, so animation speed does not depend on how often paint
        // runs.
        while (lastTime < time) {
            lastTime += 20;
            scroll = approach(scroll, FixedMath.toFixed(selected + 10 * items.size()), minStep, maxStep);
        }
        // Slots are drawn from -wh to wh. For example, w 176 and spacing 40 give 176 / 40 / 2 + 1
        // = 3, so seven slots.
        wh = w / spacing / 2 + 1;
        for (max = -wh; max <= wh; max++) {
            index = FixedMath.toInt(scroll) + max;
            // Masks off the fractional part of scroll (assuming FixedMath.one is a power of two),
            // scales it by spacing and rounds. For example, half a step with spacing 40 gives a 20
            // px shift.
            pos = FixedMath.toInt((scroll & FixedMath.one - 1) * spacing + FixedMath.half);
            // Each slot sits at the centre, shifted back by the fractional offset and forward by
            // its slot times spacing, then moved left by half of maxWidth to centre it.
            GraphicsUtil.drawComponentAt(g, (Component) items.elementAt((index + items.size() * 10) % items.size()), 0, 0, (w / 2 - pos + max * spacing - maxWidth / 2), 0, 0, h - topInset, Graphics.VCENTER);
        }
        if (cursor != null) {
            GraphicsUtil.drawComponentAt(g, cursor, 0, 1, 1, cursorY, w, (h - topInset), Graphics.HCENTER | Graphics.VCENTER);
        }
        // Cycles 3, 2, 1, 0 every 250 ms to pulse the arrows inward.
        tri = 3 - (int) (time / 250) % 4;
        GraphicsUtil.drawArrow(g, 4 + tri, (h - topInset) / 2, 5, 3);
        GraphicsUtil.drawArrow(g, w - 5 - tri, (h - topInset) / 2, 5, 1);

        ComboComponent sc;
        if ((items.elementAt(selected) instanceof ComboComponent) && (sc = (ComboComponent) items.elementAt(selected)).listener != null) {
            GraphicsUtil.drawComponentAt(g, sc.listener, 0, 1, 0, 0, w, h, Graphics.HCENTER | Graphics.BOTTOM);
            int f = sc.listener.getArrowFlags();
            // Bit 1 of the listener's flags adds an up arrow, and bit 4 a down arrow.
            if ((f & 1) != 0) {
                GraphicsUtil.drawArrow(g, w / 2, 4 + tri, 5, 0);
            }
            if ((f & 4) != 0) {
                GraphicsUtil.drawArrow(g, w / 2, h - topInset - 5 - tri, 5, 2);
            }
        }
    }

    public final int getArrowFlags() {
        // Reports no arrows to whatever hosts this list.
        return 0;
    }

    /**
     * LEFT and RIGHT wrap the selection; on a wrap, scroll shifts by the item count so the
     * animation keeps going the same way instead of running across the whole list.
     */
    public final boolean handleKey(KeyInput event) {
        if (event.eventType == KeyInput.EVENT_PRESSED || event.eventType == KeyInput.EVENT_REPEATED) {
            if (event.gameCode == Canvas.LEFT) {
                selected--;
                if (selected < 0) {
                    selected += items.size();
                    // For example, with 5 items and selected 0, LEFT gives selected 4: the target
                    // moves from 50 to 54 while scroll rises from about 50 to 55, so it eases down
                    // by one step instead of running across.
                    scroll += FixedMath.toFixed(items.size());
                }
                return true;
            }
            if (event.gameCode == Canvas.RIGHT) {
                selected++;
                if (selected >= items.size()) {
                    selected -= items.size();
                    scroll -= FixedMath.toFixed(items.size());
                }
                return true;
            }
        }
        // Keys other than LEFT and RIGHT go to the selected item's listener, if it has one.
        if (items.elementAt(selected) instanceof ComboComponent) {
            ComboComponent sc;
            if ((sc = (ComboComponent) items.elementAt(selected)).listener == null) {
                return false;
            }
            return sc.listener.handleKey(event);
        }
        return false;
    }

    private static int approach(int a, int b, int minSpeed, int maxSpeed) {
        int d;
        // Snaps to b within maxSpeed. Otherwise it moves by the minSpeed-scaled share of the gap
        // (via FixedMath.multiply) plus maxSpeed toward b.
        if (Math.abs(d = b - a) < maxSpeed) {
            return b;
        }
        return a + FixedMath.multiply(d, minSpeed) + (d < 0 ? -maxSpeed : maxSpeed);
    }

}
