/*
 * Menu item that shows an optional title on the left and one value out of a list on the right,
 * stepped through with the direction keys. setItems or setRange stores the list and calls layout,
 * which sizes the item from the title and the widest and tallest entry. paintContent then draws
 * the selected entry into that slot, with arrows toward the sides that still have entries. Entries
 * that are Components are drawn as widgets, and all other entries are drawn as their toString
 * text.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Un item de menu avec une ligne de texte pour le titre et un choix de sous-
 * items pour les valeurs.
 */

public final class ChoiceItem extends Widget implements Navigable {
	public int selected;
	public Object[] items;
	public Object[] values;
	private MainMenuScreen listener;
	private int listenerId;
	private String title;
	private Font font;
	public int titleStyle;

	private int arrowSize;
	private int padding;
	public int align;

	// Si arrowSize > 0, l'item réserve de l'espace à gauche et à droite du texte
	// du sous-item avec padding= arrowSize + 2

	private int maxItemWidth;


	public ChoiceItem(String title, Font font, int arrowSize) {
		this.title = title;
		this.font = font != null ? font : Theme.boldFont;
		if (arrowSize > 0) {
			this.arrowSize = arrowSize;
			this.padding = arrowSize + 2;
		}
	}

	/**
	 * Fills the list with consecutive integers: setRange(2, 1, 5) gives 1 to 5 with the value 3
	 * selected, and leaves values null, so getSelectedValue needs a list given through setItems
	 * with values.
	 */
	public final void setRange(int selected, int first, int n) {
		Integer[] items = new Integer[n];
		for (int i = 0; i < n; i++)
			items[i] = new Integer(first + i);
		setItems(selected, items, null);
	}

	public final void setItems(int selected, Object[] items, Object[] values) {
		this.items = items;
		this.values = values;
		// An index past the end falls back to the first entry.
		if (selected >= items.length) selected = 0;
		this.selected = selected;
		layout();
	}

	public final void setListener(MainMenuScreen listener, int listenerId) {
		this.listener = listener;
		this.listenerId = listenerId;
	}

	private void layout() {
		int selW, selH;
		height = 0;
		if (title != null)
			height = font.getHeight() + 1;
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof Component) {
				selW = ((Component) items[i]).getWidth();
				selH = ((Component) items[i]).getHeight();
			} else {
				selW = font.stringWidth(items[i].toString()) + 1;
				selH = font.getHeight() + 1;
			}
			if (selW > maxItemWidth) maxItemWidth = selW;
			if (selH > height) height = selH;
		}
		// Both sides get padding for the arrows, so with arrowSize 5 the value slot is framed by 7
		// pixels on each side.
		width = maxItemWidth + 2 * padding;
		if (title != null) width += font.stringWidth(title) + 1;
	}

	public final void paintContent(Graphics g, int width, int height, long timeMillis, int flags) {
		if (width == 0) width = this.width;
		g.setFont(font);
		if (title != null)
			GraphicsUtil.drawShadowTextAligned(g, title, 0, 0, 0, this.width, this.height, titleStyle, flags);
		// The value slot sits at the right edge, padding pixels in from it, whatever width the
		// title takes.
		int x = width - maxItemWidth - padding;
		if (items[selected] instanceof Component) {
			Component w = (Component) items[selected];
			GraphicsUtil.drawComponentAt(g, w, 0, flags, x,
				(height - w.getHeight()) / 2, maxItemWidth, height, align);
		} else {
			String text = items[selected].toString();
			GraphicsUtil.drawShadowTextAligned(g, text, font.stringWidth(text) + 1, x, 0,
				maxItemWidth, height, align, flags);
		}
		if (arrowSize > 0 && (flags & 1) != 0) {
			if (selected > 0)
				GraphicsUtil.drawArrow(g, x - 2 - 1, height / 2, arrowSize, 3);
			if (selected < items.length - 1)
				GraphicsUtil.drawArrow(g, width - arrowSize, height / 2, arrowSize, 1);
		}
	}

	public final int getArrowFlags() {
		// Gives 12 while an earlier entry exists and 3 while a later one does; in the middle of
		// the list the two combine to 15.
		return (selected > 0 ? 12 : 0) |
			(selected < items.length - 1 ? 3 : 0);
	}

	public final boolean handleKey(KeyInput key) {
		if (key.eventType == KeyInput.EVENT_PRESSED || key.eventType == KeyInput.EVENT_REPEATED) {
			if (key.gameCode == Canvas.LEFT || key.gameCode == Canvas.DOWN) {
				if (selected > 0) {
					selected--;
					return true;
				}
			}
			if (key.gameCode == Canvas.RIGHT || key.gameCode == Canvas.UP) {
				if (selected < items.length - 1) {
					selected++;
					return true;
				}
			}
		}
		// At either end of the list the move keys fall through and return false. Fire, or key code
		// -65536, reports listenerId to the listener; without a listener, a two-entry choice
		// toggles between its entries.
		if (key.eventType == KeyInput.EVENT_PRESSED &&
			(key.gameCode == Canvas.FIRE || key.gameCode == -65536)) {
			if (listener != null)
				listener.setMode(listenerId);
			else if (items.length == 2) {
				selected = 1 - selected;  // simule un changement
			}
			return true;
		}
		return false;
	}

	public final Object getSelectedItem() {
		return items[selected];
	}

	public final Object getSelectedValue() {
		return values[selected];
	}
}
