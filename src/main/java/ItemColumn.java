/*
 * Stacks components vertically as one widget and tracks which Navigable item has focus. addItem
 * appends an item and recomputes the overall size. paintContent draws each item directly under the
 * previous one, passes flag bit 1 only to the focused item, and draws side arrows for it.
 * handleKey moves focus up or down between Navigable items, or forwards other keys to the focused
 * item.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ItemColumn extends InteractiveWidget {
  private Vector items;
  private int focusIndex;
  public boolean wrap;
  public int align = (FixedMath.half);
  public int margin2;

  public ItemColumn(boolean wrap, int margin) {
    this.margin = margin;
    this.wrap = wrap;
    this.items = new Vector();
    this.focusIndex = -1;
  }

  public final void addItem(Component item) {
    // Focus starts on the first Navigable item added, and later additions leave it there.
    if (focusIndex == -1 && item instanceof Navigable) {
      focusIndex = items.size();
    }
    items.addElement(item);
    layoutItems();
  }

  private void layoutItems() {
    // Width is the widest item plus both side margins, and height is the sum of all item heights
    // with no gap between them.
    width = height = 0;
    for (int i = 0; i < items.size(); ++i) {
      Component item = (Component)items.elementAt(i);
      int iw = item.getWidth() + 2 * margin2;
      if (width < iw) {
        width = iw;
      }
      height += item.getHeight();
    }
  }

  public final void paintContent(Graphics g,
                                  int w, int h, long at, int f) {
    int y = 0;
    for (int i = 0; i < items.size(); ++i) {
      Component item = (Component)items.elementAt(i);
      // Only the focused item receives bit 1 of the caller's flags; every other item gets the
      // flags with that bit cleared.
      int flags = (focusIndex == i) ? f : (f & ~(1));
      if (wrap) {
        item.paintClipped(g, margin2, y, w - 2 * margin2,
                                  0, at, flags);
      } else {
        int x = margin2 + GraphicsUtil
          .scaleByRatio(w - 2 * margin2,
                        item.getWidth(), align);
        item.paintSimple(g, x, y, at, flags);
      }
      // Arrows are drawn inside the side margins, so they appear only when margin2 is positive.
      // Bit 8 of the item's arrow flags draws the left arrow and bit 2 the right one.
      if (margin2 > 0 && focusIndex == i && item instanceof Navigable) {
        int aflags = ((Navigable)item).getArrowFlags();
        if ((aflags & 8) != 0) {
          GraphicsUtil.drawArrow(g,
                                 margin2 - Theme.offsetX - 1,
                                 y + item.getHeight() / 2,
                                 margin2 - Theme.offsetX, 3);
        }
        if ((aflags & 2) != 0) {
          GraphicsUtil.drawArrow(g, w - margin2
                                 + Theme.offsetX, y + item.getHeight() / 2,
                                 margin2 - Theme.offsetX, 1);
        }
      }
      y += item.getHeight();
    }
  }

  public final int getArrowFlags() {
    if (focusIndex == -1) {
      return 0;
    }
    // Bit 1 means there is an item above the focus and bit 4 an item below it. Both reflect
    // position alone, not whether a Navigable item exists there, and they are combined with the
    // focused item's own bits.
    return ((focusIndex > 0) ? 1 : 0)
      | ((focusIndex < items.size() - 1) ? 4 : 0)
      | ((Navigable)items.elementAt(focusIndex)).getArrowFlags();
  }

  public final boolean handleKey(KeyInput key) {
    // Also true for an empty column, since only a Navigable item sets focusIndex.
    if (focusIndex == -1) {
      return false;
    }
    // Only presses can move focus; every other event type goes straight to the focused item.
    if (key.eventType == KeyInput.EVENT_PRESSED) {
      int dir;
      switch (key.gameCode) {
      case Canvas.UP: dir = -1; break;
      case Canvas.DOWN: dir = 1; break;
      default:
        return ((Navigable)items.elementAt(focusIndex))
          .handleKey(key);
      }
      // The scan skips items that are not Navigable and stops at either end without wrapping.
      // Reaching an end returns false, so the key is reported as not consumed.
      for (int i = focusIndex + dir; i >= 0; i += dir) {
        if (i >= items.size()) {
          break;
        }
        if (items.elementAt(i) instanceof Navigable) {
          focusIndex = i;
          return true;
        }
      }
      return false;
    }
    return ((Navigable)items.elementAt(focusIndex))
      .handleKey(key);
  }
}
